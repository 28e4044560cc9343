/*
 * Resolves an album name to a subfolder of the shared public Pictures directory on external
 * storage.
 */
package com.evrenia.activity;

import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
    
}
