/*
 * Robolectric tests that load the device library, start MainActivity, and drive the Library tabs
 * and the album, artist and playlist screens opened from them, checking the rows shown and what
 * MusicPlayer queues. Rows are found by walking the view tree for one id, so only rows already
 * laid out are seen; the tall screen set by @Config lets more rows lay out at once. open() picks a
 * tab by broadcast and taps a row, then Screens.follow builds the screen from the intent the tap
 * recorded, and assertPlaying waits for playback before checking the queue.
 */
package com.evrenia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrenia.activity.MainActivity;
import com.evrenia.music.MusicPlayer;
import com.evrenia.music.activity.AlbumActivity;
import com.evrenia.music.activity.ArtistActivity;
import com.evrenia.music.activity.PlaylistMusicActivity;
import com.evrenia.utility.PreferencesUtility;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Library tab and the local album, artist and playlist screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LibraryTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Built afresh before each test, once storage access is granted and the library is loaded.
     */
    private MainActivity main;

    @Before
    public void showHome() {
        // Runs before MainActivity is built, so the home screen starts with the library already
        // read.
        Screens.agreeToStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The songs card only appears once the library is known, so the tests wait for it before
        // tapping anything.
        Screens.idleUntil("Home's library card", () -> main.findViewById(R.id.cardSongs).getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeCardOpensSongsPageAndEveryPageListsTheLibrary() {
        // A stored start page of 3 (playlists) is set first, so landing on page 0 proves the card
        // picks the songs page itself.
        PreferencesUtility.getInstance(main).setStartPageIndex(3);
        main.findViewById(R.id.cardSongs).performClick();
        assertEquals(0, pager().getCurrentItem());
        // Titles are in case-insensitive order: "Love in the Rain" comes before "Love Song for
        // Nobody" because i sorts before s, while a case-sensitive sort would put the capital S
        // first.
        assertEquals(asList("City of Love", "Empty Streets", "Golden Hour", "Harbour Love", "Late Shift", "Love in the Rain",
                "Love Song for Nobody", "Lovers' Waltz", "Midnight Drive", "Neon Signs", "Northern Lights", "Paper Boats",
                "Slow Morning", "Summer Love", "Tidal"), texts(pager(), R.id.search_song_title));
        assertEquals(asList("Golden Hour", "Late Shift", "Midnight Drive", "Northern Lights", "Tidal"), tab(1, R.id.album_title));
        assertEquals(asList("Aurora Lane", "Marco Vela", "Silver Tide", "The Night Owls"), tab(2, R.id.library_artist_name));
        // The playlists tab lists three built-in lists before the user's own playlists.
        assertEquals(asList(main.getString(R.string.library_last_added), main.getString(R.string.library_recently_played),
                main.getString(R.string.library_top_tracks), "Chill Evening", "Road Trip"), tab(3, R.id.playlist_title));
    }

    @Test
    public void albumScreenListsTracksInOrderAndPlaysTheAlbum() {
        open(1, R.id.album_title, "Northern Lights");
        AlbumActivity album = Screens.follow(AlbumActivity.class);
        assertEquals(asList("Northern Lights", "Aurora Lane"), asList(text(album, R.id.toolbar_title), text(album, R.id.toolbar_artist)));
        // Tracks keep the album's order, not title order, and the fab below queues them in that
        // same order.
        assertEquals(asList("Summer Love", "Northern Lights", "Love in the Rain", "Paper Boats"), texts(album.findViewById(R.id.recyclerView), R.id.title));
        album.findViewById(R.id.fab).performClick();
        assertPlaying(new long[]{101, 102, 103, 104}, 101);
    }

    @Test
    public void artistScreenListsAlbumsAndSongsAndPlaysOnlySongs() {
        // A single RecyclerView holds both the artist's album rows and song rows, so both columns
        // are read from it.
        open(2, R.id.library_artist_name, "The Night Owls");
        ArtistActivity artist = Screens.follow(ArtistActivity.class);
        RecyclerView list = artist.findViewById(R.id.recyclerView);
        assertEquals("The Night Owls", text(artist, R.id.toolbar_title));
        assertEquals(asList("Late Shift", "Midnight Drive"), texts(list, R.id.album_title));
        assertEquals(asList("City of Love", "Empty Streets", "Late Shift", "Love Song for Nobody", "Midnight Drive", "Neon Signs"),
                texts(list, R.id.song_title));
        // Tapping the first child queues nothing; only a song row starts playback.
        list.getChildAt(0).performClick();
        assertEquals(0, MusicPlayer.getQueue().length);
        list.getChildAt(1).performClick();
        // The second child is the first song shown, and the queue follows the songs in display
        // order, e.g. Empty Streets (110) second and Neon Signs (107) last.
        assertPlaying(new long[]{106, 110, 108, 109, 105, 107}, 106);
    }

    @Test
    public void playlistScreenListsItsSongsAndPlaysTheTappedOne() {
        open(3, R.id.playlist_title, "Chill Evening");
        PlaylistMusicActivity playlist = Screens.follow(PlaylistMusicActivity.class);
        RecyclerView list = playlist.findViewById(R.id.recyclerView);
        assertEquals("Chill Evening", text(playlist, R.id.playlist_name));
        assertEquals(asList("Love in the Rain", "Empty Streets", "Slow Morning"), texts(list, R.id.search_song_title));
        list.getChildAt(1).performClick();
        // Tapping the second song makes 110 current while the queue keeps the whole playlist in
        // its own order.
        assertPlaying(new long[]{103, 110, 113}, 110);
    }

    /** Asks for the page as Home's offline panel does, then taps the row showing the text. */
    private void open(int page, int id, String text) {
        // Uses the same action and "page" extra that the home panel broadcasts to switch the
        // Library pager.
        main.sendBroadcast(new Intent("com.beatmusix.libraryACTION").putExtra("page", page));
        assertEquals(page, pager().getCurrentItem());
        // If no row shows the text, indexOf gives -1 and the get below throws.
        int index = texts(pager(), id).indexOf(text);
        View row = views(pager(), id).get(index);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The climb above stops at the RecyclerView's direct child, the row's item view, which
        // takes the click instead of the inner TextView.
        row.performClick();
    }

    private static void assertPlaying(long[] queue, long current) {
        // Playback starts asynchronously, so the queue is only read once the player reports it is
        // playing.
        Screens.idleUntil("the music to play", MusicPlayer::isPlaying);
        assertArrayEquals(queue, MusicPlayer.getQueue());
        assertEquals(current, MusicPlayer.getCurrentAudioId());
    }

    private ViewPager pager() {
        // The Library pager comes from a fragment that may not be attached yet, so callers wait
        // until it exists.
        Screens.idleUntil("the Library tab", () -> main.findViewById(R.id.libraryPager) != null);
        return main.findViewById(R.id.libraryPager);
    }

    private List<String> tab(int index, int id) {
        ((TabLayout) main.findViewById(R.id.libraryTabs)).getTabAt(index).select();
        // The whole pager is searched, but each page's rows use their own id, so only the selected
        // tab's rows match.
        return texts(pager(), id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id (each Library page's rows have their own), once there are some. */
    private static List<String> texts(View root, int id) {
        // Waits for at least one match; an empty list would time out rather than return empty.
        Screens.idleUntil("rows", () -> !views(root, id).isEmpty());
        List<String> out = new ArrayList<>();
        for (TextView view : views(root, id)) out.add(view.getText().toString());
        return out;
    }

    private static List<TextView> views(View root, int id) {
        List<TextView> out = new ArrayList<>();
        // The root itself counts, and the cast fails if a view with this id is not a TextView.
        if (root.getId() == id) out.add((TextView) root);
        // Depth-first in child order, so the texts come out in layout order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }
}
