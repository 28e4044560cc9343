package com.evrenia.music.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evrenia.R;
import com.evrenia.music.models.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the playlists: optionally the three automatic lists first (last added -1, recently
 * played -2, top tracks -3, in the order PlaylistRootAdapter expects), then the device's
 * playlists in name order with the number of songs each holds.
 */
public class PlaylistLoader {

    private static final long LAST_ADDED_ID = -1;
    private static final long RECENTLY_PLAYED_ID = -2;
    private static final long TOP_TRACKS_ID = -3;

    /**
     * The automatic lists get a count of 0 here; PlaylistRootAdapter counts their songs when it
     * shows them.
     */
    public static List<Playlist> getPlaylists(Context context, boolean defaultIncluded) {
        List<Playlist> playlists = new ArrayList<>();
        if (defaultIncluded) {
            playlists.add(new Playlist(LAST_ADDED_ID, context.getString(R.string.library_last_added), 0));
            playlists.add(new Playlist(RECENTLY_PLAYED_ID, context.getString(R.string.library_recently_played), 0));
            playlists.add(new Playlist(TOP_TRACKS_ID, context.getString(R.string.library_top_tracks), 0));
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return playlists;
        }
        try {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                playlists.add(new Playlist(id, cursor.getString(nameColumn), countSongs(context, id)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /** Counts the playlist's music members, the songs PlaylistSongLoader lists. */
    private static int countSongs(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, SongLoader.MUSIC_SELECTION, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
