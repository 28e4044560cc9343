/*
 * Keeps the given artist list and the hosting Activity; RecyclerView inflates one row per artist
 * and binds its name and a details line built from two plural strings. Each row's holder handles
 * its own taps by reading the artist at its current position. Rows appear in the list's own order,
 * and the list is never changed here.
 */
package com.evrenia.music.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.music.activity.ArtistActivity;
import com.evrenia.music.models.Artist;

import java.util.List;

/**
 * Lists the device's artists on the Library tab: name, then "N albums · N songs"; tapping one
 * opens its local artist screen.
 */
public class LibraryArtistAdapter extends RecyclerView.Adapter<LibraryArtistAdapter.ItemHolder> {

    /**
     * The Activity supplies resources for the details line and also starts the artist screen when
     * a row is tapped.
     */
    private Activity mContext;
    private List<Artist> arraylist;

    public LibraryArtistAdapter(Activity activity, List<Artist> list) {
        arraylist = list;
        mContext = activity;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_library_artist, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Artist artist = arraylist.get(position);
        holder.name.setText(artist.name);
        Resources res = mContext.getResources();
        // Both counts arrive already formatted. For 1 album and 12 songs, each plural picks its
        // own form, so the line reads singular for albums and plural for songs.
        holder.details.setText(res.getString(R.string.librarytab_artist_details,
                res.getQuantityString(R.plurals.librarytab_album_count, artist.albumCount, artist.albumCount),
                res.getQuantityString(R.plurals.librarytab_song_count, artist.songCount, artist.songCount)));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows.
        return arraylist != null ? arraylist.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView name, details;

        public ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.library_artist_name);
            details = itemView.findViewById(R.id.library_artist_details);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The artist screen receives the artist id under the key "id".
            Intent intent = new Intent(mContext, ArtistActivity.class);
            // The position is read when the row is tapped, so the artist opened matches the row's
            // current place in the list.
            intent.putExtra("id", arraylist.get(getAdapterPosition()).id);
            mContext.startActivity(intent);
        }
    }
}
