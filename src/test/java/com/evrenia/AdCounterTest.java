/*
 * Opens the playlist screen ten times in one test with the interstitial setting switched on, and
 * reads after each opening whether Utils reports an ad as due. Only the tenth reading is expected
 * to be true. Each screen is built anew, so the count carried from one opening to the next has to
 * live outside the activity. Waiting for the back image makes each reading come after the screen
 * has finished loading.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.evrenia.activity.PlaylistActivity;
import com.evrenia.objects.Playlist;
import com.evrenia.utility.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The interstitial counter kept across playlist openings: an ad is due again at every tenth. */
@RunWith(RobolectricTestRunner.class)
public class AdCounterTest {
    @Test
    public void everyTenthPlaylistOpeningMakesAnAdDue() throws Exception {
        JSONObject data = Catalogue.byRank("playlists").get(0);
        Playlist playlist = new Playlist();
        playlist.idPlaylist = data.getString("id");
        playlist.name = data.getString("title");
        // The setting is switched on once, before the loop, so that all ten openings count under
        // the same setting.
        Utils.setInterstitialMusicID(RuntimeEnvironment.getApplication(), true);
        List<Boolean> due = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class,
                    new Intent().putExtra("playlist", playlist)).setup().get();
            Screens.idleUntil("the playlist", () -> screen.findViewById(R.id.imageBack).getVisibility() == View.VISIBLE);
            // One boolean per opening, read from the screen that was just built, so that the list
            // index matches the opening number minus one.
            due.add(Utils.getMusicID(screen));
        }
        // Expects nine false followed by one true: openings 1 to 9 give false and opening 10 gives
        // true. An ad due early, or no ad at the tenth opening, breaks the equality.
        List<Boolean> expected = new ArrayList<>(Collections.nCopies(9, false));
        expected.add(true);
        assertEquals(expected, due);
    }
}
