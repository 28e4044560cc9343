/*
 * Shows a splash image and then routes to the next screen. When Utils.isMarshmallow() is true, it
 * checks storage read and write permissions. If both are held, it routes after the delay; if not,
 * a 4-second timer reveals the "player" panel, whose "agree" view asks for both. proceedApp starts
 * one background thread that waits _splashTime ms, then opens VideoDetailsActivity if the launch
 * extras carry title, artist and videoID, or MainActivity otherwise, and finishes the splash.
 * Granting permission also builds MainApplication's FileCache and loads its library.
 */
package com.evrenia.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.permissions.BeatsPermission;
import com.evrenia.permissions.PermissionCallback;
import com.evrenia.utility.FileCache;
import com.evrenia.utility.Utils;

import java.util.Iterator;

public class SplashScreen extends AppCompatActivity
{
    private RelativeLayout player;
    /**
     * Delay in milliseconds, read by the routing thread once, when it starts waiting.
     */
    protected int _splashTime = 2000;
    private Thread splashTread;
    private Thread permissionThread;
    private RelativeLayout agree;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView logo = findViewById(R.id.imageBG);
        // An OutOfMemoryError while decoding the image is caught, so the splash still shows
        // without it instead of crashing.
        try {
            logo.setImageResource(R.drawable.splash);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        this.player = findViewById(R.id.player);
        this.agree = findViewById(R.id.agree);

        this.agree.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Both branches send the same request for read and write storage, with the same
                // callback.
                if (BeatsPermission.shouldShowRequestPermissionRationale(SplashScreen.this, "android.permission.READ_EXTERNAL_STORAGE"))
                {
                    BeatsPermission.askForPermission(SplashScreen.this, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" }, permissionReadstorageCallback);
                }
                else BeatsPermission.askForPermission(SplashScreen.this, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" }, permissionReadstorageCallback);
            }
        });
        // When the check is false, no runtime permission check is made and routing starts at once.
        if (Utils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        }else {
            proceedApp();
        }
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shortens the wait to 200 ms. It must be set before proceedApp so that a new
                // thread reads it; a routing thread already waiting is woken instead.
                _splashTime=200;
                proceedApp();
            }
        });
    }


    /**
     * Reveals the permission panel after a delay on a background thread; the view change is posted
     * back to the UI thread.
     */
    private void permission() {
        permissionThread = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        // No code notifies this monitor, so the wait runs the full 4000 ms unless
                        // the thread is interrupted.
                        wait(4000L);
                    }
                }
                catch (InterruptedException e)
                {
                    // Because finally still runs after this return, the panel is shown even if the
                    // wait is interrupted.
                    return;
                }
                finally
                {
                    SplashScreen.this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            SplashScreen.this.player.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };
        permissionThread.start();
    }

    private void proceedApp(){
        // One routing thread per screen: a later call wakes it to route at once.
        if (splashTread != null) {
            splashTread.interrupt();
            return;
        }
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // An interrupt from a later proceedApp call ends this wait early; the
                        // empty catch then falls through to the routing in finally.
                        wait(_splashTime);
                    }
                }
                catch(InterruptedException e){}
                finally {
                    try {
                        // With no extras at all, it goes straight to MainActivity.
                        if(getIntent().getExtras()!=null) {
                            String title = null, artist = null, videoID = null;
                            Iterator iterator = getIntent().getExtras().keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next().toString();
                                // A null value makes toString throw; the outer catch then sends
                                // the user to MainActivity.
                                Object value = getIntent().getExtras().get(key);

                                if (key.equals("title")) {
                                    title = value.toString();
                                } else if (key.equals("artist")) {
                                    artist = value.toString();
                                } else if (key.equals("videoID")) {
                                    videoID = value.toString();
                                }
                            }
                            // All three extras are needed, so a title and artist without a videoID
                            // still open MainActivity.
                            if (title != null && artist != null && videoID != null) {
                                Utils.trackEvent("Notification", "Splashscreen", "Notification Open");
                                Intent intent = new Intent(SplashScreen.this, VideoDetailsActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("artist", artist);
                                intent.putExtra("videoID", videoID);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }else{
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        }catch (Exception e){
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
            }
        };
        splashTread.start();
    }

    private void checkPermissionAndThenLoad()
    {
        // If either permission is missing, the panel timer starts instead of routing.
        if ((!BeatsPermission.checkPermission("android.permission.READ_EXTERNAL_STORAGE")) || (!BeatsPermission.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")))
        {
            permission();
        }
        else {
            proceedApp();
        }
    }

    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback()
    {
        // Routing starts before the cache and library are set up, so the routing thread's wait
        // overlaps that work.
        public void permissionGranted() {
            Log.e("permissionGranted", "=A");
            proceedApp();
            // A FileCache failure is only logged, so loadLibrary below still runs.
            try {
                ((MainApplication)getApplicationContext()).fileCache = new FileCache(SplashScreen.this);
            }catch (Exception e){
                e.printStackTrace();
            }
            ((MainApplication)getApplicationContext()).loadLibrary();
        }

        public void permissionRefused() {
                // A refusal still starts routing, then finishes the splash screen right away.
                proceedApp();
                finish();
        }
    };

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Index 0 is read and index 1 is write, in request order. If only read is granted, it
            // proceeds as after a refusal. An empty result array throws and is handled by the
            // catch, which proceeds.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("permissionGranted", "=B");
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("permissionGranted", "=C");
                    // Both granted shortens the wait to 200 ms for a routing thread started by the
                    // next call.
                    _splashTime=200;
                    proceedApp();
                    try {
                        ((MainApplication)getApplicationContext()).fileCache = new FileCache(this);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    ((MainApplication)getApplicationContext()).loadLibrary();
                } else proceedApp();
            }else proceedApp();
        }catch (Exception e){
            proceedApp();
            e.printStackTrace();}
        }
}
