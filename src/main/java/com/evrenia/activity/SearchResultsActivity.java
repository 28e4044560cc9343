/*
 * Shows search results for the "key" intent extra, picking one of three paths from boolean extras:
 * a local music search run by SearchTask on a single-thread executor, or a remote track or artist
 * search sent through the app's Volley queue. Remote responses become Song or Artist objects, are
 * kept only when their name contains the key ignoring case, then are sorted by name and handed to
 * a new adapter on the shared recycler view. Each path shows the progress view when it starts and
 * hides it once results arrive; the remote paths also hide it on a network error. The screen also
 * loads a banner ad and logs an analytics event.
 */
package com.evrenia.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.evrenia.utility.Utils;
import com.evrenia.views.GeometricProgressView;
import com.evrenia.views.TypefacedTextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends BaseActivity {


    private GeometricProgressView mProgressBar;
    private RecyclerView recyclerView;
    /**
     * The query is appended after Uri.encode, so a key of "daft punk" is sent as "daft%20punk" at
     * the end of this base.
     */
    private String GET_SEARCH_SONG ="https://api.deezer.com/search/track?q=";
    private String GET_SEARCH_ARTIST ="https://api.deezer.com/search/artist?q=";
    private SearchAdapter searchAdapter;
    /**
     * Set when the local search starts and set back to null in onPostExecute, so a non-null value
     * means a local search is in progress.
     */
    private AsyncTask mSearchTask = null;
    /**
     * With a single thread, local searches run one at a time in submission order; onDestroy shuts
     * it down.
     */
    private final ExecutorService mSearchExecutor = Executors.newSingleThreadExecutor();

    private AdRequest adRequest;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        mProgressBar = findViewById(R.id.progressView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // "music" is checked first and wins over "song"; when neither flag is set, the artist
        // search runs.
        if(getIntent().getBooleanExtra("music",false)){
            getMyMusicSearchResult(getIntent().getStringExtra("key"));
        } else {
            if(getIntent().getBooleanExtra("song",false)){
                getSongSearchResult(getIntent().getStringExtra("key"));
            }else{
                getArtistSearchResult(getIntent().getStringExtra("key"));
            }
        }
        TypefacedTextView title = findViewById(R.id.title);
        title.setText(getString(R.string.search_results) + " : " +  getIntent().getStringExtra("key"));

        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //-----------Ads Settings-------------------------
        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        Utils.trackEvent("SearchResults", "SearchResultsActivity", "activity");
    }



    @Override
    protected void onDestroy() {
        // shutdown stops new tasks from being accepted but lets a search already running finish.
        mSearchExecutor.shutdown();
        super.onDestroy();
    }

    private void getMyMusicSearchResult(String key) {
        mProgressBar.setVisibility(View.VISIBLE);
        // The key becomes params[0] of doInBackground.
        mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor,key);
    }

    private void getSongSearchResult(String key) {
        // Final so the response callbacks below can fill it and hand it to the adapter.
        final ArrayList<Song> songs = new ArrayList<>();
        songs.clear();
        mProgressBar.setVisibility(View.VISIBLE);
        final String searchKey = key;
        Log.e("key", "=" + searchKey);
        String searchURL = GET_SEARCH_SONG + Uri.encode(key);
        Log.e("URL", "=" + searchURL);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, searchURL, null,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The inner catch keeps the songs parsed before a malformed item and still
                // displays them; the outer catch swallows any other exception, and in that case
                // the list is never shown.
                try {
                    try {
                        JSONArray array = response.getJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            Song song = new Song();
                            song.idSong = object.getString("id");
                            song.deezer.trackid = object.getString("id");
                            song.songName = object.getString("title");
                            song.mp3 = object.getString("preview");

                            JSONObject album = object.getJSONObject("album");
                            song.coverUrl = album.getString("cover_big");

                            JSONObject artist = object.getJSONObject("artist");
                            song.artist.name = artist.getString("name");
                            song.artist.idArtist = artist.getString("id");
                            song.artist.cover = artist.getString("picture_medium");

                            song.deezer.coverURL =song.coverUrl;
                            song.deezer.artist =song.artist.name;
                            song.deezer.artistid=song.artist.idArtist;

                            // The filter is checked only against the title, so for the key "love"
                            // a track titled "Crazy in Love" is kept, while a track that matched
                            // only on its artist is dropped.
                            if(song.songName.toLowerCase().contains(searchKey.toLowerCase()))
                                songs.add(song);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The sort and the adapter swap run on the UI thread because they touch the
                    // list's views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // SongComparator orders titles by String.compareTo, which is
                                // case-sensitive, so "Zebra" comes before "apple".
                                Collections.sort(songs,new SongComparator());
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                            // A new adapter replaces any previous one, so every search shows only
                            // its own results.
                            SearchSongsAdapter adapter = new SearchSongsAdapter(songs,SearchResultsActivity.this,songs.size());
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
                catch (Exception ignore){}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the current list stays as it is; only the progress view is hidden and
                // a toast shown.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(SearchResultsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
        ((MainApplication)getApplicationContext()).queue.add(jsObjRequest);
    }



    private void getArtistSearchResult(String key) {
        final ArrayList<Artist> artists = new ArrayList<>();
        artists.clear();
        mProgressBar.setVisibility(View.VISIBLE);
        final String searchKey = key;
        Log.e("key", "=" + searchKey);
        // Same flow as the song search, but it hits the artist endpoint and filters on the artist
        // name.
        String searchURL = GET_SEARCH_ARTIST + Uri.encode(key);
        Log.e("URL", "=" + searchURL);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, searchURL, null,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    try {
                        JSONArray array = response.getJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            Artist artist = new Artist();
                            artist.name = object.getString("name");
                            artist.idArtist = object.getString("id");
                            artist.cover = object.getString("picture_medium");
                            // For example, the key "queen" keeps an artist named "Queen" but drops
                            // one named "Freddie".
                            if(artist.name.toLowerCase().contains(searchKey.toLowerCase()))
                                artists.add(artist);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Collections.sort(artists,new ArtistComparator());
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                            ArtistsAdapter adapter = new ArtistsAdapter(artists,SearchResultsActivity.this,artists.size());
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
                catch (Exception ignore){}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(SearchResultsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
        ((MainApplication)getApplicationContext()).queue.add(jsObjRequest);
    }

    /**
     * Compares by Unicode value, so uppercase letters sort before lowercase ones and accented
     * letters come after both.
     */
    private class SongComparator implements Comparator<Song> {

        @Override
        public int compare(Song song1, Song song2) {
            return song1.songName.compareTo(song2.songName);
        }
    }

    private class ArtistComparator implements Comparator<Artist> {

        @Override
        public int compare(Artist artist1, Artist artist2) {
            return artist1.name.compareTo(artist2.name);
        }
    }

    /**
     * Searches the local library in doInBackground and, on the UI thread, installs the results in
     * the recycler view.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {

        /**
         * Set on the background thread and read in onPostExecute, which builds its adapter from
         * this list rather than from the returned one.
         */
        List<com.evrenia.music.models.Song> songList;
        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            // 27 is only an initial capacity; the list holds just the songs that SongLoader
            // returns.
            ArrayList<Object> searchDataList = new ArrayList<>(27);

            songList = SongLoader.searchSongs(SearchResultsActivity.this, params[0], 10);
            if (!songList.isEmpty()) {
                searchDataList.addAll(songList);
            }

            // Returning null tells onPostExecute not to touch the list.
            if (isCancelled()) {
                return null;
            }

            return searchDataList;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            super.onPostExecute(result);

            mSearchTask = null;

            if (result != null ) {
                // The returned list serves only as a success signal; the adapter is built from
                // songList.
                searchAdapter = new SearchAdapter(SearchResultsActivity.this,songList,true);
                recyclerView.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

}
