package com.evrenia.fragment.root;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evrenia.R;
import com.evrenia.activity.MusicActivity;
import com.evrenia.objects.Song;
import com.evrenia.utility.Utils;
import com.evrenia.views.Circle;
import com.evrenia.views.GeometricProgressView;
import com.evrenia.views.TypefacedTextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Root tab that identifies the song playing nearby. A tap on the button (after the microphone
 * permission) records a few seconds from the microphone, POSTs the raw PCM to the recognition
 * service (string recognition_url) and, on a match, opens MusicActivity with the song and
 * "identify" = true. No match, no network or no microphone shows a message and stays here.
 */
public class IdentifyFragment extends Fragment {

    /**
     * Must equal the rate in recognition_url, which tells the service how to read the samples.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int RECORD_SECONDS = 3;
    /**
     * Samples asked for per read; the loop stops once SAMPLE_RATE * RECORD_SECONDS are in.
     */
    private static final int READ_CHUNK = 4096;
    private static final int REQUEST_RECORD_AUDIO = 7;

    private Circle circle;
    private TypefacedTextView buttonIdentify;
    private TypefacedTextView textStatus;
    private GeometricProgressView progressView;
    /**
     * True from an accepted tap until the answer is shown, so taps meanwhile start nothing.
     */
    private boolean busy = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_identify, container, false);
        circle = v.findViewById(R.id.circle);
        buttonIdentify = v.findViewById(R.id.buttonIdentify);
        textStatus = v.findViewById(R.id.textStatus);
        progressView = v.findViewById(R.id.progressView);

        startCircleAnimation();

        buttonIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                } else {
                    startIdentify();
                }
            }
        });

        Utils.trackEvent("Identify", "IdentifyFragment", "root");
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RECORD_AUDIO) {
            return;
        }
        // A cancelled request comes back with no results and counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!busy) {
                startIdentify();
            }
        } else {
            showMessage(R.string.pg_identify_no_permission);
        }
    }

    /**
     * Same endless pulse as the home page's circle: scale 1 to 1.22 while fading out, every second.
     */
    private void startCircleAnimation() {
        circle.setVisibility(View.VISIBLE);

        AnimationSet animSet = new AnimationSet(false);

        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.22f, 1f, 1.22f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setDuration(1000);

        AlphaAnimation alphaAnim = new AlphaAnimation(2.0f, 0.0f);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setDuration(1000);

        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(scaleAnim);

        circle.startAnimation(animSet);
    }

    /**
     * Starts recording and recognition on a background thread. The service address is read here,
     * on the main thread, while the fragment is attached.
     */
    private void startIdentify() {
        busy = true;
        textStatus.setText(R.string.pg_identify_listening);
        new IdentifyThread(getString(R.string.recognition_url)).start();
    }

    /**
     * Records, sends, and hands the outcome back to the main thread: the answer text, or a message
     * when there was no clip or no answer.
     */
    private class IdentifyThread extends Thread {
        private final String address;

        IdentifyThread(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            byte[] clip = record();
            if (clip == null) {
                postFailure(R.string.pg_identify_no_microphone);
                return;
            }
            onScreen(() -> {
                textStatus.setText(R.string.pg_identify_searching);
                progressView.setVisibility(View.VISIBLE);
            });
            final String answer;
            try {
                answer = send(address, clip);
            } catch (IOException e) {
                e.printStackTrace();
                postFailure(R.string.pg_identify_no_network);
                return;
            }
            onScreen(() -> showAnswer(answer));
        }
    }

    private void postFailure(final int message) {
        onScreen(() -> showMessage(message));
    }

    /** Runs on the main thread, if the page is still on screen then. */
    private void onScreen(final Runnable update) {
        mainHandler.post(() -> {
            if (isAdded()) {
                update.run();
            }
        });
    }

    /**
     * Records RECORD_SECONDS of mono 16-bit PCM from the microphone at SAMPLE_RATE and returns it
     * as little-endian bytes. A read that returns 0 or an error code ends the recording early with
     * what has been read so far. Returns null when the recorder cannot start or nothing was read.
     */
    private static byte[] record() {
        int total = SAMPLE_RATE * RECORD_SECONDS;
        short[] samples = new short[total];
        int read = 0;
        AudioRecord recorder = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Room for a second of audio, or more if the device needs it. An error code (negative)
            // from getMinBufferSize leaves the second's worth.
            int bufferBytes = Math.max(minBuffer, SAMPLE_RATE * 2);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferBytes);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return null;
            }
            recorder.startRecording();
            while (read < total) {
                int n = recorder.read(samples, read, Math.min(READ_CHUNK, total - read));
                if (n <= 0) {
                    break;
                }
                read += n;
            }
            recorder.stop();
        } catch (Exception e) {
            // Includes SecurityException and IllegalStateException from a microphone that is
            // missing, busy or not permitted.
            e.printStackTrace();
            return null;
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
        if (read == 0) {
            return null;
        }
        ByteBuffer bytes = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < read; i++) {
            bytes.putShort(samples[i]);
        }
        return bytes.array();
    }

    /**
     * POSTs the clip as application/octet-stream and returns the answer body. Any answer other
     * than HTTP 200 is treated like a failed connection.
     */
    private static String send(String address, byte[] clip) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(clip.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(clip);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("recognition answered HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads {"status":"success","result":{...}}: a result opens the song, a null result is "no
     * match", anything else (another status, unreadable JSON) counts as no network.
     */
    private void showAnswer(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            if (!"success".equals(json.optString("status"))) {
                showMessage(R.string.pg_identify_no_network);
                return;
            }
            if (json.isNull("result")) {
                showMessage(R.string.pg_identify_no_match);
                return;
            }
            Song song = songFromResult(json.getJSONObject("result"));
            done();
            textStatus.setText(R.string.pg_identify_hint);
            Intent intent = new Intent(getActivity(), MusicActivity.class);
            intent.putExtra("song", song);
            intent.putExtra("identify", true);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(R.string.pg_identify_no_network);
        }
    }

    /**
     * Builds the song MusicActivity shows and the history stores. With a Deezer track id,
     * MusicActivity fetches the rest (preview, artist picture) and writes history and follow.
     */
    private static Song songFromResult(JSONObject result) throws JSONException {
        Song song = new Song();
        song.songName = text(result, "title");
        song.artist.name = text(result, "artist");
        song.album.name = text(result, "album");
        song.release_date = text(result, "release_date");
        song.coverUrl = text(result, "cover");
        song.album.coverBig = song.coverUrl;
        song.videoID = text(result, "video_id");

        JSONObject deezer = result.optJSONObject("deezer");
        if (deezer != null) {
            song.deezer.trackid = text(deezer, "track_id");
            song.deezer.track = text(deezer, "track");
            song.deezer.artistid = text(deezer, "artist_id");
            song.deezer.artist = text(deezer, "artist");
            song.deezer.coverURL = text(deezer, "cover");
            song.idSong = song.deezer.trackid;
            song.artist.idArtist = song.deezer.artistid;
            song.coverMediumUrl = song.deezer.coverURL;
            song.album.cover = song.deezer.coverURL;
        }
        JSONObject spotify = result.optJSONObject("spotify");
        if (spotify != null) {
            song.spotify.trackid = text(spotify, "track_id");
            song.spotify.track = text(spotify, "track");
            song.spotify.artistid = text(spotify, "artist_id");
            song.spotify.artist = text(spotify, "artist");
        }
        song.album.artist = song.artist;
        if (song.songName == null) {
            // Nothing to show or store without a title.
            throw new JSONException("result without title");
        }
        return song;
    }

    /**
     * The value as text (numbers included), or null when it is missing, null or empty.
     */
    private static String text(JSONObject o, String key) {
        if (o.isNull(key)) {
            return null;
        }
        String value = o.optString(key, "");
        return value.isEmpty() ? null : value;
    }

    private void showMessage(int message) {
        done();
        textStatus.setText(message);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    private void done() {
        busy = false;
        progressView.setVisibility(View.GONE);
    }
}
