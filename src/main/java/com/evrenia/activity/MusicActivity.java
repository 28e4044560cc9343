/*
 * Shows the result screen for one song: an overlay card first, then a three-tab pager, plus ad
 * loading, sharing and a bound playback service. onCreate reads the Song from the intent, stores
 * it in ObjectSingleton, and picks a path from boolean extras: remote track lookup, history
 * insert, or neither. Each path reaches hideResult, directly or after a 1500 ms splash thread.
 * hideResult builds the pager and may bind to and start DeezerService. The volatile isSplashCancel
 * flag lets hideResult run once and stops it after onDestroy. The share dialog renders its cover
 * view into a bitmap that the share buttons save or publish to MediaStore before sending intents.
 */
package com.evrenia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evrenia.R;
import com.evrenia.adapter.fragment.MusicFragmentPageAdapter;
import com.evrenia.objects.ObjectSingleton;
import com.evrenia.objects.Song;
import com.evrenia.server.BeatServer;
import com.evrenia.service.DeezerService;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.Config;
import com.evrenia.utility.LocaleHelper;
import com.evrenia.utility.Utility;
import com.evrenia.utility.Utils;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity state is split between UI fields set in onCreate and fields filled later: bitmapShare,
 * mAlbumStorageDirFactory and progressDialog are set by the share popup, and path by getImageUri.
 * The share buttons read those fields, so they depend on the popup having run its posted capture
 * first.
 */
public class MusicActivity extends FragmentActivity {
    /**
     * Static handle to the running instance. onCreate sets it and onDestroy clears it to null, so
     * it is only non-null while an instance is alive.
     */
    public static Context context;
    RelativeLayout relativeResult;
    Song song;
    ImageView imageHome, imageSettings, imageBack;
    Thread splashTread;
    private TypefacedTextView textSong, textVideo, textArtist;
    private ViewPager pager;
    private boolean isFBLoaded = false;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private InterstitialAd interstitialFB;
    private Bitmap bitmapShare;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    /**
     * Only write access to external storage is requested, and only on API 23 and up.
     * PERMISSION_ALL is the request code passed with it.
     */
    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    int PERMISSION_ALL = 1;
    /**
     * MediaStore path string cached by getImageUri. Once set, later image shares in the same
     * activity reuse it instead of inserting the bitmap again.
     */
    private String path;
    ProgressDialog progressDialog;
    private boolean isCharts = false;
    /**
     * Written on the UI thread and read by the splash thread, hence volatile. It becomes true the
     * first time hideResult's runnable runs, and also in onDestroy.
     */
    private volatile boolean isSplashCancel = false;
    /**
     * Returns false as soon as any listed permission is not granted. It returns true below API 23,
     * when context or permissions is null, and for an empty array, because the loop is then
     * skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Wraps the base context with the language stored under the shared preference key, defaulting
     * to the device locale's language code. This must happen here rather than in onCreate, because
     * resources are resolved from this context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        try {
            SharedPreferences lang_preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
            String lang = lang_preferences.getString("Locale.Helper.Selected.Language", Locale.getDefault().getLanguage());
            super.attachBaseContext(LocaleHelper.onAttach(newBase, lang));
        } catch (Exception e) {
        }
    }

    /**
     * Sets up views and listeners, then dispatches on the intent's boolean extras. "search" wins
     * over "charts"/"artist", which win over "history". Any other case is the default result path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // Publishing the instance early lets the DB insert below and other code that reads the
        // static field use it during onCreate.
        context = this;
        //////////////////////ADS/////////////

        mAdView = findViewById(R.id.adView);
        // A banner ad is requested on every entry, whatever branch is taken below.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        pager = findViewById(R.id.pager);
        textSong = findViewById(R.id.textSong);
        textVideo = findViewById(R.id.textVideo);
        textArtist = findViewById(R.id.textArtist);

        TypefacedTextView layerTitle = findViewById(R.id.layerTitle);
        TypefacedTextView layerArtist = findViewById(R.id.layerArtist);

        imageHome = findViewById(R.id.imageHome);
        imageSettings = findViewById(R.id.imageSettings);
        imageBack = findViewById(R.id.imageBack);
        // Home is hidden and Back shown, but both listeners simply finish the activity.
        imageHome.setVisibility(View.INVISIBLE);
        imageBack.setVisibility(View.VISIBLE);

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On API 23+ the share popup opens only once storage permission is granted. Otherwise the
        // request is made, and onRequestPermissionsResult opens the popup after the user answers.
        // Older versions open it directly.
        imageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                    if (!hasPermissions(MusicActivity.this, PERMISSIONS)) {
                        ActivityCompat.requestPermissions(MusicActivity.this, PERMISSIONS, PERMISSION_ALL);
                    } else {

                        popup_share();

                    }

                } else {

                    popup_share();

                }


            }

        });
        imageHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relativeResult = findViewById(R.id.relativeResult);
        //////////////////////////GETSERIALIZBLE

        try {
            // Any exception while reading the extra or its fields is caught and printed. The
            // branches further down still dereference song.
            song = (Song) getIntent().getSerializableExtra("song");
            layerTitle.setText(song.songName);
            layerArtist.setText(song.artist.name);
            // The singleton copy is what hideResult, the share popup and the share buttons read.
            // This activity's own song field is used only for the history and server calls.
            ObjectSingleton.getInstance().setSong(song);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Gives the overlay a shared-element transition name, available on API 21 and up,
                // so a calling activity can animate into it.
                relativeResult.setTransitionName("imageTransition");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the overlay dismisses it early. The flag check skips the post once the overlay
        // has already been handled.
        relativeResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSplashCancel)
                    hideResult();
            }
        });
        //////////////////////////////////Tabs
        textSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSong.setBackgroundResource(R.drawable.curved_tabs);
                textVideo.setBackgroundResource(0);
                textArtist.setBackgroundResource(0);
                pager.setCurrentItem(0);
            }
        });
        textVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSong.setBackgroundResource(0);
                textVideo.setBackgroundResource(R.drawable.curved_tabs);
                textArtist.setBackgroundResource(0);
                pager.setCurrentItem(1);
            }
        });
        textArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSong.setBackgroundResource(0);
                textVideo.setBackgroundResource(0);
                textArtist.setBackgroundResource(R.drawable.curved_tabs);
                pager.setCurrentItem(2);
            }
        });
        // Created here but started only in the default branch below. It waits up to 1500 ms on its
        // own monitor, then hides the overlay unless that already happened. hideResult interrupts
        // it, ending the wait early through the InterruptedException branch.
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        wait(1500);
                    }
                } catch (InterruptedException ex) {
                    // The interrupt normally comes from hideResult itself, which has already set
                    // the flag. So this call only runs if the flag is somehow still false.
                    if (!isSplashCancel)
                        hideResult();
                    return;
                } catch (Throwable t) {
                    if (!isSplashCancel)
                        hideResult();
                    // Other throwables still hide the overlay before being rethrown, so the screen
                    // is never left stuck behind it.
                    throw t;
                }
                if (isSplashCancel) {
                    return;
                }
                hideResult();
            }
        };
        /////////////DOWNLOAD
        isCharts = getIntent().getBooleanExtra("charts", false);
        // Search results fetch through the search server thread and show the pager at once. The
        // artist label is set again here, outside the earlier try block.
        if (getIntent().getBooleanExtra("search", false)) {
            new BeatSearchSeverThread().start();
            layerArtist.setText(song.artist.name);
            hideResult();
        } else if (isCharts || getIntent().getBooleanExtra("artist", false)) {
            // Artist entries are folded into charts mode. That flag later makes hideResult start
            // the service even without an mp3, and it is passed to BeatServer.getTrack.
            isCharts = true;
            new BeatSeverThread().start();
            hideResult();
        } else if (getIntent().getBooleanExtra("history", false)) {
            hideResult();

        } else {

            // Interstitials load only when Utils.getMusicID returns true and the "identify" extra
            // is set. Every load callback checks getMusicID again before showing.
            if (Utils.getMusicID(this)) {
                try {
                    if (getIntent().getBooleanExtra("identify", false)) {
                        Utils.trackEvent("Music Result", "MusicActivity", "activity");

                        // The ad chain tries this interstitial first. If it errors or construction
                        // throws, a Google interstitial is loaded and shown as soon as it is
                        // ready.
                        interstitialFB = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
                        interstitialFB.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                                Log.e("onError", "=F");
                                isFBLoaded = true;
                                if (Utils.getMusicID(MusicActivity.this)) {

                                    mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(MusicActivity.this);
                                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
                                    AdRequest interstitialRequest = new AdRequest.Builder().build();

                                    mInterstitialAd.loadAd(interstitialRequest);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            mInterstitialAd.show();
                                        }
                                    });
                                }


                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                try {
                                    if (Utils.getMusicID(MusicActivity.this)) {

                                        Log.v("onAdLoaded", "=show");

                                        isFBLoaded = true;

                                        // The Handler is created in a callback that the ad library
                                        // delivers on the main thread, so show() runs there, 3000
                                        // ms after loading.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                interstitialFB.show();
                                            }
                                        }, 3000);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                        interstitialFB.loadAd();
                    }
                } catch (Exception e) {
                    // Same fallback as onError, for any exception thrown while building or loading
                    // the first interstitial.
                    isFBLoaded = true;
                    if (Utils.getMusicID(this)) {
                        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
                        AdRequest interstitialRequest = new AdRequest.Builder().build();

                        mInterstitialAd.loadAd(interstitialRequest);
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                mInterstitialAd.show();
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }
            // A song that already has a track id is resolved on a background thread. Otherwise it
            // is written to local history.
            if (song.deezer.trackid != null) {
                new BeatSeverThread().start();
            } else {

                DBAdapter db = new DBAdapter(context);
                db.open();
                // An existing history row with the same song name is deleted before inserting.
                // Repeating a song therefore leaves one entry for that name, not duplicates.
                if (db.checkHistory(song.songName)) {
                    db.deleteHistoryItem(song.songName);
                    db.insertHistory(song, context);
                } else {
                    db.insertHistory(song, context);
                }
                db.close();
            }
            // Starting the splash thread here delays the overlay's removal by up to 1500 ms,
            // unless the user taps it first.
            splashTread.start();

        }
        Utils.trackEvent("Music", "MusicActivity", "activity");

    }


    //////////////////////////////////PERMSIONS

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // Only the first result is examined and the request code is not checked. An empty result
        // array, as when the request is cancelled, throws inside the try, and the catch opens the
        // share popup anyway.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v("ONReq1", "Permission: " + permissions[0] + "was " + grantResults[0]);

                popup_share();

            } else {

                Log.v("ONReq2", "Permission: " + permissions[0] + "was " + grantResults[0]);
            }

        } catch (Exception e) {
            popup_share();
        }


    }

    /**
     * Called from the UI and from background threads, so all work is posted to the UI thread. The
     * first run fades and removes the overlay, wires the pager and tabs, and starts playback when
     * there is something to play. Later runs return at the flag check.
     */
    private void hideResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs once: a second call, or one that arrives after onDestroy, does nothing.
                if (isSplashCancel) return;
                isSplashCancel = true;
                // Wakes the splash thread if it is still waiting. Its InterruptedException branch
                // then sees the flag set and returns. Interrupting a thread that was never started
                // has no effect.
                splashTread.interrupt();

                Animation animFadeOUT = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
                animFadeOUT.setStartOffset(0);
                relativeResult.startAnimation(animFadeOUT);
                // The view is set to GONE right after the fade-out starts, so the fade is drawn
                // only for as long as the view remains visible.
                relativeResult.setVisibility(View.GONE);

                // get FragmentManager
                FragmentManager fm = getSupportFragmentManager();
                // set the adapter
                MusicFragmentPageAdapter adapter = new MusicFragmentPageAdapter(fm, MusicActivity.this);
                pager.setAdapter(adapter);
                // A limit of 3 is more than the two neighbours any of the three pages can have.
                // All tab fragments therefore stay created while the user swipes between them.
                pager.setOffscreenPageLimit(3);
                textSong.setBackgroundResource(R.drawable.curved_tabs);
                textVideo.setBackgroundResource(0);
                textArtist.setBackgroundResource(0);

                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Positions 1 and 2 get their own branches. Any other position, including
                        // 2, falls to the last branch and highlights the artist tab.
                        if (position == 0) {
                            textSong.setBackgroundResource(R.drawable.curved_tabs);
                            textVideo.setBackgroundResource(0);
                            textArtist.setBackgroundResource(0);
                        } else if (position == 1) {
                            textSong.setBackgroundResource(0);
                            textVideo.setBackgroundResource(R.drawable.curved_tabs);
                            textArtist.setBackgroundResource(0);
                        } else {
                            textSong.setBackgroundResource(0);
                            textVideo.setBackgroundResource(0);
                            textArtist.setBackgroundResource(R.drawable.curved_tabs);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                pager.setPageTransformer(true, new ZoomOutPageTransformer());

                // Playback starts for a non-empty mp3 URL, or always in charts mode. In charts
                // mode a null mp3 is still passed as the "loadMp3" extra.
                if ((ObjectSingleton.getInstance().getSong().mp3 != null && !ObjectSingleton.getInstance().getSong().mp3.equals("")) || isCharts) {
                    Intent intent = new Intent(MusicActivity.this, DeezerService.class);


                    // Binding happens before startService, so the service is both bound and
                    // started. The binding ends in onDestroy via doUnbindService, but nothing
                    // shown here stops the started service.
                    doBindService();
                    intent.putExtra("loadMp3", ObjectSingleton.getInstance().getSong().mp3);
                    MusicActivity.this.startService(intent);

                }

            }
        });
    }

    //////////////////////////////////SERVICE
    void doBindService() {

        // Establish a connection with the service.
        bindService(new Intent(this, DeezerService.class), mConnection, BIND_AUTO_CREATE);
        // The flag is set whatever bindService returns. doUnbindService relies on it to call
        // unbindService only after a bind attempt.
        mIsBound = true;
    }

    /**
     * Sends the unregister message only when a service Messenger was received, then always unbinds
     * if bound. Resetting mIsBound makes a second call do nothing.
     */
    void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    // 2: unregister this client
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;

        }
    }


    private boolean mIsBound;

    /**
     * Pauses the service's static player whenever this screen leaves the foreground. It is not
     * resumed in the code shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {

            // The player is shared statically with DeezerService and may be null before the
            // service creates it.
            if (DeezerService.mp != null) {
                DeezerService.mp.pause();

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleans up after the activity is gone: flags the overlay as handled, unbinds and unregisters
     * from the service, clears the static context and destroys the first interstitial.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay's pause must not bind the service after this.
        isSplashCancel = true;
        // Unregisters and unbinds only if doBindService was reached. That happens only when
        // hideResult decided to start playback.
        doUnbindService();
        context = null;
        try {
            if (interstitialFB != null) {
                interstitialFB.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //////////////////////////////POPUP ALERT
    private void popup_share() {

        // Builds a title-less, transparent-background dialog showing the song and cover. It posts
        // a one-time capture of the cover area into bitmapShare, then wires six share targets.
        // Every button dismisses the dialog. Any exception during setup is only printed.
        try {
            // custom dialog
            final Dialog shareDialog = new Dialog(MusicActivity.this);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            shareDialog.setContentView(R.layout.alert_share);

            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.show();

            final RelativeLayout relativeCOVER = shareDialog.findViewById(R.id.relativeCover);
            ImageView facebook = shareDialog.findViewById(R.id.facebook);
            ImageView whatsapp = shareDialog.findViewById(R.id.whatsapp);
            ImageView insta = shareDialog.findViewById(R.id.insta);
            ImageView plus = shareDialog.findViewById(R.id.plus);
            ImageView twitter = shareDialog.findViewById(R.id.twitter);
            ImageView share = shareDialog.findViewById(R.id.share);
            ImageView imageCover = shareDialog.findViewById(R.id.imageCover);


            TypefacedTextView alertSong = shareDialog.findViewById(R.id.alertTitle);
            alertSong.setText(ObjectSingleton.getInstance().getSong().songName);
            TypefacedTextView alertArtist = shareDialog.findViewById(R.id.alertArtist);
            alertArtist.setText(ObjectSingleton.getInstance().getSong().artist.name);
            // The cover bitmap comes from Config.share_bmp, filled elsewhere. It is used only when
            // the song has a cover URL, otherwise the empty-cover drawable is shown.
            if (ObjectSingleton.getInstance().getSong().coverUrl != null) {

                imageCover.setImageBitmap(Config.share_bmp);

            } else {

                imageCover.setImageResource(R.drawable.empty_cover);
            }
            // Posting delays the capture until after the shown dialog has been laid out. Before
            // that the view's width and height are zero, and createBitmap fails, leaving the
            // bitmap null.
            relativeCOVER.post(new Runnable() {
                public void run() {
                    // The capture runs only while bitmapShare is null. A second popup in the same
                    // activity reuses the first image, and the album directory factory is set only
                    // on that first capture.
                    if (bitmapShare == null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        progressDialog = ProgressDialog.show(MusicActivity.this, null,
                                MusicActivity.this.getString(R.string.loading));
                        progressDialog.setCanceledOnTouchOutside(true);
                        progressDialog.dismiss();

                        bitmapShare = getBitmapFromView(relativeCOVER);
                        // Picks the directory factory by SDK level. getAlbumDir uses it when
                        // SaveImage builds the output file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
                        } else {
                            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
                        }
                    }
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every text share uses the same message: share_text, the hashtagged song
                    // name, share_text_cantato, the hashtagged artist, then a watch link. When
                    // videoID is null the link is empty and the text ends with a space.
                    String video = "";
                    if (ObjectSingleton.getInstance().getSong().videoID != null) {
                        video = "https://www.youtube.com/watch?v=" + ObjectSingleton.getInstance().getSong().videoID;
                    }
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text) +
                            Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().songName, true) + " " + getString(R.string.share_text_cantato) +
                            Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().artist.name, true) + " " + video);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                    shareDialog.dismiss();


                }
            });
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before building the intent is safe, because later steps use only
                    // activity fields and the singleton. Saving a JPEG to the album and sending a
                    // text chooser are independent steps.
                    shareDialog.dismiss();

                    // This click already runs on the UI thread, so the runnable executes
                    // immediately. The JPEG is written before the chooser starts.
                    MusicActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            SaveImage(bitmapShare);
                         }
                    });

                    String video = "";
                    if (ObjectSingleton.getInstance().getSong().videoID != null) {
                        video = "https://www.youtube.com/watch?v=" + ObjectSingleton.getInstance().getSong().videoID;
                    }

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text) +
                            Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().songName, true) + " " + getString(R.string.share_text_cantato) +
                            Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().artist.name, true) + " " + video);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));

                    shareDialog.dismiss();
                }

            });
            insta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The installed check comes before any file work. A missing package goes
                        // straight to the not-installed toast.
                        if (isAppInstalled("com.instagram.android")) {
                            try {
                                MusicActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        SaveImage(bitmapShare);

                                    }
                                });

                                // caption
                                String video = "";
                                if (ObjectSingleton.getInstance().getSong().videoID != null) {
                                    video = "https://www.youtube.com/watch?v=" + ObjectSingleton.getInstance().getSong().videoID;
                                }

                                // Publishes the captured bitmap to MediaStore once and caches its
                                // path. Any exception in this block, including a failed parse of a
                                // missing path, ends in the not-installed toast.
                                if (path == null) {
                                    getImageUri(MusicActivity.this, bitmapShare);
                                }


                                Uri uri = Uri.parse(path);
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text) +
                                        Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().songName, true) + " " + getString(R.string.share_text_cantato) +
                                        Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().artist.name, true) + " " + video);

                                // Restricting the intent to one package sends the image and
                                // caption straight to that app without a chooser.
                                shareIntent.setPackage("com.instagram.android");


                                startActivity(shareIntent);
                            } catch (Exception e) {
                                Toast.makeText(MusicActivity.this, getResources().getString(R.string.no_insta), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(MusicActivity.this, getResources().getString(R.string.no_insta), Toast.LENGTH_LONG).show();
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }


                    shareDialog.dismiss();
                }
            });
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Same cached MediaStore image as the package-restricted image share
                        // above. A failure here is only printed, not shown to the user.
                        if (path == null) {
                            getImageUri(MusicActivity.this, bitmapShare);
                        }
                        Uri uri = Uri.parse(path);
                        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                        tweetIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        tweetIntent.setType("text/plain");

                        PackageManager packManager = MusicActivity.this.getPackageManager();
                        // Lists every activity that accepts this send intent. The first one whose
                        // package name starts with the given prefix becomes the explicit target,
                        // so no chooser appears.
                        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        boolean resolved = false;
                        for (ResolveInfo resolveInfo : resolvedInfoList) {
                            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                                tweetIntent.setClassName(
                                        resolveInfo.activityInfo.packageName,
                                        resolveInfo.activityInfo.name);
                                resolved = true;
                                break;
                            }
                        }
                        // The JPEG is saved only when a target was found. Otherwise the user sees
                        // the no-target toast and nothing is written.
                        if (resolved) {
                            MusicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    SaveImage(bitmapShare);

                                }
                            });

                            MusicActivity.this.startActivity(tweetIntent);
                        } else {

                            Toast.makeText(MusicActivity.this, getResources().getString(R.string.no_twitter), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    shareDialog.dismiss();

                }
            });
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String video = "";
                        if (ObjectSingleton.getInstance().getSong().videoID != null) {
                            video = "https://www.youtube.com/watch?v=" + ObjectSingleton.getInstance().getSong().videoID;
                        }

                        // ShareCompat fills in the calling activity's details. Setting a package
                        // means startActivity throws when that app is absent, and the catch shows
                        // the matching toast.
                        Intent mIntent = ShareCompat.IntentBuilder.from(MusicActivity.this)
                                .setText(getString(R.string.share_text) + Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().songName, true) + " " + getString(R.string.share_text_cantato) +
                                        Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().artist.name, true) + " " + video)
                                .setType("image/jpeg").getIntent()
                                .setPackage("com.google.android.apps.plus");

                        startActivity(mIntent);

                    } catch (Exception e) {
                        Toast.makeText(MusicActivity.this, getResources().getString(R.string.no_gPlus), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    shareDialog.dismiss();
                }
            });
            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String video = "";
                        if (ObjectSingleton.getInstance().getSong().videoID != null) {
                            video = "https://www.youtube.com/watch?v=" + ObjectSingleton.getInstance().getSong().videoID;
                        }

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        // Only ActivityNotFoundException is caught here. That is the exception
                        // thrown when the named package cannot handle the intent.
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) +
                                Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().songName, true) + " " + getString(R.string.share_text_cantato) + Utility.createHashTagWithString(ObjectSingleton.getInstance().getSong().artist.name, true) + " " + video);

                        startActivity(shareIntent);


                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(MusicActivity.this, getResources().getString(R.string.no_whatsapp), Toast.LENGTH_SHORT).show();

                    }
                    shareDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page transform that shrinks and fades side pages. A page's position is its offset in page
     * widths, so 0 is centred and ±1 is one page away. Pages more than one page away are hidden
     * with alpha 0.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Pages outside the [-1,1] range only get their alpha zeroed. Their scale and
            // translation are left as last set.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Margins are half the space freed by scaling. For a 1080×1920 page at position
                // 0.1, scale is 0.9, horzMargin 54 and vertMargin 96. A page on the right then
                // moves by -54 + 48 = -6 px.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // Scale never drops below 0.85, because of the max with MIN_SCALE. Any page at
                // |position| ≥ 0.15 is drawn at 0.85.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Returns true when the package manager knows the package name. It relies on getPackageInfo
     * throwing NameNotFoundException when the package is absent.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of the view's current size. A 300×300 view
     * gives 360,000 bytes at 4 bytes per pixel. The background or plain white is painted first,
     * then the view on top. If creation fails, for example for a view with zero size, the
     * exception is printed and null is returned.
     */
    public static Bitmap getBitmapFromView(View view) {

        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = null;
        try {
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            //Bind a canvas to it
            Canvas canvas = new Canvas(returnedBitmap);
            //Get the view's background
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                //has background drawable, then draw it on the canvas
                bgDrawable.draw(canvas);
            } else {
                //does not have background drawable, then draw white background on the canvas
                canvas.drawColor(Color.WHITE);
            }
            // draw the view on the canvas
            view.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Writes the bitmap as a quality-90 JPEG to a new file in the album directory. It then
     * broadcasts a media scan so the gallery picks the file up. Only IOException is caught. The
     * final dismiss uses progressDialog, which is set by the popup's capture step.
     */
    private void SaveImage(Bitmap finalBitmap) {

        try {

            // A null album directory is passed on to File.createTempFile, which then uses the
            // system temporary directory instead.
            File output = createImageFile();
            FileOutputStream out = new FileOutputStream(output);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(output));
            MusicActivity.this.sendBroadcast(mediaScanIntent);

            progressDialog.dismiss();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The compressed bytes go to a local stream that is then dropped. What is stored is the bitmap
     * itself, inserted into MediaStore with the title "Title". The returned string is cached in
     * path and parsed into the Uri returned to the caller.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Names the file IMG_ plus a local timestamp in yyyyMMdd_HHmmss form plus an underscore.
     * createTempFile adds a generated number and the .jpg suffix, so two saves within the same
     * second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
    }

    /**
     * Returns the album folder under external storage, created if needed. It returns null when
     * storage is not mounted, when the factory gives null, or when the folder cannot be created.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

            if (storageDir != null) {
                // mkdirs also returns false when the folder already exists. The exists check
                // separates that case from a real failure.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * Name of the album sub-folder passed to the storage directory factory.
     */
    private String getAlbumName() {
        return "EvreNia";
    }

    /**
     * Runs the track request off the UI thread. It passes the song's track id, the song itself,
     * charts mode and this activity to BeatServer. Exceptions are printed and the thread ends.
     */
    public class BeatSeverThread extends Thread {
        @Override
        public void run() {
            try {
                BeatServer.getTrack(song.deezer.trackid, song, isCharts, MusicActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Search counterpart of the track thread. It takes the same id and song but no charts flag.
     * Like the track thread, it logs exceptions and ends.
     */
    public class BeatSearchSeverThread extends Thread {
        @Override
        public void run() {
            try {
                BeatServer.getSearchTrack(song.deezer.trackid, song, MusicActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /////////////////////HANDLER
    private final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Set when the service connects and cleared on disconnect. doUnbindService checks it before
     * sending the unregister message.
     */
    private Messenger mService = null;
    /**
     * Bridges bindService to message passing. On connect, the binder is wrapped in a Messenger and
     * a register message is sent carrying mMessenger as replyTo, so the service can reply to
     * IncomingHandler.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // From here on, mService is non-null until onServiceDisconnected or the activity is
            // destroyed.
            mService = new Messenger(service);

            try {
                // 1: register this client
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do
                // anything with it
            }
        }

        // Clearing the Messenger stops doUnbindService from messaging a dead service. It still
        // unbinds, because mIsBound stays true.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    };

    /**
     * Receives replies from the service. It is created during field initialisation on the main
     * thread, so it handles messages on the main looper. Codes 2, 3, 4, 5 and 7 are consumed with
     * no action.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Status messages from the service are ignored here
            switch (msg.what) {

                case 2:
                    break;

                case 3:
                    break;

                case 4:
                    break;

                case 5:
                    break;

                case 7:
                    break;

                // Any other code goes to Handler's default handling.
                default:
                    super.handleMessage(msg);
            }
        }
    }




}
