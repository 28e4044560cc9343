/*
 * Robolectric tests of playback through the app's music service, from album rows, the quick
 * controls, the now-playing screen, the notification and an audio file handed to MainActivity.
 * Each test grants storage, loads the library, and binds straight to the service instance
 * TestMainApplication holds, wrapping its binder in IBMService so checks read the player's state
 * directly. Screens are built from intents, e.g. an album by its "id" extra or now-playing from
 * the notification's content intent, and rows are tapped through their view holders. idle() runs
 * only tasks already due, while idleFor moves the main looper's clock on, which lets track lengths
 * of minutes pass at once.
 */
package com.evrenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.activity.BaseActivity;
import com.evrenia.activity.MainActivity;
import com.evrenia.activity.NowPlayingActivity;
import com.evrenia.music.IBMService;
import com.evrenia.music.MusicService;
import com.evrenia.music.activity.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IBMService service;

    @Before
    public void setUp() {
        Screens.agreeToStorage();
        // onBind is called directly rather than through a ServiceConnection, so the tests can
        // query the service without waiting for a bind.
        service = IBMService.Stub.asInterface(((TestMainApplication) app).musicService.onBind(new Intent()));
    }

    @Test
    public void tappingAlbumSongPlaysIt() throws Exception {
        MainActivity main = main();
        // The quick controls stay hidden until something plays.
        assertEquals(View.GONE, main.findViewById(R.id.qc_root).getVisibility());
        tap(album(11), 1);
        assertTrue(service.isPlaying());
        assertEquals(102, service.getAudioId());
        // A META_CHANGED broadcast must have been sent when the track started.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MusicService.META_CHANGED.equals(i.getAction())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.qc_root).getVisibility());
        assertEquals("Northern Lights", text(main, R.id.qc_title));
        assertEquals("Aurora Lane", text(main, R.id.qc_artist));
    }

    @Test
    public void playNextPutsSongAfterCurrent() throws Exception {
        RecyclerView list = album(11);
        tap(list, 0);
        // Opens the overflow menu on the fourth row (104) while the first row (101) is playing.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_song_play_next, 0);
        // Play next inserts 104 right after the current song and leaves its later copy in place,
        // so the queue 101..104 becomes 101, 104, 102, 103, 104.
        assertArrayEquals(new long[]{101, 104, 102, 103, 104}, service.getQueue());
        assertEquals(101, service.getAudioId());
    }

    @Test
    public void quickControlsPauseAndPlayUntilQueueEnds() throws Exception {
        MainActivity main = main();
        tap(album(13), 1);
        View button = main.findViewById(R.id.qc_play_pause);
        button.performClick();
        idle();
        assertFalse(service.isPlaying());
        // The play/pause button's content description names the action it will take, here Play
        // while paused.
        assertEquals(app.getString(R.string.player_play), button.getContentDescription());
        button.performClick();
        idle();
        assertTrue(service.isPlaying());
        assertEquals(app.getString(R.string.player_pause), button.getContentDescription());
        // Moving the clock on 219 s takes playback past the tapped track into the next one, Empty
        // Streets.
        idleFor(219000);
        assertTrue(service.isPlaying());
        assertEquals("Empty Streets", text(main, R.id.qc_title));
        idleFor(205000);
        // Another 205 s runs past the end of the queue: playback stops, the last title stays in
        // the controls and the button goes back to Play.
        assertFalse(service.isPlaying());
        assertEquals("Empty Streets", text(main, R.id.qc_title));
        assertEquals(app.getString(R.string.player_play), button.getContentDescription());
    }

    @Test
    public void nowPlayingNextPreviousSeek() throws Exception {
        tap(album(11), 0);
        Notification playing = shadowOf(((TestMainApplication) app).musicService).getLastForegroundNotification();
        // The foreground notification must be posted on this channel id and carry the current
        // title.
        assertEquals("5108", playing.getChannelId());
        assertEquals("Summer Love", playing.extras.getString(Notification.EXTRA_TITLE));
        // The screen is built from the notification's own content intent, which checks where
        // tapping the notification leads.
        NowPlayingActivity np = Robolectric.buildActivity(NowPlayingActivity.class, shadowOf(playing.contentIntent).getSavedIntent()).setup().get();
        idle();
        assertEquals("Summer Love", text(np, R.id.np_title));
        // The total time is shown as minutes:seconds.
        assertEquals("3:34", text(np, R.id.np_total));
        np.findViewById(R.id.np_next).performClick();
        idle();
        assertEquals("Northern Lights", text(np, R.id.np_title));
        assertEquals("3:18", text(np, R.id.np_total));
        assertTrue(service.isPlaying());
        np.findViewById(R.id.np_play_pause).performClick();
        assertFalse(service.isPlaying());
        // Seeking while paused still moves the player: 60000 ms is stored as the position and
        // shown as 1:00.
        seek(np, 60000);
        assertEquals(60000, service.position());
        assertEquals("1:00", text(np, R.id.np_elapsed));
        // At 60 s into the second track, Previous goes back to the first track.
        np.findViewById(R.id.np_prev).performClick();
        idle();
        assertEquals("Summer Love", text(np, R.id.np_title));
        seek(np, 30000);
        np.findViewById(R.id.np_prev).performClick();
        idleFor(1000);
        assertEquals(101, service.getAudioId());
        // On the first track, after a seek to 30 s, Previous keeps the same song (101) and rewinds
        // it to 0.
        assertEquals(0, service.position());
    }

    @Test
    public void trackThatCannotBeOpenedShowsError() throws Exception {
        tap(album(12), 2);
        assertEquals(app.getString(R.string.error_playing_track, "Neon Signs"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // The failed track stays current, the player is not playing, and exactly one error toast
        // names it.
        assertEquals(107, service.getAudioId());
        assertFalse(service.isPlaying());
    }

    @Test
    public void audioFileHandedToMainActivityPlays() throws Exception {
        Intent intent = new Intent("navigate_nowplaying").setDataAndType(
                Uri.fromFile(new File("/storage/emulated/0/Music/The Night Owls/Empty Streets.mp3")), "audio/mpeg");
        // The manifest must route this action with an audio/mpeg file URI to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setClass is needed because Robolectric builds the activity from an explicit component.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
        Screens.idleUntil("the now-playing screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(service.isPlaying());
        // Only the handed file's song is queued, as the single id 110.
        assertArrayEquals(new long[]{110}, service.getQueue());
        assertEquals(NowPlayingActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // After handling the file, the main screen still shows its library page and the song in
        // the quick controls.
        Screens.idleUntil("the library page", () -> main.getActiveFragment("LibraryFragment") != null);
        assertEquals("Empty Streets", text(main, R.id.qc_title));
    }

    @Test
    public void screenLeftBeforeThePlayerAnswersLeavesNoBinding() {
        // Clearing the static service handle makes the screen start as if no player were connected
        // yet.
        BaseActivity.mService = null;
        int bound = shadowOf(app).getBoundServiceConnections().size();
        Robolectric.buildActivity(NowPlayingActivity.class).setup().destroy();
        // Destroying straight after setup must leave exactly as many bound connections as there
        // were before the screen was built.
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleUntil("the quick controls", () -> main.findViewById(R.id.qc_root) != null);
        return main;
    }

    private RecyclerView album(long id) {
        Intent intent = new Intent(app, AlbumActivity.class).putExtra("id", id);
        RecyclerView list = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        // The album's songs load asynchronously, so this waits until at least one row is laid out.
        Screens.idleUntil("the album's songs", () -> list.getChildCount() > 0);
        return list;
    }

    private static void tap(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must fit on the screen set by @Config.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    private static void seek(NowPlayingActivity np, int millis) {
        SeekBar bar = np.findViewById(R.id.np_seekbar);
        bar.setProgress(millis);
        // setProgress alone does not seek; the app acts on the listener's stop-tracking call, as
        // when a finger is lifted.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // One second of looper time lets the player seek and the elapsed label update.
        idleFor(1000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
