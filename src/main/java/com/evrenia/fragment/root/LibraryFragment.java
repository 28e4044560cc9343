package com.evrenia.fragment.root;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrenia.R;
import com.evrenia.utility.PreferencesUtility;
import com.evrenia.utility.Utils;
import com.google.android.material.tabs.TabLayout;

/**
 * Root tab of the device's music: the pages Songs, Albums, Artists and Playlists under tabs. It
 * opens on the page PreferencesUtility holds, which MainActivity sets before showing it (Home's
 * library card and offline panel ask for 0 songs, 1 albums, 2 artists).
 */
public class LibraryFragment extends Fragment {

    private static final int[] PAGE_TITLES = {
            R.string.librarytab_songs,
            R.string.librarytab_albums,
            R.string.librarytab_artists,
            R.string.librarytab_playlists
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_library, container, false);
        ViewPager pager = v.findViewById(R.id.libraryPager);
        TabLayout tabs = v.findViewById(R.id.libraryTabs);
        // Child fragments, so the pages go with this tab when MainActivity replaces it.
        pager.setAdapter(new LibraryPagerAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(pager);
        // Set without animation, so the first page shown is the asked one.
        pager.setCurrentItem(PreferencesUtility.getInstance(getActivity()).getStartPageIndex(), false);
        Utils.trackEvent("Library", "LibraryFragment", "root");
        return v;
    }

    /**
     * One LibraryPageFragment per tab, in the order of PAGE_TITLES.
     */
    private class LibraryPagerAdapter extends FragmentPagerAdapter {

        LibraryPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return LibraryPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(PAGE_TITLES[position]);
        }
    }
}
