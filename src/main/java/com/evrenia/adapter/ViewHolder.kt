/*
 * Holds the title and position views of one song row, found once when the row is created, plus the
 * root view that AlbumSongsAdapter attaches clicks to.
 */
package com.evrenia.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrenia.R
import com.evrenia.views.TypefacedTextView

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val name: TypefacedTextView? = view.findViewById(R.id.song_title)
    val rank: TypefacedTextView? = view.findViewById(R.id.position)
    val rootView = view
}
