/*
 * Fills a horizontal strip with album tiles showing the album name, the artist's name and a cover.
 * Position 5 always becomes a "more" tile that opens ChartsActivity instead of an album.
 * onBindViewHolder and ClickListener.onClick run the same position-5 check, which keeps the tile's
 * look and its tap target in step. Covers load through Picasso and fall back to an empty-album
 * drawable. The holder's banner container is hidden on every bind.
 */
package com.evrenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.activity.AlbumActivity;
import com.evrenia.activity.ChartsActivity;
import com.evrenia.objects.Album;
import com.evrenia.utility.ImageLoader;
import com.evrenia.views.TypefacedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumsHorizontalAdapter extends RecyclerView.Adapter<AlbumsHorizontalAdapter.AlbumViewHolder> {

    ArrayList<Album> mListData;

    private Context mActivity;
    private ImageLoader imageLoader;
    /**
     * Captured once in the constructor; getItemCount returns this value rather than the list's
     * current length.
     */
    private int size = 0;
    private RelativeLayout mAdNativeView;


    public AlbumsHorizontalAdapter(ArrayList<Album> mListData, Activity mActivity) {
        this.mListData = mListData;
        this.mActivity = mActivity;
        imageLoader = new ImageLoader(mActivity);
        size = mListData.size();
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TypefacedTextView title;

        TypefacedTextView artist;
        View rootView;
        ImageView image;
        LinearLayout adContainer;


        /**
         * Always built with isAd false here, so the text views, cover and banner container are all
         * looked up from album_home_cell.
         */
        public AlbumViewHolder(View view, boolean isAd) {

            super(view);
            if (!isAd) {
                rootView = view;
                title = view.findViewById(R.id.song_title);

                artist = view.findViewById(R.id.song_album);


                image = view.findViewById(R.id.cover);
                adContainer = view.findViewById(R.id.banner_container);

            }

        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_home_cell, parent, false);
        return new AlbumViewHolder(itemView, false);
    }


    /**
     * A tap at position 5 opens ChartsActivity with a "type" extra of 2 and passes no album. Any
     * other position sends mListData.get(position) under "album" to AlbumActivity. Because the
     * check uses only the position, the album stored at index 5 is neither shown nor opened from
     * this strip.
     */
    class ClickListener implements View.OnClickListener {
        int mPosition;

        public ClickListener(int mPosition) {
            super();
            this.mPosition = mPosition;

        }

        @Override
        public void onClick(View view) {
            if (mPosition == 5) {
                Intent intent = new Intent(mActivity, ChartsActivity.class);
                intent.putExtra("type",2);
                mActivity.startActivity(intent);

            } else {
                Intent intent = new Intent(mActivity, AlbumActivity.class);
                intent.putExtra("album", mListData.get(mPosition));
                mActivity.startActivity(intent);
            }

        }
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder myViewHolder, int position) {
        try {

            myViewHolder.rootView.setOnClickListener(new ClickListener(position));

            // Index 5 becomes the "more" tile whatever the list holds. With a list of only four
            // albums, position 5 never exists, so no "more" tile appears.
            if (position == 5) {
                myViewHolder.title.setText(mActivity.getString(R.string.more));
                myViewHolder.artist.setVisibility(View.GONE);
                myViewHolder.image.setImageResource(R.drawable.more);
            } else {
                myViewHolder.title.setText(mListData.get(position).name);

                // Set back to VISIBLE because a recycled holder may last have shown the "more"
                // tile, which hides this text.
                myViewHolder.artist.setVisibility(View.VISIBLE);

                // This needs a non-null artist on the album. If it is null, the throw is caught
                // and printed, and the row keeps the new title and listener but the text and image
                // from the holder's earlier bind.
                myViewHolder.artist.setText(mListData.get(position).artist.name);
                if (mListData.get(position).cover != null) {
                    Picasso.get().load(mListData.get(position).cover).error((R.drawable.empty_album)).into(myViewHolder.image);

                } else {
                    myViewHolder.image.setImageResource(R.drawable.empty_album);
                }
            }

            // Reached for both kinds of tile, so no tile in this strip shows its banner area.
            myViewHolder.adContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null == mListData) ? 0 : size;

    }

    public void notifyDataSetChanged(boolean refresh, RelativeLayout adNativeView) {


        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports type 1, but onCreateViewHolder ignores the type, so every tile uses
        // the same layout.
        return position == 0 ? 1 : 0;
    }


}
