/*
 * Reads artists from the media store's artist table and turns each row into an Artist.
 * getAllArtists and getArtist both send their query through getArtistsForCursor, which reads the
 * four projected columns by name and closes the cursor. getArtist returns the first match, or a
 * placeholder with id -1 when nothing matches.
 */
package com.evrenia.music.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evrenia.music.models.Artist;

import java.util.ArrayList;

/**
 * Reads the device's artists from the media store.
 */
public class ArtistLoader {

    /**
     * The four columns getArtistsForCursor looks up by name; a column missing from this list gives
     * index -1 there.
     */
    private static final String[] ARTIST_PROJECTION = new String[]{
            MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};

    /** All artists in name order. */
    public static ArrayList<Artist> getAllArtists(Context context) {
        return getArtistsForCursor(context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                ARTIST_PROJECTION, null, null, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER));
    }

    /**
     * The artist with this id; an artist with id -1 and an empty name when the store has none.
     */
    public static Artist getArtist(Context context, long artistId) {
        // The id is bound as a string argument, e.g. 42 becomes "42"; no sort order is passed.
        ArrayList<Artist> artists = getArtistsForCursor(context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                ARTIST_PROJECTION, MediaStore.Audio.Artists._ID + "=?", new String[]{String.valueOf(artistId)}, null));
        if (artists.isEmpty()) {
            return new Artist(-1, "", 0, 0);
        }
        return artists.get(0);
    }

    /**
     * A null cursor, which the query may return, gives an empty list; otherwise the finally block
     * closes the cursor even if reading a row throws.
     */
    private static ArrayList<Artist> getArtistsForCursor(Cursor cursor) {
        ArrayList<Artist> artists = new ArrayList<>();
        if (cursor == null) {
            return artists;
        }
        try {
            // Indexes are looked up once, before the loop, since every row has the same columns.
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
            int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            int albumsColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
            int tracksColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            while (cursor.moveToNext()) {
                artists.add(new Artist(cursor.getLong(idColumn), cursor.getString(nameColumn),
                        cursor.getInt(albumsColumn), cursor.getInt(tracksColumn)));
            }
        } finally {
            cursor.close();
        }
        return artists;
    }
}
