package com.evrenia.music.data;

import android.content.Context;
import android.provider.MediaStore;

import com.evrenia.music.models.Song;

import java.util.ArrayList;

/**
 * Reads the songs of one album in track order.
 */
public class AlbumSongLoader {

    /**
     * The media store numbers tracks of multi-disc albums as disc * 1000 + track (2001 is disc 2,
     * track 1). The list is sorted by that number, and each song keeps only the track part, the
     * number the album screen shows.
     */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        ArrayList<Song> stored = SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{String.valueOf(albumId)},
                MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
        ArrayList<Song> songs = new ArrayList<>(stored.size());
        for (Song song : stored) {
            songs.add(new Song(song.id, song.albumId, song.artistId, song.title, song.artistName,
                    song.albumName, song.duration, song.trackNumber % 1000));
        }
        return songs;
    }
}
