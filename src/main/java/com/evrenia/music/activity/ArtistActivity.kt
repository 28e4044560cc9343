/*
 * Builds the screen for one artist, whose id comes from the launching intent's "id" extra (default
 * -1). setUpSongs loads the artist's name and songs, picks one song at random and loads its album
 * art twice: blurred for the cover and plain for the profile image. It then puts a placeholder
 * song at index 0 and hands the list to ArtistSongAdapter, which draws that slot as the albums
 * header. setupView also loads an AdMob banner and a Facebook banner, and the Facebook banner's
 * callbacks decide which of the two is visible.
 */
package com.evrenia.music.activity

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrenia.R
import com.evrenia.activity.BaseActivity
import com.evrenia.music.adapter.ArtistSongAdapter
import com.evrenia.music.data.ArtistLoader
import com.evrenia.music.data.ArtistSongLoader
import com.evrenia.music.listeners.utils.MusicUtils
import com.evrenia.music.models.Artist
import com.evrenia.music.models.Song
import com.evrenia.utility.TrasformBlur
import com.evrenia.utility.Utils
import com.evrenia.widgets.DividerItemDecoration
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdRequest
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Random

class ArtistActivity : BaseActivity() {

    private var context: Context? = null
    private var coverImage: ImageView? = null
    private var profileImage: ImageView? = null
    private var textName: TextView? = null
    internal lateinit var recyclerView: RecyclerView
    private var mAdapter : ArtistSongAdapter? = null
    /**
     * Stays -1 if the intent has no "id" extra, and that value is still passed on to both loaders
     * and to the adapter.
     */
    private var artistID: Long = -1

    private var timer: CountDownTimer? = null
    private lateinit var mAdView: com.google.android.gms.ads.AdView
    private var fAdView: AdView? = null
    private lateinit var fadContainer: LinearLayout

    /**
     * setupView has to run after setContentView, because it looks up every view by id. The
     * tracking event is sent only after the whole screen has been set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_artist)
        setupView()
        Utils.trackEvent(
            "Artist_Music",
            "ArtistMusicActivity", "activity"
        )
    }

    /**
     * fAdView is released before super.onDestroy(); the safe call covers the case where setupView
     * never assigned it.
     */
    override fun onDestroy() {
        fAdView?.destroy()
        super.onDestroy()
    }

    /**
     * artistID, context and recyclerView are assigned before setUpSongs is called, because it
     * reads all three. The adapter is attached inside setUpSongs, so the song list is in place
     * before either ad starts loading.
     */
    private fun setupView() {
        artistID = intent.getLongExtra("id", -1)
        context = this
        coverImage = findViewById<ImageView>(R.id.album_image_back)
        profileImage = findViewById<ImageView>(R.id.imageAlbum)
        textName = findViewById<TextView>(R.id.toolbar_title)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.isEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        setUpSongs()

        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        fAdView = AdView(
            this,
            "YOUR_FACEBOOK_PLACEMENT_ID",
            AdSize.BANNER_HEIGHT_50
        )
        // The Facebook banner lives in this container, so hiding the container in the listener
        // hides the banner too.
        fadContainer = findViewById<LinearLayout>(R.id.banner_container)
        fadContainer.addView(fAdView)
        fAdView!!.loadAd()
        // Show the Facebook banner when it loads, otherwise fall back to the AdMob banner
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
     * The header artwork is loaded inside the try block, so a failure there does not stop the
     * placeholder insertion and adapter setup below it.
     */
    private fun setUpSongs() {
        findViewById<View>(R.id.imageBack).setOnClickListener { finish() }
        val artist: Artist = ArtistLoader.getArtist(context, artistID)
        textName!!.text = artist.name

        val songs: ArrayList<Song> = ArtistSongLoader.getSongsForArtist(context, artistID)

        try {
            // Pick a random song of the artist for the header artwork
            val r = Random()
            val number: Int
            // With 5 songs, nextInt(5) gives an index from 0 to 4. With no songs, nextInt(0)
            // throws IllegalArgumentException, which the catch below handles, so neither image
            // load runs.
            number = if (songs.size == 1) {
                0
            } else {
                r.nextInt(songs.size)
            }
            // The blur is applied only to coverImage. Both loads use the same number, so the cover
            // and the profile image show the same album.
            val trasformBlur =
                TrasformBlur()
            trasformBlur.context =this
            trasformBlur.radius = 10

            Picasso.get().load(
                MusicUtils.getAlbumArtUri(
                    songs[number].albumId
                )
            ).placeholder(R.drawable.ic_empty_artist_music)
                .error(R.drawable.ic_empty_artist_music)
                .transform(trasformBlur)
                .into(coverImage)
                Picasso.get().load(
                    MusicUtils.getAlbumArtUri(
                        songs[number].albumId
                    )
                ).placeholder(R.drawable.ic_empty_artist_music)
                    .error(R.drawable.ic_empty_artist_music)
                    .into(profileImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Placeholder entry at position 0 for the albums header row
        songs.add(0, Song(-1, -1, -1, "dummy", "dummy", "dummy", -1, -1))
        // The list passed here already holds the placeholder, so row position p is songs[p]. The
        // adapter builds its song-ID queue from index 1 onward.
        mAdapter = ArtistSongAdapter(this, songs, artistID)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
            )
        )
        recyclerView.adapter = mAdapter
    }
}
