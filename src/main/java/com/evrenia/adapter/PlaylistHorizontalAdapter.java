/*
 * Fills a horizontal strip of playlist tiles in which the sixth slot is replaced by a fixed "more"
 * tile. Each bind attaches a ClickListener holding the position. The "more" tile opens
 * ChartsActivity with type 4, and any other tile opens PlaylistActivity with that Playlist. The
 * item count is fixed when the adapter is built, so later changes to the list's length are not
 * reflected in getItemCount.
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
import com.evrenia.activity.ChartsActivity;
import com.evrenia.activity.PlaylistActivity;
import com.evrenia.objects.Playlist;
import com.evrenia.utility.ImageLoader;
import com.evrenia.views.TypefacedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaylistHorizontalAdapter extends RecyclerView.Adapter<PlaylistHorizontalAdapter.PlaylistViewHolder> {
    private Context mActivity;
    ArrayList<Playlist> mListData;
    private ImageLoader imageLoader;
    /**
     * Copied from the list's length in the constructor; getItemCount returns this value, not the
     * live size.
     */
    private int size = 0;
    private RelativeLayout mAdNativeView;


    public PlaylistHorizontalAdapter(ArrayList<Playlist> result, Activity mainActivity) {
        this.mListData = result;
        this.mActivity = mainActivity;
        imageLoader = new ImageLoader(this.mActivity);
        size = mListData.size();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_home_cell, parent, false);
        return new PlaylistViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder myViewHolder, final int position) {
        try {

            myViewHolder.rootView.setOnClickListener(new ClickListener(position));
                // Index 5 always shows the "more" tile, so the playlist stored at index 5 is never
                // displayed. A list of four playlists has no index 5 and so gets no "more" tile.
                if (position == 5) {
                    myViewHolder.title.setText(mActivity.getString(R.string.more));
                    myViewHolder.artist.setVisibility(View.GONE);
                    myViewHolder.image.setImageResource(R.drawable.more);
                } else {
                    myViewHolder.title.setText(mListData.get(position).name);
                    myViewHolder.artist.setVisibility(View.GONE);
                    if (mListData.get(position).cover != null) {
                        // If the load fails, Picasso shows empty_album instead.
                        Picasso.get().load(mListData.get(position).cover).error(R.drawable.empty_album).into(myViewHolder.image);
                    } else {
                        // Setting the placeholder directly keeps a recycled tile from showing an
                        // earlier cover.
                        myViewHolder.image.setImageResource(R.drawable.empty_album);
                    }

                }
            // The ad container in this layout is hidden on every bind.
            myViewHolder.adContainer.setVisibility(View.GONE);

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
        // Redraws all rows through the plain notifyDataSetChanged.
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets view type 1, so RecyclerView pools its holder apart from the rest,
        // although the same layout is inflated for both types.
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView image;
        TypefacedTextView title;
        TypefacedTextView artist;
        LinearLayout adContainer;

        public PlaylistViewHolder(final View itemView, boolean placeholder) {
            super(itemView);
            // With placeholder set to true the view fields stay null; onCreateViewHolder always
            // passes false.
            if (!placeholder) {
                this.rootView = itemView;
                title = itemView.findViewById(R.id.title);
                artist = itemView.findViewById(R.id.artist);
                image = itemView.findViewById(R.id.cover);
                adContainer = itemView.findViewById(R.id.banner_container);
            }
        }

    }

    class ClickListener implements View.OnClickListener {
        int mPosition;

        public ClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Mirrors the check in onBindViewHolder: the tile at index 5 leads to ChartsActivity
            // rather than to mListData.get(5).
            if (mPosition == 5) {
                Intent i = new Intent(mActivity, ChartsActivity.class);

                i.putExtra("type", 4);
                mActivity.startActivity(i);
            } else {
                Intent i = new Intent(mActivity, PlaylistActivity.class);
                i.putExtra("playlist", mListData.get(mPosition));
                mActivity.startActivity(i);
            }
        }
    }
}
