/*
 * Shows albums as vertical rows, each with the album name and a cover image, and opens
 * MusicActivity for the tapped album. The constructor stores the list and records its size.
 * RecyclerView then calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it.
 * Each bind attaches a ClickListener that remembers the row's position. Covers load through
 * Picasso, with an empty-cover drawable when the cover is null or the load fails.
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
import com.evrenia.objects.Album;
import com.evrenia.utility.ImageLoader;
import com.evrenia.views.TypefacedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumViewHolder> {

    ArrayList<Album> mListData;

    private Context mActivity;
    private ImageLoader imageLoader;
    /**
     * Set only in the constructor, so getItemCount keeps reporting the list's length at that
     * moment even if albums are later added to mListData.
     */
    private int size = 0;
    private RelativeLayout mAdNativeView;


    public AlbumsAdapter(ArrayList<Album> mListData, Activity mActivity) {
        this.mListData = mListData;
        this.mActivity = mActivity;
        imageLoader = new ImageLoader(mActivity);
        size = mListData.size();
    }


    /**
     * Every holder here is created with isAd false, so the root view, texts and cover are always
     * looked up from the inflated song_cell layout.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TypefacedTextView song_title;

        TypefacedTextView song_album;
        View rootView;
        ImageView image;


        public AlbumViewHolder(View view, boolean isAd) {

            super(view);
            if (!isAd) {
                rootView = view;
                song_title = view.findViewById(R.id.song_title);

                song_album = view.findViewById(R.id.song_album);


                image = view.findViewById(R.id.cover);

            }

        }
    }

    /**
     * Both view types from getItemViewType get the same song_cell layout, because viewType is not
     * consulted here.
     */
    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_cell, parent, false);
        return new AlbumViewHolder(itemView, false);
    }


    /**
     * The position is fixed when the row is bound, and the album is read from mListData only at
     * tap time. Tapping the row bound at position 3 sends mListData.get(3) as the "song" extra.
     */
    class ClickListener implements View.OnClickListener {
        int mPosition;

        public ClickListener(int mPosition) {
            super();
            this.mPosition = mPosition;

        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mActivity, MusicActivity.class);
            intent.putExtra("song", mListData.get(mPosition));
            intent.putExtra("artist", true);
            mActivity.startActivity(intent);

        }
    }

    /**
     * Any exception while binding is printed instead of crashing the list, and leaves the row only
     * partly filled. One example is an index past the list's end when the list has shrunk below
     * the cached size.
     */
    @Override
    public void onBindViewHolder(AlbumViewHolder myViewHolder, int position) {
        try {
            myViewHolder.rootView.setBackgroundResource(R.drawable.background_item);


            myViewHolder.rootView.setOnClickListener(new ClickListener(position));
            myViewHolder.song_title.setText(mListData.get(position).name);


            // Rows show only the album name; the cell's second text line is hidden on every bind.
            myViewHolder.song_album.setVisibility(View.GONE);
            if (mListData.get(position).cover != null) {
                Picasso.get().load(mListData.get(position).cover).error((R.drawable.empty_cover)).into(myViewHolder.image);

            } else {
                myViewHolder.image.setImageResource(R.drawable.empty_cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows; otherwise the count comes from the cached size, not from
        // mListData.size().
        return (null == mListData) ? 0 : size;

    }

    public void notifyDataSetChanged(boolean refresh, RelativeLayout adNativeView) {


        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }


}
