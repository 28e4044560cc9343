package com.evrenia.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * User settings kept in the default SharedPreferences of the application context.
 */
public class PreferencesUtility {

    private static final String LOAD_ARTIST_AND_ALBUM_IMAGES = "load_artist_and_album_images";
    private static final String START_PAGE_INDEX = "start_page_index";

    private static PreferencesUtility sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context appContext) {
        mContext = appContext;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * The instance is bound to one application context; a different application context gets a
     * fresh instance.
     */
    public static synchronized PreferencesUtility getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new PreferencesUtility(appContext);
        }
        return sInstance;
    }

    /**
     * Whether artist and album images may be downloaded; on by default.
     */
    public boolean loadArtistAndAlbumImages() {
        return mPreferences.getBoolean(LOAD_ARTIST_AND_ALBUM_IMAGES, true);
    }

    public void setLoadArtistAndAlbumImages(boolean load) {
        mPreferences.edit().putBoolean(LOAD_ARTIST_AND_ALBUM_IMAGES, load).apply();
    }

    /**
     * Page the Library tab opens on; 0 by default.
     */
    public int getStartPageIndex() {
        return mPreferences.getInt(START_PAGE_INDEX, 0);
    }

    public void setStartPageIndex(int index) {
        mPreferences.edit().putInt(START_PAGE_INDEX, index).apply();
    }
}
