/*
 * Robolectric tests that open the song screen from a list row. They check that DeezerService's
 * static MediaPlayer, mp, is given and plays the preview URL the catalogue server lists for that
 * track. tapFirstRow waits for a list to fill, taps its first row and follows to MusicActivity,
 * and Screens.runStartedService then runs the service that the screen started. preview registers
 * the URL with ShadowMediaPlayer before the player receives it.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrenia.activity.ChartsActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.activity.SearchActivity;
import com.evrenia.service.DeezerService;
import com.evrenia.utility.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The song screen's preview: from a search result, and from the charts on the song page's control. */
@RunWith(RobolectricTestRunner.class)
public class SongPreviewTest {
    /** stubs/catalogue.json: the server serves a track's preview at /preview/{id}.wav. */
    private static String preview(long id) {
        // Built in the same form as the preview field the catalogue server puts in each track.
        String url = "https://api.deezer.com/preview/" + id + ".wav";
        // Robolectric's ShadowMediaPlayer needs media info registered for a data source before
        // that source can be used. This entry claims 30000 ms of audio and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        return url;
    }

    private static MusicActivity tapFirstRow(RecyclerView list) {
        Screens.idleUntil("the list", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return Screens.follow(MusicActivity.class);
    }

    @Test
    public void searchResultPlaysItsPreview() {
        String url = preview(155155835); // "Neon Tides"
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Neon Tides", false);
        MusicActivity music = tapFirstRow(search.findViewById(R.id.recyclerSongs));
        Screens.runStartedService(DeezerService.class);
        assertEquals(DataSource.toDataSource(url), shadowOf(DeezerService.mp).getDataSource());
        assertTrue(DeezerService.mp.isPlaying());
        // The song has no video: its page says so.
        music.findViewById(R.id.textVideo).performClick();
        assertEquals(1, ((ViewPager) music.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, music.findViewById(R.id.video_page_message).getVisibility());
    }

    @Test
    public void chartSongFillsInAndPlaysOnTheControl() {
        // Config.iso is static, so it is set before the charts screen is built.
        Config.iso = "FR";
        Intent charts = new Intent(RuntimeEnvironment.getApplication(), ChartsActivity.class).putExtra("type", 1);
        ChartsActivity list = Robolectric.buildActivity(ChartsActivity.class, charts).setup().get();
        MusicActivity music = tapFirstRow(list.findViewById(R.id.recyclerView));
        Screens.runStartedService(DeezerService.class);
        View play = music.findViewById(R.id.song_page_play);
        // The play control stays disabled until the screen has the track's preview, so the click
        // waits until then.
        Screens.idleUntil("the track's preview", play::isEnabled);
        // Rank 1 is the first row because the server's chart sorts tracks by ascending rank.
        String url = preview(714974603); // "Saffron Sky", rank 1
        play.performClick();
        Screens.idleUntil("the preview to play", DeezerService.mp::isPlaying);
        assertEquals(DataSource.toDataSource(url), shadowOf(DeezerService.mp).getDataSource());
        // A second tap on the same control stops playback at once, with no wait.
        play.performClick();
        assertFalse(DeezerService.mp.isPlaying());
    }
}
