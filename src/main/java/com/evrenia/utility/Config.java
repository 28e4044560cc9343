package com.evrenia.utility;

import android.graphics.Bitmap;

/**
 * Process-wide values shared between screens.
 */
public class Config {
    /**
     * Country code from the catalogue's /infos answer. Empty until it arrives, so callers can call
     * equals on it at any time.
     */
    public static String iso = "";
    /**
     * Set when a song was added to the history, so the History tab reloads on its next resume.
     */
    public static boolean isRefresh;
    /**
     * Cover shown in the share dialog.
     */
    public static Bitmap share_bmp;
}
