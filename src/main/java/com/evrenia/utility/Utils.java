package com.evrenia.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Static helpers shared by the screens: event logging, the API-level check, and the
 * interstitial-frequency counter kept in the default SharedPreferences.
 */
public class Utils {

    private static final String TAG = "Utils";
    /**
     * Default SharedPreferences key of the interstitial counter.
     */
    private static final String INTERSTITIAL_COUNTER = "interstitial_music_id";

    /**
     * Source of a queued list, passed on to the playback service as an int.
     */
    public enum IdType {
        NA(0);

        public final int mId;

        IdType(int id) {
            mId = id;
        }
    }

    /**
     * The app has no analytics service, so the event is only written to the log.
     */
    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, "trackEvent category=" + category + " action=" + action + " label=" + label);
    }

    /**
     * True from API 23, where storage permissions are granted at runtime.
     */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The stored interstitial counter, 0 before it was ever written.
     */
    public static int getIntersitialMusicID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(INTERSTITIAL_COUNTER, 0);
    }

    /**
     * true resets the counter to 1 (an ad is due); false advances it by 1. Callers reset it once
     * it reads 10, so an ad comes every tenth time.
     */
    public static void setInterstitialMusicID(Context context, boolean reset) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int counter = reset ? 1 : prefs.getInt(INTERSTITIAL_COUNTER, 0) + 1;
        prefs.edit().putInt(INTERSTITIAL_COUNTER, counter).apply();
    }

    /**
     * Whether an interstitial is due, that is the counter reads 1.
     */
    public static boolean getMusicID(Context context) {
        return getIntersitialMusicID(context) == 1;
    }
}
