/*
 * Holds the title, artist and position views of one playlist_song_cell row, found once when the
 * row is created, plus the root view that receives clicks.
 */
package com.evrenia.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrenia.R
import com.evrenia.views.TypefacedTextView

class PlaylistViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val name: TypefacedTextView? = view.findViewById(R.id.title)
    val artist: TypefacedTextView? = view.findViewById(R.id.artist)
    val rank: TypefacedTextView? = view.findViewById(R.id.posi)
    val rootView = view
}
