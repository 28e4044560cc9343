/*
 * Robolectric tests of MainActivity's Home page against the ranked Catalogue data: the three
 * top-song rows, the artist strip, the songs card, and the screens their taps start. Two tests set
 * Config.iso to "IN" and a system property that makes the server delay or fail a playlist request.
 * They then compare the top rows with the playlist's or the chart's tracks. The last test removes
 * the active network and expects the offline panel instead of the scroll view.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.evrenia.activity.ChartsActivity;
import com.evrenia.activity.MainActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.objects.Song;
import com.evrenia.utility.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeShowsTheChartsAndTheLibraryAndOpensWhatIsTapped() throws Exception {
        Screens.agreeToStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleUntil("the charts", () -> main.findViewById(R.id.nestedScroll).isShown());

        List<JSONObject> tracks = Catalogue.byRank("tracks");
        int[] rows = {R.id.linearTop1, R.id.linearTop2, R.id.linearTop3};
        for (int i = 0; i < 3; i++) {
            // Each top row shows exactly two texts, the track title and then its artist's name.
            List<String> row = Arrays.asList(tracks.get(i).getString("title"), Catalogue.artistOf(tracks.get(i)));
            assertEquals(row, Screens.texts(main.findViewById(rows[i])));
        }
        List<String> artists = Screens.texts(main.findViewById(R.id.recyclerArtist));
        // Only the artist cells that are laid out are read; each must match the catalogue's artist
        // at the same rank, and at least two must appear.
        assertTrue(artists.size() >= 2);
        for (int i = 0; i < artists.size(); i++) assertEquals(Catalogue.byRank("artists").get(i).getString("name"), artists.get(i));
        assertTrue(main.findViewById(R.id.cardSongs).isShown());

        main.findViewById(R.id.linearTop1).performClick();
        Intent song = Screens.nextStarted();
        assertEquals(MusicActivity.class.getName(), song.getComponent().getClassName());
        assertEquals(tracks.get(0).getString("id"), ((Song) song.getSerializableExtra("song")).idSong);
        // The song is passed as a Serializable Song whose idSong is the catalogue id, with the
        // charts flag set.
        assertTrue(song.getBooleanExtra("charts", false));
        main.findViewById(R.id.relativeArtist).performClick();
        Intent chart = Screens.nextStarted();
        assertEquals(ChartsActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(3, chart.getIntExtra("type", 0));
    }

    @Test
    public void homeInIndiaShowsThePlaylistsSongsWhenTheChartAnswersFirst() throws Exception {
        // With the playlist answer delayed, the chart answers first, yet the top rows still show
        // the playlist's first three tracks.
        assertEquals(titles(Catalogue.tracksOf(4705969364L)), indiaTopSongs("stub.delay/playlist/4705969364", "1000"));
    }

    @Test
    public void homeInIndiaShowsTheChartsSongsWhenThePlaylistFails() throws Exception {
        // With the playlist answering status 500, the top rows fall back to the chart's three
        // best-ranked tracks.
        assertEquals(titles(Catalogue.byRank("tracks")), indiaTopSongs("stub.status/playlist/4705969364", "500"));
    }

    /** The three top songs Home shows in India, with the server told to treat the playlist so. */
    private List<String> indiaTopSongs(String property, String value) {
        String country = Config.iso;
        // Reads the app queue's private set of unfinished requests by reflection and waits for it
        // to empty, so the app's own start-up request finishes before the country changes.
        Set<?> inFlight = ReflectionHelpers.getField(((MainApplication) app).queue, "mCurrentRequests");
        Screens.idleUntil("the app's own /infos answer", inFlight::isEmpty);
        Config.iso = "IN";
        // Set before the activity is built, so the playlist request it sends meets the delay or
        // failure the property asks for.
        System.setProperty(property, value);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screens.idleUntil("the charts", () -> main.findViewById(R.id.nestedScroll).isShown());
            List<String> shown = new ArrayList<>();
            // The first text of each row is its title.
            for (int row : new int[]{R.id.linearTop1, R.id.linearTop2, R.id.linearTop3}) shown.add(Screens.texts(main.findViewById(row)).get(0));
            return shown;
        } finally {
            System.clearProperty(property);
            Config.iso = country;
        }
    }

    private static List<String> titles(List<JSONObject> tracks) throws Exception {
        List<String> out = new ArrayList<>();
        // Fails with IndexOutOfBoundsException if fewer than three tracks are given.
        for (JSONObject t : tracks.subList(0, 3)) out.add(t.getString("title"));
        return out;
    }

    @Test
    public void offlineHomeShowsTheOfflinePanelAndItsMessage() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String message = main.getString(R.string.offline);
        Screens.idleUntil("the offline message", () -> Screens.texts(main.getWindow().getDecorView()).contains(message));
        assertTrue(main.findViewById(R.id.linearOffline).isShown());
        // Any visibility but VISIBLE passes, so GONE and INVISIBLE both count as hidden.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.nestedScroll).getVisibility());
    }
}
