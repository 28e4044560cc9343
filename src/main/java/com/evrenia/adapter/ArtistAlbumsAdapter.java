/*
 * Lists an artist's albums as rows that open AlbumActivity on tap. When the list holds more than
 * five albums, it places a com.facebook.ads banner inside the row at position 1. Each bind first
 * sets the listener, title and cover, then clears the holder's banner container before deciding
 * whether this row gets a new AdView. The container is shown only when the ad's listener reports a
 * load. It is hidden on an error, on any exception while building the ad, and for every other row.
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
import com.evrenia.objects.Album;
import com.evrenia.utility.ImageLoader;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArtistAlbumsAdapter extends RecyclerView.Adapter<ArtistAlbumsAdapter.AlbumViewHolder> {

    ArrayList<Album> mListData;
    private Context mActivity;
    private ImageLoader imageLoader;
    /**
     * Recorded from the list in the constructor; getItemCount uses it, while the banner check
     * further down reads the live mListData.size().
     */
    private int size = 0;
    private RelativeLayout mAdNativeView;


    public ArtistAlbumsAdapter(ArrayList<Album> mListData, Activity mActivity) {
        this.mListData = mListData;
        this.mActivity = mActivity;
        imageLoader = new ImageLoader(mActivity);
        size = mListData.size();
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TypefacedTextView song_title;

        TypefacedTextView song_album;
        View rootView;
        ImageView image;
        LinearLayout adContainer;


        /**
         * Created with isAd false in every case, so the banner container is always found and can
         * be filled or hidden on each bind.
         */
        public AlbumViewHolder(View view, boolean isAd) {

            super(view);
            if (!isAd) {
                rootView = view;
                song_title = view.findViewById(R.id.song_title);

                song_album = view.findViewById(R.id.song_album);


                image = view.findViewById(R.id.cover);
                adContainer = view.findViewById(R.id.banner_container);

            }

        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_cell, parent, false);
        return new AlbumViewHolder(itemView, false);
    }


    /**
     * The album is looked up from the position stored at bind time. Tapping the row bound at
     * position 2 sends mListData.get(2) to AlbumActivity under "album".
     */
    class ClickListener implements View.OnClickListener {
        int mPosition;

        public ClickListener(int mPosition) {
            super();
            this.mPosition = mPosition;

        }

        @Override
        public void onClick(View view) {


            Intent intent = new Intent(mActivity, AlbumActivity.class);
            intent.putExtra("album", mListData.get(mPosition));
            mActivity.startActivity(intent);

        }
    }

    /**
     * Two try blocks split the work. The outer one guards the row's content and the inner one
     * guards only the banner. A failure while building the ad therefore hides the banner but keeps
     * the title, cover and listener already set.
     */
    @Override
    public void onBindViewHolder(final AlbumViewHolder myViewHolder, int position) {
        try {
            myViewHolder.rootView.setBackgroundResource(R.drawable.background_item);


            myViewHolder.rootView.setOnClickListener(new ClickListener(position));
            myViewHolder.song_title.setText(mListData.get(position).name);


            // Only the album name is shown; the second text line is hidden for every row.
            myViewHolder.song_album.setVisibility(View.GONE);
            if (mListData.get(position).cover != null) {
                Picasso.get().load(mListData.get(position).cover).error((R.drawable.empty_cover)).into(myViewHolder.image);

            } else {
                myViewHolder.image.setImageResource(R.drawable.empty_cover);
            }
            try {
                // A recycled holder still carries the banner of an earlier bind; it is destroyed
                // and removed first, so no row stacks banners or gets an old banner's callback.
                if (myViewHolder.adContainer.getChildCount() > 0) {
                    ((AdView) myViewHolder.adContainer.getChildAt(0)).destroy();
                }
                myViewHolder.adContainer.removeAllViews();
                // A banner is added only at position 1 and only when the list holds six or more
                // albums. With five albums, no row gets one. With eight albums, only the second
                // row does.
                if (mListData.size() > 5 && position == 1) {
                    AdView  adView = new AdView(mActivity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
                    myViewHolder.adContainer.addView(adView);
                    adView.loadAd();
                    // The listener controls the container's visibility. A loaded ad makes it
                    // VISIBLE and an error makes it GONE. Clicks and impressions change nothing
                    // here.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            myViewHolder.adContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            myViewHolder.adContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });

                    adView.loadAd();
                } else {
                    // Every row without a banner hides its container, so a recycled holder that
                    // last held row 1 shows no empty banner space.
                    myViewHolder.adContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A failure while clearing, creating or loading the banner hides only the
                // container. The row's other content stays as bound above.
                myViewHolder.adContainer.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Zero for a null list, otherwise the size captured in the constructor.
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
