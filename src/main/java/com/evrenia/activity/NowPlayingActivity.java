/*
 * Shows the now-playing screen: reads the chosen player id from the "fragment_id" preferences
 * (default "musix3"), resolves it to a fragment through NavigationUtils, commits that fragment
 * into the container, and logs a tracking event.
 */
package com.evrenia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evrenia.R;
import com.evrenia.music.utils.NavigationUtils;
import com.evrenia.utility.Utils;

public class NowPlayingActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nowplaying);
        SharedPreferences preferences = getSharedPreferences("fragment_id", MODE_PRIVATE);
        String nowplayingId = preferences.getString("nowplaying_fragment_id", "musix3");
        Fragment fragment = NavigationUtils.getFragmentForNowplayingID(nowplayingId);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        Utils.trackEvent("Player", "NowPlayingActivity", "activity");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
