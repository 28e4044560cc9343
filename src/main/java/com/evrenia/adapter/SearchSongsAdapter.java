/*
 * Lists song search results as rows showing title, artist and cover, each opening MusicActivity
 * with the tapped Song. The caller chooses how many rows appear through the size constructor
 * argument. The click listener created in each bind holds the row position, which is used to read
 * the song back from mListData.
 */
package com.evrenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.activity.MusicActivity;
import com.evrenia.objects.Song;
import com.evrenia.utility.ImageLoader;
import com.evrenia.views.TypefacedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchSongsAdapter extends RecyclerView.Adapter<SearchSongsAdapter.AlbumViewHolder> {
    private Context mActivity;
    ArrayList<Song> mListData;
    private ImageLoader imageLoader;
    /**
     * Row count supplied by the caller; getItemCount returns it instead of the list length, so a
     * size of 10 over a list of 50 songs shows only the first 10.
     */
    private int size = 0;
    private RelativeLayout mAdNativeView;


    public SearchSongsAdapter(ArrayList<Song> result, Activity mainActivity, int size) {
        this.mListData = result;
        this.mActivity = mainActivity;
        imageLoader = new ImageLoader(this.mActivity);
        this.size = size;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_cell, parent, false);
        return new AlbumViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder myViewHolder, final int position) {
        // An exception here, for example a Song with a null artist, is logged and leaves the row
        // partly bound.
        try {


            myViewHolder.rootView.setOnClickListener(new ClickListener(position));
                // The background is set again on every bind, not only when the holder is created.
                myViewHolder.rootView.setBackgroundResource(R.drawable.background_item);
                myViewHolder.song_title.setText(mListData.get(position).songName);
                myViewHolder.song_album.setText(mListData.get(position).artist.name);

                if (mListData.get(position).coverUrl != null) {
                    // Picasso loads the cover asynchronously and falls back to empty_cover on
                    // failure. Without a URL the placeholder is set directly, so a recycled row
                    // does not keep an earlier cover.
                    Picasso.get().load(mListData.get(position).coverUrl).error(R.drawable.empty_cover).into(myViewHolder.image);
                } else {
                    myViewHolder.image.setImageResource(R.drawable.empty_cover);
                }


        } catch (

                Exception e)

        {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : size;
    }

    public void notifyDataSetChanged(boolean isPro, RelativeLayout adContainer) {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 only keeps the first row's holder in its own recycle pool; both types use
        // song_cell.
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView image;
        TypefacedTextView song_title;
        TypefacedTextView song_album;

        public AlbumViewHolder(final View itemView, boolean placeholder) {
            super(itemView);
            if (!placeholder) {
                this.rootView = itemView;

                song_title = itemView.findViewById(R.id.title);
                song_album = itemView.findViewById(R.id.artist);
                image = itemView.findViewById(R.id.cover);
            }
        }

    }

    class ClickListener implements View.OnClickListener {
        /**
         * Position captured at bind time and used to read the Song from mListData on click.
         */
        int mPosition;

        public ClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(mActivity, MusicActivity.class);
            i.putExtra("song", mListData.get(mPosition));
            // The Song goes out together with a boolean "charts" extra set to true.
            i.putExtra("charts", true);
            mActivity.startActivity(i);
        }
    }
}
