package com.evrenia.adapter.music;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.music.MusicPlayer;
import com.evrenia.music.listeners.utils.MusicUtils;
import com.evrenia.music.models.Song;
import com.evrenia.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of local songs: album art, title and artist. With showAll false only the first three songs
 * show (the local section of SearchActivity); with true every song does (SearchResultsActivity,
 * the Library's songs page, the playlist screen). A tap plays the tapped song with the rows shown
 * queued in list order.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemHolder> {

    private static final int SECTION_SIZE = 3;

    private Activity mContext;
    private List<Song> arraylist;
    private boolean showAll;

    public SearchAdapter(Activity context, List<Song> list, boolean showAll) {
        this.mContext = context;
        this.arraylist = list;
        this.showAll = showAll;
    }

    /**
     * Replaces the songs shown. The caller notifies the change (SearchActivity calls
     * notifyDataSetChanged right after).
     */
    public void updateSearchResults(List<Song> list) {
        this.arraylist = list;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_song, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = arraylist.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artistName);
        Picasso.get()
                .load(MusicUtils.getAlbumArtUri(song.albumId))
                .placeholder(R.drawable.ic_empty_music)
                .error(R.drawable.ic_empty_music)
                .into(holder.albumArt);
    }

    @Override
    public int getItemCount() {
        if (arraylist == null) {
            return 0;
        }
        return showAll ? arraylist.size() : Math.min(SECTION_SIZE, arraylist.size());
    }

    /**
     * The ids of the rows shown, in list order: the queue a tap starts.
     */
    private long[] getShownSongIds() {
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = arraylist.get(i).id;
        }
        return ids;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist;
        protected ImageView albumArt;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_song_title);
            artist = itemView.findViewById(R.id.search_song_artist);
            albumArt = itemView.findViewById(R.id.search_song_art);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            MusicPlayer.playAll(mContext, getShownSongIds(), getAdapterPosition(), -1,
                    Utils.IdType.NA, false);
        }
    }
}
