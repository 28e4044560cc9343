package com.evrenia.utility;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory image cache: bitmaps by URL, limited to an eighth of the heap and evicting the
 * least recently used first.
 */
public class MemoryCache {

    private final LruCache<String, Bitmap> mCache;

    public MemoryCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }
}
