/*
 * Binds a chart list of playlists into RecyclerView cells, with an optional Facebook native ad at
 * adapter position 2. All cells share one layout that contains an item panel and an ad panel;
 * binding decides which one is visible. With the ad on, positions after 2 read the playlist at
 * position minus one, and the item count gains one slot. Item cells show the name and cover only.
 * A tap opens PlaylistActivity with the Playlist object in the intent.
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
import com.evrenia.activity.PlaylistActivity;
import com.evrenia.objects.Playlist;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class ChartsPlaylistAdapter extends RecyclerView.Adapter<ChartsPlaylistAdapter.AlbumViewHolder> {
    /**
     * Stored by reference; onBindViewHolder and ClickListener both index into this same list.
     */
    ArrayList<Playlist> mListData;
    /**
     * Set once from the constructor's list. It is returned as the count when the ad is off, so
     * later changes to the list go uncounted then.
     */
    private int size = 0;

    private Context mActivity;

    private NativeAd mNativeAd;
    private RelativeLayout mAdNativeView;
    /**
     * Only when this is true does position 2 render mNativeAd and later positions shift by one.
     */
    private boolean mIfNative;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public ChartsPlaylistAdapter(ArrayList<Playlist> list, Activity activity, boolean ifNative, NativeAd nativeAd) {
        mListData = list;
        mActivity = activity;
        mIfNative = ifNative;
        mNativeAd = nativeAd;

        // The cast requires the application class to be MainApplication. The bitmap cache below is
        // per adapter and capped at 10 entries, since sizeOf is left at its default.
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

        // The layout holds both panels, so the viewType argument plays no part in which view is
        // inflated.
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
                    // Old AdChoices views from a recycled holder are removed first; otherwise
                    // icons would accumulate across binds.
                    AdChoicesView adChoicesView = new AdChoicesView(mActivity, mNativeAd, true);
                    holder.adChoicesContainer.removeAllViews();
                    holder.adChoicesContainer.addView(adChoicesView, 0);

                    // Setting both panels in each branch matters because holders are reused
                    // between ad and item positions.
                    holder.relativeAd.setVisibility(View.VISIBLE);
                    holder.relativeItem.setVisibility(View.GONE);

                    holder.titleNative.setText(mNativeAd.getAdvertiserName());
                    holder.bodyNative.setText(mNativeAd.getAdBodyText());
                    holder.nativeButton.setText(mNativeAd.getAdCallToAction());
                    holder.sponsoredLabel.setText(mNativeAd.getSponsoredTranslation());


                    // Register the Title and CTA button to listen for clicks.
                    List<View> list = new ArrayList<>();
                    // These two views, the title and the call-to-action button, are the ones
                    // registered as clickable; the root, media and icon views are passed as
                    // separate arguments.
                    list.add(holder.titleNative);
                    list.add(holder.nativeButton);

                    // Registering the view for interaction
                    mNativeAd.registerViewForInteraction(holder.rootView, holder.mediaView, holder.nativeAdIcon, list);
                } catch (Exception e) {
                    // If the ad fails to bind, only its panel is hidden. The item panel stays as
                    // it was at the moment of failure, possibly leaving an empty cell.
                    holder.relativeAd.setVisibility(View.GONE);
                }
            } else if (position > 2 && mIfNative) {
                // Maps past the ad slot: position 3 reads playlist 2, and position 6 reads
                // playlist 5.
                int index = position - 1;
                try {

                    holder.relativeAd.setVisibility(View.GONE);
                    holder.relativeItem.setVisibility(View.VISIBLE);

                    holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                    // The shifted index is captured so that the tap opens the same playlist that
                    // was bound.
                    holder.rootView.setOnClickListener(new ClickListener(index));
                    holder.title.setText(mListData.get(index).name);
                    // Playlists have no subtitle line, so the second text view is hidden.
                    holder.info.setVisibility(View.GONE);
                    if (mListData.get(index).cover != null) {
                        holder.image.setImageUrl(mListData.get(index).cover, mImageLoader);
                    } else {
                        // Without a cover URL the placeholder is shown, covering any image from a
                        // previous bind.
                        holder.image.setImageResource(R.drawable.empty_cover);
                    }
                } catch (Exception e) {
                    // Errors such as an out-of-range index are printed and swallowed.
                    e.printStackTrace();
                }
            } else {
                // Positions 0 and 1, and every position when the ad is off; here the adapter
                // position is the list index.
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
        } catch (Exception e) {
            // Logs anything that gets past the per-branch handlers, including errors raised inside
            // their catch blocks.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // With the ad on, a list of at least two gets one extra slot for the ad: 3 playlists give
        // 4 slots. One playlist gives 1 slot, and no ad is shown.
        if (!mIfNative) {
            return mListData != null ? size : 0;
        } else {
            if (mListData.size() >= 2 && mListData != null && mListData.size() != 0) {
                return mIfNative ? mListData.size() + 1 : mListData.size() - 1;
            } else if (mListData.size() == 1) {
                return mListData.size();
            }
            // Reached only for an empty list, which returns 0.
            return mListData != null && mListData.size() != 0 ? (mIfNative ? mListData.size() : mListData.size() - 1) : 0;
        }
    }

    /**
     * Neither argument is read. It just forces a full rebind and leaves the cached size as it was.
     */
    public void notifyDataSetChanged(boolean hasNativeAd, RelativeLayout adNativeView) {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for position 0 and 0 for the rest. Since one layout serves every type, this
        // only splits the recycle pools.
        return (position == 0) ? 1 : 0;
    }

    /**
     * Holds the view lookups for both the item and ad panels of charts_cell so that bind code can
     * reach them directly.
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
     * Carries the list index chosen at bind time and opens PlaylistActivity for it.
     */
    class ClickListener implements View.OnClickListener {
        int mPosition;

        public ClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(mActivity, PlaylistActivity.class);
            // The whole Playlist goes into the intent, so it must be Serializable or Parcelable
            // for this putExtra call to compile. The list is read at tap time, so the index may
            // have gone stale.
            myIntent.putExtra("playlist", mListData.get(mPosition));
            mActivity.startActivity(myIntent);
        }
    }
}
