/*
 * Runs a search screen that, on each non-empty change of the query text, sends two web requests to
 * the Deezer search endpoints (tracks and artists) through the app-wide Volley queue. It also
 * starts a local song search on a single-thread executor, either directly or only once both
 * storage permissions are granted, depending on Utils.isMarshmallow(). Each path keeps the items
 * whose name contains the query and fills its own section with up to three rows, plus a "view
 * more" row that opens SearchResultsActivity with the query as "key". Requests are tagged with the
 * activity, so the next keystroke cancels pending ones, along with the running local task. A
 * Facebook banner is loaded first and a Google banner only if it fails; two flags record which one
 * loaded, so the result callbacks know which ad view to reveal.
 */
package com.evrenia.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.adapter.ArtistsAdapter;
import com.evrenia.adapter.SearchSongsAdapter;
import com.evrenia.adapter.music.SearchAdapter;
import com.evrenia.music.data.SongLoader;
import com.evrenia.objects.Artist;
import com.evrenia.objects.Song;
import com.evrenia.permissions.BeatsPermission;
import com.evrenia.server.BeatsConnection;
import com.evrenia.utility.Utils;
import com.evrenia.views.GeometricProgressView;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    /**
     * Base URL for the track search; getSongSearchResult appends the query URL-encoded as UTF-8.
     */
    private String GET_SEARCH_SONG = "https://api.deezer.com/search/track?q=";
    /**
     * Base URL for the artist search, built the same way by getArtistSearchResult.
     */
    private String GET_SEARCH_ARTIST = "https://api.deezer.com/search/artist?q=";
    private NestedScrollView scrollView;
    private GeometricProgressView mProgressBar;
    private RecyclerView recyclerSongs, recyclerArtists, recyclerMusic;
    private LinearLayout linearSong, linearArtist, linearMusic;
    private RelativeLayout viewSongs, viewArtists, viewMusic;
    private AlertDialog alertDialog;
    private RelativeLayout empty_view;
    private TypefacedTextView textEmpty;
    /**
     * Becomes true when the Facebook banner loads and false on its error; the three result paths
     * read it to decide whether to show adContainer.
     */
    private boolean isLoaded = false;
    /**
     * Set by the Google banner listener in loadGoogle; the result paths read it to decide whether
     * to show googleAdView.
     */
    private boolean isGoogleLoaded = false;
    /**
     * Handle to the latest local SearchTask, so the next text change can cancel it; onPostExecute
     * resets it to null.
     */
    private AsyncTask mSearchTask = null;
    /**
     * A single worker thread runs local searches one at a time, in the order they were submitted;
     * onDestroy shuts it down.
     */
    private final ExecutorService mSearchExecutor = Executors.newSingleThreadExecutor();
    SearchView searchView;
    private SearchAdapter searchAdapter;
    com.google.android.gms.ads.AdView googleAdView;
    private com.facebook.ads.AdView adView;
    LinearLayout adContainer;
    /**
     * Trimmed text of the latest non-empty query, passed as the "key" extra by the three "view
     * more" rows; emptying the search box does not clear it.
     */
    private String searchKey;


    /**
     * Handles the arg1 codes that BeatsConnection.checkConnection sends; 0 does nothing, while 1
     * and 2 show the same network-error dialog.
     */
    private class HandlerRequest extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (SearchActivity.this == null) return;
            switch (msg.arg1) {
                case 0:
                    break;
                case 1:
                    // Only one dialog at a time: a new one is built only when none exists or the
                    // last one has been dismissed.
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                        builder.setTitle(getString(R.string.warning));
                        builder.setMessage(getString(R.string.network_error));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.reload), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Reload re-runs the connection check with a fresh handler, so the
                                // dialog appears again for as long as the check keeps reporting 1
                                // or 2.
                                BeatsConnection.checkConnection(SearchActivity.this, new HandlerRequest());
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog = builder.create();
                        alertDialog.show();

                    }
                    break;
                case 2:
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                        builder.setTitle(getString(R.string.warning));
                        builder.setMessage(getString(R.string.network_error));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.reload), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                BeatsConnection.checkConnection(SearchActivity.this, new HandlerRequest());
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog = builder.create();
                        alertDialog.show();

                    }
                    break;
            }
        }
    }

    /**
     * Orders songs by songName with String.compareTo, which is case-sensitive, so "Zed" sorts
     * before "abc".
     */
    private class SongComparator implements Comparator<Song> {

        @Override
        public int compare(Song s1, Song s2) {
            return s1.songName.compareTo(s2.songName);

        }
    }

    /**
     * Orders artists by name with the same case-sensitive comparison.
     */
    private class ArtistComparator implements Comparator<Artist> {

        @Override
        public int compare(Artist s1, Artist s2) {
            return s1.name.compareTo(s2.name);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mProgressBar = findViewById(R.id.progressView);
        scrollView = findViewById(R.id.nestedScroll);
        linearSong = findViewById(R.id.linearSong);
        linearArtist = findViewById(R.id.linearArtist);
        linearMusic = findViewById(R.id.linearMusic);
        recyclerSongs = findViewById(R.id.recyclerSongs);
        recyclerArtists = findViewById(R.id.recyclerArtists);
        recyclerMusic = findViewById(R.id.recyclerMusic);
        viewSongs = findViewById(R.id.viewSongs);
        viewArtists = findViewById(R.id.viewArtists);
        viewMusic = findViewById(R.id.viewMusic);
        googleAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        // Creates a 90dp-high Facebook banner and places it inside banner_container, which stays
        // hidden until a result path reveals it.
        adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        adView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // A Facebook failure triggers loading the Google banner as a fallback; the Google
                // banner is never loaded otherwise.
                isLoaded = false;
                loadGoogle();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                isLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
        empty_view = findViewById(R.id.empty_view);
        textEmpty = findViewById(R.id.emptyText);
        // Nested scrolling is turned off on all three lists, so the surrounding NestedScrollView
        // scrolls the sections together as one page.
        recyclerSongs.setLayoutManager(new LinearLayoutManager(this));
        recyclerSongs.setHasFixedSize(true);
        recyclerSongs.setNestedScrollingEnabled(false);
        recyclerArtists.setLayoutManager(new LinearLayoutManager(this));
        recyclerArtists.setHasFixedSize(true);
        recyclerArtists.setNestedScrollingEnabled(false);
        recyclerMusic.setLayoutManager(new LinearLayoutManager(this));
        recyclerMusic.setHasFixedSize(true);
        recyclerMusic.setNestedScrollingEnabled(false);
        searchView = findViewById(R.id.search_view);
        searchView.setQueryHint("Search");
        empty_view.setVisibility(View.VISIBLE);
        // Hides the magnifier icon inside the SearchView, looked up by the appcompat widget's own
        // id.
        ImageView icon = searchView.findViewById(R.id.search_mag_icon);
        icon.setVisibility(View.GONE);
        // Tapping the collapsed view hides the placeholder drawn over it and expands the field for
        // typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.placeholder_searchview).setVisibility(View.GONE);
                searchView.setIconified(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Closing brings the placeholder back; returning false leaves the SearchView to do
                // its default close handling.
                findViewById(R.id.placeholder_searchview).setVisibility(View.VISIBLE);
                return false;

            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false lets the SearchView handle submit itself; searching already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Answers still pending for the previous text are dropped.
                ((MainApplication) getApplicationContext()).queue.cancelAll(SearchActivity.this);
                // cancel(false) does not interrupt a running search; the task's isCancelled check
                // makes it return null instead.
                if (mSearchTask != null) mSearchTask.cancel(false);
                // Empty text resets the hint, collapses the view, and hides all three sections,
                // both ad views and the progress bar, leaving only the empty view.
                if (newText.isEmpty()) {
                    searchView.setQueryHint(getString(R.string.search));
                    // Collapsing and clearing focus are posted, so they run after this callback
                    // returns rather than inside it.
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchView.setIconified(true);
                            searchView.clearFocus();
                        }
                    });
                    linearSong.setVisibility(View.GONE);
                    linearArtist.setVisibility(View.GONE);
                    linearMusic.setVisibility(View.GONE);
                    adContainer.setVisibility(View.GONE);
                    googleAdView.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    // Every non-empty change starts both web searches and the local search, so
                    // each section shows the answer for the latest text.
                    empty_view.setVisibility(View.GONE);
                    // The trimmed text is both remembered and searched, so "  adele " is stored
                    // and searched as "adele".
                    searchKey = newText.trim();
                    try {
                        doSearch(newText.trim());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });
        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Opens the full song results: "song" true plus the current key.
        viewSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SearchActivity.this, SearchResultsActivity.class);
                i.putExtra("song", true);
                i.putExtra("key", searchKey);
                startActivity(i);

            }
        });
        // Opens the full artist results: the same screen with "song" false.
        viewArtists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SearchActivity.this, SearchResultsActivity.class);
                i.putExtra("song", false);
                i.putExtra("key", searchKey);
                startActivity(i);

            }
        });
        // Opens the full local music results with "music" true; no "song" extra is set here.
        viewMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SearchActivity.this, SearchResultsActivity.class);
                i.putExtra("music", true);
                i.putExtra("key", searchKey);
                startActivity(i);

            }
        });
        Utils.trackEvent("Search","SearchActivity","activity");
    }

    /**
     * Called only from the Facebook banner's onError; its listener sets isGoogleLoaded, which the
     * result paths read later. Any exception while building or loading is printed and the Google
     * banner stays hidden.
     */
    private void loadGoogle() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            googleAdView.loadAd(adRequest);
            googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                                           @Override
                                           public void onAdClosed() {
                                           }

                                           @Override
                                           public void onAdFailedToLoad(int i) {
                                               isGoogleLoaded = false;
                                           }

                                           @Override
                                           public void onAdLeftApplication() {
                                           }

                                           @Override
                                           public void onAdOpened() {
                                           }

                                           @Override
                                           public void onAdLoaded() {
                                               isGoogleLoaded = true;
                                           }
                                       }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the song request, then the artist request, then the local search, all for the same
     * trimmed text; the web answers arrive later in their own callbacks.
     */
    private void doSearch(String s) throws UnsupportedEncodingException {
        getSongSearchResult(s);
        getArtistSearchResult(s);
        // When Utils.isMarshmallow() is true, the local search runs only if both storage
        // permissions are granted; when it is false, it runs at once.
        if (Utils.isMarshmallow()) {
            checkPermissionAndThenLoad(s);
        } else {
            getMyMusicSearchResult(s);
        }

    }

    /**
     * Both read and write storage permissions are required; if either is missing, nothing starts
     * and the music section keeps whatever it showed before.
     */
    private void checkPermissionAndThenLoad(String s) {
        if (BeatsPermission.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && BeatsPermission.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            getMyMusicSearchResult(s);

        }

    }

    /**
     * Destroys the Facebook banner and shuts down the executor; shutdown refuses new tasks but
     * lets an already-submitted search finish.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        mSearchExecutor.shutdown();
        super.onDestroy();

    }

    /**
     * Runs the connection check, with a HandlerRequest receiving its result code.
     */
    private void startTaskWithConnection() {
        BeatsConnection.checkConnection(this, new HandlerRequest());
    }

    /**
     * Each call makes its own list, captured by this request's callback, so one response never
     * adds to another's results. The query "daft punk" is encoded as "daft+punk" in the URL.
     */
    private void getSongSearchResult(final String query) throws UnsupportedEncodingException {
        final ArrayList<Song> songs = new ArrayList<Song>();
        songs.clear();
        mProgressBar.setVisibility(View.VISIBLE);
        String url = GET_SEARCH_SONG + URLEncoder.encode(query, "UTF-8");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            try {
                                // Each item in "data" fills the Song and mirrors id, cover and
                                // artist into its deezer fields. A missing key throws
                                // JSONException, which ends the loop; items added before it are
                                // kept and still shown.
                                JSONArray array = response.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    Song song = new Song();
                                    song.idSong = o.getString("id");
                                    song.deezer.trackid = o.getString("id");
                                    song.songName = o.getString("title");
                                    song.mp3 = o.getString("preview");
                                    song.coverUrl = o.getJSONObject("album").getString("cover_big");
                                    JSONObject a = o.getJSONObject("artist");
                                    song.artist.name = a.getString("name");
                                    song.artist.idArtist = a.getString("id");
                                    song.artist.cover = a.getString("picture_medium");
                                    song.deezer.coverURL = song.coverUrl;
                                    song.deezer.artist = song.artist.name;
                                    song.deezer.artistid = song.artist.idArtist;
                                    // Keeps a track only if its title contains the query, ignoring
                                    // case: "love" keeps "Crazy in Love" but drops a track matched
                                    // only through its artist.
                                    if (song.songName.toLowerCase().contains(query.toLowerCase())) {
                                        songs.add(song);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With eight matches, the adapter shows three rows and "view
                                    // more" appears. With two, it shows both, "view more" is
                                    // hidden, and both ad views are hidden by this callback even
                                    // if they were revealed just above.
                                    if (songs.size() > 0) {
                                        if (isLoaded) {
                                            adContainer.setVisibility(View.VISIBLE);
                                        }
                                        if (isGoogleLoaded) {

                                            googleAdView.setVisibility(View.VISIBLE);
                                        }
                                        int size = 0;
                                        if (songs.size() > 3) {
                                            size = 3;
                                            viewSongs.setVisibility(View.VISIBLE);
                                        } else {
                                            adContainer.setVisibility(View.GONE);
                                            googleAdView.setVisibility(View.GONE);
                                            size = songs.size();
                                            viewSongs.setVisibility(View.GONE);
                                        }
                                        linearSong.setVisibility(View.VISIBLE);
                                        // The adapter receives the full list together with the row
                                        // count to display.
                                        SearchSongsAdapter adapter = new SearchSongsAdapter(songs, SearchActivity.this, size);
                                        recyclerSongs.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        empty_view.setVisibility(View.GONE);
                                    } else {
                                        // No matching titles hides the song section, including
                                        // results left over from the previous text.
                                        linearSong.setVisibility(View.GONE);
                                    }
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });

                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed song request hides the progress bar and the song section,
                        // which would still show the previous text's songs, and logs the error.
                        mProgressBar.setVisibility(View.GONE);
                        linearSong.setVisibility(View.GONE);
                        Log.e("Error.Response", error.toString());
                    }
                }
                );
        // The tag lets queue.cancelAll(SearchActivity.this) in the text listener drop this request
        // when the text changes again.
        jsObjRequest.setTag(this);
        ((MainApplication) getApplicationContext()).queue.add(jsObjRequest);
    }

    /**
     * Submits a new SearchTask to the single-thread executor and keeps its handle for cancelling.
     * An exception from the submission, such as a refusal after the executor has shut down, is
     * only printed.
     */
    private void getMyMusicSearchResult(final String mQuery) {
        try {
            mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor, mQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors getSongSearchResult for artists, with a fresh list per call and the same three-row
     * cap. It also hides the empty view whenever matches exist, and its error path does not log.
     */
    private void getArtistSearchResult(final String query) throws UnsupportedEncodingException {
        final ArrayList<Artist> artists = new ArrayList<Artist>();
        artists.clear();
        mProgressBar.setVisibility(View.VISIBLE);
        String url = GET_SEARCH_ARTIST + URLEncoder.encode(query, "UTF-8");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            try {
                                JSONArray array = response.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    Artist a = new Artist();
                                    a.name = o.getString("name");
                                    a.idArtist = o.getString("id");
                                    a.cover = o.getString("picture_medium");
                                    // Keeps an artist only if the name contains the query,
                                    // ignoring case: "the" keeps "The Weeknd".
                                    if (a.name.toLowerCase().contains(query.toLowerCase())) {
                                        artists.add(a);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (artists.size() > 0) {
                                        empty_view.setVisibility(View.GONE);
                                        if (isLoaded) {
                                            adContainer.setVisibility(View.VISIBLE);
                                        }
                                        if (isGoogleLoaded) {
                                            googleAdView.setVisibility(View.VISIBLE);
                                        }
                                        int size = 0;
                                        // More than three artists shows three rows and "view
                                        // more"; three or fewer shows them all and hides both ad
                                        // views.
                                        if (artists.size() > 3) {
                                            size = 3;
                                            viewArtists.setVisibility(View.VISIBLE);
                                        } else {
                                            size = artists.size();
                                            adContainer.setVisibility(View.GONE);
                                            googleAdView.setVisibility(View.GONE);
                                            viewArtists.setVisibility(View.GONE);
                                        }
                                        linearArtist.setVisibility(View.VISIBLE);
                                        ArtistsAdapter adapter = new ArtistsAdapter(artists, SearchActivity.this, size);
                                        recyclerArtists.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        linearArtist.setVisibility(View.GONE);
                                    }
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });

                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressBar.setVisibility(View.GONE);
                        // A failed artist request hides the section, so the previous text's
                        // artists are not left on screen.
                        linearArtist.setVisibility(View.GONE);
                    }
                }
                );
        // Tagged like the song request, so the next text change cancels it.
        jsObjRequest.setTag(this);
        ((MainApplication) getApplicationContext()).queue.add(jsObjRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity directly, and returning true consumes the event;
        // every other key goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Searches the device's songs off the main thread. songList is written in doInBackground and
     * read in onPostExecute, which AsyncTask runs on the main thread after the background work
     * ends.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {
        List<com.evrenia.music.models.Song> songList;

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            ArrayList<Object> results = new ArrayList<Object>(27);
            // Matches come from SongLoader.searchSongs for the query, and are then copied into the
            // result list.
            songList = SongLoader.searchSongs(SearchActivity.this, params[0], 10);
            if (!songList.isEmpty()) {
                results.addAll(songList);
            }
            // A task cancelled by a newer keystroke returns null here; AsyncTask then calls
            // onCancelled instead of onPostExecute, so stale results never reach the list.
            if (isCancelled()) {
                return null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> data) {
            super.onPostExecute(data);
            // Clears the handle, so the next text change has no finished task to cancel.
            mSearchTask = null;
            if (data != null) {
                // No local matches hides the music section. Otherwise the section is shown, with
                // "view more" only when there are more than three songs.
                if (songList.size() == 0) {
                    linearMusic.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    if (isLoaded) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    if (isGoogleLoaded) {
                        googleAdView.setVisibility(View.VISIBLE);
                    }
                    linearMusic.setVisibility(View.VISIBLE);
                    if (songList.size() > 3) {
                        viewMusic.setVisibility(View.VISIBLE);
                    } else {
                        viewMusic.setVisibility(View.GONE);
                    }
                }
                // The adapter is created once and reused afterwards; updateSearchResults swaps in
                // the new list, including an empty one when nothing matched.
                if (searchAdapter == null) {
                    searchAdapter = new SearchAdapter(SearchActivity.this, songList, false);
                    recyclerMusic.setAdapter(searchAdapter);
                } else {
                    searchAdapter.updateSearchResults(songList);
                }
                searchAdapter.notifyDataSetChanged();

            }
        }
    }

}
