/*
 * Robolectric tests of a launcher intent that carries a track's title, artist and, optionally, a
 * videoID extra, routed through the splash screen. @Before reads the first track of
 * stubs/catalogue.json and resolves its album and artist, so the expected texts follow the data
 * file. push builds the intent. open builds SplashScreen with it, waits until the splash starts an
 * activity and follows to the expected class. The video test opens the same intent twice and then
 * counts the rows of the video history.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.evrenia.activity.MainActivity;
import com.evrenia.activity.SplashScreen;
import com.evrenia.activity.VideoDetailsActivity;
import com.evrenia.objects.Song;
import com.evrenia.sql.DBAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String title, artist, videoID;

    @Before
    public void pushedTrack() throws Exception {
        // Both storage permissions are granted, so open() can wait for the splash screen to route
        // without tapping anything.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so that the player read below is the one the video screen set up in this test.
        MainApplication.youtubePlayer = null;
        // The path is relative, so the test must run from the project root.
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), "UTF-8"));
        JSONObject track = catalogue.getJSONArray("tracks").getJSONObject(0);
        // Goes from the track to its album by the track's album id, then from the album to its
        // artist, the same chain the server uses to find a track's artist.
        JSONObject album = byId(catalogue.getJSONArray("albums"), track.getLong("album"));
        title = track.getString("title");
        artist = byId(catalogue.getJSONArray("artists"), album.getLong("artist")).getString("name");
        videoID = track.getString("video_id");
    }

    @Test
    public void notificationOpensTheVideoScreenAndRecordsItOnce() {
        // The same notification is opened twice, to check that the second open adds no history
        // row.
        for (int tap = 0; tap < 2; tap++) {
            VideoDetailsActivity video = open(push().putExtra("videoID", videoID), VideoDetailsActivity.class);
            assertTrue(Screens.texts(video.getWindow().getDecorView()).containsAll(List.of(title, artist)));
            WebView player = MainApplication.youtubePlayer.getWebView();
            // The single player WebView is moved into each new video screen's videoBox.
            assertSame(video.findViewById(R.id.videoBox), player.getParent());
            // The embed page is checked on the first open only.
            if (tap == 0) assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("/embed/" + videoID + "?"));
        }
        DBAdapter db = new DBAdapter(app);
        db.open();
        List<Song> history = db.getVideoHistory("timestamp");
        db.close();
        // One row after two opens, holding the pushed video and title.
        assertEquals(1, history.size());
        assertEquals(videoID, history.get(0).videoID);
        assertEquals(title, history.get(0).songName);
    }

    @Test
    public void notificationWithoutVideoOpensTheMainScreen() {
        // This test has no assertion of its own: Screens.follow is given MainActivity as the
        // expected screen.
        open(push(), MainActivity.class);
    }

    private Intent push() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("title", title).putExtra("artist", artist);
    }

    private <T extends Activity> T open(Intent launch, Class<T> screen) {
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // peek leaves the start queued, so it is still there for Screens.follow.
        Screens.idleUntil("the splash screen to route", () -> shadowOf(app).peekNextStartedActivity() != null);
        return Screens.follow(screen);
    }

    private static JSONObject byId(JSONArray list, long id) throws Exception {
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getLong("id") == id) return list.getJSONObject(i);
        // Fails with the missing id instead of returning null.
        throw new AssertionError("no id " + id);
    }
}
