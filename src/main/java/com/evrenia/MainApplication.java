/*
 * Sets up process-wide services when the app starts and holds state shared across the app.
 * onCreate runs a fixed sequence: crash reporting and Firebase, a Volley request queue whose cache
 * is cleared, a server info request, ads, an interstitial flag update, cache trimming, a
 * notification channel, a background locale check, image loader setup, permission setup, and
 * finally loadLibrary. loadLibrary starts a thread that launches three AsyncTasks, which fill the
 * songs, albums and artists lists from the background. Static helpers expose the stored
 * application instance and forward track and info requests to BeatServer.
 */
package com.evrenia;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evrenia.music.data.AlbumLoader;
import com.evrenia.music.data.ArtistLoader;
import com.evrenia.music.data.SongLoader;
import com.evrenia.music.models.Album;
import com.evrenia.music.models.Artist;
import com.evrenia.music.models.Song;
import com.evrenia.objects.ObjectSingleton;
import com.evrenia.permissions.BeatsPermission;
import com.evrenia.server.BeatServer;
import com.evrenia.utility.FileCache;
import com.evrenia.utility.LocaleHelper;
import com.evrenia.utility.MemoryCache;
import com.evrenia.utility.PreferencesUtility;
import com.evrenia.utility.Utils;
import com.evrenia.views.WebViewPlayer;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainApplication extends Application  {

    /**
     * Assigned by loadSongs on a background thread; it stays null until that task finishes, or for
     * good if SongLoader throws.
     */
    public ArrayList<Song> songs;
    public ArrayList<Album> albums;
    public ArrayList<Artist> artists;
    public static WebViewPlayer youtubePlayer;

    /**
     * Built during instance construction with this object; onCreate clears it after trimming the
     * cache directory.
     */
    public FileCache fileCache = new FileCache(this);
    public MemoryCache memoryCache = new MemoryCache();

    /**
     * Assigned in onCreate, so getAppContext returns null before onCreate has reached that point.
     */
    private static MainApplication appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before any other setup step, so exceptions from the later steps happen with
        // Crashlytics already in place.
        Fabric.with(this, new Crashlytics());


        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getInfo and getBeat read this through getAppContext, so it must be assigned before the
        // getInfo call below.
        appContext = (MainApplication) getApplicationContext();

        queue = Volley.newRequestQueue(this);


        try {
            // Clears responses Volley saved in earlier runs, so each launch starts with an empty
            // request cache; a failure is only logged.
            queue.getCache().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getInfo();
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

        // Three-way update: a stored value of 10 sets the interstitial flag true whatever the
        // stage; otherwise a set stage flag is reset and the interstitial flag is left as it is;
        // otherwise the interstitial flag is set false.
        if(Utils.getIntersitialMusicID(this) == 10){
            Utils.setInterstitialMusicID(MainApplication.this,true);
        }
        else if(ObjectSingleton.getInstance().getStage()){
            ObjectSingleton.getInstance().setStage(false);
        }
        else {
            Utils.setInterstitialMusicID(MainApplication.this,false);
        }

        try {
            // trimCache may delete the whole cache directory; fileCache is then cleared in either
            // case.
            trimCache(this);
            if(fileCache != null)
            fileCache.clear();
        }catch (Exception e) { e.printStackTrace(); }

        // Notification channels exist only from API 26, so older versions skip this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // Id and name are both "5108" at low importance; any notification built for this
            // channel must use the same id string.
            NotificationChannel notificationChannel = new NotificationChannel("5108", "5108", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager= getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Runs the locale comparison off the main thread so startup does not wait for it.
        new LanguageThread().start();


        try {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                    .imageDownloader(new BaseImageDownloader(this) {

                        // Read on every network fetch, so changing the preference takes effect
                        // without rebuilding the loader configuration.
                        private PreferencesUtility prefs = PreferencesUtility.getInstance(MainApplication.this);

                        // Skip network image downloads when artist/album images are disabled
                        @Override
                        protected InputStream getStreamFromNetwork(String url, Object extra) throws IOException {
                            // The thrown IOException makes the loader treat the image as a failed
                            // download, so only images that need no network load can show.
                            if (!prefs.loadArtistAndAlbumImages()) {
                                throw new IOException();
                            } else {
                                return super.getStreamFromNetwork(url, extra);
                            }
                        }
                    })
                    .build();
            ImageLoader.getInstance().init(configuration);
            L.writeLogs(false);
            L.disableLogging();
            L.writeDebugLogs(false);

        // Sits inside the same try as the image loader setup, so it is skipped if that setup
        // throws; loadLibrary then depends on it for its permission checks.
        BeatsPermission.init(this);
        } catch (Exception e) { }

        loadLibrary();

    }

    /**
     * On Marshmallow and later, loading starts only when both storage permissions are granted;
     * otherwise nothing loads and the lists stay null until this is called again.
     */
    public void loadLibrary(){


        if (Utils.isMarshmallow()) {
            if (BeatsPermission.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) && BeatsPermission.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new LibraryThread().start();
            }

        } else {
            new LibraryThread().start();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here makes classes in secondary dex files loadable before onCreate
        // runs.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public RequestQueue queue;





    /**
     * Deletes the entire cache directory only when it has more than five top-level entries; with
     * five or fewer, nothing is removed.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {

                File files[] = dir.listFiles();
                if(files.length > 5){
                    deleteDir(dir);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, removing children before the directory itself, because a directory must
     * be empty before it can be deleted. It returns false at the first child that fails. A plain
     * file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        try {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir.delete();
    }

    /**
     * Forwards to BeatServer.getTrack with the flag set to false and the stored application
     * context.
     */
    public static void getBeat(String externalId, final com.evrenia.objects.Song s) {
        BeatServer.getTrack(externalId, s,false, getAppContext());
    }



    /**
     * Exceptions from BeatServer are logged so that startup continues.
     */
    public static void getInfo(){

        try {
            BeatServer.getInfo(getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the stored default language differs from the system language. It then adopts
     * the system language if it is one of the ten listed codes, and falls back to English
     * otherwise. For example, a system language of "fr" stores "fr", while "ja" stores "en".
     */
    private class LanguageThread extends Thread {

        public void run() {
            try {

            if(!LocaleHelper.getDefaultLanguage(MainApplication.this, LocaleHelper.getLanguage(MainApplication.this)).equals(Resources.getSystem().getConfiguration().locale.getLanguage())) {
                if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("en") || Resources.getSystem().getConfiguration().locale.getLanguage().equals("de") || Resources.getSystem().getConfiguration().locale.getLanguage().equals("es")|| Resources.getSystem().getConfiguration().locale.getLanguage().equals("fr") || Resources.getSystem().getConfiguration().locale.getLanguage().equals("it")  || Resources.getSystem().getConfiguration().locale.getLanguage().equals("nl")|| Resources.getSystem().getConfiguration().locale.getLanguage().equals("pt") || Resources.getSystem().getConfiguration().locale.getLanguage().equals("ar")|| Resources.getSystem().getConfiguration().locale.getLanguage().equals("fil") || Resources.getSystem().getConfiguration().locale.getLanguage().equals("zh")) {
                    LocaleHelper.setLocale(MainApplication.this, Resources.getSystem().getConfiguration().locale.getLanguage());
                    LocaleHelper.setDefault(MainApplication.this, Resources.getSystem().getConfiguration().locale.getLanguage());
                    LocaleHelper.setLN(MainApplication.this, Resources.getSystem().getConfiguration().locale.getLanguage());
                }else {
                    LocaleHelper.setLocale(MainApplication.this, "en");
                    LocaleHelper.setDefault(MainApplication.this, "en");
                    LocaleHelper.setLN(MainApplication.this, "en");
                }
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only launches the three loaders; with AsyncTask.execute they run one after another on the
     * shared serial executor, in the order songs, albums, artists.
     */
    public class LibraryThread extends Thread {
        public void run() {

            try {

                new loadSongs().execute("");
                new loadAlbums().execute("");
                new loadArtists().execute("");

            } catch (Exception e) {

            }
        }
    }

    /**
     * The result string and the empty onPostExecute carry nothing, so readers of songs get no
     * signal when loading completes.
     */
    private class loadSongs extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
        }

        protected String doInBackground(String... args) {
            try {
                songs = SongLoader.getAllSongs(MainApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Same pattern as loadSongs, filling albums from AlbumLoader.
     */
    private class loadAlbums extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
        }

        protected String doInBackground(String... args) {
            try {
                albums = AlbumLoader.getAllAlbums(MainApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Same pattern as loadSongs, filling artists from ArtistLoader.
     */
    private class loadArtists extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
        }

        protected String doInBackground(String... args) {
            try {
                artists = ArtistLoader.getAllArtists(MainApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }


}
