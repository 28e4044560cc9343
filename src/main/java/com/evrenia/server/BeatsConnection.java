package com.evrenia.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

/**
 * Network check for the screens that load from the catalogue. The answer arrives as a Message on
 * the caller's handler (created on the main thread), never within the call itself.
 */
public class BeatsConnection {

    /**
     * Sends handler a Message whose arg1 is 0 when the active network is connected, 1 when there
     * is no active network, and 2 when one exists but is not connected.
     */
    public static void checkConnection(Context context, Handler handler) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        Message message = handler.obtainMessage();
        if (info == null) {
            message.arg1 = 1;
        } else if (info.isConnected()) {
            message.arg1 = 0;
        } else {
            message.arg1 = 2;
        }
        handler.sendMessage(message);
    }
}
