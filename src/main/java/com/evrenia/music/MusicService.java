package com.evrenia.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evrenia.R;
import com.evrenia.activity.NowPlayingActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The local player behind MusicPlayer: a queue of media-store audio ids, the current one played
 * from its "_data" path with MediaPlayer (prepared, not started, when it is opened; the next one
 * starts when a track completes). The screens learn about changes through the broadcasts below,
 * a notification on channel "5108" shows the track while playing or paused (tap: now playing),
 * and every track that starts playing is counted in PlayRecordStore.
 * A track that cannot be opened stays current, not playing, and "com.evrenia.trackerror" is sent
 * once with its name; play does nothing on it, next and previous go on from there, and opening it
 * again tries it again.
 */
public class MusicService extends Service {

    /*
     * Broadcasts, sent to this package only
     * */
    public static final String META_CHANGED = "com.evrenia.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.evrenia.playstatechanged";
    public static final String REFRESH = "com.evrenia.refresh";
    public static final String QUEUE_CHANGED = "com.evrenia.playlistchanged";
    public static final String TRACK_ERROR = "com.evrenia.trackerror";
    public static final String TRACK_NAME = "trackname";

    /*
     * Where enqueue puts its list
     * */
    public static final int NEXT = 2;
    public static final int LAST = 3;

    public static final String CHANNEL_ID = "5108";
    public static final int NOTIFICATION_ID = 5108;

    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION
    };

    private final IBinder mBinder = new ServiceStub(this);
    private MediaPlayer mPlayer;
    private PlayRecordStore mPlayRecord;

    private final ArrayList<Long> mQueue = new ArrayList<>();
    private int mQueuePos = -1;

    // The current track; a file outside the media store has audio id -1 and queue position -1.
    private long mAudioId = -1;
    private String mPath;
    private String mTrackName;
    private String mArtistName;
    private String mAlbumName;
    private long mAlbumId = -1;
    private long mStoreDuration;

    private boolean mPrepared;
    private boolean mPlaying;
    // Set once the current track has been counted in the play record.
    private boolean mRecorded;
    private boolean mNotificationShown;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayRecord = PlayRecordStore.getInstance(this);
        mPlayer = new MediaPlayer();
        mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The last screen has gone: keep running only while music plays.
        if (!mPlaying) {
            stopSelf();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        mPrepared = false;
        mPlaying = false;
        removeNotification();
        super.onDestroy();
    }

    /*
     * Queue
     * */
    void open(long[] list, int position) {
        if (list == null || list.length == 0) {
            clearQueue();
            return;
        }
        mQueue.clear();
        for (long id : list) {
            mQueue.add(id);
        }
        notifyChange(QUEUE_CHANGED);
        moveTo(position >= 0 && position < list.length ? position : 0, false);
    }

    void enqueue(long[] list, int action) {
        if (list == null || list.length == 0) {
            return;
        }
        final boolean nothingLoaded = mQueuePos < 0 && mPath == null;
        int at = action == NEXT ? mQueuePos + 1 : mQueue.size();
        for (long id : list) {
            mQueue.add(at++, id);
        }
        notifyChange(QUEUE_CHANGED);
        // Into an empty player the list's first song is loaded, ready to play.
        if (nothingLoaded) {
            moveTo(0, false);
        }
    }

    void openFile(String path) {
        final boolean wasPlaying = mPlaying;
        stopPlayer();
        mQueue.clear();
        mQueuePos = -1;
        clearTrack();
        // A file the media store knows is queued by its id, so the screens and the play record
        // see it like any other song.
        if (path != null) {
            loadTrack(MediaStore.MediaColumns.DATA + "=?", path);
        }
        if (mAudioId >= 0) {
            mQueue.add(mAudioId);
            mQueuePos = 0;
        } else {
            mPath = path;
            mTrackName = path != null ? new File(path).getName() : null;
        }
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
        prepareCurrent();
        playStateMaybeChanged(wasPlaying);
    }

    void clearQueue() {
        final boolean wasPlaying = mPlaying;
        stopPlayer();
        mQueue.clear();
        mQueuePos = -1;
        clearTrack();
        removeNotification();
        notifyChange(REFRESH);
        notifyChange(META_CHANGED);
        if (wasPlaying) {
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    long[] getQueue() {
        long[] queue = new long[mQueue.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = mQueue.get(i);
        }
        return queue;
    }

    int getQueuePosition() {
        return mQueuePos;
    }

    /*
     * Opens the queue entry at index afresh (also the current one), playing on if it was playing
     * */
    void setQueuePosition(int index) {
        if (index >= 0 && index < mQueue.size()) {
            moveTo(index, mPlaying);
        }
    }

    /*
     * Transport
     * */
    void play() {
        final boolean wasPlaying = mPlaying;
        if (!mPlaying) {
            startPlayer();
        }
        playStateMaybeChanged(wasPlaying);
    }

    void pause() {
        if (mPlaying) {
            mPlayer.pause();
            mPlaying = false;
            playStateMaybeChanged(true);
        }
    }

    boolean isPlaying() {
        return mPlaying;
    }

    void next() {
        if (mQueuePos + 1 < mQueue.size()) {
            moveTo(mQueuePos + 1, mPlaying);
        }
    }

    /*
     * Back one track, or to the start of the first one
     * */
    void prev() {
        if (mQueuePos > 0) {
            moveTo(mQueuePos - 1, mPlaying);
        } else {
            seek(0);
        }
    }

    long position() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    long duration() {
        return mPrepared ? mPlayer.getDuration() : mStoreDuration;
    }

    void seek(long position) {
        if (mPrepared) {
            final long duration = mPlayer.getDuration();
            if (position < 0) {
                position = 0;
            } else if (duration > 0 && position > duration) {
                position = duration;
            }
            mPlayer.seekTo((int) position);
        }
    }

    /*
     * Current track
     * */
    long getAudioId() {
        return mAudioId;
    }

    String getTrackName() {
        return mTrackName;
    }

    String getArtistName() {
        return mArtistName;
    }

    long getAlbumId() {
        return mAlbumId;
    }

    /*
     * Makes the queue entry at index current, and plays it when startPlaying is set
     * */
    private void moveTo(int index, boolean startPlaying) {
        final boolean wasPlaying = mPlaying;
        stopPlayer();
        mQueuePos = index;
        clearTrack();
        mAudioId = mQueue.get(index);
        loadTrack(MediaStore.Audio.Media._ID + "=?", String.valueOf(mAudioId));
        notifyChange(META_CHANGED);
        if (prepareCurrent() && startPlaying) {
            startPlayer();
        }
        playStateMaybeChanged(wasPlaying);
    }

    /*
     * Reads path and tags of the one media-store song matching selection
     * */
    private void loadTrack(String selection, String arg) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, selection, new String[]{arg}, null);
            if (cursor != null && cursor.moveToFirst()) {
                mAudioId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                mPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                mTrackName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                mArtistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                mAlbumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                mAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                mStoreDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            }
        } catch (Exception e) {
            // No media store or no storage permission: the track stays without a path.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void clearTrack() {
        mAudioId = -1;
        mPath = null;
        mTrackName = null;
        mArtistName = null;
        mAlbumName = null;
        mAlbumId = -1;
        mStoreDuration = 0;
    }

    /*
     * Loads the current path into the player; on failure sends trackerror
     * */
    private boolean prepareCurrent() {
        mPlayer.reset();
        mPrepared = false;
        mRecorded = false;
        if (mPath != null) {
            try {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(mPath);
                mPlayer.prepare();
                mPlayer.setOnCompletionListener(mCompletionListener);
                mPlayer.setOnErrorListener(mErrorListener);
                mPrepared = true;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                mPlayer.reset();
            }
        }
        sendTrackError();
        return false;
    }

    private void startPlayer() {
        // Nothing loaded, or a track that could not be opened (already reported).
        if (!mPrepared) {
            return;
        }
        mPlayer.start();
        mPlaying = true;
        if (!mRecorded && mAudioId >= 0) {
            mRecorded = true;
            try {
                mPlayRecord.recordPlay(mAudioId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPlayer() {
        mPlayer.reset();
        mPrepared = false;
        mPlaying = false;
    }

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Played to the end: starting it again counts as a new play.
            mRecorded = false;
            if (mQueuePos >= 0 && mQueuePos + 1 < mQueue.size()) {
                moveTo(mQueuePos + 1, true);
            } else {
                final boolean wasPlaying = mPlaying;
                mPlaying = false;
                playStateMaybeChanged(wasPlaying);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            final boolean wasPlaying = mPlaying;
            stopPlayer();
            sendTrackError();
            playStateMaybeChanged(wasPlaying);
            return true;
        }
    };

    /*
     * Broadcasts and notification
     * */
    private void notifyChange(final String what) {
        final Intent intent = new Intent(what);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendTrackError() {
        final Intent intent = new Intent(TRACK_ERROR);
        intent.setPackage(getPackageName());
        intent.putExtra(TRACK_NAME, mTrackName != null ? mTrackName : mPath);
        sendBroadcast(intent);
    }

    private void playStateMaybeChanged(final boolean wasPlaying) {
        updateNotification();
        if (wasPlaying != mPlaying) {
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /*
     * Foreground with the notification while playing; when paused it stays, dismissible
     * */
    private void updateNotification() {
        if (mPlaying) {
            startForeground(NOTIFICATION_ID, buildNotification());
            mNotificationShown = true;
        } else if (mNotificationShown) {
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private void removeNotification() {
        stopForeground(true);
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        mNotificationShown = false;
    }

    private Notification buildNotification() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, NowPlayingActivity.class), flags);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(mPlaying ? R.drawable.ic_qc_play : R.drawable.ic_qc_pause)
                .setContentTitle(mTrackName)
                .setContentText(mArtistName)
                .setSubText(mAlbumName)
                .setContentIntent(contentIntent)
                .setOngoing(mPlaying)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }

    /*
     * The binder handed to MusicPlayer; holds the service weakly
     * */
    private static final class ServiceStub extends IBMService.Stub {

        private final WeakReference<MusicService> mService;

        private ServiceStub(final MusicService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void open(long[] list, int position, long sourceId, int sourceType) {
            // sourceId and sourceType name where the list came from; the queue does not use them.
            mService.get().open(list, position);
        }

        @Override
        public void enqueue(long[] list, int action, long sourceId, int sourceType) {
            mService.get().enqueue(list, action);
        }

        @Override
        public void openFile(String path) {
            mService.get().openFile(path);
        }

        @Override
        public void play() {
            mService.get().play();
        }

        @Override
        public void pause() {
            mService.get().pause();
        }

        @Override
        public boolean isPlaying() {
            return mService.get().isPlaying();
        }

        @Override
        public long getAudioId() {
            return mService.get().getAudioId();
        }

        @Override
        public String getTrackName() {
            return mService.get().getTrackName();
        }

        @Override
        public String getArtistName() {
            return mService.get().getArtistName();
        }

        @Override
        public long getAlbumId() {
            return mService.get().getAlbumId();
        }

        @Override
        public long position() {
            return mService.get().position();
        }

        @Override
        public long duration() {
            return mService.get().duration();
        }

        @Override
        public void seek(long pos) {
            mService.get().seek(pos);
        }

        @Override
        public void next() {
            mService.get().next();
        }

        @Override
        public void prev() {
            mService.get().prev();
        }

        @Override
        public long[] getQueue() {
            return mService.get().getQueue();
        }

        @Override
        public int getQueuePosition() {
            return mService.get().getQueuePosition();
        }

        @Override
        public void setQueuePosition(int index) {
            mService.get().setQueuePosition(index);
        }

        @Override
        public void clearQueue() {
            mService.get().clearQueue();
        }
    }
}
