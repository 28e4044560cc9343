/*
 * Robolectric tests of SearchActivity and SearchResultsActivity against the search server, which
 * answer with the Catalogue data. The expected lists come from matching(): Catalogue entries in
 * rank order whose lower-cased field contains the query. Server behaviour is changed through
 * system properties keyed by path ("stub.delay/..." for a delay in ms, "stub.status/..." for an
 * HTTP status); each is cleared in a finally so later tests get normal answers.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.activity.SearchActivity;
import com.evrenia.activity.SearchResultsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {
    private SearchActivity search;

    @Test
    public void queryShowsServerMatchesAndViewAllTheSortedList() throws Exception {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView view = search.findViewById(R.id.search_view);
        RecyclerView songs = search.findViewById(R.id.recyclerSongs), artists = search.findViewById(R.id.recyclerArtists);
        // Computed before typing, in rank order, the same order the search screen shows.
        List<String> titles = matching("tracks", "title", "o");
        view.setQuery("o", false);
        Screens.idleUntil("the search answers", () -> shown(R.id.linearSong) && shown(R.id.linearArtist));
        // The search screen previews the first three matches of each kind.
        assertEquals(titles.subList(0, 3), Screens.column(songs, R.id.title));
        assertEquals(matching("artists", "name", "o").subList(0, 3), Screens.column(artists, R.id.artist_title));
        // With more matches than shown, both view-all links appear and the empty view stays
        // hidden.
        assertEquals(List.of(true, true, false), List.of(shown(R.id.viewSongs), shown(R.id.viewArtists), shown(R.id.empty_view)));

        search.findViewById(R.id.viewSongs).performClick();
        RecyclerView all = Screens.follow(SearchResultsActivity.class).findViewById(R.id.recyclerView);
        // The tall screen from @Config lets every match lay out, so the row count can reach the
        // full match count.
        Screens.idleUntil("the full list", () -> all.getChildCount() == titles.size());
        // The full results screen lists titles in natural String order, unlike the preview's rank
        // order.
        Collections.sort(titles);
        assertEquals(titles, Screens.column(all, R.id.title));

        List<String> few = matching("artists", "name", "an"), fewSongs = matching("tracks", "title", "an");
        view.setQuery("an", false);
        // The songs and the artists answer in either order.
        Screens.idleUntil("the new answers", () -> Screens.column(artists, R.id.artist_title).equals(few)
                && Screens.column(songs, R.id.title).equals(fewSongs));
        // When every match is already shown, the view-all links hide.
        assertEquals(List.of(false, false), List.of(shown(R.id.viewSongs), shown(R.id.viewArtists)));

        view.setQuery("", false);
        Screens.idleUntil("the empty view", () -> shown(R.id.empty_view));
        // An empty query hides both result sections and shows the empty view.
        assertEquals(List.of(false, false), List.of(shown(R.id.linearSong), shown(R.id.linearArtist)));
    }

    @Test
    public void clearedQueryStaysClearedWhenEarlierAnswersArrive() {
        // Both searches are held back for 1000 ms so the query can be cleared before either answer
        // arrives.
        System.setProperty("stub.delay/search/track", "1000");
        System.setProperty("stub.delay/search/artist", "1000");
        try {
            search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            SearchView view = search.findViewById(R.id.search_view);
            view.setQuery("o", false);
            view.setQuery("", false);
            // 2.5 s of real time is enough for both held-back answers to arrive.
            Screens.idleFor("the held-back answers", 2500);
            // The late answers must not bring the sections back: only the empty view shows and the
            // progress view is gone.
            assertEquals(List.of(false, false, true, false),
                    List.of(shown(R.id.linearSong), shown(R.id.linearArtist), shown(R.id.empty_view), shown(R.id.progressView)));
        } finally {
            System.clearProperty("stub.delay/search/track");
            System.clearProperty("stub.delay/search/artist");
        }
    }

    @Test
    public void resultsScreenTellsWhenTheSearchFails() {
        for (boolean song : new boolean[]{true, false}) {
            String path = "stub.status/search/" + (song ? "track" : "artist");
            // A 503 from this search path makes it fail; the loop checks the songs path, then the
            // artists path.
            System.setProperty(path, "503");
            // Reset each round, so the toast read below comes from this round's screen.
            ShadowToast.reset();
            try {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtra("song", song).putExtra("key", "o");
                SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
                Screens.idleUntil("the progress to stop", () -> results.findViewById(R.id.progressView).getVisibility() == View.GONE);
                assertEquals(results.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            } finally {
                System.clearProperty(path);
            }
        }
    }

    private boolean shown(int id) {
        return search.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<String> matching(String kind, String key, String query) throws Exception {
        List<JSONObject> list = Catalogue.all(kind);
        list.sort(Comparator.comparingInt(o -> o.optInt("rank")));
        List<String> out = new ArrayList<>();
        // Only the field's value is lower-cased, so queries must be given in lower case.
        for (JSONObject o : list) if (o.getString(key).toLowerCase().contains(query)) out.add(o.getString(key));
        return out;
    }
}
