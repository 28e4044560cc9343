package com.evrenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.objects.Song;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.Utils;
import com.evrenia.views.TypefacedTextView;
import com.evrenia.views.WebViewPlayer;

/**
 * Video screen opened from a pushed notification (through SplashScreen) with the String extras
 * "title", "artist" and "videoID": shows title and artist, plays the video in the shared
 * WebViewPlayer (MainApplication.youtubePlayer) and records it once in the video history.
 */
public class VideoDetailsActivity extends BaseActivity {

    private String title, artist, videoID;
    /**
     * True once this screen has put the shared player in its box, so onDestroy stops only a player
     * this screen used.
     */
    private boolean playerShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        title = getIntent().getStringExtra("title");
        artist = getIntent().getStringExtra("artist");
        videoID = getIntent().getStringExtra("videoID");

        TypefacedTextView textTitle = findViewById(R.id.textTitle);
        TypefacedTextView textArtist = findViewById(R.id.textArtist);
        TypefacedTextView textNoVideo = findViewById(R.id.textNoVideo);
        RelativeLayout videoBox = findViewById(R.id.videoBox);
        ImageView imageBack = findViewById(R.id.imageBack);

        textTitle.setText(title);
        textArtist.setText(artist);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (videoID == null || videoID.isEmpty()) {
            textNoVideo.setVisibility(View.VISIBLE);
        } else {
            // One player for the whole app; whoever needs it first builds it.
            if (MainApplication.youtubePlayer == null) {
                MainApplication.youtubePlayer = new WebViewPlayer(getApplicationContext());
            }
            if (MainApplication.youtubePlayer.isAvaible) {
                MainApplication.youtubePlayer.addPlayerInView(videoBox);
                playerShown = true;
                // Starts at once or waits for a tap, as Utility.getVideoAutoplayEnable says.
                MainApplication.youtubePlayer.loadVideo(videoID, this);
            } else {
                textNoVideo.setVisibility(View.VISIBLE);
            }
            saveVideoHistory();
        }

        Utils.trackEvent("Video", "VideoDetailsActivity", "activity");
    }

    /**
     * Adds the video to the video history unless a row with this video id is already there.
     */
    private void saveVideoHistory() {
        try {
            DBAdapter db = new DBAdapter(this);
            db.open();
            if (!db.checkVideoHistory(videoID)) {
                Song song = new Song();
                song.songName = title;
                song.artist.name = artist;
                song.videoID = videoID;
                db.insertVideoHistory(song, this);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the shared WebView and blanks it, so the next screen can load its own video.
        if (playerShown) {
            MainApplication.youtubePlayer.stopPlayer();
        }
    }
}
