/*
 * Shows one album's track list, fetched from the Deezer web API, under a header with its covers,
 * title, artist, year and track count, with two banner ads. onCreate calls setupView, which reads
 * the Album passed in the intent, starts a request for the album's details, loads its images and
 * then asks BeatsConnection to check the network with a HandlerRequest. Depending on the message's
 * arg1, the handler calls getAlbum or shows a reload dialog. getAlbum requests the tracks, builds
 * Song objects, sorts them and fills the RecyclerView and header. Both request listeners write
 * into the shared album object after the calls that started them have returned.
 */
package com.evrenia.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.evrenia.MainApplication
import com.evrenia.R
import com.evrenia.adapter.AlbumSongsAdapter
import com.evrenia.objects.Album
import com.evrenia.objects.Song
import com.evrenia.server.BeatsConnection
import com.evrenia.utility.TrasformBlur
import com.evrenia.utility.Utils
import com.evrenia.views.GeometricProgressView
import com.evrenia.views.TypefacedTextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException

/**
 * The view fields are looked up in setupView, so the nullable ones stay null and the lateinit ones
 * unset until onCreate has run.
 */
class AlbumActivity : BaseActivity() {
    private var coverImage: ImageView? = null
    private var profileImage: ImageView? = null
    private var artistImage: CircleImageView? = null
    private var textName: TypefacedTextView? = null
    private var textArtist: TypefacedTextView? = null
    private var textYear: TypefacedTextView? = null
    private var textTracks: TypefacedTextView? = null
    private var fAdView: AdView? = null
    private lateinit var fadContainer: LinearLayout
    private lateinit var alertDialog: AlertDialog
    private lateinit var mAdView: com.google.android.gms.ads.AdView
    private lateinit var mInterstitialAd: InterstitialAd
    private var linearLayoutManager: LinearLayoutManager? = null
    private var album = Album()
    /**
     * This is built once, when the activity is constructed, from the default Album's id.
     * Reassigning album later does not change it.
     */
    private val GET_Album = "https://api.deezer.com/album/" + album.idAlbum + "/tracks"
    lateinit var cntx: Context

    private var progressView: GeometricProgressView? = null
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)
        setupView()
        Utils.trackEvent("Album", "AlbumActivity", "activity")
    }


    private fun setupView() {
        // cntx is needed by the ad views and by the dialog builders in HandlerRequest, so it must
        // be set before either is used.
        cntx = this
        recyclerView = findViewById(R.id.recyclerView)
        textName = findViewById(R.id.toolbar_title)
        textArtist = findViewById(R.id.textArtist)
        textYear = findViewById(R.id.textYear)
        textTracks = findViewById(R.id.textTracks)
        coverImage = findViewById(R.id.album_image_back)
        profileImage = findViewById(R.id.imageAlbum)
        artistImage = findViewById(R.id.imageArtist)
        progressView = findViewById(R.id.progressView)
        // getIntentValues must run before the connection check, because getAlbum builds its tracks
        // URL from album.idAlbum.
        getIntentValues()
        startTaskWithConnection()

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // Both banners are requested. The listener below decides which of the two containers stays
        // visible.
        fAdView = AdView(cntx, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        fadContainer = findViewById(R.id.banner_container)

        fadContainer.addView(fAdView)

        mInterstitialAd = InterstitialAd(cntx)
        mInterstitialAd.adUnitId = getString(R.string.interstitial)

        findViewById<View>(R.id.imageBack).setOnClickListener { finish() }
        findViewById<View>(R.id.imageSearch).setOnClickListener {
            val i = Intent(this@AlbumActivity, SearchActivity::class.java)
            startActivity(i)
        }

        // The artist image and the artist name both open ArtistActivity. album.artist.idArtist is
        // read at click time, so it reflects whatever the album object holds by then.
        findViewById<View>(R.id.imageArtist).setOnClickListener {
            val i = Intent(this@AlbumActivity, ArtistActivity::class.java)
            i.putExtra("artistID", album.artist.idArtist)
            startActivity(i)
        }
        findViewById<View>(R.id.textArtist).setOnClickListener {
            val i = Intent(this@AlbumActivity, ArtistActivity::class.java)
            i.putExtra("artistID", album.artist.idArtist)
            startActivity(i)
        }


        fAdView!!.loadAd()

        // On a load error the Facebook container is hidden and the Google banner shown. On a
        // successful load it is the reverse, so after either callback only one banner is visible.
        fAdView!!.setAdListener(object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                fadContainer.visibility = View.GONE
                mAdView.visibility = View.VISIBLE
            }

            override fun onAdLoaded(ad: Ad) {
                fadContainer.visibility = View.VISIBLE
                mAdView.visibility = View.GONE
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }
        })
    }

    /**
     * If the extra is missing or not an Album, the cast throws and the catch leaves album at its
     * default, with no images loaded.
     */
    private fun getIntentValues() {
        try {
            album = intent.getSerializableExtra("album") as Album
            // getAlbumInfo returns the same object straight away, before its request completes.
            // The cover checks below therefore see the values that came with the intent, not the
            // API response.
            album = getAlbumInfo()
            if (album.cover != null) {
                val transformation = TrasformBlur()
                transformation.context = this@AlbumActivity
                transformation.radius = 10
                // The same cover is drawn blurred with radius 10 into the background and unblurred
                // into the profile image, which falls back to empty_artist on error.
                Picasso.get().load(album.cover).transform(transformation).into(coverImage)
                Picasso.get().load(album.cover).error(R.drawable.empty_artist).into(profileImage)
            } else {
                if (profileImage != null) {
                    profileImage?.setImageResource(R.drawable.empty_artist)
                }
            }
            if (album.artist.cover != null) {
                Picasso.get().load(album.artist.cover).error(R.drawable.empty_artist).into(artistImage)
            } else {
                if (artistImage != null) {
                    artistImage?.setImageResource(R.drawable.empty_artist)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The response is written into the existing album object, field by field. If a key is missing,
     * getString throws, the fields after it keep their old values, and the empty catch hides the
     * failure. A failed request is ignored too.
     */
    private fun getAlbumInfo(): Album {
        val ALBUM_URL = "https://api.deezer.com/album/" + album.idAlbum
        val request = JsonObjectRequest(Request.Method.GET, ALBUM_URL, null, Response.Listener { response ->
            try {
                album.name = response.getString("title")
                album.idAlbum = response.getString("id")
                album.cover = response.getString("cover_medium")
                album.coverBig = response.getString("cover_big")
                // For a release_date such as "2019-05-03", the split takes "2019" and the header
                // shows " . 2019".
                album.year = response.getString("release_date")
                // The tracks listener may have filled the header already.
                textYear?.text = " . " + album.year.split("-")[0]
            } catch (e: Exception) {

            }
        }, Response.ErrorListener { })
        (applicationContext as MainApplication).queue.add(request)
        return album

    }

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, here the
     * main thread. Being an inner class, it can show dialogs and call getAlbum on this activity.
     */
    inner class HandlerRequest : Handler() {
        // arg1: 0 loads the album, 1 and 2 show the network error dialog
        override fun handleMessage(m: Message) {
            try {
                when (m.arg1) {
                    0 -> getAlbum()
                    // The isInitialized check is needed because reading an unset lateinit throws.
                    // Together with isShowing, it stops a second dialog stacking over one already
                    // on screen.
                    1 -> if (!this@AlbumActivity::alertDialog.isInitialized || !alertDialog.isShowing) {
                        val alertDialogBuilder = AlertDialog.Builder(cntx)
                        alertDialogBuilder.setTitle(getString(R.string.warning))
                        alertDialogBuilder.setMessage(getString(R.string.network_error))
                        alertDialogBuilder.setCancelable(true)
                        alertDialogBuilder.setPositiveButton(getString(R.string.reload)) { dialog, which ->
                            dialog.dismiss()
                            // Reload runs the connection check again with a fresh handler, so a
                            // restored network leads back to getAlbum.
                            BeatsConnection.checkConnection(cntx, HandlerRequest())
                        }
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }

                        alertDialog = alertDialogBuilder.create()
                        alertDialog.show()
                    }
                    2 -> if (!this@AlbumActivity::alertDialog.isInitialized || !alertDialog.isShowing) {
                        val alertDialogBuilder = AlertDialog.Builder(cntx)
                        alertDialogBuilder.setTitle(getString(R.string.warning))
                        alertDialogBuilder.setMessage(getString(R.string.network_error))
                        alertDialogBuilder.setCancelable(true)
                        alertDialogBuilder.setPositiveButton(getString(R.string.reload)) { dialog, which ->
                            dialog.dismiss()
                            BeatsConnection.checkConnection(cntx, HandlerRequest())
                        }
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }

                        alertDialog = alertDialogBuilder.create()
                        alertDialog.show()
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * The outcome reaches the activity only through the handler's messages.
     */
    private fun startTaskWithConnection() {
        BeatsConnection.checkConnection(this, HandlerRequest())
    }

    private fun getAlbum() {
        val songs = ArrayList<Song>()
        progressView!!.visibility = View.VISIBLE
        // The id comes from the intent's album, or from the info response if that has already
        // updated it.
        val ARTIST_ALBUM_URL = "https://api.deezer.com/album/" + album.idAlbum + "/tracks"
        val request = JsonObjectRequest(Request.Method.GET, ARTIST_ALBUM_URL, null, Response.Listener { response ->
            try {
                try {
                    // If a JSONException stops the loop part-way, the songs parsed so far are
                    // still shown.
                    val jsonArray: JSONArray = response.getJSONArray("data")

                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val song = Song()
                        song.idSong = jsonObject.getString("id")
                        song.deezer.trackid = jsonObject.getString("id")
                        song.songName = jsonObject.getString("title")
                        val json_artist = jsonObject.getJSONObject("artist")
                        song.artist.name = json_artist.getString("name")
                        song.artist.idArtist = json_artist.getString("id")
                        // Each song takes its artist cover, album and cover URLs from the
                        // activity's album, not from the track JSON.
                        song.artist.cover = album.artist.cover
                        song.album = album
                        song.coverUrl = album.coverBig
                        song.coverMediumUrl = album.cover
                        songs.add(song)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                runOnUiThread {
                    try {
                        //Ordenar por nombre canciones.
                        Collections.sort(songs, NameComparator())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    when {
                        // With no tracks, the list stays hidden and the empty view is shown
                        // instead.
                        songs.size > 0 -> {
                            val manager = LinearLayoutManager(this)
                            manager.orientation = LinearLayoutManager.VERTICAL
                            recyclerView.layoutManager = manager
                            val albumSongsAdapter = AlbumSongsAdapter(songs, this@AlbumActivity)
                            recyclerView.adapter = albumSongsAdapter
                            recyclerView.adapter = albumSongsAdapter
                            albumSongsAdapter.notifyDataSetChanged()
                            recyclerView.visibility = View.VISIBLE
                        }
                        else -> {
                            val empty = findViewById<View>(R.id.empty)
                            empty.visibility = View.VISIBLE
                        }
                    }
                    textName?.text = album.name
                    textArtist?.text = album.artist.name
                    try {
                        // If the year is null, the text is set to null and the year label becomes
                        // empty.
                        if (album.year != null) {
                            val date = album.year
                            val splitDate = date.split("-")
                            textYear?.text = " . " + splitDate[0]
                        } else {
                            textYear?.text = album.year
                        }
                    } catch (e: Exception) {

                    }

                    // Only counts above one use the plural string, so both 0 and 1 use the
                    // singular, e.g. "0 song" and "1 song".
                    if (songs.size > 1) {
                        textTracks?.text = songs.size.toString() + " " + getString(R.string.songs)
                    } else {
                        textTracks?.text = songs.size.toString() + " " + getString(R.string.song)
                    }
                    // The progress view is hidden and the back button shown only after a tracks
                    // response has been handled. A request error hides it and offers the reload
                    // dialog.
                    progressView!!.visibility = View.GONE
                    val imageBack = findViewById<View>(R.id.imageBack)
                    imageBack.visibility = View.VISIBLE
                }

            } catch (e: Exception) {
                // Any other failure in the listener is swallowed. The progress view then stays
                // visible because the UI block never ran.
                val s = e.localizedMessage
            }
        }, Response.ErrorListener {
            // obtainMessage(0, 1, 0) sets arg1 to 1, which the handler turns into the reload
            // dialog.
            progressView!!.visibility = View.GONE
            HandlerRequest().obtainMessage(0, 1, 0).sendToTarget()
        })

        (applicationContext as MainApplication).queue.add(request)
    }


    /**
     * Compares songs by songName only, so songs with equal names keep no defined order relative to
     * each other.
     */
    inner class NameComparator : Comparator<Song> {
        override fun compare(lhs: Song, rhs: Song): Int {
            val name1 = lhs.songName
            val name2 = rhs.songName
            return name1.compareTo(name2)
        }
    }
}
