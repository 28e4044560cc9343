/*
 * Robolectric tests of the Identify page (drawer position 5), fed by a ShadowAudioRecord source
 * that writes a pure sine tone at a chosen frequency. A tone taken from a catalogue track's freq
 * field leads to MusicActivity with that song, a history row and a followed artist. A zero
 * frequency is silence and ends in the no-match message, and a denied microphone permission must
 * leave the source unread. One test checks that MusicActivity, destroyed during its identify
 * overlay, binds no service.
 */
package com.evrenia;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.evrenia.activity.MainActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.objects.Song;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class IdentifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts every read from the fake source; it stays 0 only if nothing ever records.
     */
    private final AtomicInteger reads = new AtomicInteger();

    private MainActivity tap(int freq) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample index kept across reads, so the tone continues without a phase jump from one
            // buffer to the next.
            long t;

            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                reads.incrementAndGet();
                // Sample t is taken at 44100 samples per second with amplitude 12000, inside the
                // short range; with freq 0 each sample is sin(0) = 0, which is how tap(0) produces
                // silence.
                for (int i = 0; i < n; i++) a[off + i] = (short) (12000 * Math.sin(2 * Math.PI * freq * t++ / 44100.0));
                return n;
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap prompt must be shown before the button is clicked.
        page(main, 5, app.getString(R.string.pg_identify_tap));
        main.findViewById(R.id.buttonIdentify).performClick();
        return main;
    }

    private void page(MainActivity main, int position, String shows) {
        main.selectMenuItem(position);
        Screens.idleUntil("page " + position + " to show " + shows,
                () -> Screens.texts(main.findViewById(R.id.content_frame)).contains(shows));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static JSONObject byId(JSONArray list, long id) throws Exception {
        // The loop has no end condition: an id not in the list fails through the JSONException
        // that getJSONObject throws past the last index.
        for (int i = 0; ; i++) if (list.getJSONObject(i).getLong("id") == id) return list.getJSONObject(i);
    }

    @Test
    public void clipOfCatalogueTrackOpensItThenHistoryAndFollow() throws Exception {
        // Read relative to the working directory; track 4's artist is found through its album's
        // artist id.
        JSONObject data = new JSONObject(Files.readString(Path.of("stubs/catalogue.json")));
        JSONObject track = data.getJSONArray("tracks").getJSONObject(4);
        JSONObject artist = byId(data.getJSONArray("artists"), byId(data.getJSONArray("albums"), track.getLong("album")).getLong("artist"));
        String title = track.getString("title"), name = artist.getString("name");
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        Utils.setInterstitialMusicID(app, true);
        MainActivity main = tap(track.getInt("freq"));
        Screens.idleUntil("the song screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        MusicActivity music = Screens.follow(MusicActivity.class);
        assertTrue(music.getIntent().getBooleanExtra("identify", false));
        // Title and artist are joined so that a single assertion shows both in its failure
        // message.
        assertEquals(title + " / " + name, text(music, R.id.layerTitle) + " / " + text(music, R.id.layerArtist));

        DBAdapter db = new DBAdapter(app).open();
        // get(0) is the first history row ordered by timestamp, and the artist must also be
        // followed.
        Screens.idleUntil("the song in history and its artist followed",
                () -> db.getHistory("timestamp").get(0).songName.equals(title) && db.checkFollow(artist.optString("id")));
        db.close();
        // The song title must then appear on the History page and the artist's name on the Follow
        // page.
        page(main, 6, title);
        page(main, 4, name);
    }

    @Test
    public void songScreenLeftDuringItsPauseStartsNoPreview() {
        Song song = new Song();
        song.songName = "Saffron Sky";
        song.mp3 = "https://api.deezer.com/preview/714974603.wav";
        // Bound connections are counted before launch; after the activity is destroyed and 2.5
        // seconds pass, no new binding may appear.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        Robolectric.buildActivity(MusicActivity.class, new Intent(app, MusicActivity.class).putExtra("song", song).putExtra("identify", true)).setup().destroy();
        Screens.idleFor("the end of the overlay's pause", 2500);
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void silenceIsNoMatch() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        MainActivity main = tap(0);
        String noMatch = app.getString(R.string.pg_identify_no_match);
        Screens.idleUntil("the no-match message", () -> text(main, R.id.textStatus).equals(noMatch));
        // The same text is shown as a toast, and no activity is started.
        assertEquals(noMatch, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void refusedMicrophoneRecordsNothing() throws Exception {
        shadowOf(app).denyPermissions(RECORD_AUDIO);
        MainActivity main = tap(400);
        PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(RECORD_AUDIO, req.requestedPermissions[0]);
        // The permission request is answered as denied by calling the callback directly.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The real-time sleep gives any background recording thread a chance to run before reads
        // is checked.
        Thread.sleep(500);
        Screens.idleUntil("the no-permission message", () -> text(main, R.id.textStatus).equals(app.getString(R.string.pg_identify_no_permission)));
        assertEquals(0, reads.get());
    }
}
