package com.evrenia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.objects.ObjectSingleton;
import com.evrenia.views.WebViewPlayer;
import com.evrenia.views.TypefacedTextView;

/**
 * Video tab of MusicActivity: plays the song's video (videoID) in the app-wide WebViewPlayer kept
 * in MainApplication.youtubePlayer, or shows a message when the song has none. The page is resumed
 * only while its tab is shown (see MusicFragmentPageAdapter), so the video is loaded on resume and
 * stopped on pause; WebViewPlayer decides autoplay from the user's setting.
 */
public class VideoPageFragment extends Fragment {
    private RelativeLayout relativePlayer;
    private TypefacedTextView textMessage;
    /**
     * True while this page's video is in the player.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_page, container, false);
        relativePlayer = v.findViewById(R.id.video_page_player);
        textMessage = v.findViewById(R.id.video_page_message);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        String videoID = ObjectSingleton.getInstance().getSong().videoID;
        if (!TextUtils.isEmpty(videoID) && MainApplication.youtubePlayer == null) {
            // Built once with the application context, as it outlives this screen.
            MainApplication.youtubePlayer = new WebViewPlayer(getActivity().getApplicationContext());
        }
        // A player whose WebView could not be built cannot show the video either.
        if (TextUtils.isEmpty(videoID) || !MainApplication.youtubePlayer.isAvaible) {
            relativePlayer.setVisibility(View.GONE);
            textMessage.setVisibility(View.VISIBLE);
            return;
        }
        textMessage.setVisibility(View.GONE);
        relativePlayer.setVisibility(View.VISIBLE);
        MainApplication.youtubePlayer.addPlayerInView(relativePlayer);
        MainApplication.youtubePlayer.loadVideo(videoID, getActivity());
        loaded = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping also takes the WebView out of this page and lets the next loadVideo run.
        if (loaded) {
            MainApplication.youtubePlayer.stopPlayer();
            loaded = false;
        }
    }
}
