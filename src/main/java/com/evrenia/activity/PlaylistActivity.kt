/*
 * Shows the tracks of one playlist passed in through the launching intent, along with a banner ad
 * and an occasional interstitial ad. onCreate calls setupView, which reads the playlist from the
 * intent, loads its cover and asks BeatsConnection to check the connection. The result comes back
 * as a message to HandlerRequest: arg1 0 runs getPlaylist, which fetches the tracks as JSON
 * through the app's Volley queue, turns them into Song objects, sorts them and fills the
 * RecyclerView. A failed request posts arg1 1, and arg1 1 or 2 opens a single reload dialog that
 * starts the connection check again.
 */
package com.evrenia.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.evrenia.MainApplication
import com.evrenia.R
import com.evrenia.adapter.PlaylistSongsAdapter
import com.evrenia.objects.Playlist
import com.evrenia.objects.Song
import com.evrenia.server.BeatsConnection
import com.evrenia.utility.Utils
import com.evrenia.views.GeometricProgressView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso

import java.util.Collections
import java.util.Comparator

import org.json.JSONException

/**
 * The handler and the request callbacks read playlist, cntx and alertDialog, so setupView must
 * fill these before any message is handled.
 */
class PlaylistActivity : BaseActivity() {
    lateinit var cntx: Context
    private lateinit var recyclerView: RecyclerView
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Kept so that both network-error branches can check isShowing and avoid opening a second
     * dialog over one that is already open.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Starts as an empty Playlist and is replaced from the intent extra; if that fails, the empty
     * one stays and its idPlaylist still goes into the request URL.
     */
    private var playlist: Playlist = Playlist()
    private var coverImage: ImageView? = null
    private lateinit var mAdView: AdView

    private var progressView: GeometricProgressView? = null
    private lateinit var mInterstitialAd: InterstitialAd

    private val GET_Playlist = "https://api.deezer.com/playlist/" + playlist.idPlaylist + "/tracks"



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlist)
        setupView()
        Utils.trackEvent("Playlist", "PlaylistActivity", "activity")

    }

    private fun setupView() {
        // Assigned first because the dialog builders in HandlerRequest use cntx, and those can run
        // once the connection check below has started.
        cntx = this
        // Setup RecyclerView
        recyclerView = findViewById(R.id.recyclerView)
        // Looked up before getIntentValues, which loads the playlist cover into this view.
        coverImage = findViewById(R.id.album_image_back)
        progressView = findViewById(R.id.progressView)
        //get playlist's info from intent
        getIntentValues()
        // Runs after getIntentValues, so that getPlaylist, reached through the handler, builds its
        // URL from the real playlist id.
        startTaskWithConnection()

        //ADMOB FOR BANNER AND INTERSTITIAL
        // Ad Mob Banner request
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder()
                .build()
        mAdView.loadAd(adRequest)

        // Ad Mob Interstitial request
        mInterstitialAd = InterstitialAd(this)
        // The unit id is set here, before any load; the interstitial itself is only requested
        // after the tracks have been shown.
        mInterstitialAd.adUnitId = getString(R.string.interstitial)

        findViewById<View>(R.id.imageBack).setOnClickListener { finish() }

        findViewById<View>(R.id.imageSearch).setOnClickListener {
            val searchIntent = Intent(this@PlaylistActivity, SearchActivity::class.java)
            startActivity(searchIntent)
        }
    }


    private fun getIntentValues() {
        try {
            // A missing extra makes this cast to a non-null Playlist throw, and the catch below
            // absorbs it, leaving the default playlist and no cover image.
            playlist = intent.getSerializableExtra("playlist") as Playlist

            if (playlist.coverBig != null) {
                Picasso.get().load(playlist.coverBig).into(coverImage)
            } else {
                coverImage?.setImageResource(R.drawable.home_musicid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun startTaskWithConnection() {
        //Check if internet connection is available
        BeatsConnection.checkConnection(this, HandlerRequest())
    }

    /**
     * Requests the playlist's tracks from the Deezer API and turns each entry of the data array
     * into a Song, then sorts and shows them, or reveals the empty view when none were parsed.
     */
    private fun getPlaylist() {
        val songsOfPlaylist = ArrayList<Song>()

        progressView!!.visibility = View.VISIBLE
        // Request the playlist's tracks as JSON
        val request = JsonObjectRequest(Request.Method.GET, "https://api.deezer.com/playlist/" + playlist.idPlaylist + "/tracks", null,
                { response ->

                    try {

                        try {
                            val jsonArray = response.getJSONArray("data")
                            // Each element needs an id, a title, an artist object and an album
                            // object; getString throws JSONException on a missing key, which ends
                            // the loop but keeps the songs parsed so far, so a bad third item
                            // still shows two songs.
                            for (i in 0 until jsonArray.length()) {
                                val data = jsonArray.getJSONObject(i)

                                // Make new song object and fill it
                                val currentSong = Song()
                                currentSong.idSong = data.getString("id")
                                // The same track id is stored both as the song id and as the
                                // Deezer track id.
                                currentSong.deezer.trackid = data.getString("id")
                                currentSong.songName = data.getString("title")


                                val jsonArtist = data.getJSONObject("artist")
                                currentSong.artist.name = jsonArtist.getString("name")
                                currentSong.artist.idArtist = jsonArtist.getString("id")

                                val jsonAbum = data.getJSONObject("album")
                                currentSong.album.name = jsonAbum.getString("title")
                                currentSong.album.idAlbum = jsonAbum.getString("id")
                                currentSong.album.coverBig = jsonAbum.getString("cover_big")
                                currentSong.album.cover = jsonAbum.getString("cover_medium")

                                // The song's own cover URLs are copies of the album's big and
                                // medium covers.
                                currentSong.coverUrl = currentSong.album.coverBig
                                currentSong.coverMediumUrl = currentSong.album.cover

                                songsOfPlaylist.add(currentSong)

                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        runOnUiThread(Runnable {

                            try {
                                // String.compareTo is case-sensitive and compares character codes,
                                // so "Zebra" sorts before "apple"; if sorting throws, the list
                                // keeps the order the API returned.
                                Collections.sort(songsOfPlaylist, NameComparator())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // An empty result, from an empty data array or a parse failure on the
                            // first item, shows the empty placeholder instead of the list.
                            if (songsOfPlaylist.size > 0) {

                                val layoutManager = LinearLayoutManager(this@PlaylistActivity)
                                layoutManager.setOrientation(RecyclerView.VERTICAL)
                                recyclerView.layoutManager = layoutManager



                                val mAdapter = PlaylistSongsAdapter(songsOfPlaylist, this@PlaylistActivity)
                                recyclerView.setAdapter(mAdapter)
                                recyclerView.adapter = mAdapter

                                // Notifies the attached observers of the change
                                mAdapter.notifyDataSetChanged()
                                recyclerView.visibility = View.VISIBLE

                            } else {
                                findViewById<View>(R.id.empty).visibility = View.VISIBLE
                            }

                            progressView!!.visibility = View.GONE
                            findViewById<View>(R.id.imageBack).visibility = View.VISIBLE

                            // Update the interstitial counter and show the ad when it is due
                            try {
                                // The interstitial counter is kept in Utils: the setter is called
                                // with true when the stored value reads 10 and with false
                                // otherwise, and the ad is requested only when the value read
                                // afterwards is exactly 1.
                                if (Utils.getIntersitialMusicID(this@PlaylistActivity) == 10) {
                                    Utils.setInterstitialMusicID(this@PlaylistActivity, true)
                                } else {
                                    Utils.setInterstitialMusicID(this@PlaylistActivity, false)
                                }
                                // show interstitial ad
                                try {
                                    if (Utils.getIntersitialMusicID(this@PlaylistActivity) == 1) {
                                        val adRequest = AdRequest.Builder()
                                                .build()
                                        mInterstitialAd.loadAd(adRequest)
                                        // The ad is shown as soon as loading finishes rather than
                                        // at a later user action.
                                        mInterstitialAd.adListener = object : AdListener() {
                                            override fun onAdLoaded() {
                                                mInterstitialAd.show()
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        })


                    } catch (e: Exception) {
                        e.localizedMessage
                    }
                }) { error ->
            // A failed request offers the same reload dialog as a failed connection check.
            progressView!!.visibility = View.GONE
            // An arg1 of 1 selects the network dialog in HandlerRequest; a new handler instance is
            // enough, because each one calls back into this activity.
            HandlerRequest().obtainMessage(0, 1, 0).sendToTarget()
        }

        // Add the request to the RequestQueue.
        (applicationContext as MainApplication).queue.add(request)


    }


    /**
     * Orders songs by songName for the sort in getPlaylist.
     */
    internal inner class NameComparator : Comparator<Song> {
        override fun compare(left: Song, right: Song): Int {
            return left.songName.compareTo(right.songName)
        }
    }

    /**
     * Dispatches on msg.arg1, not msg.what: 0 starts the track request, and 1 or 2 open the same
     * reload dialog. It is built with the no-argument Handler constructor on the main thread, so
     * handleMessage runs on that thread and may touch views.
     */
    inner class HandlerRequest : Handler() {
        override fun handleMessage(msg: Message) {

            when (msg.arg1) {
                0 -> getPlaylist()
                1 -> {
                    // No new dialog is built while one is still showing, so repeated failures open
                    // only one.
                    if (alertDialog?.isShowing != true) {
                        // Builder
                        val builder = AlertDialog.Builder(cntx)
                        builder.setTitle(this@PlaylistActivity.getString(R.string.warning))
                        builder.setMessage(this@PlaylistActivity.getString(R.string.network_error))
                        builder.setCancelable(true)
                        builder.setPositiveButton(this@PlaylistActivity.getString(R.string.reload)) { dialog, which ->
                            dialog.dismiss()
                            // Reload repeats the whole cycle: a new connection check reports to a
                            // new HandlerRequest, which may start getPlaylist again.
                            BeatsConnection.checkConnection(cntx, HandlerRequest())
                        }
                        // Cancel only closes the dialog, and no request is left running.
                        builder.setNegativeButton(this@PlaylistActivity.getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }
                        // create alert dialog
                        alertDialog = builder.create()
                        alertDialog!!.show()
                    }
                }
                // The same dialog as case 1, so both codes offer the same reload and cancel
                // choices.
                2 -> if (alertDialog?.isShowing != true) {
                    // Builder
                    val builder = AlertDialog.Builder(cntx)
                    builder.setTitle(this@PlaylistActivity.getString(R.string.warning))
                    builder.setMessage(this@PlaylistActivity.getString(R.string.network_error))
                    builder.setCancelable(true)
                    builder.setPositiveButton(this@PlaylistActivity.getString(R.string.reload)) { dialog, which ->
                        dialog.dismiss()
                        BeatsConnection.checkConnection(cntx, HandlerRequest())
                    }
                    builder.setNegativeButton(this@PlaylistActivity.getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }
                    // create alert dialog
                    alertDialog = builder.create()
                    alertDialog!!.show()
                }
            }
        }
    }
}
