/*
 * Drives the now-playing view from MusicPlayer's static state. onCreateView binds the views and
 * wires the buttons and seek bar, and onViewCreated registers with BaseActivity for player
 * broadcasts and fills the view. Between onResume and onPause a main-thread Runnable refreshes the
 * position and button once a second. The listener callbacks rebuild either the queue strip or the
 * track info. mQueue doubles as the flag that the view exists and is cleared in onDestroyView, so
 * the update methods return early afterwards.
 */
package com.evrenia.music.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.activity.BaseActivity;
import com.evrenia.music.MusicPlayer;
import com.evrenia.music.adapter.SlidingTopAdapter;
import com.evrenia.music.data.SongLoader;
import com.evrenia.music.data.TopTracksLoader;
import com.evrenia.music.listeners.MusicStateListener;
import com.evrenia.music.models.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The now-playing screen (NowPlayingActivity): album art, title, artist, elapsed and total time,
 * a seek bar, previous / play-pause / next, and the queue as a strip of album art
 * (SlidingTopAdapter, a tap plays that song). The time and seek bar move every second while shown.
 */
public class NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * One second in milliseconds; formatTime shows whole seconds, so the tick matches the label's
     * resolution.
     */
    private static final long TICK = 1000;

    private ImageView mAlbumArt;
    private ImageView mPlayPause;
    private TextView mTitle;
    private TextView mArtist;
    private TextView mElapsed;
    private TextView mTotal;
    private SeekBar mSeekBar;
    private RecyclerView mQueue;
    // True while the user drags the seek bar, so the clock does not move it under the finger.
    private boolean mTracking;

    /**
     * Bound to the main looper so mTick touches views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            updatePlayPause();
            // The Runnable reposts itself after each run, so it keeps going until removeCallbacks
            // in onPause or onDestroyView.
            mHandler.postDelayed(this, TICK);
        }
    };

    public NowPlayingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_now_playing, container, false);
        mAlbumArt = rootView.findViewById(R.id.np_album_art);
        mPlayPause = rootView.findViewById(R.id.np_play_pause);
        mTitle = rootView.findViewById(R.id.np_title);
        mArtist = rootView.findViewById(R.id.np_artist);
        mElapsed = rootView.findViewById(R.id.np_elapsed);
        mTotal = rootView.findViewById(R.id.np_total);
        mSeekBar = rootView.findViewById(R.id.np_seekbar);
        mQueue = rootView.findViewById(R.id.np_queue);
        mQueue.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
                // Redraws the button now rather than waiting for the next tick.
                updatePlayPause();
            }
        });
        rootView.findViewById(R.id.np_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.next();
                // Refreshes title, art and range right away without waiting for onMetaChanged.
                updateNowPlayingInfo();
            }
        });
        rootView.findViewById(R.id.np_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.previous();
                updateNowPlayingInfo();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves update the label here; setProgress calls from updateProgress
                // also arrive with fromUser false.
                if (fromUser) {
                    mElapsed.setText(formatTime(progress));
                    // Keys and accessibility move the bar without a drag: seek at once.
                    if (!mTracking) {
                        MusicPlayer.seek(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                // Seeks once on release to the final position instead of on every drag step;
                // updateProgress then redraws from the player, now that mTracking is false.
                MusicPlayer.seek(seekBar.getProgress());
                updateProgress();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        // Initial fill, since the listener only reports later changes.
        updateQueue();
        updateNowPlayingInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes any pending tick first, so a second onResume cannot start a second loop; post
        // runs the first refresh at once.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mTick);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(mTick);
        // Nulled so callbacks that arrive after the view is gone return early in the update
        // methods, which all test mQueue.
        mQueue = null;
    }

    @Override
    public void restartLoader() {
        updateQueue();
        updateNowPlayingInfo();
    }

    @Override
    public void onPlaylistChanged() {
        updateQueue();
    }

    @Override
    public void onMetaChanged() {
        updateNowPlayingInfo();
    }

    /*
     * Title, artist, art, total time, seek range and the queue strip's current song
     * */
    private void updateNowPlayingInfo() {
        if (mQueue == null || !isAdded()) {
            return;
        }
        mTitle.setText(MusicPlayer.getTrackName());
        mArtist.setText(MusicPlayer.getArtistName());
        QuickControlsFragment.showAlbumArt(mAlbumArt);
        final long duration = MusicPlayer.duration();
        mTotal.setText(formatTime(duration));
        // Duration and progress are both in milliseconds, as formatTime treats them, so the bar
        // maps one to one to the player position.
        mSeekBar.setMax((int) duration);
        // Sets the static position SlidingTopAdapter reads, shared by every adapter instance.
        SlidingTopAdapter.currentlyPlayingPosition = MusicPlayer.getQueuePosition();
        updateProgress();
        updatePlayPause();
    }

    private void updateProgress() {
        // Skipped while dragging so the tick does not pull the thumb back to the playing position.
        if (mQueue == null || mTracking) {
            return;
        }
        final long position = MusicPlayer.position();
        mSeekBar.setProgress((int) position);
        mElapsed.setText(formatTime(position));
    }

    private void updatePlayPause() {
        if (mQueue == null || !isAdded()) {
            return;
        }
        QuickControlsFragment.showPlayPause(mPlayPause);
    }

    /*
     * The queue's songs, in queue order, into the strip
     * */
    private void updateQueue() {
        if (mQueue == null || !isAdded()) {
            return;
        }
        // Rows come in queue order and repeated ids are kept, but ids the media store lacks are
        // dropped, so strip positions can then differ from queue positions.
        final Cursor cursor = TopTracksLoader.makeSongCursor(getActivity(), MusicPlayer.getQueue());
        List<Song> songs = SongLoader.getSongsForCursor(cursor);
        cursor.close();
        if (songs == null) {
            songs = new ArrayList<>();
        }
        mQueue.setAdapter(new SlidingTopAdapter(getActivity(), songs));
    }

    /*
     * Milliseconds as m:ss
     * */
    private static String formatTime(final long millis) {
        // Negative input clamps to 0; for example 125000 ms gives 125 s, shown as 2:05. Locale.US
        // keeps the digits ASCII.
        final long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
