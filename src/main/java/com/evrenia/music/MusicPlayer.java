package com.evrenia.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evrenia.music.data.AlbumSongLoader;
import com.evrenia.music.models.Song;
import com.evrenia.utility.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Static entry point to the local player: binds screens to MusicService and forwards each call
 * to it. Every call is safe before the service is connected: commands do nothing, queries answer
 * -1, 0, false, null or an empty queue.
 */
public class MusicPlayer {

    /*
     * The connected service, null while no screen is bound
     * */
    public static IBMService mService = null;
    private static final WeakHashMap<Context, ServiceBinder> mConnectionMap = new WeakHashMap<>();

    /**
     * Starts MusicService and binds context to it (through the activity's base context wrapper,
     * the parent activity for a child activity). callback hears onServiceConnected and
     * onServiceDisconnected after mService has been set. Returns the token for
     * unbindFromService, or null when the service cannot be bound.
     */
    public static ServiceToken bindToService(final Context context, final ServiceConnection callback) {
        Context realContext = context;
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            realContext = ((Activity) context).getParent();
        }
        final ContextWrapper contextWrapper = new ContextWrapper(realContext);
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        final ServiceBinder binder = new ServiceBinder(callback);
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class),
                binder, Context.BIND_AUTO_CREATE)) {
            mConnectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }

    /**
     * Ends the binding of token; when it was the last one, mService becomes null.
     */
    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper contextWrapper = token.mWrappedContext;
        final ServiceBinder binder = mConnectionMap.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        contextWrapper.unbindService(binder);
        if (mConnectionMap.isEmpty()) {
            mService = null;
        }
    }

    /**
     * Replaces the queue with list and plays it from position, the song there from its start
     * (from the start of a shuffled copy when forceShuffle is set). When the same list is already
     * queued, the queue stays and only the position moves. sourceId/sourceType tell the service
     * where the list came from.
     */
    public static void playAll(final Context context, final long[] list, int position,
                               final long sourceId, final Utils.IdType sourceType,
                               final boolean forceShuffle) {
        if (list == null || list.length == 0 || mService == null) {
            return;
        }
        try {
            long[] queue = list;
            if (forceShuffle) {
                Long[] shuffled = new Long[list.length];
                for (int i = 0; i < list.length; i++) {
                    shuffled[i] = list[i];
                }
                Collections.shuffle(Arrays.asList(shuffled));
                queue = new long[list.length];
                for (int i = 0; i < list.length; i++) {
                    queue[i] = shuffled[i];
                }
                position = 0;
            }
            if (!forceShuffle && Arrays.equals(queue, mService.getQueue())) {
                mService.setQueuePosition(position);
            } else {
                mService.open(queue, position, sourceId, sourceType.mId);
            }
            mService.play();
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Puts list right after the current track (into an empty player: loads it, not started).
     */
    public static void playNext(final Context context, final long[] list, final long sourceId,
                                final Utils.IdType sourceType) {
        if (list == null || list.length == 0 || mService == null) {
            return;
        }
        try {
            mService.enqueue(list, MusicService.NEXT, sourceId, sourceType.mId);
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Queues the songs of album albumId (track order) at position; startPlaying starts playback
     * at once, false leaves the album loaded and paused.
     */
    public static void playAlbum(final Context context, final long albumId, final int position,
                                 final boolean startPlaying) {
        if (mService == null) {
            return;
        }
        final List<Song> songs = AlbumSongLoader.getSongsForAlbum(context, albumId);
        if (songs == null || songs.isEmpty()) {
            return;
        }
        final long[] list = new long[songs.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = songs.get(i).id;
        }
        try {
            mService.open(list, position, albumId, Utils.IdType.NA.mId);
            if (startPlaying) {
                mService.play();
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void clearQueue() {
        if (mService != null) {
            try {
                mService.clearQueue();
            } catch (final RemoteException ignored) {
            }
        }
    }

    /**
     * Replaces the queue with the audio file at path, loaded and not started (playOrPause starts
     * it).
     */
    public static void openFile(final String path) {
        if (mService != null) {
            try {
                mService.openFile(path);
            } catch (final RemoteException ignored) {
            }
        }
    }

    public static void playOrPause() {
        if (mService != null) {
            try {
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.play();
                }
            } catch (final RemoteException ignored) {
            }
        }
    }

    public static void next() {
        if (mService != null) {
            try {
                mService.next();
            } catch (final RemoteException ignored) {
            }
        }
    }

    /**
     * Back to the previous track, or to the start of the first one.
     */
    public static void previous() {
        if (mService != null) {
            try {
                mService.prev();
            } catch (final RemoteException ignored) {
            }
        }
    }

    /**
     * Moves the current track to position milliseconds.
     */
    public static void seek(final long position) {
        if (mService != null) {
            try {
                mService.seek(position);
            } catch (final RemoteException ignored) {
            }
        }
    }

    /**
     * Playback position in milliseconds, 0 when unbound.
     */
    public static long position() {
        if (mService != null) {
            try {
                return mService.position();
            } catch (final RemoteException ignored) {
            }
        }
        return 0;
    }

    /**
     * Length of the current track in milliseconds, 0 when unbound.
     */
    public static long duration() {
        if (mService != null) {
            try {
                return mService.duration();
            } catch (final RemoteException ignored) {
            }
        }
        return 0;
    }

    public static boolean isPlaying() {
        if (mService != null) {
            try {
                return mService.isPlaying();
            } catch (final RemoteException ignored) {
            }
        }
        return false;
    }

    /**
     * Media-store id of the current track, -1 when there is none or the service is unbound.
     */
    public static long getCurrentAudioId() {
        if (mService != null) {
            try {
                return mService.getAudioId();
            } catch (final RemoteException ignored) {
            }
        }
        return -1;
    }

    public static String getTrackName() {
        if (mService != null) {
            try {
                return mService.getTrackName();
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    public static String getArtistName() {
        if (mService != null) {
            try {
                return mService.getArtistName();
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    public static long getCurrentAlbumId() {
        if (mService != null) {
            try {
                return mService.getAlbumId();
            } catch (final RemoteException ignored) {
            }
        }
        return -1;
    }

    /**
     * The queued audio ids in play order; empty when unbound.
     */
    public static long[] getQueue() {
        if (mService != null) {
            try {
                return mService.getQueue();
            } catch (final RemoteException ignored) {
            }
        }
        return new long[0];
    }

    /**
     * Index of the current track in getQueue(), -1 when none or unbound.
     */
    public static int getQueuePosition() {
        if (mService != null) {
            try {
                return mService.getQueuePosition();
            } catch (final RemoteException ignored) {
            }
        }
        return -1;
    }

    /*
     * Sets mService, then tells the screen's own connection
     * */
    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mCallback;

        private ServiceBinder(final ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            mService = IBMService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            mService = null;
        }
    }

    /**
     * Handed out by bindToService; give it back to unbindFromService.
     */
    public static final class ServiceToken {
        public ContextWrapper mWrappedContext;

        public ServiceToken(final ContextWrapper context) {
            mWrappedContext = context;
        }
    }
}
