package com.evrenia.utility;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/**
 * The image file cache: a folder "images" in the app's cache directory. The folder is resolved
 * on first use, because MainApplication builds this before it has a base context.
 */
public class FileCache {

    private final Context mContext;
    private File mCacheDir;

    public FileCache(Context context) {
        // An activity is swapped for its application context so the cache does not keep a
        // finished screen alive; any other context is stored untouched.
        mContext = context instanceof Activity ? context.getApplicationContext() : context;
    }

    private File getCacheDir() {
        if (mCacheDir == null) {
            mCacheDir = new File(mContext.getCacheDir(), "images");
        }
        return mCacheDir;
    }

    /**
     * Deletes every cached file. The folder itself stays.
     */
    public void clear() {
        File[] files = getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
