/*
 * Shows one album: the album id comes from the intent's "id" extra, and the screen loads the Album
 * and its songs, then fills the header, a blurred backdrop, the album art and a song list. All
 * wiring happens once in setupView during onCreate. There the id and context must be set before
 * the album loads, and the album must load before any view reads it. Two banners are requested,
 * and the Facebook banner's result picks which one stays visible.
 */
@file:JvmName("AlbumActivityKt")

package com.evrenia.music.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrenia.R
import com.evrenia.activity.BaseActivity
import com.evrenia.adapter.music.AlbumSongsAdapter
import com.evrenia.music.MusicPlayer
import com.evrenia.music.data.AlbumLoader
import com.evrenia.music.data.AlbumSongLoader
import com.evrenia.music.listeners.utils.MusicUtils
import com.evrenia.music.models.Album
import com.evrenia.music.models.Song
import com.evrenia.utility.PreferencesUtility
import com.evrenia.utility.TrasformBlur
import com.evrenia.utility.Utils
import com.evrenia.widgets.DividerItemDecoration
import com.evrenia.widgets.PlayPauseDrawable
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import java.util.ArrayList

class AlbumActivity : BaseActivity() {

    /**
     * Stays -1 when the intent carries no "id" extra, and it is passed unchanged to both loaders.
     */
    private var albumID: Long = -1
    private var album: Album? = null
    private var mAdapter: AlbumSongsAdapter? = null
    private var coverImage: ImageView? = null
    private var profileImage: ImageView? = null
    private var textName: TextView? = null
    private var textArtist: TextView? = null
    private var play: FloatingActionButton? = null
    private var context: Context? = null
    private val playPauseDrawable = PlayPauseDrawable()
    private var songList: ArrayList<Song> = ArrayList()
    private var mPreferences: PreferencesUtility? = null
    //ads

    private lateinit var mAdView: com.google.android.gms.ads.AdView
    private lateinit var fadContainer: LinearLayout
    private var fAdView: com.facebook.ads.AdView? = null
    internal lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_album)
        setupView()
        Utils.trackEvent("Album_Music", "AlbumMusicActivity", "activity")
    }

    override fun onDestroy() {
        // Releases the Facebook banner before teardown; it is still null if setupView never
        // created it.
        fAdView?.destroy()
        super.onDestroy()
    }


    private fun setupView(){
        albumID = intent.getLongExtra("id", -1)
        context = this
        mPreferences = PreferencesUtility.getInstance(context)
        coverImage = findViewById(R.id.album_image_back)
        profileImage = findViewById(R.id.imageAlbum)
        textName = findViewById(R.id.toolbar_title)
        textArtist = findViewById(R.id.toolbar_artist)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The shared-element transition name is set only on Lollipop and newer, where the
            // property exists.
            profileImage!!.transitionName = "imageTransition"
        }
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.isEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        // album must be non-null from here on, because setupToolbar and setAlbumDetails
        // dereference it with !!; a null album is absorbed only inside setAlbumart's catch.
        album = AlbumLoader.getAlbum(context, albumID)
        setAlbumart()
        setUpEverything()
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        //Ads
        fAdView = com.facebook.ads.AdView(context, "FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        fadContainer = findViewById(R.id.banner_container)
        fadContainer.addView(fAdView)
        fAdView!!.loadAd()

        // When the Facebook banner fails, its container is hidden and the AdMob view is shown;
        // when it loads, the reverse happens, so a loaded Facebook banner replaces the AdMob one.
        fAdView!!.setAdListener(object : com.facebook.ads.AdListener {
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
        findViewById<View>(R.id.imageBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        play = findViewById(R.id.fab)
        play?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Plays by album.id through playAlbum, passing 0 and true, rather than using the
                // adapter's song list.
                MusicPlayer.playAlbum(context!!, album!!.id, 0, true)
            }
        })
    }

    private fun setAlbumart() {
        // Any exception here, including one from a null album, is dropped so that the rest of
        // setup still runs.
        try {
            // The backdrop gets a blur of radius 10, which needs a context; the profile image
            // loads the same art unblurred and falls back to ic_empty_music on error.
            val transformation = TrasformBlur()
            transformation.context = context
            transformation.radius = 10
            Picasso.get()
                .load(MusicUtils.getAlbumArtUri(album!!.id))
                .transform(transformation)
                .into(coverImage)
            Picasso.get()
                .load(
                    MusicUtils.getAlbumArtUri(
                        album!!.id
                    )
                )
                .error(R.drawable.ic_empty_music)
                .into(profileImage)
        } catch (e: Exception) {
        }
    }

    private fun setUpEverything() {
        // Each step reads album, which setupView loads before calling this.
        setupToolbar()
        setAlbumDetails()
        setUpAlbumSongs()
    }

    private fun setupToolbar() {
        textName!!.text = album!!.title
    }

    private fun setAlbumDetails(){
        if (album!!.songCount > 1)
            getString(R.string.songs) + " " + album!!.songCount
        else
            getString(R.string.song) + " " + album!!.songCount
        if (album!!.year != 0)
            " - " + Int.toString(album!!.year)
        textName!!.text = album!!.title
        // The artist line shows album.artistName.
        textArtist!!.text = album!!.artistName
    }

    private fun setUpAlbumSongs(){
        // Songs are queried by the intent's albumID, not album.id.
        songList = AlbumSongLoader.getSongsForAlbum(context, albumID)
        // The adapter builds its playback id array from songList at construction, so the list must
        // already be complete.
        mAdapter = AlbumSongsAdapter(context as Context, songList, albumID)
        // Each call adds another divider decoration, so this must run only once, from setupView.
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                LinearLayoutManager.VERTICAL
            )
        )
        recyclerView.adapter = mAdapter

    }
}

/**
 * Lets Int.toString(year) be written as a companion call; it returns the decimal text, so 1999
 * gives "1999".
 */
internal fun Int.Companion.toString(year: Int): String {
    return "" + year
}
