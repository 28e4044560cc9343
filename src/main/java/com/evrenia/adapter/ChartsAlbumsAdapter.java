/*
 * Binds a chart list of albums into RecyclerView cells and can splice one Facebook native ad in at
 * adapter position 2. Every cell is inflated from the same layout, which holds both an item panel
 * and an ad panel; binding shows one panel and hides the other. When the ad is on, positions after
 * 2 read the album at position minus one, and getItemCount adds one slot. When it is off,
 * positions map straight to list indices. Covers load through a Volley ImageLoader built on the
 * application's request queue, and tapping an item opens AlbumActivity with that album.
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
import com.evrenia.activity.AlbumActivity;
import com.evrenia.objects.Album;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChartsAlbumsAdapter extends RecyclerView.Adapter<ChartsAlbumsAdapter.AlbumViewHolder> {
    /**
     * Backing list, kept by reference rather than copied; both binding and clicks index into it.
     */
    ArrayList<Album> mListData;
    /**
     * List length taken once in the constructor. getItemCount returns it when the ad is off, so
     * albums added to the list later are not counted in that mode.
     */
    private int size = 0;

    private Context mActivity;

    private NativeAd mNativeAd;
    private RelativeLayout mAdNativeView;
    /**
     * mNativeAd is only read when this is true, in the position-2 branch of onBindViewHolder.
     */
    private boolean mIfNative;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public ChartsAlbumsAdapter(ArrayList<Album> list, Activity activity, boolean ifNative, NativeAd nativeAd) {
        mListData = list;
        mActivity = activity;
        mIfNative = ifNative;
        mNativeAd = nativeAd;

        // The application object must be a MainApplication, or this cast throws
        // ClassCastException.
        mRequestQueue = ((MainApplication) activity.getApplicationContext()).queue;
        // Each adapter gets its own in-memory cache holding at most 10 bitmaps, counted by entry
        // because sizeOf is not overridden; cache misses go through the queue.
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

        // One layout serves both items and the ad, so viewType is not consulted. attachToRoot is
        // false because RecyclerView attaches the view itself.
        View albumCell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.charts_cell, parent, false);
        return new AlbumViewHolder(albumCell);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        try {
            // The native ad takes position 2; later items are shifted by one
            if (position == 2 && mIfNative) {
                try {                    // Add the AdChoices icon
                    // The container is cleared first because a recycled holder keeps views from an
                    // earlier bind; without this, a second AdChoices icon would stack beside the
                    // old one.
                    AdChoicesView adChoicesView = new AdChoicesView(mActivity, mNativeAd, true);
                    holder.adChoicesContainer.removeAllViews();
                    holder.adChoicesContainer.addView(adChoicesView, 0);

                    // Both panels are set in every branch, since a recycled holder may arrive with
                    // either one showing.
                    holder.relativeAd.setVisibility(View.VISIBLE);
                    holder.relativeItem.setVisibility(View.GONE);

                    holder.titleNative.setText(mNativeAd.getAdvertiserName());
                    holder.bodyNative.setText(mNativeAd.getAdBodyText());
                    holder.nativeButton.setText(mNativeAd.getAdCallToAction());
                    holder.sponsoredLabel.setText(mNativeAd.getSponsoredTranslation());


                    // Register the Title and CTA button to listen for clicks.
                    List<View> list = new ArrayList<>();
                    // Only the title and the call-to-action button are listed as clickable views.
                    // The root, media and icon views are passed separately in the register call
                    // below.
                    list.add(holder.titleNative);
                    list.add(holder.nativeButton);

                    // Registering the view for interaction
                    mNativeAd.registerViewForInteraction(holder.rootView, holder.mediaView, holder.nativeAdIcon, list);
                } catch (Exception e) {
                    // On failure the ad panel is hidden, but the item panel keeps whatever
                    // visibility it had when the exception hit, so the cell can end up empty.
                    holder.relativeAd.setVisibility(View.GONE);
                }
            }else if (position > 2 && mIfNative) {
                try {
                    // Steps over the ad slot: position 3 reads album 2, and position 5 reads album
                    // 4.
                    int index = position - 1;

                    holder.relativeAd.setVisibility(View.GONE);
                    holder.relativeItem.setVisibility(View.VISIBLE);

                    holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                    // The listener captures the list index, not the adapter position, so it has to
                    // be given the shifted index here.
                    holder.rootView.setOnClickListener(new ClickListener(index));
                    holder.title.setText(mListData.get(index).name);
                    holder.info.setText(mListData.get(index).artist.name);
                    if (mListData.get(index).cover != null) {
                        // If the NetworkImageView load throws, Picasso retries the same URL and
                        // shows empty_cover if that fails too. The unshifted branch below has no
                        // such fallback.
                        try {
                            holder.image.setImageUrl(mListData.get(index).cover, mImageLoader);
                        } catch (Exception e) {
                            Picasso.get()
                                    .load(mListData.get(index).cover)
                                    .error(R.drawable.empty_cover)
                                    .into(holder.image);
                        }
                    } else {
                        // Without a cover URL the placeholder is set directly, which replaces any
                        // image left by a recycled holder.
                        holder.image.setImageResource(R.drawable.empty_cover);
                    }
                } catch (Exception e) {
                    // Errors such as an index past the end of the list are only logged, and the
                    // cell keeps whatever it showed before.
                    e.printStackTrace();
                }
            }else {
                // Reached for positions 0 and 1, and for every position when the ad is off; in
                // both cases the adapter position equals the list index.
                try {
                    holder.relativeAd.setVisibility(View.GONE);
                    holder.relativeItem.setVisibility(View.VISIBLE);

                    holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                    holder.rootView.setOnClickListener(new ClickListener(position));
                    holder.title.setText(mListData.get(position).name);
                    holder.info.setText(mListData.get(position).artist.name);
                    if (mListData.get(position).cover != null) {
                        holder.image.setImageUrl(mListData.get(position).cover, mImageLoader);
                    } else {
                        holder.image.setImageResource(R.drawable.empty_cover);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e) {
            // Catches anything that escapes the branch handlers, such as a failure inside one of
            // their own catch blocks, and only logs it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // With the ad on, lists of two or more get one extra slot for the ad at position 2. Five
        // albums give 6 slots; two give 3, with the ad last. A single album gives 1 slot and no
        // ad.
        if (!mIfNative) {
            return mListData != null ? size : 0;
        } else {
            if (mListData.size() >= 2 && mListData != null && mListData.size() != 0) {
                return mIfNative ? mListData.size() + 1 : mListData.size() - 1;
            } else if (mListData.size() == 1) {
                return mListData.size();
            }
            // Only an empty list reaches this line, and it yields 0.
            return mListData != null && mListData.size() != 0 ? (mIfNative ? mListData.size() : mListData.size() - 1) : 0;
        }
    }

    /**
     * Both arguments are ignored. This only triggers a full rebind and does not refresh the cached
     * size.
     */
    public void notifyDataSetChanged(boolean hasNativeAd, RelativeLayout adNativeView) {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 1 and every other position gets 0. Because onCreateViewHolder
        // ignores the type, this only keeps the first cell's holder in a separate recycle pool.
        return (position == 0) ? 1 : 0;
    }

    /**
     * Caches lookups for both panels of charts_cell so that binding does not search the view tree
     * again; the ad fields are touched only in the position-2 branch.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TypefacedTextView title;
        TypefacedTextView info;
        NetworkImageView image;

        TypefacedTextView bodyNative;
        AdIconView nativeAdIcon;
        TypefacedTextView sponsoredLabel;
        LinearLayout adChoicesContainer;
        public MediaView mediaView;
        TypefacedTextView titleNative;
        Button nativeButton;
        RelativeLayout relativeItem;
        RelativeLayout relativeAd;

        public AlbumViewHolder(View v) {
            super(v);
            rootView = v;
            title = v.findViewById(R.id.album_title);
            info = v.findViewById(R.id.album_artist);
            image = v.findViewById(R.id.album_cover);

            bodyNative = v.findViewById(R.id.native_ad_body);
            nativeAdIcon = v.findViewById(R.id.native_ad_icon);
            sponsoredLabel = v.findViewById(R.id.native_ad_sponsored_label);
            adChoicesContainer = v.findViewById(R.id.ad_choices_container);

            mediaView = v.findViewById(R.id.native_ad_media);

            titleNative = v.findViewById(R.id.native_ad_title);
            nativeButton = v.findViewById(R.id.native_ad_button);

            relativeItem = v.findViewById(R.id.relativeItem);
            relativeAd = v.findViewById(R.id.relativeNative);
        }
    }

    /**
     * Opens the album screen for the list index fixed at bind time. The Album object travels in
     * the intent, so it must be Serializable or Parcelable for this putExtra call to compile.
     */
    class ClickListener implements View.OnClickListener {
        int mPosition;

        public ClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(mActivity, AlbumActivity.class);
            // The list is read at click time. If it has changed since binding, the index may point
            // at a different album or past the end of the list.
            myIntent.putExtra("album", mListData.get(mPosition));
            mActivity.startActivity(myIntent);
        }
    }
}
