package com.evrenia.music.listeners.utils;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Helpers for the device's media store.
 */
public class MusicUtils {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * The media store's album-art URI of an album, e.g. 11 gives
     * content://media/external/audio/albumart/11.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }
}
