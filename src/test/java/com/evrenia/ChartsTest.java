/*
 * Checks the Charts tab and the chart screens against the data file. Four parallel arrays, indexed
 * by kind k (0 songs, 1 albums, 2 artists, 3 playlists), tie each cover view to its catalogue
 * kind, the screen it opens and the extra key. Tests open Home, switch to the Charts tab, compare
 * cover pixels and list titles with Catalogue, and follow taps through started intents. Volley
 * thread counts taken before and after show that no extra request queue started. The last test
 * binds adapters directly.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.activity.AlbumActivity;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.activity.ChartsActivity;
import com.evrenia.activity.MainActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.activity.PlaylistActivity;
import com.evrenia.adapter.ChartsAlbumsAdapter;
import com.evrenia.adapter.ChartsArtistsAdapter;
import com.evrenia.adapter.ChartsPlaylistAdapter;
import com.evrenia.adapter.ChartsSongAdapter;
import com.evrenia.adapter.FollowAdapter;
import com.evrenia.objects.Album;
import com.evrenia.objects.Artist;
import com.evrenia.objects.Playlist;
import com.evrenia.objects.Song;
import com.evrenia.utility.Config;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTest {
    /**
     * The same index k in these four arrays always refers to the same kind, and the chart screen
     * gets type k + 1.
     */
    private static final int[] COVERS = {R.id.imageSong, R.id.imageAlbum, R.id.imageArtist, R.id.imagePlaylist};
    private static final String[] KINDS = {"tracks", "albums", "artists", "playlists"};
    private static final Class<?>[] SCREENS = {MusicActivity.class, AlbumActivity.class, ArtistActivity.class, PlaylistActivity.class};
    private static final String[] EXTRAS = {"song", "album", "artistID", "playlist"};

    @Test
    public void chartsTabShowsCoversOfTheChartsHomeStored() throws Exception {
        MainActivity main = home();
        // Only the first three kinds are checked; the playlist cover has no count here.
        int[] stored = {3, 6, 6}; // Home keeps 3 songs and 6 albums and artists
        // The covers are drawn at random, so repeating 20 openings tests many draws against the
        // same allowed set.
        for (int n = 0; n < 20; n++) { // each opening picks its covers at random
            View tab = chartsTab(main);
            Screens.idleUntil("the covers", () -> IntStream.of(COVERS).allMatch(id -> ((ImageView) tab.findViewById(id)).getDrawable() != null));
            for (int k = 0; k < 3; k++) {
                Set<Integer> colours = new HashSet<>();
                for (JSONObject o : Catalogue.byRank(KINDS[k]).subList(0, stored[k])) {
                    // A song's colour is that of its album. Pixel (0, 0) must match one of the
                    // colours of the top-ranked entries; for songs, the albums of the 3
                    // best-ranked tracks.
                    colours.add(Color.parseColor((k == 0 ? Catalogue.albumOf(o) : o).getString("colour")));
                }
                Bitmap cover = ((BitmapDrawable) ((ImageView) tab.findViewById(COVERS[k])).getDrawable()).getBitmap();
                assertTrue(KINDS[k], colours.contains(cover.getPixel(0, 0)));
            }
        }
    }

    @Test
    public void chartScreensListTheChartAndOpenTheTappedEntry() throws Exception {
        long dispatchers = volleyThreads();
        View tab = chartsTab(home());
        String country = Config.iso;
        try {
            // k = (type - 1) % 4, so type 5 maps back to k = 0, the songs cover.
            for (int type = 1; type <= 5; type++) { // 5: the songs chart again, in India
                int k = (type - 1) % 4;
                // Type 5 runs with Config.iso set to "IN", and its expected list is the tracks of
                // catalogue playlist 4705969364 instead of the tracks ranked by chart.
                Config.iso = type == 5 ? "IN" : country;
                tab.findViewById(COVERS[k]).performClick();
                ChartsActivity screen = Screens.follow(ChartsActivity.class);
                assertEquals(k + 1, screen.getIntent().getIntExtra("type", 0));
                RecyclerView grid = screen.findViewById(R.id.recyclerView);
                Screens.idleUntil("the chart", () -> grid.getChildCount() > 1);
                List<JSONObject> items = type == 5 ? Catalogue.tracksOf(4705969364L) : Catalogue.byRank(KINDS[k]);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    JSONObject item = items.get(i);
                    // Artists have a name instead of a title, and every kind shows its label in
                    // the album_title view.
                    assertEquals(item.optString("title", item.optString("name")), ((TextView) grid.getChildAt(i).findViewById(R.id.album_title)).getText().toString());
                }
                grid.getChildAt(0).performClick();
                Intent open = Screens.nextStarted();
                assertEquals(SCREENS[k].getName(), open.getComponent().getClassName());
                Object extra = open.getExtras().get(EXTRAS[k]);
                // Gets the id from the extra's type; the artist extra is the id string itself.
                String id = extra instanceof Song ? ((Song) extra).idSong : extra instanceof Album ? ((Album) extra).idAlbum
                        : extra instanceof Playlist ? ((Playlist) extra).idPlaylist : (String) extra;
                assertEquals(items.get(0).getString("id"), id);
                // Only the songs chart marks the opened screen with the charts flag.
                assertEquals(k == 0, open.getBooleanExtra("charts", false));
            }
        } finally {
            // Config.iso is restored even when an assertion fails, so other tests see the original
            // country.
            Config.iso = country;
        }
        assertEquals("Home and the chart lists load through the app's request queue", dispatchers, volleyThreads());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void chartListsCountAddedSongsAndRebindTheAdRowWithOneAdChoicesIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Song> songs = new ArrayList<>(List.of(new Song(), new Song()));
        RecyclerView.Adapter plain = new ChartsSongAdapter(songs, activity, false, null);
        songs.add(new Song());
        // The count is 3 after a song is added past construction, so the adapter reads the list it
        // was given rather than a copy made at construction.
        assertEquals(3, plain.getItemCount());
        // Built without loading, which is enough for the adapters to take their ad path.
        NativeAd ad = new NativeAd(activity, "id"); // as the lists get it once an ad has loaded
        ArrayList<Artist> artists = new ArrayList<>(List.of(new Artist(), new Artist()));
        ArrayList<Album> albums = new ArrayList<>(List.of(new Album(), new Album()));
        ArrayList<Playlist> playlists = new ArrayList<>(List.of(new Playlist(), new Playlist()));
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new ChartsSongAdapter(songs, activity, true, ad),
                new ChartsArtistsAdapter(artists, activity, true, ad), new ChartsAlbumsAdapter(albums, activity, true, ad),
                new ChartsPlaylistAdapter(playlists, activity, true, ad), new FollowAdapter(artists, activity, true, ad)}) {
            // Holder and binding use position 2, the row each adapter fills with the ad.
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(2));
            adapter.bindViewHolder(row, 2);
            adapter.bindViewHolder(row, 2);
            // After two binds, the AdChoices container must hold exactly one icon.
            assertEquals(adapter.getClass().getSimpleName(), 1, ((ViewGroup) row.itemView.findViewById(R.id.ad_choices_container)).getChildCount());
        }
    }

    /** Dispatcher threads of every Volley request queue started so far. */
    static long volleyThreads() {
        // Counts live threads whose class is in the Volley package. An equal count before and
        // after a test step means no new queue's dispatchers started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isShown is true only when the view and all its ancestors are visible.
        Screens.idleUntil("Home's charts", () -> main.findViewById(R.id.nestedScroll).isShown());
        return main;
    }

    private static View chartsTab(MainActivity main) {
        // Keeps the current fragment and waits until content_frame holds a different one, because
        // the tab swap may finish after selectMenuItem returns.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        main.selectMenuItem(1);
        Screens.idleUntil("the Charts tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != before);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }
}
