package com.evrenia.utility;

import android.content.Context;

/**
 * The image caches of a list adapter: a file cache in the app's cache directory and an
 * in-memory cache. The adapters load their images with Picasso; they only construct this.
 */
public class ImageLoader {

    private final FileCache mFileCache;
    private final MemoryCache mMemoryCache;

    public ImageLoader(Context context) {
        mFileCache = new FileCache(context);
        mMemoryCache = new MemoryCache();
    }
}
