package com.evrenia.adapter.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrenia.fragment.ArtistPageFragment;
import com.evrenia.fragment.SongPageFragment;
import com.evrenia.fragment.VideoPageFragment;

/**
 * The three pages of the song screen (MusicActivity): 0 song, 1 video, 2 artist. The pages read
 * the song from ObjectSingleton themselves. Only the page on screen is resumed, so the video page
 * plays only while its tab is shown.
 */
public class MusicFragmentPageAdapter extends FragmentPagerAdapter {

    /**
     * The context is not kept: the pages take everything from their host and the singleton.
     */
    public MusicFragmentPageAdapter(FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // The order must match the tab indexes in MusicActivity.
        if (position == 0) {
            return new SongPageFragment();
        } else if (position == 1) {
            return new VideoPageFragment();
        } else {
            return new ArtistPageFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
