/*
 * Base for the app's activities: it binds to the music playback service, keeps the bound interface
 * in a static field shared by every screen, and fans playback broadcasts out to registered
 * MusicStateListener objects. A PlaybackStatus receiver is registered in onStart and removed in
 * onStop, and it turns the player actions into onMetaChanged, restartLoader, onPlaylistChanged or
 * an error toast. The saved language is applied through LocaleHelper when the context is attached,
 * and onResume recreates the screen when that saved language no longer matches the one read at
 * creation.
 */
package com.evrenia.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evrenia.R;
import com.evrenia.music.IBMService;
import com.evrenia.music.MusicPlayer;
import com.evrenia.music.listeners.MusicStateListener;
import com.evrenia.utility.LocaleHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/*
 * Base class for activities
 * includes shared functions
 * */
public class BaseActivity extends AppCompatActivity implements ServiceConnection, MusicStateListener {

    /*
     * Our core media player service
     * all calls sent through service
     * */
    public static IBMService mService = null;
    /**
     * Filled through setMusicStateListenerListener and emptied only by the clear in onDestroy;
     * entries are never removed one by one.
     */
    private final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<MusicStateListener>();
    /**
     * The language in effect at onCreate; onResume compares the saved preference with it to detect
     * a change.
     */
    String prevLang;
    private PlaybackStatus mPlaybackStatus;
    /**
     * Binding handle from MusicPlayer; null means this screen holds no binding, which onResume
     * uses to decide whether to bind again.
     */
    private MusicPlayer.ServiceToken mToken;

    @Override
    protected void attachBaseContext(Context base) {

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(base);
            // Wraps the base context with the saved language, falling back to the device language
            // when none is stored.
            super.attachBaseContext(LocaleHelper.onAttach(base, sharedPreferences.getString("Locale.Helper.Selected.Language", Locale.getDefault().getLanguage())));
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prevLang = LocaleHelper.getLanguage(this);
        // Binding starts at creation, and the connection arrives later in onServiceConnected.
        mToken = MusicPlayer.bindToService(this, this);
        // Initialize the receiver
        mPlaybackStatus = new PlaybackStatus(this);
        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            if (mToken != null) {
                // Releases this screen's binding; mToken is nulled so the same binding cannot be
                // released twice.
                MusicPlayer.unbindFromService(mToken);
                mToken = null;
            }
            try {
                // onStop normally unregisters the receiver already, and unregistering again throws
                // IllegalArgumentException, which the empty catch absorbs.
                unregisterReceiver(mPlaybackStatus);
            } catch (final Throwable e) {
            }
            mMusicStateListener.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart registers the receiver again.
        try {
            // Absorbs the IllegalArgumentException Android throws when the receiver is not
            // registered, for example when registration in onStart failed.
            unregisterReceiver(mPlaybackStatus);
        } catch (final Throwable e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Recreating runs the create path again, so attachBaseContext applies the new language and
        // prevLang is refreshed.
        if (!sharedPreferences.getString("Locale.Helper.Selected.Language", Locale.getDefault().getLanguage()).equals(prevLang))
            recreate();}
        catch (Exception e){
            e.printStackTrace();
        }
        //rebind To Service
        try {
            // mService is static and shared by all activities, so a new binding is made only when
            // no connection exists and this screen holds no binding yet.
            if (mService == null && mToken == null)
                mToken = MusicPlayer.bindToService(this, this);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Lets listeners refresh the now-playing info each time the screen returns.
        onMetaChanged();
    }

    @Override
    public void restartLoader() {
        // Each fan-out method forwards to every registered listener in order and skips null
        // entries.
        for (final MusicStateListener listener : mMusicStateListener) {
            if (listener != null) {
                listener.restartLoader();
            }
        }
    }
    @Override
    public void onPlaylistChanged() {
        try {
            // Unlike the other two fan-outs, an exception from any listener here is swallowed and
            // stops the remaining listeners.
            for (MusicStateListener listener : mMusicStateListener) {
                if (listener != null) {
                    listener.onPlaylistChanged();
                }
            }
        }catch (Exception ex){

        }
    }

    @Override
    public void onMetaChanged() {
        for (MusicStateListener listener : mMusicStateListener) {
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.evrenia.playstatechanged");
            filter.addAction("com.evrenia.metachanged");
            filter.addAction("com.evrenia.refresh");
            filter.addAction("com.evrenia.playlistchanged");
            filter.addAction("com.evrenia.trackerror");
            // Registered on every start and removed on every stop, so broadcasts reach this screen
            // only while it is visible.
            registerReceiver(mPlaybackStatus, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * Handle music state listener
     * registered listeners are notified of service changes
     * */
    public void setMusicStateListenerListener(final MusicStateListener listener) {
        // Adding the activity itself would make each fan-out call itself again; for example,
        // onMetaChanged would call this.onMetaChanged recursively until the stack overflowed.
        if (listener == this)
            throw new UnsupportedOperationException("Override the method, don't add a listener");

        if (listener != null) {
            this.mMusicStateListener.add(listener);
        }
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder obj) {
        // Stored in the static field, so the interface becomes visible to every activity, not only
        // the one that bound.
        mService = IBMService.Stub.asInterface(obj);
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // Nulling the field lets any screen that holds no token bind again in its onResume.
        mService = null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /*
     * Observes media player state broadcasts
     * */
    private static final class PlaybackStatus extends BroadcastReceiver {

        /**
         * Held weakly so a pending broadcast does not keep a finished activity in memory; once the
         * reference is cleared, onReceive does nothing.
         */
        private final WeakReference<BaseActivity> mReference;

        public PlaybackStatus(final BaseActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            BaseActivity baseActivity = mReference.get();
            if (baseActivity != null) {
                // metachanged refreshes listeners, refresh restarts loaders, playlistchanged
                // reloads playlists, trackerror shows the "trackname" extra in a toast, and
                // playstatechanged is accepted but does nothing.
                if (action.equals("com.evrenia.metachanged")) {
                    baseActivity.onMetaChanged();
                } else if (action.equals("com.evrenia.playstatechanged")) {
                } else if (action.equals("com.evrenia.refresh")) {
                    baseActivity.restartLoader();
                } else if (action.equals("com.evrenia.playlistchanged")) {
                    baseActivity.onPlaylistChanged();
                } else if (action.equals("com.evrenia.trackerror")) {
                    Toast.makeText(baseActivity, context.getString(R.string.error_playing_track,
                            intent.getStringExtra("trackname")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
