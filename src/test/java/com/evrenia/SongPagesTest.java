/*
 * Robolectric tests that seed the history database with one identified song, open it from the main
 * screen's list, and check the MusicActivity that opens. openFromHistory is the route every test
 * shares: it builds MainActivity, selects menu item 6, waits for the first row of the list, taps
 * it and returns the followed MusicActivity. The tests then drive the pager tabs, the share dialog
 * and the history table. They read the static MainApplication.youtubePlayer and Config.share_bmp,
 * which @Before clears before each test.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrenia.activity.ArtistActivity;
import com.evrenia.activity.MainActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.objects.Song;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.Config;
import com.evrenia.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A song opened from the History tab: its video and artist pages, sharing it, and no new history. */
@RunWith(RobolectricTestRunner.class)
public class SongPagesTest {
    // stubs/catalogue.json: track "Paper Satellites" of album 302127 by artist 27
    private static final String TITLE = "Paper Satellites", ARTIST = "Luna Vale", VIDEO = "crpQxlqV7Xl";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The history holds the song as the song screen stores an identified one. */
    @Before
    public void identifiedEarlier() {
        Song song = new Song();
        song.songName = TITLE;
        song.artist.name = ARTIST;
        // The artist id must stay "27", because the artist page's open button is expected to pass
        // it on as the artistID extra.
        song.deezer.artistid = "27";
        // The catalogue server answers this path with a generated 256-pixel PNG only while album
        // 302127 is in its data file; any other id gets a 404.
        song.coverUrl = "https://api.deezer.com/image/album/302127/big.png";
        song.videoID = VIDEO;
        // Stored before any screen is built, so the History list already holds this one row when
        // it is shown.
        new DBAdapter(app).open().insertHistory(song, app);
        // Both statics act as signals in the tests. A value left over from an earlier test would
        // let the wait for the cover pass at once, or make videoPage read another player.
        MainApplication.youtubePlayer = null;
        Config.share_bmp = null;
    }

    private MusicActivity openFromHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectMenuItem(6);
        // A one-slot array lets the lambda below store the list it finds, since a lambda may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // The list is looked up inside the condition, so each check uses whichever fragment is
        // currently in content_frame.
        Screens.idleUntil("the history row", () -> (list[0] = main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView().findViewById(R.id.recyclerView)).getChildCount() > 0);
        list[0].getChildAt(0).findViewById(R.id.root).performClick();
        return Screens.follow(MusicActivity.class);
    }

    private static String videoPage() {
        // Returns the HTML most recently given to the player WebView's loadDataWithBaseURL. It
        // only works after the video tab has been shown: @Before sets youtubePlayer to null, so an
        // earlier call throws NullPointerException.
        return shadowOf(MainApplication.youtubePlayer.getWebView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tabsShowTheVideoAndOpenTheArtist() {
        MusicActivity music = openFromHistory();
        ViewPager pager = music.findViewById(R.id.pager);
        music.findViewById(R.id.textVideo).performClick();
        // The pager pages are 0 song, 1 video and 2 artist, as the three tab clicks in this test
        // check.
        assertEquals(1, pager.getCurrentItem());
        // The embed URL must contain the video id followed by its query string, and the page must
        // call playVideo() while autoplay is still at its starting setting.
        assertTrue(videoPage().contains("/embed/" + VIDEO + "?") && videoPage().contains("playVideo()"));
        music.findViewById(R.id.textArtist).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(ARTIST, ((TextView) music.findViewById(R.id.artist_page_name)).getText().toString());
        music.findViewById(R.id.artist_page_open).performClick();
        Intent artist = Screens.nextStarted();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("27", artist.getStringExtra("artistID"));
        // Going back to the song tab first makes the later video tap a real page change, and the
        // test expects the page to be loaded again with the new setting.
        music.findViewById(R.id.textSong).performClick();
        assertEquals(0, pager.getCurrentItem());
        Utility.setVideoAutoplayEnable(app, false);
        music.findViewById(R.id.textVideo).performClick();
        // With autoplay now off, the reloaded page must not call playVideo().
        assertFalse(videoPage().contains("playVideo()"));
    }

    @Test
    public void shareDialogSharesSongArtistAndVideo() {
        MusicActivity music = openFromHistory();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cover arrives in the background. The dialog is opened only once Config.share_bmp is
        // set, because the dialog is expected to show that very bitmap.
        Screens.idleUntil("the cover", () -> Config.share_bmp != null);
        music.findViewById(R.id.imageSettings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(TITLE, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // assertSame requires the dialog's image to hold the same Bitmap object, not an equal
        // copy.
        assertSame(Config.share_bmp, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageCover)).getDrawable()).getBitmap());
        dialog.findViewById(R.id.share).performClick();
        Intent chooser = Screens.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The hashtags are the title and the artist with spaces removed: "Paper Satellites" gives
        // #PaperSatellites and "Luna Vale" gives #LunaVale.
        for (String part : new String[]{"#PaperSatellites", "#LunaVale", "https://www.youtube.com/watch?v=" + VIDEO}) {
            // The shared text is the failure message, so a missing part shows what was actually
            // shared.
            assertTrue(text, text.contains(part));
        }
        // The dialog is opened again, and ShadowDialog.getLatestDialog below picks up the new one.
        music.findViewById(R.id.imageSettings).performClick();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no installed activity handles. That is how the messenger app's absence shows here.
        shadowOf(app).checkActivities(true); // WhatsApp is not installed
        ShadowDialog.getLatestDialog().findViewById(R.id.whatsapp).performClick();
        // The app is expected to catch that failure and show the no_whatsapp toast instead.
        assertEquals(music.getString(R.string.no_whatsapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingFromHistoryWritesNoHistory() {
        // Only the @Before row exists, so index 0 is that row whatever order getHistory uses.
        long stored = new DBAdapter(app).open().getHistory("timestamp").get(0).timestamp;
        openFromHistory();
        // Gives any delayed or background write 1.5 seconds to land before the table is read
        // again.
        Screens.idleFor("a moment for a write", 1500);
        java.util.List<Song> rows = new DBAdapter(app).open().getHistory("timestamp");
        // One row with the old timestamp means that opening from history neither adds a row nor
        // refreshes the existing one.
        assertEquals(1, rows.size());
        assertEquals(stored, rows.get(0).timestamp);
    }
}
