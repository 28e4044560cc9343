/*
 * Fills a horizontal strip with artist tiles showing each artist's name and cover. Position 5
 * always becomes a "more" tile that opens ChartsActivity instead of an artist. onBindViewHolder
 * and ClickListener.onClick run the same position-5 check, which keeps a tile's look and its tap
 * target in step. Covers load through Picasso with an empty-cover fallback. The second text line
 * and the banner container are hidden on every bind.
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
import com.evrenia.activity.ArtistActivity;
import com.evrenia.activity.ChartsActivity;
import com.evrenia.objects.Artist;
import com.evrenia.utility.ImageLoader;
import com.evrenia.views.TypefacedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArtistHorizontalAdapter extends RecyclerView.Adapter<ArtistHorizontalAdapter.AlbumViewHolder> {

    ArrayList<Artist> mListData;

    private Context mActivity;
    private ImageLoader imageLoader;
    /**
     * Taken from the list once in the constructor; getItemCount returns it even if mListData
     * changes afterwards.
     */
    private int size = 0;
    private RelativeLayout mAdNativeView;


    public ArtistHorizontalAdapter(ArrayList<Artist> mListData, Activity mActivity) {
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
         * The holder class is shared in shape with the album strip. Built with isAd false here, so
         * all views are looked up from album_home_cell.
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
     * A tap at position 5 opens ChartsActivity with a "type" extra of 3. Any other position passes
     * only the artist's idArtist under "artistID" to ArtistActivity. The artist object itself is
     * not sent, so ArtistActivity receives just the id from this strip.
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
                intent.putExtra("type",3);
                mActivity.startActivity(intent);

            } else {
                Intent intent = new Intent(mActivity, ArtistActivity.class);
                intent.putExtra("artistID", mListData.get(mPosition).idArtist);
                mActivity.startActivity(intent);
            }

        }
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder myViewHolder, int position) {
        try {

            myViewHolder.rootView.setOnClickListener(new ClickListener(position));

            // Index 5 is the "more" tile regardless of the data. When the list has fewer than six
            // artists, position 5 is never bound and no "more" tile appears.
            if (position == 5) {
                myViewHolder.title.setText(mActivity.getString(R.string.more));
                myViewHolder.artist.setVisibility(View.GONE);
                myViewHolder.image.setImageResource(R.drawable.more);
            } else {
                myViewHolder.title.setText(mListData.get(position).name);

                // Artist tiles have no subtitle, so the second line is hidden for both kinds of
                // tile.
                myViewHolder.artist.setVisibility(View.GONE);

                // A null cover gets the empty-cover drawable directly. A non-null cover that fails
                // to load gets the same drawable through Picasso's error image.
                if (mListData.get(position).cover != null) {
                    Picasso.get().load(mListData.get(position).cover).error((R.drawable.empty_cover)).into(myViewHolder.image);

                } else {
                    myViewHolder.image.setImageResource(R.drawable.empty_cover);
                }
            }

            // Every tile hides its banner area; nothing in this adapter adds a banner.
            myViewHolder.adContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero tiles; otherwise the cached constructor value is returned.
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
