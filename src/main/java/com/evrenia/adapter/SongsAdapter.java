/*
 * Lists the songs of a collection with title, album name and album image, and places a banner ad
 * in the second row when more than five songs are loaded. Each bind first clears any banner the
 * recycled holder still carries, then builds a new AdView only for position 1. The ad's listener
 * shows the container once an ad loads and hides it on error. Tapping a row opens MusicActivity
 * with that Song.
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
import com.evrenia.activity.MusicActivity;
import com.evrenia.objects.Song;
import com.evrenia.utility.ImageLoader;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.AlbumViewHolder> {
    private Context mActivity;
    ArrayList<Song> mListData;
    private ImageLoader imageLoader;
    /**
     * Length of the list at construction. getItemCount uses this value, while the ad check in
     * onBindViewHolder reads the live list length.
     */
    private int size = 0;
    private RelativeLayout mAdNativeView;


    public SongsAdapter(ArrayList<Song> result, Activity mainActivity) {
        this.mListData = result;
        this.mActivity = mainActivity;
        imageLoader = new ImageLoader(this.mActivity);
        size = mListData.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_cell, parent, false);
        return new AlbumViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder myViewHolder, final int position) {
        try {


            myViewHolder.rootView.setOnClickListener(new ClickListener(position));
            myViewHolder.rootView.setBackgroundResource(R.drawable.background_item);
            myViewHolder.song_title.setText(mListData.get(position).songName);
            // The subtitle is the album name and the cover comes from albumImgUrl, unlike the
            // artist and coverUrl used by SearchSongsAdapter.
            myViewHolder.song_album.setText(mListData.get(position).album.name);
            if (mListData.get(position).albumImgUrl != null) {
                    Picasso.get().load(mListData.get(position).albumImgUrl).error(R.drawable.empty_cover).into(myViewHolder.image);
            } else {
                myViewHolder.image.setImageResource(R.drawable.empty_cover);
            }

            // Any failure in the ad code, such as a container child that is not an AdView, hides
            // the container and is logged without undoing the song fields set above.
            try {
                // A recycled holder still carries the banner of an earlier bind; it is destroyed
                // and removed first, so no row stacks banners or gets an old banner's callback.
                if (myViewHolder.adContainer.getChildCount() > 0) {
                    ((AdView) myViewHolder.adContainer.getChildAt(0)).destroy();
                }
                myViewHolder.adContainer.removeAllViews();
                // With 8 songs, only the row at index 1 gets a banner; with 5 songs, no row does.
                if (mListData.size() > 5 && position == 1) {
                    AdView adView = new AdView(mActivity, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
                    myViewHolder.adContainer.addView(adView);
                    adView.loadAd();
                    // Container visibility is not set before the load, so a recycled container
                    // that was hidden stays hidden until onAdLoaded runs.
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

                    // Request an ad
                    adView.loadAd();
                } else {
                    // Every other row hides the container, including a recycled holder that showed
                    // the banner before.
                    myViewHolder.adContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                myViewHolder.adContainer.setVisibility(View.GONE);
                e.printStackTrace();

            }
        } catch (

                Exception e)

        {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; otherwise the count fixed in the constructor is used.
        return mListData == null ? 0 : size;
    }

    public void notifyDataSetChanged(boolean isPro, RelativeLayout adContainer) {
        // Redraws all rows through the plain notifyDataSetChanged.
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The first row gets its own view type and recycle pool, although the same song_cell
        // layout is inflated for both types.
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
        LinearLayout adContainer;

        public AlbumViewHolder(final View itemView, boolean placeholder) {
            super(itemView);
            // With placeholder set to true the view fields stay null; onCreateViewHolder always
            // passes false.
            if (!placeholder) {
                this.rootView = itemView;

                song_title = itemView.findViewById(R.id.title);
                song_album = itemView.findViewById(R.id.artist);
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
            Intent i = new Intent(mActivity, MusicActivity.class);
            i.putExtra("song", mListData.get(mPosition));
            // The Song goes out together with a boolean "artist" extra set to true.
            i.putExtra("artist", true);
            mActivity.startActivity(i);
        }
    }
}
