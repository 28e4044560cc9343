package com.evrenia.music.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evrenia.music.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's songs from the media store: all of them, a title search, or the rows of a
 * cursor that has the audio columns.
 */
public class SongLoader {

    /** Only music with a title; ringtones, recordings and untitled files are left out. */
    static final String MUSIC_SELECTION = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";

    /** The columns getSongsForCursor reads. */
    static final String[] SONG_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID};

    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongsForCursor(makeSongCursor(context, null, null));
    }

    /**
     * Songs whose title contains the query, ignoring case, in title order; at most limit of them.
     */
    public static List<Song> searchSongs(Context context, String query, int limit) {
        List<Song> songs = getSongsForCursor(makeSongCursor(context,
                MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + query + "%"}));
        if (songs.size() > limit) {
            return new ArrayList<>(songs.subList(0, limit));
        }
        return songs;
    }

    /**
     * Turns every row into a Song, reading the columns by name (duration from milliseconds to
     * seconds), and closes the cursor. A null cursor gives an empty list.
     */
    public static ArrayList<Song> getSongsForCursor(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        try {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int trackColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
            int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(idColumn), cursor.getLong(albumIdColumn),
                        cursor.getLong(artistIdColumn), cursor.getString(titleColumn),
                        cursor.getString(artistColumn), cursor.getString(albumColumn),
                        (int) (cursor.getLong(durationColumn) / 1000), cursor.getInt(trackColumn)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * Queries the music files, with an optional extra condition, in title order. The result may
     * be null.
     */
    static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs) {
        return makeSongCursor(context, selection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        String where = MUSIC_SELECTION;
        if (selection != null) {
            where = where + " AND " + selection;
        }
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_PROJECTION, where, selectionArgs, sortOrder);
    }
}
