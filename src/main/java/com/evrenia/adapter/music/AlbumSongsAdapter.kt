/*
 * Binds an album's songs into RecyclerView rows that show the title, the track number, a menu
 * button and a visualizer, which appears only on the song that is currently playing. At
 * construction every song id is copied into songIDs. The row click and the menu's play item both
 * hand that array and the row position to MusicPlayer.playAll, so the whole album is queued from
 * the tapped song onward. The popup can also open ArtistActivity or queue a single song next.
 */
package com.evrenia.adapter.music

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.recyclerview.widget.RecyclerView

import com.evrenia.R
import com.evrenia.music.MusicPlayer
import com.evrenia.music.activity.ArtistActivity
import com.evrenia.music.models.Song
import com.evrenia.utility.Utils

import java.util.ArrayList

class AlbumSongsAdapter(val context: Context, val items: ArrayList<Song>, albumID: Long) : RecyclerView.Adapter<ViewHolder>() {

    private val size: Int?
    internal var mListData: ArrayList<Song>? = null
    internal val mActivity: Context
    private val albumid: Long
    /**
     * Snapshot of the song ids in list order, filled once in init, so later changes to items do
     * not reach it unless a new adapter is built.
     */
    internal var songIDs: LongArray


    init {
        this.mListData = items
        this.mActivity = context
        this.albumid = albumID
        this.size = mListData?.size
        // The songIds getter has no backing field, so it can run here; it reads items, which the
        // constructor sets before init runs.
        songIDs = songIds
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_album_song, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name?.text = items[position].title
        // A track number of 0 shows "-", and any other value shows its digits, so 7 shows "7".
        if (items[position].trackNumber == 0) {
            holder.trackNumber?.text = "-"
        } else {
            holder.trackNumber?.text = "" + items[position].trackNumber
        }
        // Listeners are rebuilt on every bind so that each one captures the position this holder
        // shows now.
        holder.rootView.setOnClickListener(ClickListener(position))
        holder.menu?.setOnClickListener(PopClickListener(position))
        // The visualizer shows only when this row's id matches the player's current audio id and
        // playback is running; a paused current song is hidden like any other row.
        if (MusicPlayer.getCurrentAudioId() == items[position].id) {
            if (MusicPlayer.isPlaying()) {
                holder.visualizer.setColor(Color.parseColor("#FF4081"))
                holder.visualizer.visibility = View.VISIBLE
            } else {
                holder.visualizer.visibility = View.GONE
            }
        } else {
            holder.visualizer.visibility = View.GONE
        }
    }

    inner class ClickListener(var mPosition: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // Tapping row 3 passes the full songIDs array with index 3, so the album is queued
            // from that song.
            MusicPlayer.playAll(context, songIDs, mPosition, -1, Utils.IdType.NA, false)
        }
    }

    inner class PopClickListener(var mPosition: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            //creating a popup menu
            val popup = PopupMenu(mActivity, v)
            popup.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.getItemId()) {
                        R.id.popup_song_goto_artist -> {
                            val intent = Intent(mActivity, ArtistActivity::class.java)
                            // ArtistActivity receives the artist id under the "id" extra key.
                            intent.putExtra("id", mListData!![mPosition].artistId)
                            mActivity.startActivity(intent)
                        }
                        R.id.popup_song_play -> {
                                MusicPlayer.playAll(mActivity, songIDs, mPosition, -1, Utils.IdType.NA, false)
                        }
                        R.id.popup_song_play_next -> {
                            try {
                                val songIds = longArrayOf(
                                    mListData!![mPosition].id
                                )
                                // Only this song's id is queued, and any exception from building
                                // or queuing it is swallowed without feedback.
                                MusicPlayer.playNext(mActivity, songIds, -1, Utils.IdType.NA)
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                    return false
                }
            })
            //inflating menu from xml resource
            popup.inflate(R.menu.popup_album)
            //displaying the popup
            popup.show()
        }
    }

    private val songIds: LongArray
        get() {
            // Ids are built in the same order as items so that an index in songIDs matches a row
            // position; an empty list gives an empty array.
            val ls = LongArray(itemCount)
            for (position in 0 until itemCount){
                ls[position] = items[position].id
            }
            return ls

        }
}
