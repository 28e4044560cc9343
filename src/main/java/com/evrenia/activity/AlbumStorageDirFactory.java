/*
 * Contract that maps an album name to the directory where that album's files are stored.
 */
package com.evrenia.activity;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
