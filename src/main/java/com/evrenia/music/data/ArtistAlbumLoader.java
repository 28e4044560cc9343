/*
 * Queries the media store's per-artist album table with AlbumLoader's columns, so its shared
 * cursor reader builds the Albums and closes the cursor.
 */
package com.evrenia.music.data;

import android.content.Context;
import android.provider.MediaStore;

import com.evrenia.music.models.Album;

import java.util.List;

/**
 * Reads the albums that hold songs of one artist.
 */
public class ArtistAlbumLoader {

    public static List<Album> getAlbumsForArtist(Context context, long artistId) {
        return AlbumLoader.getAlbumsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                AlbumLoader.ALBUM_PROJECTION, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER));
    }
}
