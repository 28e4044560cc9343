/*
 * Feeds a RecyclerView of chart songs. Each row of the charts_cell layout is bound either to a
 * song or, when native ads are on, to a Facebook native ad placed at row 2. getItemCount adds one
 * row for the ad, and onBindViewHolder shifts every later row back by one so the list index still
 * matches; both depend on the same mIfNative flag and list. Song covers load through a Volley
 * ImageLoader on the app's shared request queue, with a small memory cache per adapter. Tapping a
 * song row opens MusicActivity with that song, and every view holder requests a Google banner ad
 * when it is built.
 */
package com.evrenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.activity.MusicActivity;
import com.evrenia.objects.Song;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ChartsSongAdapter extends RecyclerView.Adapter<ChartsSongAdapter.AlbumViewHolder> {

    /**
     * Set once in the constructor; when true, row 2 becomes the native ad, and both the item count
     * and the row-to-index mapping change.
     */
    private boolean mIfNative;
    ArrayList<Song> mListData;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Context mActivity;
    private RelativeLayout mAdNativeView;
    /**
     * Read only when mIfNative is true; if it is null or unusable, binding row 2 throws and the ad
     * panel is simply hidden.
     */
    private NativeAd mNativeAd;
    /**
     * Holds the list size as taken at construction; later changes to the list do not update it.
     */
    private int size = 0;

    /**
     * results must not be null, because its size is read and stored in size here. Covers load
     * through the app's shared Volley request queue.
     */
    public ChartsSongAdapter (ArrayList<Song> results, Activity activity, boolean ifNative, NativeAd nativeAd) {
        mListData = results;
        mActivity = activity;
        mIfNative = ifNative;
        mNativeAd = nativeAd;
        // The application object must be a MainApplication, or this cast throws.
        mRequestQueue = ((MainApplication) activity.getApplicationContext()).queue;
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // An LruCache with default sizing counts entries, so at most 10 bitmaps stay in
            // memory, with the least recently used evicted first; each adapter has its own cache.
            private final LruCache<String, Bitmap>
                    mCache = new LruCache<>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        size = results.size();
    }


    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not consulted: every row, ad or song, inflates the same layout, and binding
        // toggles which panel inside it is visible.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.charts_cell, parent, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {

        try {
            // Row 2 becomes the ad only with native mode on; with a one-song list getItemCount
            // returns 1, so this row is never requested.
            if (position == 2 && mIfNative) {
                try {
                    AdChoicesView adChoicesView = new AdChoicesView(mActivity, mNativeAd, true);
                    // Holders are recycled, so any old AdChoices view is removed before a fresh
                    // one is added; otherwise they would stack up.
                    holder.adChoicesContainer.removeAllViews();
                    holder.adChoicesContainer.addView(adChoicesView, 0);
                    holder.relativeAd.setVisibility(View.VISIBLE);
                    holder.relativeItem.setVisibility(View.GONE);
                    holder.titleNative.setText(mNativeAd.getAdvertiserName());
                    holder.bodyNative.setText(mNativeAd.getAdBodyText());
                    holder.nativeButton.setText(mNativeAd.getAdCallToAction());
                    holder.sponsoredLabel.setText(mNativeAd.getSponsoredTranslation());
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(holder.titleNative);
                    clickableViews.add(holder.nativeButton);
                    // The whole row is passed as the ad's container, but only the title and the
                    // call-to-action button are registered as click targets.
                    mNativeAd.registerViewForInteraction(holder.rootView, holder.mediaView, holder.nativeAdIcon, clickableViews);
                } catch (Exception e) {
                    // Any failure while filling the ad just hides its panel; the song panel keeps
                    // whatever visibility it had.
                    holder.relativeAd.setVisibility(View.GONE);
                }

            } else if (position > 2 && mIfNative) {

                // the native ad occupies row 2, so later rows map one item back
                position = position - 1;
                // Example: five songs with ads give six rows, and row 5 becomes index 4, the last
                // song. Visibility and background are reset because this holder may have shown the
                // ad before.
                try {
                    holder.relativeAd.setVisibility(View.GONE);
                    holder.relativeItem.setVisibility(View.VISIBLE);
                    holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                    // The listener keeps the already shifted index, so a tap opens the same song
                    // whose text is shown.
                    holder.rootView.setOnClickListener(new ClickListener(position));
                    holder.title.setText(mListData.get(position).songName);
                    holder.info.setText(mListData.get(position).artist.name);

                    // A song without a medium cover URL gets the bundled empty cover; otherwise
                    // NetworkImageView fetches through the cached loader.
                    if (mListData.get(position).coverMediumUrl != null)
                        holder.image.setImageUrl(mListData.get(position).coverMediumUrl, mImageLoader);
                    else holder.image.setImageResource(R.drawable.empty_cover);

                } catch (Exception e) {e.printStackTrace();}

            } else {

                // Rows 0 and 1 in native mode, and every row without ads, map one-to-one onto the
                // list.
                try {
                    holder.relativeAd.setVisibility(View.GONE);
                    holder.relativeItem.setVisibility(View.VISIBLE);
                    holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                    holder.rootView.setOnClickListener(new ClickListener(position));
                    holder.title.setText(mListData.get(position).songName);
                    holder.info.setText(mListData.get(position).artist.name);

                    if (mListData.get(position).coverMediumUrl != null) {
                        holder.image.setImageUrl(mListData.get(position).coverMediumUrl, mImageLoader);
                    } else {
                        holder.image.setImageResource(R.drawable.empty_cover);
                    }
                } catch (Exception e) {e.printStackTrace();}

            }

        }catch (Exception e){
            // Binding errors are only printed, and the row keeps whatever content the recycled
            // holder last had.
            e.printStackTrace();
        }

    }

    /**
     * Captures a list index, not an adapter position, at bind time.
     */
    class ClickListener implements View.OnClickListener {

        int mPosition;

        public ClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Passes the Song object itself, plus a charts flag set to true, to MusicActivity.
            Intent intent = new Intent(mActivity, MusicActivity.class);
            intent.putExtra("song", mListData.get(mPosition));
            intent.putExtra("charts", true);
            mActivity.startActivity(intent);

        }


    }

    @Override
    public int getItemCount() {
        // Without ads the count equals the list size, or 0 for a null list. With ads, two or more
        // songs add one row for the ad, so 2 songs give 3 rows with the ad last. One song gives 1
        // row and no ad, and an empty list gives 0.
        int itemCount = 0;

        if(!mIfNative) {

            if (mListData != null)
                itemCount = mListData.size();

        }else{

            if(mListData.size() >= 2) {
                if (mListData != null && mListData.size() != 0) {
                    if (mIfNative)
                        itemCount = mListData.size() + 1;
                    else itemCount = mListData.size() - 1;
                }
            }else if(mListData.size() == 1){
                itemCount = mListData.size();
            }else {
                if (mListData != null && mListData.size() != 0) {
                    if (mIfNative)
                        itemCount = mListData.size();
                    else itemCount = mListData.size() - 1;
                }
            }
        }

        return itemCount;
    }

    /**
     * Both arguments are ignored; the call only triggers the standard full refresh.
     */
    public void notifyDataSetChanged(boolean ifNative, RelativeLayout adNativeView){

        super.notifyDataSetChanged();

    }

    class AlbumViewHolder extends RecyclerView.ViewHolder{

        View rootView;
        TypefacedTextView title;
        TypefacedTextView info;
        NetworkImageView image;
        MediaView mediaView;
        TypefacedTextView titleNative;
        Button nativeButton;
        TypefacedTextView bodyNative;
        AdIconView nativeAdIcon;
        TypefacedTextView sponsoredLabel;
        LinearLayout adChoicesContainer;
        RelativeLayout relativeItem;
        RelativeLayout relativeAd;
        AdView googleAd;

        public AlbumViewHolder(View v) {
            super(v);

            rootView = v;
            title = v.findViewById(R.id.album_title);
            info = v.findViewById(R.id.album_artist);
            image = v.findViewById(R.id.album_cover);

            mediaView = v.findViewById(R.id.native_ad_media);
            titleNative = v.findViewById(R.id.native_ad_title);
            bodyNative = v.findViewById(R.id.native_ad_body);
            nativeButton = v.findViewById(R.id.native_ad_button);
            nativeAdIcon = v.findViewById(R.id.native_ad_icon);
            sponsoredLabel = v.findViewById(R.id.native_ad_sponsored_label);
            adChoicesContainer = v.findViewById(R.id.ad_choices_container);
            relativeItem = v.findViewById(R.id.relativeItem);
            relativeAd = v.findViewById(R.id.relativeNative);

            try {
                // Each holder built sends its own banner request; if the layout lacks this view,
                // the resulting exception is caught and printed.
                googleAd = rootView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                googleAd.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 1 and every other row gets 0; since onCreateViewHolder ignores the type,
        // this only splits RecyclerView's recycling pools.
        return (position == 0) ? 1 : 0;
    }





}
