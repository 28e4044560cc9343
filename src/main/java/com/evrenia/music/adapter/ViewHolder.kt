package com.evrenia.music.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.evrenia.R
import com.evrenia.views.TypefacedTextView
import com.evrenia.widgets.MusicVisualizer

// Shared by the albums header row and the song rows, so views missing from a layout stay null
class ViewHolder(
    rootView: View
) : RecyclerView.ViewHolder(
    rootView
) {
    val albumsRecyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view_album)
    val title = rootView.findViewById<TypefacedTextView>(R.id.song_title)
    val album = rootView.findViewById<TypefacedTextView>(R.id.song_album)
    val albumArt = rootView.findViewById<ImageView>(R.id.albumArt)
    val popup = rootView.findViewById<ImageView>(R.id.popup_menu)
    val visualizer = rootView.findViewById<MusicVisualizer>(R.id.visualizer)
    /**
     * Stored because the constructor parameter is not a property. The adapter sets row click
     * listeners on it.
     */
    val rootView =rootView
}
