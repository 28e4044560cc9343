/*
 * Adapts an artist's song list to a RecyclerView, with row 0 used as a header. The header row
 * holds a horizontal list of the artist's albums; every other row shows one song's title, album
 * name, art and a playing indicator. Slot 0 of items is expected to be a placeholder, so songIDs
 * holds only the real songs, and song row p maps to songIDs[p - 1]. A tap on a row, or "play" in
 * its popup, queues all of songIDs starting at that song. The popup can also queue the song to
 * play next, or open AlbumActivity for the song's album.
 */
package com.evrenia.music.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrenia.R
import com.evrenia.music.MusicPlayer
import com.evrenia.music.activity.AlbumActivity
import com.evrenia.music.data.ArtistAlbumLoader
import com.evrenia.music.listeners.utils.MusicUtils
import com.evrenia.music.models.Song
import com.evrenia.utility.Utils
import com.squareup.picasso.Picasso

import java.util.ArrayList

class ArtistSongAdapter(
    val context: Activity,
    val items: ArrayList<Song>,
    private val artistID: Long
) :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * The same Activity as context, assigned in init; used for resources, popups, layout managers
     * and starting activities.
     */
    private val mActivity: Activity

    /**
     * Built once in init from the songs after the placeholder, so a song row's adapter position
     * minus one is its index into this array. Later changes to items are not reflected here.
     */
    private var songIDs: LongArray
    internal var arraylist: ArrayList<Song>? = null
    /**
     * arraylist is set to items in init, so the count includes the placeholder row. With a
     * placeholder and 3 songs it returns 4.
     */
    override fun getItemCount(): Int {
        return if (arraylist != null) {
            arraylist!!.size
        } else 0
    }

    /**
     * Skips index 0 and copies the ID of each later item. For example, items [placeholder, a, b,
     * c] gives [a.id, b.id, c.id].
     */
    private fun getSongIds(): LongArray {
        val ls = LongArray(itemCount - 1)
        for (i in 1 until itemCount) {
            ls[i - 1] = items[i].id
        }
        return ls
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        // View type 0 is used only for position 0 (see getItemViewType). Both layouts are inflated
        // with a null parent, so the layout params of each layout's root view are not applied.
        if (viewType == 0) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.artist_detail_albums_header, null)
            holder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_artist_song, null)
            holder = ViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Every bind of the header row creates a new album adapter and reloads that artist's
        // albums.
        if (getItemViewType(position) == 0) {
            setUpAlbums(viewHolder.albumsRecyclerView)
        } else {
            val song: Song = arraylist!![position]
            viewHolder.title.text=song.title
            viewHolder.album.text=song.albumName
            Picasso.get().load(MusicUtils.getAlbumArtUri(song.albumId)).placeholder(R.drawable.ic_empty_music)
                .error(R.drawable.ic_empty_music)
                .into(viewHolder.albumArt)

           // The listener captures the position at bind time, and that value is later used to
           // index both songIDs and arraylist.
           viewHolder.popup.setOnClickListener(PopUpClickListener(position))
            // The visualizer is shown, tinted with colorAccent, only when this row's song is the
            // current track and playback is running. Every other case hides it, which also clears
            // the state a recycled view may carry from an earlier bind.
            if(MusicPlayer.getCurrentAudioId() == song.id) {
                if(MusicPlayer.isPlaying()) {
                    viewHolder.visualizer.setColor(mActivity.resources.getColor(R.color.colorAccent))
                    viewHolder.visualizer.visibility = View.VISIBLE
                } else {
                    viewHolder.visualizer.setVisibility(View.GONE)
                }
            } else {
                viewHolder.visualizer.setVisibility(View.GONE)
            }
            viewHolder.rootView.setOnClickListener(ClickListener(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    /**
     * This block must stay after arraylist's declaration. Initializers run in source order, so if
     * it came first, the "= null" initializer would wipe the list that getItemCount and getSongIds
     * depend on.
     */
    init {
        arraylist = items
        this.mActivity = context
        this.songIDs = getSongIds()
    }

    /**
     * mPosition is an adapter position. The position 2 row starts playback at songIDs[1], which is
     * the second real song. An exception from playAll is only printed.
     */
    inner class ClickListener(var mPosition: Int) : View.OnClickListener {
        override fun onClick(view: View) {
            try {

                // Queues every ID in songIDs and starts at this row's song.
                MusicPlayer.playAll(
                    context,
                    songIDs,
                    mPosition - 1,
                    -1,
                    Utils.IdType.NA,
                    false
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The album list scrolls horizontally inside the vertical song list. Nested scrolling is
     * turned off for it, and its adapter gets the albums loaded for artistID.
     */
    private fun setUpAlbums(albumsRecyclerview: RecyclerView?) {
        albumsRecyclerview!!.setLayoutManager(
            LinearLayoutManager(
                mActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        albumsRecyclerview.setHasFixedSize(true)
        albumsRecyclerview.isNestedScrollingEnabled = false
        albumsRecyclerview.adapter = ArtistAlbumAdapter(
            mActivity,
            ArtistAlbumLoader.getAlbumsForArtist(mActivity, artistID)
        )
    }

    inner class PopUpClickListener(var mPosition: Int) :
        View.OnClickListener {
        override fun onClick(v: View) {
            val popupMenu = PopupMenu(mActivity, v)
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.popup_song_play -> {
                            MusicPlayer.playAll(
                                mActivity,
                                songIDs,
                                mPosition - 1,
                                -1,
                                Utils.IdType.NA,
                                false
                            )

                        }
                        // Sends a one-element array holding just this row's song ID to playNext.
                        R.id.popup_song_play_next -> {
                            val ls = LongArray(1)
                            ls[0] = arraylist?.get(mPosition)?.id!!
                            MusicPlayer.playNext(mActivity, ls, -1, Utils.IdType.NA)
                        }
                        // Opens AlbumActivity and passes the song's album ID as the "id" extra.
                        R.id.popup_song_goto_album -> {
                            val intent = Intent(mActivity, AlbumActivity::class.java)
                            intent.putExtra("id", arraylist!![mPosition].albumId)
                            mActivity.startActivity(intent)
                        }
                    }
                    // Returns false for every menu item, including the ones handled above.
                    return false
                }
            })
            popupMenu.inflate(R.menu.popup_artist)
            popupMenu.show()
        }
    }
}
