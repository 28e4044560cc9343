/*
 * Two network helpers. One reports whether the active network is both connected and available. The
 * other downloads an image over HTTP and decodes it into a Bitmap. Both swallow every failure and
 * return false or null.
 */
package com.evrenia.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestsHelper{


    /**
     * Any exception, such as a null ConnectivityManager or a SecurityException from a missing
     * permission, yields false.
     */
    public static boolean checkInternetConnection(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isConnected() && nInfo.isAvailable();
        } catch (Exception e) {
        }
        return connected;
    }

    /**
     * Runs on the calling thread, so on the main thread Android throws
     * NetworkOnMainThreadException, which is caught and gives null. Only the read timeout is set,
     * at 5000 ms. Catching Throwable also turns an OutOfMemoryError from a huge image into null.
     */
    public static Bitmap getBitmapFromUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "EvreNia Android");
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            connection.disconnect();
            return myBitmap;

        } catch (Throwable t) {
        }
        return null;
    }
}
