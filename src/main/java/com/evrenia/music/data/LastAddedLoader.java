package com.evrenia.music.data;

import android.content.Context;
import android.provider.MediaStore;

import com.evrenia.music.models.Song;

import java.util.List;

/**
 * Reads the songs added to the device in the last four weeks, newest first.
 */
public class LastAddedLoader {

    private static final long CUTOFF_SECONDS = 4 * 7 * 24 * 3600L;

    public static List<Song> getLastAddedSongs(Context context) {
        // date_added is in seconds since the epoch.
        long cutoff = System.currentTimeMillis() / 1000 - CUTOFF_SECONDS;
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.DATE_ADDED + ">?", new String[]{String.valueOf(cutoff)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }
}
