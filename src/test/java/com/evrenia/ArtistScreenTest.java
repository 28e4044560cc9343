/*
 * Drives the artist screen the way a user reaches it: types the artist's name into search and taps
 * the first artist row. It then checks the picture, the first rows of both tabs, the taps into a
 * song and an album, and following the artist as seen from the main screen's Follow tab. Expected
 * strings come from the class constants, which must match the data file. The last test binds
 * adapter rows directly to check that the banner container keeps one child.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.activity.AlbumActivity;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.activity.MainActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.activity.SearchActivity;
import com.evrenia.adapter.ArtistAlbumsAdapter;
import com.evrenia.adapter.SongsAdapter;
import com.evrenia.objects.Album;
import com.evrenia.objects.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The artist screen opened from search: its picture and tabs, their rows, and following it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistScreenTest {
    // stubs/catalogue.json: artist 27, colour #E45C8A; best-ranked track first, newest album first
    private static final String ARTIST = "Luna Vale", TOP_TRACK = "Paper Satellites", ITS_ALBUM = "Glass Horizon", NEWEST = "Neon Tides";

    /**
     * The query is set without submitting, and the artist list is expected to fill from the typed
     * text alone; row 0 is taken as the artist.
     */
    private static ArtistActivity openFromSearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(ARTIST, false);
        RecyclerView artists = search.findViewById(R.id.recyclerArtists);
        Screens.idleUntil("the artist row", () -> artists.getChildCount() > 0);
        artists.getChildAt(0).performClick();
        ArtistActivity artist = Screens.follow(ArtistActivity.class);
        Screens.idleUntil("the artist", () -> ARTIST.equals(((TextView) artist.findViewById(R.id.toolbar_title)).getText().toString()));
        return artist;
    }

    /** The first row of the artist's songs (tab 0) or albums (tab 1), once it shows the text. */
    private static View firstRow(ArtistActivity artist, int tab, String text) {
        // The fragment index equals the tab number, and the list is looked up inside that
        // fragment's own view.
        RecyclerView list = artist.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.artist_list_recycler);
        // Rows can be laid out before their data arrives, so the wait is on the first row's texts
        // rather than on the child count.
        Screens.idleUntil(text, () -> Screens.texts(list.getChildAt(0)).contains(text));
        return list.getChildAt(0);
    }

    @Test
    public void showsNamePictureAndBothTabs() {
        ArtistActivity artist = openFromSearch();
        ImageView picture = artist.findViewById(R.id.imageArtist);
        // The picture must be a bitmap whose pixel at (10, 10) has the artist's colour #E45C8A, so
        // a placeholder does not pass. Reading pixels needs the NATIVE graphics mode set on the
        // class.
        Screens.idleUntil("the picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(10, 10) == Color.parseColor("#E45C8A"));
        // In the top song row, the second text is the album the song belongs to.
        assertEquals(ITS_ALBUM, Screens.texts(firstRow(artist, 0, TOP_TRACK)).get(1));
        firstRow(artist, 1, NEWEST);
    }

    @Test
    public void rowsOpenTheSongAndTheAlbum() {
        ArtistActivity artist = openFromSearch();
        firstRow(artist, 0, TOP_TRACK).performClick();
        MusicActivity song = Screens.follow(MusicActivity.class);
        assertEquals(TOP_TRACK, ((TextView) song.findViewById(R.id.layerTitle)).getText().toString());
        firstRow(artist, 1, NEWEST).performClick();
        AlbumActivity album = Screens.follow(AlbumActivity.class);
        Screens.idleUntil("the album's artist", () -> ARTIST.equals(((TextView) album.findViewById(R.id.textArtist)).getText().toString()));
    }

    @Test
    public void followShowsInTheFollowTabBehind() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Menu item 4 opens the Follow tab, and the test waits for its empty state before anything
        // is followed.
        main.get().selectMenuItem(4);
        Screens.idleUntil("the empty Follow tab", () -> main.get().findViewById(R.id.linearEmpty).getVisibility() == View.VISIBLE);
        // The main screen is paused and stopped as if it were behind the artist screen, yet its
        // tab view is still read later.
        main.pause().stop();
        ArtistActivity artist = openFromSearch();
        View follow = artist.findViewById(R.id.linearFollow);
        Screens.idleUntil("the follow button", () -> follow.getVisibility() == View.VISIBLE);
        View tab = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // Counting Volley threads before the click, and again after, shows that updating the tab
        // started no new request queue.
        long dispatchers = ChartsTest.volleyThreads();
        follow.performClick();
        Screens.idleUntil("the artist in the Follow tab", () -> Screens.texts(tab).contains(ARTIST));
        assertEquals("the Follow tab loads through the app's request queue", dispatchers, ChartsTest.volleyThreads());
        // A second click unfollows, and the tab returns to its empty state without the artist's
        // name.
        follow.performClick();
        Screens.idleUntil("the Follow tab emptied", () -> tab.findViewById(R.id.linearEmpty).getVisibility() == View.VISIBLE);
        assertFalse(Screens.texts(tab).contains(ARTIST));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void bannerRowRebindsWithOneBanner() {
        // A bare Activity is the only context the adapters need here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Song> songs = new ArrayList<>();
        ArrayList<Album> albums = new ArrayList<>();
        for (int i = 0; i < 6; i++) { // more than five rows: row 1 carries a banner
            songs.add(new Song());
            albums.add(new Album());
        }
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new SongsAdapter(songs, activity), new ArtistAlbumsAdapter(albums, activity)}) {
            // The view type of position 1 is used so that the holder is a banner row.
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
            adapter.bindViewHolder(row, 1);
            // Binding the same holder twice imitates recycling. The container must still hold one
            // child, so the second bind replaces the banner instead of adding a second one.
            adapter.bindViewHolder(row, 1);
            assertEquals(adapter.getClass().getSimpleName(), 1, ((ViewGroup) row.itemView.findViewById(R.id.banner_container)).getChildCount());
        }
    }
}
