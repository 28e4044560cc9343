/*
 * Robolectric tests of MainActivity's navigation, plus two screens reached from it. Drawer taps go
 * through the ListView's item click and toolbar actions through the menu's performItemAction. Each
 * step is checked by the class of the fragment in content_frame and by the action bar title. Back
 * is tested from a non-Home page, WikiActivity by the URL its WebView loads for a name extra, and
 * SearchActivity by the artist on its first song row.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.activity.MainActivity;
import com.evrenia.activity.SearchActivity;
import com.evrenia.activity.WikiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's drawer and action bar, Back, and the slips mended with them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Simple class names for drawer positions 0 to 7, in the same order as
     * MainActivity.menuTitles; position 8 opens no page.
     */
    private static final String[] PAGES = {"HomeFragment", "ChartsFragment", "LibraryFragment", "NewsFragment",
            "FollowFragment", "IdentifyFragment", "HistoryFragment", "SettingsFragment"};

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tapDrawer(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.left_drawer);
        // The row view comes fresh from the adapter rather than from the list's children, so a
        // position that is not laid out can still be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void tapAction(MainActivity main, int title) {
        Menu menu = main.toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items are matched by their title text against the string resource; a missing action
            // fails with AssertionError instead of passing silently.
            if (item.getTitle().equals(main.getString(title))) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                return;
            }
        }
        throw new AssertionError("no action " + main.getString(title));
    }

    @Test
    public void eachDrawerEntryShowsItsPageAndTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int p = 0; p < PAGES.length; p++) {
            // A final copy of p for the lambda.
            int position = p;
            tapDrawer(main, p);
            Screens.idleUntil(PAGES[p], () -> page(main).getClass().getSimpleName().equals(PAGES[position]));
            assertEquals(MainActivity.menuTitles[p], main.getSupportActionBar().getTitle());
        }
        // Kept to prove that entry 8 leaves the Settings page and its title in place.
        Fragment settings = page(main);
        tapDrawer(main, 8);
        Screens.idleUntil("the feedback mail", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The feedback entry starts a chooser; its wrapped EXTRA_INTENT carries the mail body with
        // the Android SDK level and app version markers.
        Intent chooser = Screens.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("[Android version:" + Build.VERSION.SDK_INT + "]"));
        assertTrue(body, body.contains("[App version:1.0]"));
        assertSame(settings, page(main));
        assertEquals(MainActivity.menuTitles[7], main.getSupportActionBar().getTitle());
    }

    @Test
    public void actionBarOpensSearchAndHistoryFromIdentify() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleUntil("Home", () -> page(main) != null);
        tapAction(main, R.string.search);
        // The search action only records a started SearchActivity intent; Robolectric does not
        // launch it, so main stays the current screen.
        assertEquals(SearchActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // Position 5 is Identify, whose History action swaps in HistoryFragment and the title at
        // index 6.
        tapDrawer(main, 5);
        Screens.idleUntil("Identify", () -> page(main).getClass().getSimpleName().equals("IdentifyFragment"));
        tapAction(main, R.string.history);
        Screens.idleUntil("History", () -> page(main).getClass().getSimpleName().equals("HistoryFragment"));
        assertEquals(MainActivity.menuTitles[6], main.getSupportActionBar().getTitle());
    }

    @Test
    public void backReturnsHomeThenLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawer(main, 1);
        Screens.idleUntil("Charts", () -> page(main).getClass().getSimpleName().equals("ChartsFragment"));
        // The first Back from Charts returns to Home without finishing; only a Back on Home
        // finishes the activity.
        main.onBackPressed();
        Screens.idleUntil("Home", () -> page(main).getClass().getSimpleName().equals("HomeFragment"));
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void wikiLoadsTheArtistsEncyclopediaPage() {
        WikiActivity wiki = Robolectric.buildActivity(WikiActivity.class,
                new Intent().putExtra("name", "Luna Vale")).setup().get();
        WebView web = wiki.findViewById(R.id.web);
        Screens.idleUntil("the encyclopedia answer", () -> shadowOf(web).getLastLoadedUrl() != null);
        // Spaces in the name extra become underscores in the page path.
        assertEquals("https://en.wikipedia.org/wiki/Luna_Vale", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void searchRowShowsTheSongsArtist() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Paper Satellites", false);
        RecyclerView songs = search.findViewById(R.id.recyclerSongs);
        Screens.idleUntil("a song row", () -> songs.getChildCount() > 0);
        View row = songs.getChildAt(0);
        assertEquals("Paper Satellites", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Luna Vale", ((TextView) row.findViewById(R.id.artist)).getText().toString());
    }
}
