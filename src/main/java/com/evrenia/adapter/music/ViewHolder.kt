/*
 * Looks up one row's title, track number, menu button and visualizer once, when the holder is
 * created, so binding only sets text, listeners and visibility on these cached views.
 */
package com.evrenia.adapter.music

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.evrenia.R
import com.evrenia.views.TypefacedTextView
import com.evrenia.widgets.MusicVisualizer

class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val name: TypefacedTextView?
    val menu: ImageView?
    val trackNumber: TypefacedTextView?
    val visualizer: MusicVisualizer

    init {
        this.name = rootView.findViewById(R.id.title)
        this.trackNumber = rootView.findViewById(R.id.trackNumber)
        this.menu = rootView.findViewById(R.id.popup_menu)
        this.visualizer = rootView.findViewById(R.id.visualizer)
    }
}
