/*
 * Lists one artist's songs by adding an ARTIST_ID condition to SongLoader's music query and
 * reading the rows through SongLoader.
 */
package com.evrenia.music.data;

import android.content.Context;
import android.provider.MediaStore;

import com.evrenia.music.models.Song;

import java.util.ArrayList;

/**
 * Reads the songs of one artist in title order.
 */
public class ArtistSongLoader {

    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        // The artist id is bound as a string, e.g. 7 becomes "7".
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{String.valueOf(artistId)}));
    }
}
