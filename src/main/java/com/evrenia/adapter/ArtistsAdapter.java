/*
 * Shows artists as rows with a name and a circular photo, and opens ArtistActivity for the tapped
 * artist. Unlike the other adapters, the row count comes from a size argument passed to the
 * constructor rather than from the list, so callers can show only the first entries. Binding sets
 * the background, a position-holding click listener, the name and a Picasso-loaded photo with an
 * empty-artist fallback.
 */
package com.evrenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.objects.Artist;
import com.evrenia.utility.ImageLoader;
import com.evrenia.views.TypefacedTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.AlbumViewHolder> {

    ArrayList<Artist> mListData;

    private Context mActivity;
    private ImageLoader imageLoader;
    /**
     * Supplied by the caller. With 20 artists and a size of 6, only the first 6 rows appear. If
     * the size is larger than the list, binding the extra positions throws inside the caught block
     * in onBindViewHolder.
     */
    private int size = 0;
    private RelativeLayout mAdNativeView;


    public ArtistsAdapter(ArrayList<Artist> mListData, Activity mActivity, int size) {
        this.mListData = mListData;
        this.mActivity = mActivity;
        imageLoader = new ImageLoader(mActivity);
        this.size = size;
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TypefacedTextView artist_title;

        CircleImageView imageArtist;
        View rootView;


        /**
         * Always created with isAd false, so the name view and circular image are always looked up
         * from artist_cell.
         */
        public AlbumViewHolder(View view, boolean isAd) {

            super(view);
            if (!isAd) {
                rootView = view;
                artist_title = view.findViewById(R.id.artist_title);
                imageArtist = view.findViewById(R.id.imageArtist);


            }

        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_cell, parent, false);
        return new AlbumViewHolder(itemView, false);
    }


    /**
     * At tap time the artist at the stored position supplies both the "artistID" extra and the
     * whole "artist" extra. A "type" extra of "search" is also sent, so ArtistActivity gets three
     * extras from this list.
     */
    class ClickListener implements View.OnClickListener {
        int mPosition;

        public ClickListener(int mPosition) {
            super();
            this.mPosition = mPosition;

        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mActivity, ArtistActivity.class);
            intent.putExtra("artistID", mListData.get(mPosition).idArtist);
            intent.putExtra("type", "search");
            intent.putExtra("artist", mListData.get(mPosition));
            mActivity.startActivity(intent);

        }
    }

    /**
     * Any failure while binding, for example a position past the list's end, is printed and leaves
     * the row partly filled.
     */
    @Override
    public void onBindViewHolder(AlbumViewHolder myViewHolder, int position) {
        try {
            myViewHolder.rootView.setBackgroundResource(R.drawable.background_item);


            myViewHolder.rootView.setOnClickListener(new ClickListener(position));
            myViewHolder.artist_title.setText(mListData.get(position).name);
            // A null cover uses the empty-artist drawable directly. A failed load reaches the same
            // drawable through Picasso's error image.
            if (mListData.get(position).cover != null) {
                Picasso.get().load(mListData.get(position).cover).error(R.drawable.empty_artist).into(myViewHolder.imageArtist);
            } else {
                myViewHolder.imageArtist.setImageResource(R.drawable.empty_artist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns the caller's size, not mListData.size(), unless the list is null, which gives
        // zero rows.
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
