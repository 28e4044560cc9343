/*
 * Binds a chart list of artists into RecyclerView cells and can place one Facebook native ad at
 * adapter position 2. Each cell comes from one layout with an item panel and an ad panel, and
 * binding toggles which one is visible. When the ad is on, later positions read the artist at
 * position minus one, and the count grows by one. Item cells show only the artist name and
 * picture. A tap sends the artist's ID to ArtistActivity rather than the whole object.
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

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.objects.Artist;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class ChartsArtistsAdapter extends RecyclerView.Adapter<ChartsArtistsAdapter.AlbumViewHolder> {
    /**
     * Held by reference, not copied; bind and click both read from it by index.
     */
    ArrayList<Artist> mListData;
    /**
     * Fixed at construction. When the ad is off, getItemCount reports this value even if the list
     * grows or shrinks later.
     */
    private int size = 0;

    private Context mActivity;

    private NativeAd mNativeAd;
    private RelativeLayout mAdNativeView;
    /**
     * Gates both the ad slot at position 2 and the index shift for the positions after it.
     */
    private boolean mIfNative;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public ChartsArtistsAdapter(ArrayList<Artist> list, Activity activity, boolean ifNative, NativeAd nativeAd) {
        mListData = list;
        mActivity = activity;
        mIfNative = ifNative;
        mNativeAd = nativeAd;

        // Covers load through the app's shared Volley queue; each adapter keeps a cache of at
        // most 10 bitmaps, counted by entry since sizeOf is not overridden.
        mRequestQueue = ((MainApplication) activity.getApplicationContext()).queue;
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        mCache.put(url, bitmap);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        return mCache.get(url);
                    }
                });
        size = list.size();
    }



    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored because the same layout carries both the item and ad panels.
        View albumCell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.charts_cell, parent, false);
        return new AlbumViewHolder(albumCell);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // The native ad takes position 2; later items are shifted by one
        if (position == 2 && mIfNative) {
            try {                    // Add the AdChoices icon
                // A recycled holder may still hold an AdChoices icon from an earlier bind, so the
                // container is emptied before the new one is added.
                AdChoicesView adChoicesView = new AdChoicesView(mActivity, mNativeAd, true);
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView, 0);

                // Every branch sets both panels, because a recycled holder can come back with
                // either one visible.
                holder.relativeAd.setVisibility(View.VISIBLE);
                holder.relativeItem.setVisibility(View.GONE);

                holder.titleNative.setText(mNativeAd.getAdvertiserName());
                holder.bodyNative.setText(mNativeAd.getAdBodyText());
                holder.nativeButton.setText(mNativeAd.getAdCallToAction());
                holder.sponsoredLabel.setText(mNativeAd.getSponsoredTranslation());


                // Register the Title and CTA button to listen for clicks.
                List<View> list = new ArrayList<>();
                // The title and the call-to-action button are the views registered as clickable;
                // the media and icon views go to the register call as their own arguments.
                list.add(holder.titleNative);
                list.add(holder.nativeButton);

                // Registering the view for interaction
                mNativeAd.registerViewForInteraction(holder.rootView, holder.mediaView, holder.nativeAdIcon, list);
            } catch (Exception e) {
                // Only the ad panel is hidden here. The item panel keeps the visibility it had
                // when the exception was thrown, which may leave the cell blank.
                holder.relativeAd.setVisibility(View.GONE);
            }
        }else if (position > 2 && mIfNative) {
            // Skips the ad slot: position 3 maps to artist 2, and position 4 to artist 3.
            int index = position - 1;
            try {
                holder.relativeAd.setVisibility(View.GONE);
                holder.relativeItem.setVisibility(View.VISIBLE);

                holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                // The listener must receive the shifted index, since onClick reads the list with
                // it directly.
                holder.rootView.setOnClickListener(new ClickListener(index));
                holder.title.setText(mListData.get(index).name);
                // Artist cells have no second text line, so the subtitle view is hidden.
                holder.info.setVisibility(View.GONE);
                if (mListData.get(index).cover != null) {
                    holder.image.setImageUrl(mListData.get(index).cover, mImageLoader);
                } else {
                    // Without a picture URL the placeholder drawable replaces whatever a recycled
                    // holder last displayed.
                    holder.image.setImageResource(R.drawable.empty_cover);
                }
            } catch (Exception e) {
                // Binding errors, including an out-of-range index, are logged and otherwise
                // swallowed.
                e.printStackTrace();
            }
        }else {
            // Handles positions 0 and 1, and all positions when no ad is shown; in both cases the
            // position is used unchanged as the list index.
            try {
                holder.relativeAd.setVisibility(View.GONE);
                holder.relativeItem.setVisibility(View.VISIBLE);

                holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                holder.rootView.setOnClickListener(new ClickListener(position));
                holder.title.setText(mListData.get(position).name);
                holder.info.setVisibility(View.GONE);
                if (mListData.get(position).cover != null) {
                    holder.image.setImageUrl(mListData.get(position).cover, mImageLoader);
                } else {
                    holder.image.setImageResource(R.drawable.empty_cover);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // With the ad on, any list of two or more gets one extra slot: 4 artists give 5 slots. One
        // artist gives 1 slot, so position 2 never binds and no ad appears.
        if (!mIfNative) {
            return mListData != null ? size : 0;
        } else {
            if (mListData.size() >= 2 && mListData != null && mListData.size() != 0) {
                return mIfNative ? mListData.size() + 1 : mListData.size() - 1;
            } else if (mListData.size() == 1) {
                return mListData.size();
            }
            // Only an empty list arrives here, and it returns 0.
            return mListData != null && mListData.size() != 0 ? (mIfNative ? mListData.size() : mListData.size() - 1) : 0;
        }
    }

    /**
     * The arguments are not used; the call only forces a full rebind and leaves the cached size
     * unchanged.
     */
    public void notifyDataSetChanged(boolean hasNativeAd, RelativeLayout adNativeView) {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1 and the rest are type 0. The type only separates recycle pools,
        // since every holder uses the same layout.
        return (position == 0) ? 1 : 0;
    }

    /**
     * Keeps the view lookups for both panels of charts_cell so that each bind can reach them
     * without searching the view tree.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TypefacedTextView title;
        TypefacedTextView info;
        NetworkImageView image;

        TypefacedTextView bodyNative;
        AdIconView nativeAdIcon;
        TypefacedTextView sponsoredLabel;
        LinearLayout adChoicesContainer;
        MediaView mediaView;
        TypefacedTextView titleNative;
        Button nativeButton;
        AdChoicesView adChoicesView;
        RelativeLayout relativeItem;
        RelativeLayout relativeAd;

        public AlbumViewHolder(View v) {
            super(v);
            rootView = v;
            title = v.findViewById(R.id.album_title);
            info = v.findViewById(R.id.album_artist);
            image = v.findViewById(R.id.album_cover);

            mediaView = v.findViewById(R.id.native_ad_media);
            titleNative = v.findViewById(R.id.native_ad_title);
            nativeButton = v.findViewById(R.id.native_ad_button);
            bodyNative = v.findViewById(R.id.native_ad_body);
            nativeAdIcon = v.findViewById(R.id.native_ad_icon);
            sponsoredLabel = v.findViewById(R.id.native_ad_sponsored_label);
            adChoicesContainer = v.findViewById(R.id.ad_choices_container);

            relativeItem = v.findViewById(R.id.relativeItem);
            relativeAd = v.findViewById(R.id.relativeNative);
        }
    }

    /**
     * Remembers the list index from bind time and, on a tap, starts ArtistActivity for that
     * artist.
     */
    class ClickListener implements View.OnClickListener {
        int mPosition;

        public ClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(mActivity, ArtistActivity.class);
            // Only the artist's ID is sent under the key artistID. The list is read at click time,
            // so a changed list can resolve the index to another artist.
            myIntent.putExtra("artistID", mListData.get(mPosition).idArtist);
            mActivity.startActivity(myIntent);
        }
    }
}
