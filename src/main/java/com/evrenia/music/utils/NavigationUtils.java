package com.evrenia.music.utils;

import androidx.fragment.app.Fragment;

import com.evrenia.music.fragment.NowPlayingFragment;

/**
 * Picks the now-playing fragment for the design id NowPlayingActivity stores
 * ("nowplaying_fragment_id", default "musix3"). The app has one design, so every id gets it.
 */
public class NavigationUtils {

    public static Fragment getFragmentForNowplayingID(final String id) {
        return new NowPlayingFragment();
    }
}
