/*
 * Builds the home screen and fills it either from online charts or, when there is no connection,
 * from the device's own music library. onCreateView looks up the views, wires the section headers
 * to ChartsActivity, starts a pulsing animation and the ad loads, then asks BeatsConnection for a
 * connection status that arrives later in HandlerRequest. Status 0 starts SongsThread, whose
 * getCharts queues Volley requests on the MainApplication queue; their listeners fill four local
 * lists, store them in ObjectSingleton and bind the top-three song rows and the horizontal lists.
 * Statuses 1 and 2 call setOffline instead. The chartRequest field is shared between getCharts and
 * the playlist listener, so it has to be assigned before the first request is queued.
 */
package com.evrenia.fragment.root;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.activity.ChartsActivity;
import com.evrenia.activity.MusicActivity;
import com.evrenia.adapter.AlbumsHorizontalAdapter;
import com.evrenia.adapter.ArtistHorizontalAdapter;
import com.evrenia.music.listeners.utils.MusicUtils;
import com.evrenia.objects.Album;
import com.evrenia.objects.Artist;
import com.evrenia.objects.ObjectSingleton;
import com.evrenia.objects.Playlist;
import com.evrenia.objects.Song;
import com.evrenia.server.BeatsConnection;
import com.evrenia.utility.Config;
import com.evrenia.utility.Utils;
import com.evrenia.views.Circle;
import com.evrenia.views.GeometricProgressView;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is looked up once in onCreateView and read later from ad, Volley and handler
 * callbacks, so those callbacks rely on onCreateView having run first.
 */
public class HomeFragment extends Fragment {

    /**
     * Shown when getCharts starts and hidden only at the end of a chart response that binds fully,
     * so it stays up if the chart request fails.
     */
    GeometricProgressView progressView;

    private AlertDialog alertDialog;

    /**
     * The Facebook banner's container, made visible only from the banner's onAdLoaded.
     */
    LinearLayout adContainer;
    /**
     * Rebuilt from native_ad_layout each time the native ad reports onAdLoaded.
     */
    private LinearLayout adView;
    /**
     * The listener set in loadAdv reads headline, body and call-to-action from this same instance,
     * not from the Ad argument.
     */
    public NativeAd nativeAd;
    /**
     * Receives the inflated native ad view, and is made visible after the chart data binds.
     */
    public LinearLayout nativeAdContainer;
    private com.facebook.ads.AdView ad_View;

    /**
     * Section headers that open ChartsActivity with a "type" extra: trending 1, albums 2, artists
     * 3, playlists 4.
     */
    private RelativeLayout relativeTrending;
    private RelativeLayout relativeAlbums;
    private RelativeLayout relativeArtists;
    private RelativeLayout relativePlaylist;
    private CardView cardSongs;
    private CardView cardBeats;

    private NestedScrollView nestedScrollView;
    /**
     * Google banner loaded in onCreateView; it is only made visible if the native ad fails and
     * this banner then reports a load.
     */
    private com.google.android.gms.ads.AdView googleAd;

    /**
     * Title, artist, cover and tap target of the three top-song rows, indexed 0, 1 and 2 in the
     * songs list built by getCharts.
     */
    private TypefacedTextView titleTop1;
    private TypefacedTextView titleTop2;
    private TypefacedTextView titleTop3;

    private TypefacedTextView artistTop1;
    private TypefacedTextView artistTop2;
    private TypefacedTextView artistTop3;

    private LinearLayout linearTop1;
    private LinearLayout linearTop2;
    private LinearLayout linearTop3;

    private ImageView imageSong;
    private ImageView imageTop1;
    private ImageView imageTop2;
    private ImageView imageTop3;

    /**
     * Layout shown by setOffline and hidden again as soon as getCharts starts.
     */
    private LinearLayout linearOffline;

    /**
     * Tiles of the offline layout, each showing a random library cover and opening a different
     * library page.
     */
    private ImageView imageSongs;
    private ImageView imageArtist;
    private ImageView imageAlbums;

    /**
     * Target of the endless pulse started by startCircle1Animation.
     */
    private Circle circle;

    /**
     * Horizontal lists; all four get their own LinearLayoutManager in onCreateView.
     */
    private RecyclerView recyclerTop;
    private RecyclerView recyclerViewArtists;
    private RecyclerView recyclerViewAlbums;
    private RecyclerView recyclerViewPlaylist;

    /**
     * The chart response is read as four objects, tracks, albums, artists and playlists, each
     * holding a data array.
     */
    private static final String GET_CHARTS = "https://api.deezer.com/chart";
    /** For "IN", queued by the playlist listener in getCharts once the top songs are in. */
    private JsonObjectRequest chartRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.root_home, container, false);

        // Every lookup goes through root, since getView() is still null until this method returns.
        relativeTrending=root.findViewById(R.id.relativeTrending);
        relativeAlbums=root.findViewById(R.id.relativeAlbum);
        relativeArtists=root.findViewById(R.id.relativeArtist);
        relativePlaylist=root.findViewById(R.id.relativePlaylist);

        titleTop1 = root.findViewById(R.id.titleTop1);
        titleTop2 = root.findViewById(R.id.titleTop2);
        titleTop3 = root.findViewById(R.id.titleTop3);

        artistTop1 = root.findViewById(R.id.artistTop1);
        artistTop2 = root.findViewById(R.id.artistTop2);
        artistTop3 = root.findViewById(R.id.artistTop3);

        imageTop1 = root.findViewById(R.id.imageTop1);
        imageTop2 = root.findViewById(R.id.imageTop2);
        imageTop3 = root.findViewById(R.id.imageTop3);

        linearTop1 = root.findViewById(R.id.linearTop1);
        linearTop2 = root.findViewById(R.id.linearTop2);
        linearTop3 = root.findViewById(R.id.linearTop3);

        cardBeats = root.findViewById(R.id.cardBeats);
        circle = root.findViewById(R.id.circle);

        cardSongs = root.findViewById(R.id.cardSongs);
        imageSong = root.findViewById(R.id.mySong);

        // The try keeps a missing view or an ad failure from stopping the rest of the screen
        // setup.
        try {
            googleAd = root.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            googleAd.loadAd(adRequest);
        }catch(Exception e){
            e.printStackTrace();
        }

        nestedScrollView = root.findViewById(R.id.nestedScroll);

        linearOffline = root.findViewById(R.id.linearOffline);

        imageSongs = root.findViewById(R.id.imageSong);
        imageArtist = root.findViewById(R.id.imageArtist);
        imageAlbums = root.findViewById(R.id.imageAlbum);

        // The playlist card is hidden from the start.
        root.findViewById(R.id.cardPlaylist).setVisibility(View.GONE);

        recyclerViewAlbums = root.findViewById(R.id.recyclerAlbum);
        // Setting the layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewAlbums.setLayoutManager(layoutManager);

        recyclerViewArtists = root.findViewById(R.id.recyclerArtist);
        // Setting the layout manager
        LinearLayoutManager layoutManagement = new LinearLayoutManager(getActivity());
        layoutManagement.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewArtists.setLayoutManager(layoutManagement);

        recyclerViewPlaylist = root.findViewById(R.id.recyclerPlaylist);
        // Setting the layout manager
        LinearLayoutManager layoutPlaylist = new LinearLayoutManager(getActivity());
        layoutPlaylist.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewPlaylist.setLayoutManager(layoutPlaylist);

        recyclerTop = root.findViewById(R.id.recyclerTopSong);
        // Setting the layout manager
        LinearLayoutManager layoutTop = new LinearLayoutManager(getActivity());
        layoutTop.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerTop.setLayoutManager(layoutTop);

        // Turning off nested scrolling lets the enclosing NestedScrollView handle vertical flings
        // over these horizontal lists.
        recyclerViewAlbums.setNestedScrollingEnabled(false);
        recyclerViewArtists.setNestedScrollingEnabled(false);
        recyclerViewPlaylist.setNestedScrollingEnabled(false);

        // Started before any data loads, so the pulse runs while the connection check is pending.
        startCircle1Animation();

        // The integer extra tells ChartsActivity which chart to open; the other headers use 3, 2
        // and 4.
        relativeTrending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getActivity(), ChartsActivity.class);
                i.putExtra("type",1);
                startActivity(i);
            }
        });

        relativeArtists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getActivity(), ChartsActivity.class);
                i.putExtra("type",3);
                startActivity(i);
            }
        });

        relativeAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getActivity(), ChartsActivity.class);
                i.putExtra("type",2);
                startActivity(i);
            }
        });

        relativePlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getActivity(), ChartsActivity.class);
                i.putExtra("type",4);
                startActivity(i);
            }
        });

        // Broadcasts the library action with page 0, the same page the offline songs tile
        // requests.
        cardSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent( "com.beatmusix.libraryACTION");
                i.putExtra("page", 0);
                getActivity().sendBroadcast(i);
            }
        });

        // Must be found before loadAdv, because the native ad's onAdLoaded adds its view to this
        // container.
        this.nativeAdContainer = root.findViewById(R.id.native_ad_container);

        // Found before connectTrending, since getCharts toggles it once the connection check
        // answers.
        progressView = root.findViewById(R.id.progressView);

        // Ads load first; the connection check comes last, after every view the data callbacks
        // touch has been assigned.
        loadAdv();
        loadBanner(root);
        connectTrending();

        Utils.trackEvent("Home", "HomeFragment", "root");

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pulses the circle from 1.0 to 1.22 times its size every 1000 ms, forever.
     */
    private void startCircle1Animation() {

        circle.setVisibility(View.VISIBLE);
        move(circle, 1000, 1f, 1.22f);
    }

    /**
     * shareInterpolator is false, so each child keeps its own LinearInterpolator. Both children
     * have the same duration and infinite repeats, so they restart together each cycle. The pivot
     * at 0.5 of the view's own size scales it around its centre, so a 100 px circle grows to 122
     * px.
     */
    private void move(View view, int duration, float scaleFrom, float scaleTo) {

        AnimationSet animSet = new AnimationSet(false);

        ScaleAnimation scaleAnim = new ScaleAnimation(scaleFrom, scaleTo, scaleFrom, scaleTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setDuration(duration);

        // Drawn alpha cannot go above 1, so starting at 2.0 keeps the view opaque for about the
        // first 500 ms of each 1000 ms cycle. It then fades linearly to 0.
        AlphaAnimation alphaAnim = new AlphaAnimation(2.0f, 0.0f);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setDuration(duration);

        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(scaleAnim);

        // The set replaces any animation already running on the view.
        view.startAnimation(animSet);
    }

    /**
     * BeatsConnection reports back through this handler, whose handleMessage reads the status from
     * msg.arg1.
     */
    private void connectTrending() {

        BeatsConnection.checkConnection(getActivity(), new HandlerRequest());
    }

    /**
     * Built with the no-argument Handler constructor inside onCreateView, so it is bound to the
     * main looper and setOffline can touch views directly.
     */
    private class HandlerRequest extends Handler {
        public void handleMessage(Message msg) {

            // The check may answer after the fragment has detached; returning here avoids calls
            // that need the activity.
            if (getActivity() == null)
                return;

            // Status 0 loads the charts; 1 and 2 show the offline view
            switch(msg.arg1)
            {
                // Runs getCharts on a separate thread. Any status other than 0, 1 or 2 leaves the
                // screen as it is.
                case 0:
                    new SongsThread().start();
                    break;
                case 1:
                    setOffline();
                    break;
                case 2:
                    setOffline();
                    break;
            }
        }
    }

    /**
     * Calls getCharts off the main thread, which is why getCharts posts its first view changes
     * through runOnUiThread.
     */
    public class SongsThread extends Thread {
        public void run() {
            getCharts();
        }
    }

    /**
     * Queues a single request and returns; the lists are filled and bound only inside Volley
     * callbacks. At most 3 top songs and 6 albums, artists and playlists are kept.
     */
    private void getCharts() {

        try{

            // Final so the anonymous listeners can capture them. For "IN" the playlist listener
            // and the chart listener share this same songs list.
            final ArrayList<Song> songs = new ArrayList<Song>();
            final ArrayList<Album> albums = new ArrayList<Album>();
            final ArrayList<Artist> artists = new ArrayList<Artist>();
            final ArrayList<Playlist> playlists = new ArrayList<Playlist>();

            try {
                // This runs on SongsThread, so visibility changes are posted to the UI thread. An
                // exception here, such as a detached activity, is ignored and loading continues.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        linearOffline.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {}

            // For the "IN" country code the top songs come from a fixed playlist instead of the
            // chart. The chart listener below then skips its own track parsing, so the two sources
            // never mix. The chart is queued only once the playlist has answered or failed, so its
            // listener finds the songs, or none and takes the chart's. Config.iso must be non-null
            // here.
            JsonObjectRequest playlistRequest=null;
            if(Config.iso.equalsIgnoreCase("IN")){

                // Its tracks sit under tracks.data and are read with the same fields as the chart
                // tracks.
                String url ="https://api.deezer.com/playlist/4705969364";
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,null,
                        new com.android.volley.Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject obj) {

                                try {
                                    // A missing tracks object or data array throws into the empty
                                    // catch below, leaving songs empty so the chart parses its own
                                    // tracks.
                                    JSONObject tracks = obj.getJSONObject("tracks");
                                    JSONArray tracksArray = tracks.getJSONArray("data");

                                    for(int i=0;i<tracksArray.length();i++){
                                        JSONObject song_json = tracksArray.getJSONObject(i);
                                        Song song=new Song();

                                        // The track id is stored twice, as idSong and as
                                        // deezer.trackid.
                                        song.idSong=song_json.getString("id");
                                        song.deezer.trackid=song_json.getString("id");
                                        song.songName=song_json.getString("title");

                                        JSONObject artist_json = song_json.getJSONObject("artist");
                                        song.artist.name=artist_json.getString("name");
                                        song.artist.idArtist=artist_json.getString("id");

                                        JSONObject album_json = song_json.getJSONObject("album");
                                        song.album.idAlbum=album_json.getString("id");
                                        song.album.name=album_json.getString("title");
                                        // cover_big feeds both albumImgUrl and coverUrl; row 1
                                        // shows coverUrl, rows 2 and 3 show coverMediumUrl.
                                        song.albumImgUrl=album_json.getString("cover_big");
                                        song.coverUrl=album_json.getString("cover_big");
                                        song.coverMediumUrl=album_json.getString("cover_medium");

                                        songs.add(song);

                                        // Stops after the third added song. A shorter array simply
                                        // ends the loop with fewer.
                                        if(songs.size()==3)
                                            break;
                                    }

                                }catch (Exception e) {
                                }
                                ((MainApplication)getActivity().getApplicationContext()).queue.add(chartRequest);
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            // On failure songs stays empty, so the chart listener fills the top
                            // songs itself.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ((MainApplication)getActivity().getApplicationContext()).queue.add(chartRequest);
                            }
                        });

                // Set only in the "IN" branch; a non-null value makes the playlist the first
                // request queued.
                playlistRequest=request;
            }


            // The only listener that binds views; its error listener just logs, leaving the
            // progress view shown and the content hidden.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, GET_CHARTS,null,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject obj) {

                            try {
                                // Read outside the inner try, so a response without tracks goes
                                // straight to the outer catch and nothing is bound.
                                JSONObject tracks = obj.getJSONObject("tracks");

                                try {
                                    // Skipped when the playlist request above (for "IN") filled
                                    // the same songs list.
                                    if(songs.isEmpty()){

                                        // Example: a chart with 10 tracks adds the first three and
                                        // breaks when the size reaches 3.
                                        JSONArray tracksArray = tracks.getJSONArray("data");

                                        for(int i=0;i<tracksArray.length();i++){
                                            JSONObject song_json = tracksArray.getJSONObject(i);
                                            Song song=new Song();

                                            song.idSong=song_json.getString("id");
                                            song.deezer.trackid=song_json.getString("id");
                                            song.songName=song_json.getString("title");

                                            JSONObject artist_json = song_json.getJSONObject("artist");
                                            song.artist.name=artist_json.getString("name");
                                            song.artist.idArtist=artist_json.getString("id");
                                            // Unlike the playlist parser, the chart parser also
                                            // sets the artist's picture_medium.
                                            song.artist.cover=artist_json.getString("picture_medium");

                                            JSONObject album_json = song_json.getJSONObject("album");
                                            song.album.idAlbum=album_json.getString("id");
                                            song.album.name=album_json.getString("title");
                                            song.albumImgUrl=album_json.getString("cover_big");
                                            song.coverUrl=album_json.getString("cover_big");
                                            song.coverMediumUrl=album_json.getString("cover_medium");

                                            songs.add(song);

                                            if(songs.size()==3)
                                                break;
                                        }
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Each section has its own try, so a malformed albums, artists or
                                // playlists section leaves the others intact.
                                try {
                                    JSONObject albumsJson = obj.getJSONObject("albums");
                                    JSONArray albumsArray = albumsJson.getJSONArray("data");

                                    for(int i=0;i<albumsArray.length();i++){
                                        JSONObject album_json = albumsArray.getJSONObject(i);
                                        Album album=new Album();

                                        album.idAlbum=album_json.getString("id");
                                        album.name=album_json.getString("title");
                                        // cover_medium is the list thumbnail and cover_big the
                                        // larger image.
                                        album.cover=album_json.getString("cover_medium");
                                        album.coverBig=album_json.getString("cover_big");

                                        JSONObject artist_json = album_json.getJSONObject("artist");
                                        album.artist.name=artist_json.getString("name");
                                        album.artist.idArtist=artist_json.getString("id");
                                        // The artist nested in an album takes picture_big, while
                                        // the top-artists section takes picture_medium.
                                        album.artist.cover=artist_json.getString("picture_big");

                                        albums.add(album);

                                        // Capped at six albums.
                                        if(albums.size()==6)
                                            break;
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    JSONObject artistsJson = obj.getJSONObject("artists");
                                    JSONArray artistsArray = artistsJson.getJSONArray("data");

                                    for(int i=0;i<artistsArray.length();i++){
                                        JSONObject artist_json = artistsArray.getJSONObject(i);
                                        Artist artist=new Artist();

                                        artist.idArtist=artist_json.getString("id");
                                        artist.name=artist_json.getString("name");
                                        artist.cover=artist_json.getString("picture_medium");

                                        artists.add(artist);

                                        // Capped at six artists.
                                        if(artists.size()==6)
                                            break;
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    JSONObject playlistsJson = obj.getJSONObject("playlists");
                                    JSONArray playlistsArray = playlistsJson.getJSONArray("data");

                                    for(int i=0;i<playlistsArray.length();i++){
                                        JSONObject playlist_json = playlistsArray.getJSONObject(i);
                                        Playlist playlist=new Playlist();

                                        playlist.idPlaylist=playlist_json.getString("id");
                                        playlist.name=playlist_json.getString("title");
                                        playlist.cover=playlist_json.getString("picture_medium");
                                        // Playlists use picture_medium and picture_big where
                                        // albums use cover_medium and cover_big.
                                        playlist.coverBig=playlist_json.getString("picture_big");

                                        playlists.add(playlist);

                                        if(playlists.size()==6)
                                            break;
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // ObjectSingleton is updated only for non-empty lists, so an empty
                                // section keeps whatever it already held.
                                if(playlists.size()>0){
                                    ObjectSingleton.getInstance().setTopPlaylist(playlists);
                                }

                                // The rows below read indexes 0, 1 and 2. With one or two songs,
                                // get(1) or get(2) throws, and the outer catch skips the rest of
                                // the binding.
                                if(songs.size()>0){
                                    ObjectSingleton.getInstance().setTopSong(songs);

                                    RequestQueue mQueue = ((MainApplication)getActivity().getApplicationContext()).queue;

                                    new ImageLoader(mQueue, new ImageLoader.ImageCache() {
                                        private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

                                        @Override
                                        public void putBitmap(String url, Bitmap bitmap) {
                                            mCache.put(url, bitmap);
                                        }

                                        @Override
                                        public Bitmap getBitmap(String url) {
                                            return mCache.get(url);
                                        }
                                    });

                                    // A null URL shows empty_cover, while a URL that fails to load
                                    // shows empty_album through Picasso's error drawable.
                                    Song s=songs.get(0);
                                    if(s.coverUrl!=null){
                                        Picasso.get().load(songs.get(0).coverUrl).error(R.drawable.empty_album).into(imageTop1);
                                    }else{
                                        imageTop1.setImageResource(R.drawable.empty_cover);
                                    }

                                    s=songs.get(1);
                                    if(s.coverMediumUrl!=null){
                                        Picasso.get().load(songs.get(1).coverMediumUrl).error(R.drawable.empty_album).into(imageTop2);
                                    }else{
                                        imageTop2.setImageResource(R.drawable.empty_cover);
                                    }

                                    s=songs.get(2);
                                    if(s.coverMediumUrl!=null){
                                        Picasso.get().load(songs.get(2).coverMediumUrl).error(R.drawable.empty_album).into(imageTop3);
                                    }else{
                                        imageTop3.setImageResource(R.drawable.empty_cover);
                                    }
                                }

                                if(albums.size()>0){
                                    ObjectSingleton.getInstance().setTopAlbum(albums);
                                    // The adapter gets the same list that was stored in
                                    // ObjectSingleton.
                                    RecyclerView.Adapter adapter = new AlbumsHorizontalAdapter(albums,getActivity());
                                    recyclerViewAlbums.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                                relativeAlbums.setVisibility(View.GONE);
                                recyclerViewAlbums.setVisibility(View.GONE);

                                if(artists.size()>0){
                                    ObjectSingleton.getInstance().setTopArtist(artists);
                                    // Bound the same way as albums, but this section's visibility
                                    // is left as the layout sets it.
                                    RecyclerView.Adapter adapter = new ArtistHorizontalAdapter(artists,getActivity());
                                    recyclerViewArtists.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                                // Playlists reach only ObjectSingleton; their list and header are
                                // hidden.
                                recyclerViewPlaylist.setVisibility(View.GONE);
                                relativePlaylist.setVisibility(View.GONE);

                                try{

                                    // mainApp.songs is the device library; if it is null, size()
                                    // throws and the outer catch hides cardSongs.
                                    MainApplication mainApp=(MainApplication)getActivity().getApplicationContext();

                                    Random rand = new Random();
                                    int songNum=0;

                                    // Example: a 40-song library gives nextInt(40), an index from
                                    // 0 to 39. The card is shown only for a non-empty library.
                                    if(mainApp.songs.size()>0){
                                        songNum=rand.nextInt(mainApp.songs.size());

                                        cardSongs.setVisibility(View.VISIBLE);
                                    }

                                    // With an empty library songNum stays 0, get(0) throws, and
                                    // the catch falls back to home_musicid.
                                    try{
                                        // MusicUtils turns the album id into an art URI; songs
                                        // without art fall back to home_musicid through the error
                                        // drawable.
                                        Picasso.get().load(MusicUtils.getAlbumArtUri(mainApp.songs.get(songNum).albumId)).error(R.drawable.home_musicid).into(imageSong);
                                    }catch(Exception e){
                                        imageSong.setImageResource(R.drawable.home_musicid);
                                    }

                                }catch(Exception e){
                                    cardSongs.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                                // Top songs use the three fixed rows, so this list stays hidden.
                                recyclerTop.setVisibility(View.GONE);

                                // Texts are set after the cover loads, still inside the outer try,
                                // so a short songs list also leaves these rows blank.
                                titleTop1.setText(songs.get(0).songName);
                                artistTop1.setText(songs.get(0).artist.name);

                                titleTop2.setText(songs.get(1).songName);
                                artistTop2.setText(songs.get(1).artist.name);

                                titleTop3.setText(songs.get(2).songName);
                                artistTop3.setText(songs.get(2).artist.name);

                                // Each row reads its song when tapped, from the list captured
                                // above. Song is Serializable so it can
                                // travel as an extra. "charts" marks the song as coming from the
                                // chart rather than the library.
                                linearTop1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(getActivity(), MusicActivity.class);
                                        i.putExtra("song", songs.get(0));
                                        i.putExtra("charts", true);
                                        getActivity().startActivity(i);
                                    }
                                });

                                linearTop2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(getActivity(), MusicActivity.class);
                                        i.putExtra("song", songs.get(1));
                                        i.putExtra("charts", true);
                                        getActivity().startActivity(i);
                                    }
                                });

                                linearTop3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(getActivity(), MusicActivity.class);
                                        i.putExtra("song", songs.get(2));
                                        i.putExtra("charts", true);
                                        getActivity().startActivity(i);
                                    }
                                });

                                // Broadcasts the identify action. The card is hidden just below,
                                // so this listener only takes effect if something shows it again.
                                cardBeats.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                            Intent intent=new Intent( "com.beatmusix.identifyACTION");
                                            getActivity().sendBroadcast(intent);
                                    }
                                });
                                cardBeats.setVisibility(View.GONE);

                                // Wrapped separately so a failure here cannot keep the content
                                // from being revealed.
                                try{
                                    progressView.setVisibility(View.GONE);
                                }catch(Exception e){}

                                // Reached only when nothing above threw; otherwise the content and
                                // native ad stay hidden.
                                nativeAdContainer.setVisibility(View.VISIBLE);
                                nestedScrollView.setVisibility(View.VISIBLE);

                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only logged; no offline view or retry follows a chart failure.
                            Log.e("Error.Response", error.toString());
                        }
                    }
            );

            // Assigned before the queue.add below, so the playlist listener, which can only run
            // once its request is queued, always finds it set. Exactly one request is queued here:
            // the playlist for "IN", the chart otherwise.
            chartRequest=request;
            ((MainApplication)getActivity().getApplicationContext()).queue.add(playlistRequest!=null?playlistRequest:request);

        }catch(Exception e){
            // Catches failures such as getActivity() returning null after the fragment detached.
            e.printStackTrace();
        }
    }

    /**
     * Loads a native ad into nativeAdContainer. If it fails, a listener is put on googleAd, which
     * already started loading in onCreateView, so that banner is shown when it reports a load.
     */
    private void loadAdv(){

        try{

        nativeAd = new NativeAd(getActivity(), "NATIVE_AD_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("Error", "=" + adError.getErrorMessage());

                // Shows the Google banner only from its own onAdLoaded; the other callbacks do
                // nothing.
                googleAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdLoaded() {
                        googleAd.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
            }

            // Runs each time the native ad loads, building a fresh view from the nativeAd field.
            @Override
            public void onAdLoaded(Ad ad) {
                try{

                // Unregister last ad
                if (nativeAd != null)
                    nativeAd.unregisterView();

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Add the Ad view into the ad container.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                nativeAdContainer.addView(adView);

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdHeadline());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Add adChoices icon
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                // The AdChoices icon is built from the same nativeAd that fills the texts.
                AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Binds the whole layout, media and icon to nativeAd for impressions and clicks.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a 90 dp Facebook banner and adds it to banner_container, which the banner's
     * onAdLoaded makes visible. The root is passed in because getView() is not set yet.
     */
    private void loadBanner(View root){

        // Instantiate an AdView view
        ad_View=new com.facebook.ads.AdView(getActivity(),
                "BANNER_AD_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);

        // Looked up from root, since the view tree is not attached to the fragment yet.
        adContainer=root.findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(ad_View);

        // Request an ad
        ad_View.loadAd();
        ad_View.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                    // The container becomes visible only once a banner has loaded; errors leave it
                    // as it is.
                    adContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        
        // Request an ad
        ad_View.loadAd();
    }

    /**
     * Called from HandlerRequest on the main thread, so it sets views directly. It fills the three
     * offline tiles with random library covers and points each tile at a library page.
     */
    private void setOffline(){

        try{
            // Fails with a detached activity, which the outer catch absorbs before anything is
            // shown.
            MainApplication mainApp=(MainApplication)getActivity().getApplicationContext();

            Random rand = new Random();
            int songNum=0;
            int songNum2=0;
            int songNum3=0;

            // The three picks are independent and can repeat, so the same cover may appear twice.
            // With an empty or not yet loaded library all three stay 0.
            if(mainApp.songs!=null && mainApp.songs.size()>0){
                // Example: with 5 library songs each index is drawn from 0 to 4 on its own.
                songNum=rand.nextInt(mainApp.songs.size());
                songNum2=rand.nextInt(mainApp.songs.size());
                songNum3=rand.nextInt(mainApp.songs.size());
            }

            // Each tile has its own try, so a missing song or null library only resets that tile
            // to home_musicid.
            try{
                Picasso.get().load(MusicUtils.getAlbumArtUri(mainApp.songs.get(songNum).albumId)).error(R.drawable.home_musicid).into(imageSongs);

            }catch(Exception e){
                imageSongs.setImageResource(R.drawable.home_musicid);
            }

            try{
                // The artist tile uses the third pick and the albums tile the second.
                Picasso.get().load(MusicUtils.getAlbumArtUri(mainApp.songs.get(songNum3).albumId)).error(R.drawable.home_musicid).into(imageArtist);

            }catch(Exception e){
                imageArtist.setImageResource(R.drawable.home_musicid);
            }

            try{
                Picasso.get().load(MusicUtils.getAlbumArtUri(mainApp.songs.get(songNum2).albumId)).error(R.drawable.home_musicid).into(imageAlbums);

            }catch(Exception e){
                imageAlbums.setImageResource(R.drawable.home_musicid);
            }

            // The tiles ask for library pages 0, 1 and 2 for songs, albums and artists.
            imageSongs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent( "com.beatmusix.libraryACTION");
                    i.putExtra("page", 0);
                    getActivity().sendBroadcast(i);
                }
            });

            imageAlbums.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent( "com.beatmusix.libraryACTION");
                    i.putExtra("page", 1);
                    getActivity().sendBroadcast(i);
                }
            });

            imageArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent( "com.beatmusix.libraryACTION");
                    i.putExtra("page", 2);
                    getActivity().sendBroadcast(i);
                }
            });

            // The offline layout and a long snackbar on the activity's content view appear only
            // after all three tiles are set up.
            linearOffline.setVisibility(View.VISIBLE);
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.offline,
                    Snackbar.LENGTH_LONG).show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
