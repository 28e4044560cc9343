/*
 * Plays an audio URL through one static MediaPlayer, as a service that is both started and bound.
 * Clients bind to get a Messenger. Message 1 registers the sender's replyTo and 2 unregisters it.
 * Registered clients receive what 5 on each registration, what 3 carrying the current index on
 * each start command, and what 3 with arg1 7 at track end, which is also sent as a broadcast. A
 * phone-state listener pauses on an incoming ring and resumes when the line goes idle.
 */
package com.evrenia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class DeezerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Created in onCreate and released in onDestroy; being static, it can be reached without
     * binding.
     */
    public static MediaPlayer mp;
    /**
     * Set true by messages 2050 and 2 and false by 1; never read in this class.
     */
    public static boolean background;
    /**
     * True only while a ring has paused playback, so idle resumes only music that this listener
     * paused.
     */
    public static boolean inPlay;
    /**
     * Starts at -1 and is never changed in this class; it is sent to clients on each start
     * command.
     */
    public static int currentSongIndex = -1;
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * A client that registers twice is listed twice and receives every message twice.
     */
    ArrayList<Messenger> mClients = new ArrayList<>();
    public DeezerService() {
    }

    /**
     * Blocking: prepare() loads the source on the calling thread before start(). reset() runs
     * before the null check, so a null url still stops the current song and leaves the player
     * idle. Any failure, including a null mp before onCreate, is swallowed.
     */
    public static void playSong(final String url, Context context) {
        try {
            mp.reset();
            if(url == null) return;
            mp.setDataSource(url);
            mp.prepare();
            mp.start();
        }catch (Exception e){

        }
    }

    @Override
    public void onCreate() {
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        mp.setOnPreparedListener(this);
        mp.reset();
        // With no telephony service mgr is null, and calls then never pause playback.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        super.onCreate();
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any throwable, for example from a released player, is ignored.
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mp.isPlaying()) {
                        mp.pause();
                        inPlay = true;
                    }
                } else if(state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call: Play music
                    if(inPlay) {
                        mp.start();
                        inPlay = false;
                    }
                }
            }catch (Throwable e){}
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if (intent.hasExtra("loadMp3")) {
                playSong(intent.getStringExtra("loadMp3"), this);
            }
            // Sent for every non-null intent, whether or not it carries a song to load.
            sendMessageToUI(currentSongIndex);

        } else {
            // A null intent means the system restarted this sticky service with no command, so it
            // stops itself.
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Sends what 3 with the value in arg1 to each registered client.
     */
    private void sendMessageToUI(int intvaluetosend) {

        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                // Send data as an Integer
                mClients.get(i).send(Message.obtain(null, 3, intvaluetosend, 0));
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                mClients.remove(i);
            }
        }
    }

    /**
     * Sent to all registered clients, not just the one that just registered.
     */
    private void sendStartService() {

        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, 5, 0, 0));
            } catch (RemoteException e) {

                mClients.remove(i);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Track end reuses what 3 with arg1 7, then is also broadcast to receivers that are not
        // bound.
        sendMessageToUI(7);
        sendBroadcast(new Intent("com.beatmusix.playACTION"));

    }

    @Override
    public void onDestroy() {
        // Stops call listening before releasing the player, so a later ring does not reach it. mp
        // itself is not set to null.
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mp != null) {
            if(mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
    }

    /**
     * Created in a field initializer, so it uses the Looper of the thread that constructs the
     * service, which is the main thread.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Like 2, this sets background, but it keeps the client registered.
                case 2050:
                    background = true;
                    break;
                // What 3 from a client is accepted and does nothing.
                case 3:
                    break;
                case 2:
                    background = true;
                    // Removes only the first entry that equals replyTo.
                    mClients.remove(msg.replyTo);
                    break;
                case 1:
                    background = false;
                    // From now on, replyTo receives every message sent to clients.
                    mClients.add(msg.replyTo);
                    sendStartService();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
