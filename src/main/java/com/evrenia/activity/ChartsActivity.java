/*
 * Shows one chart list (songs, albums, artists or playlists), chosen by the "type" intent extra,
 * fetched as JSON from the Deezer chart API and shown in a two-column grid. onCreate calls
 * setupView, which finds the views and then calls getIntentValues; that sets the title and asks
 * BeatsConnection to check the network, passing a HandlerRequest that gets the result as a
 * Message. On success the handler calls setConnection, which starts one worker thread per type,
 * and that thread adds a Volley request to the application queue. Each response listener parses
 * its JSON array into model objects, then installs the matching adapter on the UI thread and hides
 * the progress view, while request errors go back to the handler's reload dialog. A Facebook
 * banner and an AdMob banner are both loaded, and the Facebook listener decides which one is
 * visible.
 */
package com.evrenia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.adapter.ChartsAlbumsAdapter;
import com.evrenia.adapter.ChartsArtistsAdapter;
import com.evrenia.adapter.ChartsPlaylistAdapter;
import com.evrenia.adapter.ChartsSongAdapter;
import com.evrenia.objects.Album;
import com.evrenia.objects.Artist;
import com.evrenia.objects.Playlist;
import com.evrenia.objects.Song;
import com.evrenia.server.BeatsConnection;
import com.evrenia.utility.Config;
import com.evrenia.utility.Utils;
import com.evrenia.views.GeometricProgressView;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is shared between the UI thread, the handler and the Volley callbacks: type and
 * ifNative are written before a worker thread starts and only read after that, and any view change
 * made from a worker thread is posted through runOnUiThread.
 */
public class ChartsActivity extends BaseActivity {

    /**
     * One response from this endpoint has separate tracks, albums, artists and playlists sections,
     * each with a data array; getCharts, getAlbums, getArtists and getPlaylist all request this
     * URL and each reads only its own section.
     */
    private static final String GET_CHARTS = "https://api.deezer.com/chart";
    /**
     * Used only for the songs list when Config.iso equals "IN"; its response is read through the
     * same tracks.data path as the chart endpoint, so one song parser shape serves both.
     */
    private static final String GET_INDIA_CHARTS = "https://api.deezer.com/playlist/4705969364";

    private RecyclerView recyclerView;
    private TypefacedTextView title;
    /**
     * Holds the last reload dialog, so a second failure that arrives while it is on screen does
     * not open another dialog on top of it.
     */
    private AlertDialog alertDialog;
    /**
     * Made visible when loading starts and hidden after the adapter is installed or a request
     * fails; a parse failure in a response listener leaves it visible.
     */
    GeometricProgressView progressView;

    private AdView fAdView;
    LinearLayout fadContainer;
    private com.google.android.gms.ads.AdView mAdView;

    /**
     * Set once by getIntentValues and read again in setConnection to pick the worker thread, so it
     * must be assigned before the connection check can report success.
     */
    private int type;

    /**
     * A new instance is created on each successful connection check and passed, together with
     * ifNative, to whichever adapter the response handler builds.
     */
    NativeAd nativeAd;
    /**
     * Set to false in setConnection before any worker starts; each response handler reads it to
     * choose between the plain two-column grid and the grid whose third cell spans both columns.
     */
    private boolean ifNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupView runs, because every view lookup there
        // depends on it.
        setContentView(R.layout.activity_charts);

        setupView();
    }

    /**
     * Views are found before getIntentValues runs, because that call sets the title text and
     * starts the connection check whose later callbacks use progressView and recyclerView. One try
     * block covers the whole setup, so an exception at any step prints its trace and skips every
     * later step, including the ad setup and the back and search listeners.
     */
    private void setupView() {
        try {
            recyclerView = findViewById(R.id.recyclerView);
            title = findViewById(R.id.title);
            progressView = findViewById(R.id.progressView);

            getIntentValues();

            // The AdMob banner is requested unconditionally here; its visibility is decided later
            // by the Facebook banner listener in setBanner.
            mAdView = (com.google.android.gms.ads.AdView)findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);

            fAdView = new AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            fadContainer = findViewById(R.id.banner_container);


            // Add the ad view to your activity layout
            fadContainer.addView(fAdView);
            // setBanner needs fAdView, fadContainer and mAdView to be assigned by this point,
            // because its listener changes the visibility of both banners.
            setBanner();

            findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() returns to the previous screen in the back stack.
                    finish();
                }
            });

            findViewById(R.id.imageSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Search opens on top of this screen, which stays in the back stack.
                    Intent intent = new Intent(ChartsActivity.this, SearchActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            // A failure here is only logged; the activity stays open with whatever part of the
            // setup had finished.
            e.printStackTrace();
        }
    }

    /**
     * Until one of the listener callbacks fires, both banners keep their current visibility. The
     * click and impression callbacks below are empty, so those events cause no action here.
     */
    private void setBanner() {
        //load ad
        fAdView.loadAd();

        // Show the Facebook banner when it loads, otherwise fall back to the AdMob banner
        fAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                fadContainer.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fadContainer.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Each known type sets its title, starts the same network check with a new HandlerRequest and
     * logs an analytics event named after the chart. A type outside 1 to 4, for example 5, matches
     * no case, so no check runs, setConnection is never reached and no list is loaded.
     */
    private void getIntentValues() {
        try {
            // 1 = songs, 2 = albums, 3 = artists, 4 = playlists
            type = getIntent().getIntExtra("type", 1);
            switch (type) {
                case 1:
                    title.setText(getString(R.string.top_song));
                    // The check's result comes back to HandlerRequest as a Message; the list is
                    // fetched only after that message reports success in arg1.
                    BeatsConnection.checkConnection(ChartsActivity.this, new HandlerRequest());
                    Utils.trackEvent("Top Songs", "ChartsActivity", "activity");
                    break;
                case 2:
                    title.setText(getString(R.string.top_album));
                    BeatsConnection.checkConnection(ChartsActivity.this, new HandlerRequest());
                    Utils.trackEvent("Top Albums", "ChartsActivity", "activity");
                    break;
                case 3:
                    title.setText(getString(R.string.top_artist));
                    BeatsConnection.checkConnection(ChartsActivity.this, new HandlerRequest());
                    Utils.trackEvent("Top Artists", "ChartsActivity", "activity");
                    break;
                case 4:
                    title.setText(getString(R.string.playlist));
                    BeatsConnection.checkConnection(ChartsActivity.this, new HandlerRequest());
                    Utils.trackEvent("Top Playlist", "ChartsActivity", "activity");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets connection results in msg.arg1. A Handler binds to the looper of the thread that
     * creates it; here it is created in onCreate, in dialog button clicks and in Volley error
     * listeners (which Volley delivers on the main thread by default), so handleMessage and its
     * dialogs run on the UI thread.
     */
    private class HandlerRequest extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (ChartsActivity.this == null) {
                return;
            }
            // 0 = connected, 1 and 2 = connection problems
            switch (msg.arg1) {
                case 0:
                    // Success starts the fetch. A reload from the dialog reaches this case again,
                    // so each successful check starts another fetch and builds a new adapter.
                    setConnection();
                    break;
                case 1:
                    // Both problem codes show the same dialog. The isShowing check means that
                    // repeated failures, such as a failed check and a request error close
                    // together, open at most one dialog.
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ChartsActivity.this);
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.network_error));
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(getString(R.string.reload), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Reload repeats the whole connection check with a new handler
                                // instead of resending the request, so a network that has come
                                // back goes through case 0 and setConnection again.
                                BeatsConnection.checkConnection(ChartsActivity.this, new HandlerRequest());
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel only closes the dialog; the list stays empty and no
                                // further attempt is made.
                                dialog.dismiss();
                            }
                        });
                        alertDialog = dialog.create();
                        alertDialog.show();
                    }
                    break;
                case 2:
                    // Same dialog and guard as case 1; alertDialog is shared, so an open dialog
                    // from either case stops the other from opening.
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ChartsActivity.this);
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.network_error));
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(getString(R.string.reload), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                BeatsConnection.checkConnection(ChartsActivity.this, new HandlerRequest());
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog = dialog.create();
                        alertDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * The progress view is changed through runOnUiThread. The native ad object and ifNative are
     * reset before the worker starts, so the response handler reads these values. Any type other
     * than 1, 2 or 3 goes to playlists; because getIntentValues filters types, only 4 reaches that
     * branch.
     */
    private void setConnection() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){

        }

        try {
            // A new NativeAd replaces the previous one on every successful check, so the adapter
            // built from the next response gets this instance.
            nativeAd = new NativeAd(ChartsActivity.this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
            ifNative = false;

            // Example: type 2 starts ChartsAlbumsThread, which calls getAlbums, which reads
            // albums.data from the chart response.
            if (type == 1)
                new ChartsSongsThread().start();
            else if (type == 2)
                new ChartsAlbumsThread().start();
            else if (type == 3)
                new ChartsArtistsThread().start();
            else
                new ChartsPlaylistThread().start();

        }catch (Exception e){
            // If creating the native ad or starting the thread throws, the trace is printed, the
            // progress view stays visible and no list loads.
            e.printStackTrace();
        }
    }

    /**
     * Each worker thread only builds a Volley request and adds it to the shared queue, then ends;
     * the download and the listener callbacks run under Volley, not on this thread.
     */
    public class ChartsSongsThread extends Thread {
        @Override
        public void run() {
            // Config.iso picks the endpoint: "IN" selects the fixed playlist URL, and any other
            // value selects the general chart.
            if (Config.iso.equals("IN"))
                getGetIndiaCharts();
            else
                getCharts();
        }
    }

    /**
     * Albums come from the albums.data section of the general chart response.
     */
    public class ChartsAlbumsThread extends Thread {
        @Override
        public void run() {
            getAlbums();
        }
    }

    /**
     * Artists come from the artists.data section of the general chart response.
     */
    public class ChartsArtistsThread extends Thread {
        @Override
        public void run() {
            getArtists();
        }
    }

    /**
     * Playlists come from the playlists.data section of the general chart response.
     */
    public class ChartsPlaylistThread extends Thread {
        @Override
        public void run() {
            getPlaylist();
        }
    }

    /**
     * Parses tracks.data into Song objects and shows them in a two-column grid. Any missing key or
     * wrong type throws inside the loop and drops the whole response, so the list stays empty and
     * the progress view stays shown. A request error hides it and offers the reload dialog.
     */
    private void getCharts() {
        try {
            // The list is filled inside the response listener and then captured by the UI
            // runnable, so it is complete before the adapter sees it.
            final ArrayList<Song> items = new ArrayList<>();
            String url = GET_CHARTS;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                JSONArray jsonArray = response.getJSONObject("tracks").getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Song song = new Song();
                                    song.idSong = obj.getString("id");
                                    song.deezer.trackid = obj.getString("id");
                                    song.songName = obj.getString("title");

                                    JSONObject artistObj = obj.getJSONObject("artist");
                                    song.artist.name = artistObj.getString("name");
                                    song.artist.idArtist = artistObj.getString("id");
                                    song.artist.cover = artistObj.getString("picture_medium");

                                    JSONObject albumObj = obj.getJSONObject("album");
                                    song.album.idAlbum = albumObj.getString("id");
                                    song.album.name = albumObj.getString("title");
                                    // cover_big fills both albumImgUrl and coverUrl, and only the
                                    // medium size goes to coverMediumUrl.
                                    song.albumImgUrl = albumObj.getString("cover_big");
                                    song.coverUrl = albumObj.getString("cover_big");
                                    song.coverMediumUrl = albumObj.getString("cover_medium");

                                    items.add(song);
                                }

                                // Parsing runs in the listener; only the adapter and layout
                                // changes are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecyclerView.Adapter modelAdapter = new ChartsSongAdapter(items, ChartsActivity.this, ifNative, nativeAd);

                                        if (ifNative) {
                                            // With ifNative, position 2 spans both columns:
                                            // positions 0 and 1 share row one, 2 fills row two
                                            // alone, and then 3 and 4 share row three.
                                            GridLayoutManager mLayoutManager = new GridLayoutManager(ChartsActivity.this, 2, LinearLayoutManager.VERTICAL, false);
                                            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position == 2)
                                                        return 2;
                                                    return 1;
                                                }
                                            });
                                            recyclerView.setLayoutManager(mLayoutManager);
                                        } else
                                            recyclerView.setLayoutManager(new GridLayoutManager(ChartsActivity.this, 2));
                                        // A new adapter replaces any list from an earlier fetch,
                                        // so after a reload only the latest response is shown.
                                        recyclerView.setAdapter(modelAdapter);

                                        modelAdapter.notifyDataSetChanged();

                                        try {
                                            progressView.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request offers the same reload dialog as a failed connection check.
                    progressView.setVisibility(View.GONE);
                    // obtainMessage(what 0, arg1 1, arg2 0): the handler switches on arg1, so this
                    // message goes to case 1 and shows the reload dialog.
                    new HandlerRequest().obtainMessage(0, 1, 0).sendToTarget();
                }
            });

            ((MainApplication) getApplicationContext()).queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getCharts, but using the fixed playlist URL and without reading the artist's
     * picture_medium, so song.artist.cover is not assigned here.
     */
    private void getGetIndiaCharts() {
        try {
            final ArrayList<Song> items = new ArrayList<>();
            String url = GET_INDIA_CHARTS;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                JSONArray jsonArray = response.getJSONObject("tracks").getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Song song = new Song();
                                    song.idSong = obj.getString("id");
                                    song.deezer.trackid = obj.getString("id");
                                    song.songName = obj.getString("title");

                                    JSONObject artistObj = obj.getJSONObject("artist");
                                    song.artist.name = artistObj.getString("name");
                                    song.artist.idArtist = artistObj.getString("id");

                                    JSONObject albumObj = obj.getJSONObject("album");
                                    song.album.idAlbum = albumObj.getString("id");
                                    song.album.name = albumObj.getString("title");
                                    song.albumImgUrl = albumObj.getString("cover_big");
                                    song.coverUrl = albumObj.getString("cover_big");
                                    song.coverMediumUrl = albumObj.getString("cover_medium");

                                    items.add(song);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the same adapter and layout choice as getCharts, so
                                        // the two song sources are shown the same way.
                                        RecyclerView.Adapter modelAdapter = new ChartsSongAdapter(items, ChartsActivity.this, ifNative, nativeAd);

                                        if (ifNative) {
                                            GridLayoutManager mLayoutManager = new GridLayoutManager(ChartsActivity.this, 2, LinearLayoutManager.VERTICAL, false);
                                            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position == 2)
                                                        return 2;
                                                    return 1;
                                                }
                                            });
                                            recyclerView.setLayoutManager(mLayoutManager);
                                        } else
                                            recyclerView.setLayoutManager(new GridLayoutManager(ChartsActivity.this, 2));
                                        recyclerView.setAdapter(modelAdapter);

                                        modelAdapter.notifyDataSetChanged();

                                        try {
                                            progressView.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request offers the same reload dialog as a failed connection check.
                    progressView.setVisibility(View.GONE);
                    // arg1 = 1 sends this message to the handler's case 1 dialog, the same as a
                    // failed connection check.
                    new HandlerRequest().obtainMessage(0, 1, 0).sendToTarget();
                }
            });

            ((MainApplication) getApplicationContext()).queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the general chart and keeps only artists.data. It also shows the progress view
     * itself, so the view is visible from the moment the request is built.
     */
    private void getArtists() {
        try {
            final ArrayList<Artist> items = new ArrayList<>();
            String url = GET_CHARTS;


            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                JSONArray jsonArray = response.getJSONObject("artists").getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Artist artist = new Artist();
                                    // Only name, id and picture_medium are read; if any of them is
                                    // missing, an exception is thrown and the whole list is
                                    // dropped, leaving the progress view visible.
                                    artist.name = obj.getString("name");
                                    artist.idArtist = obj.getString("id");
                                    artist.cover = obj.getString("picture_medium");

                                    items.add(artist);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecyclerView.Adapter modelAdapter = new ChartsArtistsAdapter(items, ChartsActivity.this, ifNative, nativeAd);

                                        // Here the adapter is set before the layout manager;
                                        // RecyclerView lays out nothing until both are present, so
                                        // this order has the same visible result as the song path.
                                        recyclerView.setAdapter(modelAdapter);

                                        if (ifNative) {
                                            GridLayoutManager mLayoutManager = new GridLayoutManager(ChartsActivity.this, 2, LinearLayoutManager.VERTICAL, false);
                                            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position == 2)
                                                        return 2;
                                                    return 1;
                                                }
                                            });
                                            recyclerView.setLayoutManager(mLayoutManager);
                                        } else
                                            recyclerView.setLayoutManager(new GridLayoutManager(ChartsActivity.this, 2));



                                        modelAdapter.notifyDataSetChanged();

                                        try {
                                            progressView.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request offers the same reload dialog as a failed connection check.
                    progressView.setVisibility(View.GONE);
                    new HandlerRequest().obtainMessage(0, 1, 0).sendToTarget();
                }
            });

            ((MainApplication) getApplicationContext()).queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads albums.data from the chart response. Each album keeps both cover sizes and a nested
     * artist whose cover comes from picture_big, while the song and artist paths use
     * picture_medium.
     */
    private void getAlbums() {
        try {
            final ArrayList<Album> items = new ArrayList<>();
            String url = GET_CHARTS;


            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                JSONArray jsonArray = response.getJSONObject("albums").getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Album album = new Album();
                                    album.idAlbum = obj.getString("id");
                                    album.name = obj.getString("title");
                                    // cover_medium goes to cover and cover_big to coverBig, so
                                    // both sizes are kept on the album.
                                    album.cover = obj.getString("cover_medium");
                                    album.coverBig = obj.getString("cover_big");

                                    JSONObject obArtist = obj.getJSONObject("artist");
                                    album.artist.name = obArtist.getString("name");
                                    album.artist.idArtist = obArtist.getString("id");
                                    album.artist.cover = obArtist.getString("picture_big");

                                    items.add(album);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Typed to the album view holder, while the other paths
                                        // use the raw adapter type; the grid setup is the same.
                                        RecyclerView.Adapter<ChartsAlbumsAdapter.AlbumViewHolder> modelAdapter = new ChartsAlbumsAdapter(items, ChartsActivity.this, ifNative, nativeAd);

                                        recyclerView.setAdapter(modelAdapter);

                                        if (ifNative) {
                                            GridLayoutManager mLayoutManager = new GridLayoutManager(ChartsActivity.this, 2, LinearLayoutManager.VERTICAL, false);
                                            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position == 2)
                                                        return 2;
                                                    return 1;
                                                }
                                            });
                                            recyclerView.setLayoutManager(mLayoutManager);
                                        } else
                                            recyclerView.setLayoutManager(new GridLayoutManager(ChartsActivity.this, 2));


                                        modelAdapter.notifyDataSetChanged();

                                        try {
                                            progressView.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request offers the same reload dialog as a failed connection check.
                    progressView.setVisibility(View.GONE);
                    // arg1 = 1 sends this message to case 1 of the handler, which shows the reload
                    // dialog unless one is already open.
                    new HandlerRequest().obtainMessage(0, 1, 0).sendToTarget();
                }
            });

            ((MainApplication) getApplicationContext()).queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads playlists.data; a playlist's covers come from picture_medium and picture_big, not from
     * the cover_ keys that albums use.
     */
    private void getPlaylist() {
        try {
            final ArrayList<Playlist> items = new ArrayList<>();
            String url = GET_CHARTS;


            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                // A playlist entry with a missing id, title or picture key throws,
                                // and nothing from this response is shown.
                                JSONArray jsonArray = response.getJSONObject("playlists").getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Playlist playlist = new Playlist();
                                    playlist.idPlaylist = obj.getString("id");
                                    playlist.name = obj.getString("title");
                                    playlist.cover = obj.getString("picture_medium");
                                    playlist.coverBig = obj.getString("picture_big");

                                    items.add(playlist);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecyclerView.Adapter modelAdapter = new ChartsPlaylistAdapter(items, ChartsActivity.this, ifNative, nativeAd);

                                        if (ifNative) {
                                            GridLayoutManager mLayoutManager = new GridLayoutManager(ChartsActivity.this, 2, LinearLayoutManager.VERTICAL, false);
                                            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position == 2)
                                                        return 2;
                                                    return 1;
                                                }
                                            });
                                            recyclerView.setLayoutManager(mLayoutManager);
                                        } else
                                            recyclerView.setLayoutManager(new GridLayoutManager(ChartsActivity.this, 2));

                                        // As in the song path, the layout manager is set first and
                                        // the adapter second.
                                        recyclerView.setAdapter(modelAdapter);

                                        modelAdapter.notifyDataSetChanged();

                                        try {
                                            progressView.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request offers the same reload dialog as a failed connection check.
                    progressView.setVisibility(View.GONE);
                    // Routes to the handler's case 1 through arg1 = 1, the same as the other fetch
                    // methods.
                    new HandlerRequest().obtainMessage(0, 1, 0).sendToTarget();
                }
            });

            ((MainApplication) getApplicationContext()).queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }
}
