/*
 * Shows the play history from the local database as a vertical list, newest ordering decided by
 * the "timestamp" argument to getHistory. HistoryThread loads the data when the view is created,
 * on each matching broadcast, and in onResume when Config.isRefresh is set. Each load swaps in a
 * fresh HistoryAdapter, or shows linearEmpty when there are no entries. A banner ad is loaded only
 * when the history holds more than five items.
 */
package com.evrenia.fragment.root;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.adapter.HistoryAdapter;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.Config;
import com.evrenia.utility.Utils;
import com.evrenia.views.GeometricProgressView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {
    /**
     * Stays the list's layout manager. Unlike in the follow screen, it is never replaced.
     */
    private LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    GeometricProgressView progressView;
    private LinearLayout linearEmpty;
    private AdView rectangleAdView;
    /**
     * Built once in onCreateView and reused for each banner load.
     */
    private AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.root_history, container, false);
        adRequest = new AdRequest.Builder().build();
        rectangleAdView = v
                .findViewById(R.id.mediumadView);

        progressView = v.findViewById(R.id.progressView);
        // Hidden by either branch of HistoryThread's UI runnable, so it disappears after the first
        // load whatever the result.
        progressView.setVisibility(View.VISIBLE);
        recyclerView = v.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        linearEmpty = v.findViewById(R.id.linearEmpty);
        // The load starts at once, without waiting for any ad callback.
        new HistoryThread().start();
        Utils.trackEvent("History", "HistoryFragment", "root");
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Broadcasts with this action rerun HistoryThread. A registration failure is
            // swallowed.
            getActivity().registerReceiver(historyAction, new IntentFilter(
                    "com.beatmusix.historyACTION"));
        } catch (Exception e) {
        }
        // The flag is cleared before the load starts, so one set of Config.isRefresh causes one
        // reload on the next resume.
        if (Config.isRefresh) {
            Config.isRefresh = false;
            new HistoryThread().start();
        }
    }

    private BroadcastReceiver historyAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new HistoryThread().start();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored.
            getActivity().unregisterReceiver(historyAction);
        } catch (Throwable e) {
        }
    }

    /**
     * Reads history off the main thread and updates the views on the UI thread. db.close() runs
     * right after the query, also when it throws. Any exception, including a detached fragment,
     * is only logged.
     */
    public class HistoryThread extends Thread {
        @Override
        public void run() {
            try {
                DBAdapter db = new DBAdapter(getActivity());
                db.open();
                final ArrayList songs;
                try {
                    songs = db.getHistory("timestamp");
                } finally {
                    db.close();
                }
                // A detached fragment makes getActivity() return null. The outer catch then only
                // logs the failure, and the views keep their previous state.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (songs.size() > 0) {
                            HistoryAdapter adapter = new HistoryAdapter(songs,
                                    getActivity());
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            linearEmpty.setVisibility(View.GONE);
                            progressView.setVisibility(View.GONE);
                            // Strictly more than 5: six entries show the banner, five do not.
                            if (songs.size() > 5) {
                                rectangleAdView.setVisibility(View.VISIBLE);
                                rectangleAdView.loadAd(adRequest);
                            }
                        } else {
                            // The empty branch hides the banner as well, so clearing the history
                            // also removes the ad.
                            progressView.setVisibility(View.GONE);
                            linearEmpty.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            rectangleAdView.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("ignored", "," + e.toString());
            }

        }
    }

}
