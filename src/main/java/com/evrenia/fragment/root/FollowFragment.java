/*
 * Shows the followed entries stored in the local database as a two-column grid. Loading waits
 * until the Facebook native ad request finishes. Success or error sets ifNative first and then
 * starts FollowThread, and the flag decides whether the adapter gets the ad and whether the grid
 * uses a span lookup. A broadcast receiver registered in onResume reloads the list on each
 * matching broadcast, and onDestroy unregisters it. The progress view stays visible until the
 * first load reaches the UI thread. If the list is empty, linearEmpty is shown instead. A medium
 * rectangle banner appears only for long lists.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.adapter.FollowAdapter;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.Utils;
import com.evrenia.views.GeometricProgressView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FollowFragment extends Fragment {
    /**
     * Used only until data arrives, when FollowThread replaces it with a GridLayoutManager.
     */
    private LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    GeometricProgressView progressView;
    private LinearLayout linearEmpty;
    private AdView rectangleAdView;
    private AdRequest adRequest;
    /**
     * Written by the ad callbacks just before they start FollowThread, so each thread's runnable
     * reads the outcome of the ad request.
     */
    private boolean ifNative;

    /**
     * Passed to FollowAdapter together with ifNative, so the adapter can place the loaded ad among
     * the followers.
     */
    public NativeAd nativeAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.root_follow, container, false);
        // Built once and reused for each banner load that FollowThread triggers.
        adRequest = new AdRequest.Builder().build();
        rectangleAdView = v
                .findViewById(R.id.mediumadView);


        progressView = v.findViewById(R.id.progressView);
        progressView.setVisibility(View.VISIBLE);
        recyclerView = v.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        linearEmpty = v.findViewById(R.id.linearEmpty);
        // Only the two ad callbacks and the broadcast receiver start FollowThread. If the ad
        // request never calls back and no broadcast arrives, the list is never queried and the
        // progress view keeps showing.
        nativeAd = new NativeAd(getActivity(),
                "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // An ad failure still loads the list, only without the ad cell.
                ifNative = false;
                new FollowThread().start();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                ifNative = true;
                new FollowThread().start();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
        Utils.trackEvent("Follow", "FollowFragment", "root");
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each broadcast with this action reruns FollowThread. A registration failure is
            // swallowed, and the list then only loads from the ad callbacks.
            getActivity().registerReceiver(followAction, new IntentFilter(
                    "com.beatmusix.followACTION"));
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver followAction = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            new FollowThread().start();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // the catch ignores it.
            getActivity().unregisterReceiver(followAction);
        } catch (Throwable e) {
        }
    }

    /**
     * Reads followers ordered by "timestamp" off the main thread, then builds the views on the UI
     * thread. db.close() runs right after the query, also when it throws. The runnable only uses
     * the list that was already fetched.
     */
    public class FollowThread extends Thread {

        @Override
        public void run() {
            try {
                DBAdapter db = new DBAdapter(getActivity());
                db.open();
                final ArrayList list;
                try {
                    list = db.getFollowers("timestamp");
                } finally {
                    db.close();
                }
                // getActivity() is null once the fragment is detached. The NullPointerException
                // then lands in the outer catch and is only logged.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Every reload builds a new adapter and layout manager, so the whole grid
                        // reflects the latest query.
                        if (list.size() > 0) {
                            FollowAdapter adapter = new FollowAdapter(list,
                                    getActivity(), ifNative, nativeAd);
                            if (ifNative) {
                                GridLayoutManager manager = new GridLayoutManager(
                                        getActivity(), 2, GridLayoutManager.VERTICAL, false);
                                // the native ad at position 2 spans both columns
                                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        // With two columns, positions 0 and 1 share the first row,
                                        // position 2 takes a full row, and positions 3 and 4 share
                                        // the next row.
                                        switch (position) {
                                            case 2:
                                                return 2;
                                            default:
                                                return 1;
                                        }
                                    }
                                });
                                recyclerView.setLayoutManager(manager);
                            } else
                                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            linearEmpty.setVisibility(View.GONE);

                            // Strictly more than 10: 11 followers show the banner, 10 do not. The
                            // banner is not hidden again on this branch, so once shown it stays
                            // visible across reloads while the list is not empty.
                            if (list.size() > 10) {
                                rectangleAdView.setVisibility(View.VISIBLE);
                                rectangleAdView.loadAd(adRequest);
                            }
                            try {
                                progressView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                progressView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The empty state also hides the banner, so a list that shrinks to
                            // nothing shows no ad.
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
