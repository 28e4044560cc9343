/*
 * Lists songs in a RecyclerView using the playlist_song_cell layout and PlaylistViewHolder. Each
 * row shows the song name, the name of the song's artist and its 1-based position. Tapping a row
 * opens MusicActivity with that row's Song and an "artist" flag set to true.
 */
package com.evrenia.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrenia.R
import com.evrenia.activity.MusicActivity
import com.evrenia.objects.Song

class PlaylistSongsAdapter(val items: ArrayList<Song>, val context: Context) : RecyclerView.Adapter<PlaylistViewHolder>() {
    private val mActivity: Context
    private val size: Int?
    internal var mListData: ArrayList<Song>?

    init {
        mActivity = context
        // mListData is the same list as items, so the click listener gets the song that was shown
        // in the row.
        mListData = items
        size = mListData?.size

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        return PlaylistViewHolder(LayoutInflater.from(context).inflate(R.layout.playlist_song_cell, parent, false))
    }


    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        holder.name?.setText(items[position].songName)
        // The text views are nullable, so a layout that lacks one of these ids just leaves that
        // field unset.
        holder.artist?.setText(items[position].artist.name)
        holder.rank?.setText(((position) + 1).toString())

        // A new listener is made on each bind, so the position it captures matches the row's
        // current content.
        holder.rootView.setOnClickListener(ClickListener(position))
    }

    inner class ClickListener(var mPosition: Int) : View.OnClickListener {

        override fun onClick(view: View) {
            val intentAdd = Intent(mActivity, MusicActivity::class.java)
            intentAdd.putExtra("song", mListData?.get(mPosition))
            intentAdd.putExtra("artist", true)
            mActivity.startActivity(intentAdd)
        }
    }
}
