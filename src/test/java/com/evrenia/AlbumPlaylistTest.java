/*
 * Checks the album and playlist screens against stubs/catalogue.json. Each test builds a screen
 * from a hand-made Album or Playlist extra, waits for the rows the replacement server supplies,
 * and compares rows and header with values worked out through Catalogue. System properties named
 * stub.delay plus a path and stub.status plus a path change how the server answers that one path.
 * They are cleared in finally blocks so that later tests get normal answers. opensSong is the
 * shared check that tapping a row starts MusicActivity with that row's song.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.activity.AlbumActivity;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.activity.ChartsActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.activity.PlaylistActivity;
import com.evrenia.objects.Album;
import com.evrenia.objects.Playlist;
import com.evrenia.objects.Song;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AlbumPlaylistTest {
    /**
     * Cover URLs are this prefix plus kind, id and size; album 6575789 gives
     * image/album/6575789/medium.png.
     */
    private static final String IMAGE = "https://api.deezer.com/image/";

    @Test
    public void albumShowsItsTracksAndOpensSongAndArtist() throws Exception {
        // The artist is looked up through the album's artist id, so the header expectations follow
        // the data file rather than fixed strings.
        JSONObject al = Catalogue.find("albums", 6575789), ar = Catalogue.find("artists", al.getLong("artist"));
        Album album = new Album();
        album.idAlbum = al.getString("id");
        album.name = al.getString("title");
        album.cover = IMAGE + "album/" + album.idAlbum + "/medium.png";
        album.coverBig = IMAGE + "album/" + album.idAlbum + "/big.png";
        album.artist.idArtist = ar.getString("id");
        album.artist.name = ar.getString("name");
        album.artist.cover = IMAGE + "artist/" + album.artist.idArtist + "/big.png";
        AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("album", album)).setup().get();
        List<String> titles = new ArrayList<>();
        // Collects the title of every catalogue track whose album id matches, then sorts with
        // natural String order (a null comparator), because the screen's rows are compared in that
        // order.
        for (JSONObject t : Catalogue.all("tracks")) if (t.getLong("album") == al.getLong("id")) titles.add(t.getString("title"));
        titles.sort(null);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TextView year = screen.findViewById(R.id.textYear);
        // Waits for both the rows and the year, since they come from separate answers. Counting
        // child views works only if every row is laid out, which the h1200dp screen height allows.
        Screens.idleUntil("the album's tracks and year", () -> list.getChildCount() == titles.size() && year.length() > 0);
        assertEquals(titles, Screens.column(list, R.id.song_title));
        // Positions start at one, so the last row shows the track count; with 5 tracks the fifth
        // row shows "5".
        assertEquals(String.valueOf(titles.size()), Screens.column(list, R.id.position).get(titles.size() - 1));
        List<String> head = new ArrayList<>();
        for (int id : new int[]{R.id.toolbar_title, R.id.textArtist, R.id.textYear, R.id.textTracks}) head.add(((TextView) screen.findViewById(id)).getText().toString());
        // The year line is " . " plus the first four characters of release_date. The last line is
        // the count, a space and the songs string.
        assertEquals(List.of(album.name, album.artist.name, " . " + al.getString("release_date").substring(0, 4),
                titles.size() + " " + screen.getString(R.string.songs)), head);
        // Row 1 holds the second title in sorted order.
        opensSong(list, 1, titles.get(1));
        screen.findViewById(R.id.textArtist).performClick();
        Intent artist = Screens.nextStarted();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(album.artist.idArtist, artist.getStringExtra("artistID"));
    }

    @Test
    public void albumHeaderShowsTheYearWhenTheTracksAnswerFirst() throws Exception {
        Album album = new Album();
        album.idAlbum = "6575789";
        // Holding the album answer back by 1000 ms lets the track list arrive first; the year must
        // still appear once the album answer lands.
        System.setProperty("stub.delay/album/6575789", "1000");
        try {
            AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("album", album)).setup().get();
            TextView year = screen.findViewById(R.id.textYear);
            Screens.idleUntil("the album's year", () -> year.getText().length() > 0);
            assertEquals(" . " + Catalogue.find("albums", 6575789).getString("release_date").substring(0, 4), year.getText().toString());
        } finally {
            // Clearing in finally stops the delay from reaching other tests even when the wait
            // above fails.
            System.clearProperty("stub.delay/album/6575789");
        }
    }

    @Test
    public void playlistShowsItsTracksWithTheirArtists() throws Exception {
        JSONObject pl = Catalogue.find("playlists", 908622995);
        Playlist playlist = new Playlist();
        playlist.idPlaylist = pl.getString("id");
        playlist.coverBig = IMAGE + "playlist/" + playlist.idPlaylist + "/big.png";
        PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class, new Intent().putExtra("playlist", playlist)).setup().get();
        List<String> rows = new ArrayList<>(), shown = new ArrayList<>();
        // Builds one "title / artist" string per track id of the playlist. The artist is reached
        // through the track's album, and the list is sorted to match the screen's order.
        for (int i = 0; i < pl.getJSONArray("tracks").length(); i++) {
            JSONObject t = Catalogue.find("tracks", pl.getJSONArray("tracks").getLong(i));
            rows.add(t.getString("title") + " / " + Catalogue.artistOf(t));
        }
        rows.sort(null);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Screens.idleUntil("the playlist's tracks", () -> list.getChildCount() == rows.size());
        // Joins the title and artist columns row by row into the same "title / artist" form as the
        // expected list.
        for (int i = 0; i < rows.size(); i++) shown.add(Screens.column(list, R.id.title).get(i) + " / " + Screens.column(list, R.id.artist).get(i));
        assertEquals(rows, shown);
        // The third row shows "3", which confirms that positions count from one here too.
        assertEquals("3", Screens.column(list, R.id.posi).get(2));
        opensSong(list, 2, Screens.column(list, R.id.title).get(2));
    }

    @Test
    public void failedListOffersTheReloadDialog() {
        Album album = new Album();
        album.idAlbum = "6575789";
        Playlist playlist = new Playlist();
        playlist.idPlaylist = "908622995";
        List<Class<? extends Activity>> screens = List.of(AlbumActivity.class, PlaylistActivity.class, ChartsActivity.class);
        Intent[] intents = {new Intent().putExtra("album", album), new Intent().putExtra("playlist", playlist), new Intent()};
        // Paths, screens and intents are matched by index. ChartsActivity gets an empty intent and
        // loads from /chart.
        String[] paths = {"/album/6575789/tracks", "/playlist/908622995/tracks", "/chart"};
        for (int i = 0; i < paths.length; i++) {
            // Makes this one path answer with status 500. The property is cleared once the dialog
            // shows, so the reload gets a normal answer.
            System.setProperty("stub.status" + paths[i], "500");
            Activity screen;
            try {
                screen = Robolectric.buildActivity(screens.get(i), intents[i]).setup().get();
                Screens.idleUntil("the reload dialog of " + screens.get(i).getSimpleName(), () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            } finally {
                System.clearProperty("stub.status" + paths[i]);
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.network_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The progress view must already be hidden while the dialog offers a reload.
            assertEquals(View.GONE, screen.findViewById(R.id.progressView).getVisibility());
            // The positive button reloads, and rows appearing afterwards show that a second
            // request went out and succeeded.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            RecyclerView list = screen.findViewById(R.id.recyclerView);
            Screens.idleUntil("the list after reloading", () -> list.getChildCount() > 0);
            // Resetting stops the next iteration's getLatestDialog from finding this dialog, which
            // is still showing.
            ShadowDialog.reset();
        }
    }

    /**
     * Taps the given row, takes the next started intent, and checks that it targets MusicActivity,
     * carries the row's song name, and has the artist flag set to true.
     */
    private static void opensSong(RecyclerView list, int row, String title) {
        list.getChildAt(row).performClick();
        Intent intent = Screens.nextStarted();
        assertEquals(MusicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, ((Song) intent.getSerializableExtra("song")).songName);
        assertTrue(intent.getBooleanExtra("artist", false));
    }
}
