/*
 * Builds an album path under external storage by plain string joining: album "Trips" gives
 * <external storage>/dcim/Trips.
 */
package com.evrenia.activity;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory()
                + CAMERA_DIR + albumName);
    }
}
