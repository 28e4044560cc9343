/*
 * Robolectric tests of the Follow tab (drawer position 4) and the History tab (position 6) against
 * rows a DBAdapter holds, and of DBAdapter lookups themselves. Follow rows are inserted directly,
 * while history rows come from launching MusicActivity with a song and waiting for the server's
 * answer. Rows are removed by tapping a row's button and then the Yes button of the dialog it
 * opens. The last test calls each query once, then reads Robolectric's CloseGuard records for
 * cursors that DBAdapter left open.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.activity.MainActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.fragment.root.FollowFragment;
import com.evrenia.fragment.root.HistoryFragment;
import com.evrenia.objects.Artist;
import com.evrenia.objects.Song;
import com.evrenia.sql.DBAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FollowHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so each test opens its own adapter on the application
     * the screens run in.
     */
    private final DBAdapter db = new DBAdapter(app).open();

    @Test
    public void followTabListsFollowedArtistsNewestFirstAndUnfollows() throws Exception {
        List<JSONObject> artists = Catalogue.all("artists").subList(0, 2);
        for (JSONObject a : artists) {
            Artist artist = new Artist();
            artist.idArtist = a.getString("id");
            artist.name = a.getString("name");
            artist.cover = "https://api.deezer.com/image/artist/" + artist.idArtist + "/medium.png";
            db.insertArtist(artist, app);
            // The short sleep keeps the two inserts apart in time, which the newest-first order
            // checked below relies on.
            Thread.sleep(5);
        }
        String older = artists.get(0).getString("name");
        View page = openTab(4, FollowFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Newest first: the second artist inserted heads the list, ahead of the first.
        assertEquals(List.of(artists.get(1).getString("name"), older), Screens.column(list, R.id.artist_title));
        // Unfollowing the top row leaves only the older artist; unfollowing that one too hides the
        // list and shows linearEmpty.
        confirm(list.getChildAt(0).findViewById(R.id.follow));
        Screens.idleUntil("the unfollowed row to go", () -> Screens.column(list, R.id.artist_title).equals(List.of(older)));
        confirm(list.getChildAt(0).findViewById(R.id.follow));
        Screens.idleUntil("the empty view", () -> page.findViewById(R.id.linearEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void historyTabListsTheSongsMusicActivityRecorded() throws Exception {
        // Track 0 is given only a title and an artist name, and track 6 only a title and a track
        // id; track 6's artist is found through its album's artist field.
        JSONObject heardTrack = Catalogue.all("tracks").get(0), foundTrack = Catalogue.all("tracks").get(6);
        JSONObject foundArtist = Catalogue.find("artists", Catalogue.find("albums", foundTrack.getLong("album")).getLong("artist"));
        Song heard = new Song(), found = new Song();
        heard.songName = heardTrack.getString("title");
        heard.artist.name = Catalogue.artistOf(heardTrack);
        found.songName = foundTrack.getString("title");
        found.deezer.trackid = foundTrack.getString("id");
        play(heard);
        play(found);
        // Two history rows appear once the server has answered, and the id-only song must also
        // have its artist followed.
        Screens.idleUntil("the server's answer", () -> db.getHistory("timestamp").size() == 2);
        assertTrue(db.checkFollow(foundArtist.getString("id")));
        // Replaying the first song yields no third row: the list still has two entries, with the
        // replayed one moved to the top.
        play(heard);
        RecyclerView list = openTab(6, HistoryFragment.class).findViewById(R.id.recyclerView);
        assertEquals(List.of(heard.songName, found.songName), Screens.column(list, R.id.song_title_cell));
        // The found song's artist name was never set here, so the name shown comes from the
        // server's answer.
        assertEquals(List.of(heard.artist.name, foundArtist.getString("name")), Screens.column(list, R.id.song_artist));
        // Tapping a row reopens MusicActivity with that song and the history flag.
        list.getChildAt(0).performClick();
        Intent again = Screens.nextStarted();
        assertEquals(MusicActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(heard.songName, ((Song) again.getSerializableExtra("song")).songName);
        assertTrue(again.getBooleanExtra("history", false));
        // Deleting the top row through its options dialog leaves only the found song.
        confirm(list.getChildAt(0).findViewById(R.id.options));
        Screens.idleUntil("the deleted row to go", () -> Screens.column(list, R.id.song_title_cell).equals(List.of(found.songName)));
    }

    @Test
    public void historyTabShowsTheFirstSongWhenTheUserComesBack() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().selectMenuItem(6);
        // The tab is shown empty first, then the activity is stopped so the song is recorded while
        // the user is away; after restart and resume the same tab must show it.
        Screens.idleUntil("the empty History tab", () -> main.get().findViewById(R.id.linearEmpty).getVisibility() == View.VISIBLE);
        main.pause().stop();
        JSONObject track = Catalogue.all("tracks").get(6);
        Song song = new Song();
        song.songName = track.getString("title");
        song.deezer.trackid = track.getString("id");
        play(song);
        Screens.idleUntil("the server's answer", () -> db.getHistory("timestamp").size() == 1);
        main.restart().resume();
        View tab = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        Screens.idleUntil("the song in the History tab", () -> Screens.texts(tab).contains(song.songName));
        assertEquals(View.GONE, tab.findViewById(R.id.linearEmpty).getVisibility());
    }

    @Test
    public void checksMatchWholeValuesAndEveryQueryClosesItsCursor() throws Exception {
        JSONObject a = Catalogue.all("artists").get(1);
        Artist artist = new Artist();
        artist.idArtist = a.getString("id");
        artist.name = a.getString("name");
        db.insertArtist(artist, app);
        assertTrue(db.checkFollow(artist.idArtist));
        // Dropping the first two characters of the id must not match, so checkFollow compares the
        // whole id.
        assertFalse(db.checkFollow(artist.idArtist.substring(2)));
        // Each query is called once and its result ignored, only so that any cursor it leaves open
        // is recorded.
        db.getFollowers("timestamp");
        db.checkHistory(artist.name);
        db.getHistory("timestamp");
        db.checkVideoHistory(artist.idArtist);
        db.getVideoHistory("timestamp");
        // Robolectric's CloseGuard keeps each cursor not yet closed, with the stack that opened it.
        List<String> open = new ArrayList<>();
        for (Throwable opened : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement at : opened.getStackTrace()) {
                // String.valueOf turns a null message into "null" so the check cannot throw; each
                // DBAdapter frame in a cursor's opening stack adds its method name.
                if (String.valueOf(opened.getMessage()).contains("Cursor") && at.getClassName().equals(DBAdapter.class.getName())) open.add(at.getMethodName());
            }
        }
        assertEquals(List.of(), open);
    }

    /** MusicActivity's default launch, as an identified song opens it. */
    private void play(Song song) throws InterruptedException {
        // setup runs create, start and resume, and the activity is never destroyed; the sleep
        // keeps consecutive plays apart in time.
        Robolectric.buildActivity(MusicActivity.class, new Intent(app, MusicActivity.class).putExtra("song", song)).setup();
        Thread.sleep(5);
    }

    private View openTab(int position, Class<? extends Fragment> tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectMenuItem(position);
        // Waits for both the right fragment class and its progressView being GONE, so the list has
        // finished loading before it is read.
        Screens.idleUntil("the tab's list", () -> {
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return tab.isInstance(page) && page.getView().findViewById(R.id.progressView).getVisibility() == View.GONE;
        });
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static void confirm(View button) {
        button.performClick();
        // Relies on the click opening its dialog at once, since the latest dialog is taken
        // immediately.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }
}
