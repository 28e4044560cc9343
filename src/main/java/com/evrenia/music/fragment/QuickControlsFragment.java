package com.evrenia.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrenia.R;
import com.evrenia.activity.BaseActivity;
import com.evrenia.activity.NowPlayingActivity;
import com.evrenia.music.MusicPlayer;
import com.evrenia.music.MusicService;
import com.evrenia.music.listeners.MusicStateListener;
import com.evrenia.music.listeners.utils.MusicUtils;
import com.squareup.picasso.Picasso;

/**
 * The mini player MainActivity shows in quickcontrols_container: album art, title and artist of
 * the current track and a play/pause button. Tapping the bar opens NowPlayingActivity. The bar is
 * hidden while nothing is loaded in the player.
 */
public class QuickControlsFragment extends Fragment implements MusicStateListener {

    private View mRootView;
    private ImageView mAlbumArt;
    private ImageView mPlayPause;
    private TextView mTitle;
    private TextView mArtist;

    // BaseActivity passes no play-state change on to its listeners: the bar hears them itself, so
    // its button is right also when the queue plays out on its own.
    private final BroadcastReceiver mPlayStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayPause();
        }
    };

    public QuickControlsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_quick_controls, container, false);
        mAlbumArt = mRootView.findViewById(R.id.qc_album_art);
        mPlayPause = mRootView.findViewById(R.id.qc_play_pause);
        mTitle = mRootView.findViewById(R.id.qc_title);
        mArtist = mRootView.findViewById(R.id.qc_artist);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NowPlayingActivity.class));
            }
        });
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
                updatePlayPause();
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        // The service may have connected before this fragment was added.
        updateNowPlayingInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        requireActivity().registerReceiver(mPlayStateReceiver, new IntentFilter(MusicService.PLAYSTATE_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        requireActivity().unregisterReceiver(mPlayStateReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void restartLoader() {
        updateNowPlayingInfo();
    }

    @Override
    public void onPlaylistChanged() {
        updateNowPlayingInfo();
    }

    @Override
    public void onMetaChanged() {
        updateNowPlayingInfo();
    }

    /*
     * Shows the current track, or hides the bar when there is none
     * */
    private void updateNowPlayingInfo() {
        if (mRootView == null || !isAdded()) {
            return;
        }
        final String title = MusicPlayer.getTrackName();
        // A file outside the media store has no audio id but is loaded under its file name.
        if (MusicPlayer.getCurrentAudioId() == -1 && title == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        mArtist.setText(MusicPlayer.getArtistName());
        showAlbumArt(mAlbumArt);
        updatePlayPause();
    }

    private void updatePlayPause() {
        if (mPlayPause == null) {
            return;
        }
        showPlayPause(mPlayPause);
    }

    /** The current track's album art, or the empty picture (also used by the now-playing screen). */
    static void showAlbumArt(ImageView view) {
        final long albumId = MusicPlayer.getCurrentAlbumId();
        try {
            if (albumId < 0) {
                view.setImageResource(R.drawable.ic_empty_music);
            } else {
                Picasso.get().load(MusicUtils.getAlbumArtUri(albumId))
                        .placeholder(R.drawable.ic_empty_music)
                        .error(R.drawable.ic_empty_music)
                        .into(view);
            }
        } catch (Exception e) {
            view.setImageResource(R.drawable.ic_empty_music);
        }
    }

    /** The play/pause button as the player stands (also used by the now-playing screen). */
    static void showPlayPause(ImageView button) {
        boolean playing = MusicPlayer.isPlaying();
        button.setImageResource(playing ? R.drawable.ic_qc_pause : R.drawable.ic_qc_play);
        button.setContentDescription(button.getContext().getString(playing ? R.string.player_pause : R.string.player_play));
    }
}
