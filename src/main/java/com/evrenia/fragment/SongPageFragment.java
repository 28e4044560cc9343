package com.evrenia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evrenia.R;
import com.evrenia.objects.ObjectSingleton;
import com.evrenia.objects.Song;
import com.evrenia.service.DeezerService;
import com.evrenia.utility.Config;
import com.evrenia.views.TypefacedTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Song tab of MusicActivity: cover, title, artist, album and release date of the song held by
 * ObjectSingleton, and a play/pause control for its 30-second preview on DeezerService's player.
 * BeatServer fills the preview, covers and album into that song when /track/{id} answers, so while
 * the tab is shown it re-reads the singleton every half second; the same tick keeps the control in
 * step with the player. The loaded cover is also the share dialog's picture (Config.share_bmp).
 */
public class SongPageFragment extends Fragment {
    private static final long REFRESH_MS = 500;

    private ImageView imageCover, imagePlay;
    private TypefacedTextView textTitle, textArtist, textAlbum, textDate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Texts and cover last shown; null makes the next bind show everything again.
     */
    private String shownText, shownCover;
    /**
     * Which icon the control shows; null until the first bind.
     */
    private Boolean shownPlaying;
    /**
     * The preview the shared player holds for this page, so that a tap after a pause resumes it
     * instead of loading it again.
     */
    private String loadedUrl;
    /**
     * True while playSong prepares the stream on its own thread.
     */
    private volatile boolean preparing;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            bind();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_song_page, container, false);
        imageCover = v.findViewById(R.id.song_page_cover);
        imagePlay = v.findViewById(R.id.song_page_play);
        textTitle = v.findViewById(R.id.song_page_title);
        textArtist = v.findViewById(R.id.song_page_artist);
        textAlbum = v.findViewById(R.id.song_page_album);
        textDate = v.findViewById(R.id.song_page_date);
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause();
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown again in full: another song screen may have set Config.share_bmp meanwhile.
        shownText = null;
        shownCover = null;
        shownPlaying = null;
        bind();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(refresh, REFRESH_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
        // MusicActivity pauses the player right after its pages pause; noting the preview here
        // lets the control resume it on return.
        if (isPlayerPlaying()) {
            loadedUrl = ObjectSingleton.getInstance().getSong().mp3;
        }
    }

    /**
     * Shows the singleton's song; texts and cover only when they changed since the last call.
     */
    private void bind() {
        Song song = ObjectSingleton.getInstance().getSong();
        String text = song.songName + "\n" + song.artist.name + "\n" + song.album.name + "\n" + song.release_date;
        if (!text.equals(shownText)) {
            shownText = text;
            textTitle.setText(song.songName);
            textArtist.setText(song.artist.name);
            textAlbum.setText(song.album.name);
            textAlbum.setVisibility(TextUtils.isEmpty(song.album.name) ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(song.release_date)) {
                textDate.setVisibility(View.GONE);
            } else {
                textDate.setText(getString(R.string.song_page_released, song.release_date));
                textDate.setVisibility(View.VISIBLE);
            }
        }
        String cover = TextUtils.isEmpty(song.coverUrl) ? "" : song.coverUrl;
        if (!cover.equals(shownCover)) {
            shownCover = cover;
            showCover(cover);
        }
        showPlayState(song);
    }

    private void showCover(String url) {
        if (url.isEmpty()) {
            // The share dialog shows its own placeholder for a song without a cover URL.
            imageCover.setImageResource(R.drawable.empty_cover);
            return;
        }
        // Cleared first, so the share dialog never shows an earlier song's cover.
        Config.share_bmp = null;
        Picasso.get().load(url).error(R.drawable.empty_cover).into(imageCover, new Callback() {
            @Override
            public void onSuccess() {
                Drawable drawable = imageCover.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Config.share_bmp = ((BitmapDrawable) drawable).getBitmap();
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * The control works only when the song has a preview; it shows pause while the preview plays
     * or is being prepared, play otherwise.
     */
    private void showPlayState(Song song) {
        boolean hasPreview = !TextUtils.isEmpty(song.mp3);
        imagePlay.setEnabled(hasPreview);
        imagePlay.setAlpha(hasPreview ? 1f : 0.4f);
        boolean playing = preparing || isPlayerPlaying();
        if (shownPlaying == null || shownPlaying != playing) {
            shownPlaying = playing;
            imagePlay.setImageResource(playing ? R.drawable.ic_song_pause : R.drawable.ic_song_play);
            imagePlay.setContentDescription(getString(playing ? R.string.song_page_pause : R.string.song_page_play));
        }
    }

    private static boolean isPlayerPlaying() {
        try {
            return DeezerService.mp != null && DeezerService.mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Pauses the playing preview, resumes a paused one, or loads the song's preview.
     */
    private void playPause() {
        if (preparing) {
            return;
        }
        Song song = ObjectSingleton.getInstance().getSong();
        MediaPlayer mp = DeezerService.mp;
        try {
            if (mp != null && mp.isPlaying()) {
                // What plays while this screen is in front is its song's preview.
                mp.pause();
                loadedUrl = song.mp3;
                showPlayState(song);
                return;
            }
            if (mp != null && TextUtils.equals(song.mp3, loadedUrl)) {
                mp.start();
                showPlayState(song);
                return;
            }
        } catch (IllegalStateException e) {
            // The player cannot pause or resume in its state; the preview is loaded afresh below.
        }
        play(song.mp3);
    }

    private void play(final String url) {
        loadedUrl = url;
        if (DeezerService.mp == null) {
            // MusicActivity started no service for this song (it had no preview at launch).
            // Started with the preview, the service creates its player and plays it.
            Intent intent = new Intent(getActivity(), DeezerService.class);
            intent.putExtra("loadMp3", url);
            getActivity().startService(intent);
            return;
        }
        preparing = true;
        showPlayState(ObjectSingleton.getInstance().getSong());
        final Context appContext = getActivity().getApplicationContext();
        // playSong prepares the stream before it returns, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                DeezerService.playSong(url, appContext);
                preparing = false;
            }
        }.start();
    }
}
