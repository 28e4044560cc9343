/*
 * Robolectric tests, on a 360 by 1600 dp screen, of MainApplication's loadLibrary and of
 * SearchActivity with SearchResultsActivity. The library lists stay null until both storage
 * permissions are granted, and then hold the device's songs, albums and artists. A query fills a
 * short local section on the search screen and, after its more link, a longer results list. Each
 * test grants the permissions itself through the shadow application.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.evrenia.activity.SearchActivity;
import com.evrenia.activity.SearchResultsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The device's library read by the app, and the local search screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DeviceLibraryTest {
    /**
     * Cast to MainApplication to reach loadLibrary and its public lists; it fails with
     * ClassCastException if the manifest names another application class.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void libraryIsLoadedOnlyWithStoragePermission() throws Exception {
        app.loadLibrary();
        // The second's sleep and the drained main looper give any background load time to post its
        // result, so the null lists below show that nothing was loaded.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.songs);
        assertNull(app.albums);
        assertNull(app.artists);

        grant();
        app.loadLibrary();
        Screens.idleUntil("the library", () -> app.songs != null && app.albums != null && app.artists != null);
        // Expected lists are in case-insensitive alphabetical order: "Love in the Rain" comes
        // before "Love Song for Nobody", which a plain char comparison would reverse.
        assertEquals(Arrays.asList("City of Love", "Empty Streets", "Golden Hour", "Harbour Love", "Late Shift",
                "Love in the Rain", "Love Song for Nobody", "Lovers' Waltz", "Midnight Drive", "Neon Signs",
                "Northern Lights", "Paper Boats", "Slow Morning", "Summer Love", "Tidal"),
                app.songs.stream().map(s -> s.title).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Golden Hour", "Late Shift", "Midnight Drive", "Northern Lights", "Tidal"),
                app.albums.stream().map(a -> a.title).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Aurora Lane", "Marco Vela", "Silver Tide", "The Night Owls"),
                app.artists.stream().map(a -> a.name).collect(Collectors.toList()));
    }

    @Test
    public void searchListsMatchingSongsUpToTheLimit() {
        grant();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("o", false);
        View section = search.findViewById(R.id.linearMusic);
        Screens.idleUntil("the local section", () -> section.getVisibility() == View.VISIBLE);
        // Of the 11 titles holding "o", the search screen's section shows only the first three in
        // alphabetical order.
        assertEquals(Arrays.asList("City of Love", "Golden Hour", "Harbour Love"), titles(search.findViewById(R.id.recyclerMusic)));

        search.findViewById(R.id.viewMusic).performClick();
        SearchResultsActivity results = Screens.follow(SearchResultsActivity.class);
        View list = results.findViewById(R.id.recyclerView);
        // The tenth match kept is "Slow Morning"; the eleventh, "Summer Love", falls beyond the
        // requested ten.
        Screens.idleUntil("the local results", () -> !titles(list).isEmpty());
        // "o" is in 11 titles; the screen asks for 10
        assertEquals(Arrays.asList("City of Love", "Golden Hour", "Harbour Love", "Love in the Rain",
                "Love Song for Nobody", "Lovers' Waltz", "Neon Signs", "Northern Lights", "Paper Boats",
                "Slow Morning"), titles(list));
    }

    /**
     * Reads the search_song_title of each child row, so it sees only rows laid out as views; the
     * tall screen qualifier leaves room for all ten.
     */
    private static List<String> titles(View list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            out.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.search_song_title)).getText().toString());
        }
        return out;
    }
}
