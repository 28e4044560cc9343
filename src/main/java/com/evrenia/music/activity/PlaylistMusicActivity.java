package com.evrenia.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.activity.BaseActivity;
import com.evrenia.adapter.music.SearchAdapter;
import com.evrenia.music.data.LastAddedLoader;
import com.evrenia.music.data.PlaylistSongLoader;
import com.evrenia.music.data.SongLoader;
import com.evrenia.music.data.TopTracksLoader;
import com.evrenia.music.listeners.utils.MusicUtils;
import com.evrenia.music.models.Song;
import com.evrenia.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Playlist screen opened from the Library's playlists (PlaylistRootAdapter): the intent's action
 * says which list to read (last added, recently played, top tracks or a device playlist by the
 * long extra "id"), the extra "title" names it. Shows the first song's album art, the name, the
 * song count and the songs; a tap plays the song with the whole list queued.
 */
public class PlaylistMusicActivity extends BaseActivity {

    // The actions PlaylistRootAdapter sets, one per kind of list.
    private static final String ACTION_LAST_ADDED = "NAVIGATE_PLAYLIST_LASTADDED";
    private static final String ACTION_RECENT = "NAVIGATE_PLAYLIST_RECENT";
    private static final String ACTION_TOP_TRACKS = "NAVIGATE_PLAYLIST_TOPTRACKS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_music);

        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<Song> songs = loadSongs(getIntent().getAction(), getIntent().getLongExtra("id", -1));

        ((TextView) findViewById(R.id.playlist_name)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.playlist_details)).setText(getResources()
                .getQuantityString(R.plurals.librarytab_song_count, songs.size(), songs.size()));
        // The header shows the first song's album art, like the playlist's row did.
        ImageView imageAlbum = findViewById(R.id.imageAlbum);
        if (!songs.isEmpty()) {
            Picasso.get()
                    .load(MusicUtils.getAlbumArtUri(songs.get(0).albumId))
                    .placeholder(R.drawable.ic_empty_music)
                    .error(R.drawable.ic_empty_music)
                    .into(imageAlbum);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SearchAdapter(this, songs, true));
        Utils.trackEvent("Playlist_Music", "PlaylistMusicActivity", "activity");
    }

    /**
     * The songs of the list the action names; any other action
     * (NAVIGATE_PLAYLIST_USERCREATED) reads the device playlist playlistId.
     */
    private List<Song> loadSongs(String action, long playlistId) {
        if (ACTION_LAST_ADDED.equals(action)) {
            return LastAddedLoader.getLastAddedSongs(this);
        } else if (ACTION_RECENT.equals(action)) {
            // getCursor reads the context and query type of the latest TopTracksLoader made.
            new TopTracksLoader(this, TopTracksLoader.QueryType.RecentSongs);
            return SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
        } else if (ACTION_TOP_TRACKS.equals(action)) {
            new TopTracksLoader(this, TopTracksLoader.QueryType.TopTracks);
            return SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
        } else {
            return PlaylistSongLoader.getSongsInPlaylist(this, playlistId);
        }
    }
}
