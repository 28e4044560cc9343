package com.evrenia.music.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evrenia.music.models.Album;

import java.util.ArrayList;

/**
 * Reads the device's albums from the media store.
 */
public class AlbumLoader {

    static final String[] ALBUM_PROJECTION = new String[]{
            MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ARTIST_ID, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
            MediaStore.Audio.Albums.FIRST_YEAR};

    /** All albums in title order. */
    public static ArrayList<Album> getAllAlbums(Context context) {
        return getAlbumsForCursor(context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                ALBUM_PROJECTION, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER));
    }

    /**
     * The album with this id; an album with id -1 and empty names when the store has none.
     */
    public static Album getAlbum(Context context, long albumId) {
        ArrayList<Album> albums = getAlbumsForCursor(context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                ALBUM_PROJECTION, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null));
        if (albums.isEmpty()) {
            return new Album(-1, "", "", -1, 0, 0);
        }
        return albums.get(0);
    }

    /**
     * Turns the rows of an album cursor into Albums and closes it. A null cursor gives an empty
     * list.
     */
    static ArrayList<Album> getAlbumsForCursor(Cursor cursor) {
        ArrayList<Album> albums = new ArrayList<>();
        if (cursor == null) {
            return albums;
        }
        try {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
            int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST_ID);
            int countColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            int yearColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR);
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(idColumn), cursor.getString(titleColumn),
                        cursor.getString(artistColumn), cursor.getLong(artistIdColumn),
                        cursor.getInt(countColumn), cursor.getInt(yearColumn)));
            }
        } finally {
            cursor.close();
        }
        return albums;
    }
}
