/*
 * Feeds a RecyclerView of followed artists from follow_cell rows. When native ads are on, a
 * Facebook native ad sits at row 2, later rows shift back one list index, and getItemCount adds
 * that extra row. Artist covers load through a Volley ImageLoader on the app's shared request
 * queue, with a small memory cache per adapter. Tapping a row opens ArtistActivity for that
 * artist. Tapping the follow control shows a confirmation dialog whose yes button removes the
 * artist from the local database, broadcasts the change and records an analytics event; these
 * handlers do not alter the adapter's own list.
 */
package com.evrenia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.evrenia.activity.ArtistActivity;
import com.evrenia.objects.Artist;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.Utils;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.RecentViewHolder> {

    /**
     * The empty default is always overwritten by the constructor's argument.
     */
    private ArrayList<Artist> results = new ArrayList<>();
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Activity mActivity;
    /**
     * When true, row 2 is the native ad and later rows are shifted; getItemCount and
     * onBindViewHolder both depend on it.
     */
    private boolean mIfNative;
    private NativeAd mNativeAd;

    public FollowAdapter(ArrayList<Artist> results, Activity activity, boolean ifNative, NativeAd nativeAd) {
        this.results = results;
        mActivity = activity;
        mIfNative = ifNative;
        mNativeAd = nativeAd;
        // The application context must be a MainApplication, or this cast throws.
        mRequestQueue = ((MainApplication) activity.getApplicationContext()).queue;
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // An LruCache counted by entries: at most 10 bitmaps, least recently used evicted
            // first, private to this adapter.
            private final LruCache<String, Bitmap>
                    mCache = new LruCache<>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

    }

    @NonNull
    @Override
    public RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row, ad or artist, uses the same layout whatever viewType says; binding chooses
        // which inner panel is visible.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.follow_cell, parent, false);
        return new RecentViewHolder(itemView, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {
        try {

            // The ad row exists only with native mode on and at least two artists; with one artist
            // getItemCount yields a single row.
            if (position == 2 && mIfNative) {
                try {

                    AdChoicesView adChoicesView = new AdChoicesView(mActivity, mNativeAd, true);
                    // Old AdChoices views are cleared first, because recycled holders would
                    // otherwise accumulate them.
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
                    // Registers the whole row as the ad container, with only the title and the
                    // button as click targets.
                    mNativeAd.registerViewForInteraction(holder.rootView, holder.mediaView, holder.nativeAdIcon, clickableViews);
                } catch (Exception e) {
                    // On any failure the ad panel is hidden; the artist panel is not made visible
                    // here.
                    holder.relativeAd.setVisibility(View.GONE);
                }

            } else if (position > 2 && mIfNative) {

                // the native ad occupies row 2, so later rows map one item back
                position = position - 1;
                // Example: four artists with ads give five rows, and row 4 maps to index 3, the
                // last artist. Panels and background are reset since this holder may have been the
                // ad row earlier.
                try {
                    holder.relativeAd.setVisibility(View.GONE);
                    holder.relativeItem.setVisibility(View.VISIBLE);

                    holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                    holder.rootView.setOnClickListener(new ClickListener(position));
                    // Both listeners hold the shifted list index, so they act on the artist shown
                    // in this row.
                    holder.follow.setOnClickListener(new FollowClickListener(position));
                    holder.title.setText(results.get(position).name);

                    // An artist without a cover URL shows the bundled empty cover.
                    if (results.get(position).cover != null) {
                        holder.image.setImageUrl(results.get(position).cover, mImageLoader);
                    } else {
                        holder.image.setImageResource(R.drawable.empty_cover);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Rows 0 and 1 with ads, and all rows without ads, use the position directly as
                // the list index.
                try {
                    holder.relativeAd.setVisibility(View.GONE);
                    holder.relativeItem.setVisibility(View.VISIBLE);

                    holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                    holder.rootView.setOnClickListener(new ClickListener(position));
                    holder.follow.setOnClickListener(new FollowClickListener(position));
                    holder.title.setText(results.get(position).name);

                    if (results.get(position).cover != null) {
                        holder.image.setImageUrl(results.get(position).cover, mImageLoader);
                    } else {
                        holder.image.setImageResource(R.drawable.empty_cover);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            // Binding errors are only printed, leaving the row with the recycled holder's old
            // content.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Without ads this is the list size, or 0 for a null list. With ads, two or more artists
        // add one row for the ad, so 3 artists give 4 rows. A single artist gives 1 row with no
        // ad, and an empty list gives 0.
        int itemCount = 0;

        if (!mIfNative) {

            if (results != null)
                itemCount = results.size();

        }else {
            if(results.size() >= 2) {
                if (results != null && results.size() != 0) {
                    if (mIfNative)
                        itemCount = results.size() + 1;
                    else itemCount = results.size() - 1;
                }
            }else if(results.size() == 1){
                itemCount = results.size();
            } else {
                if (results != null && results.size() != 0) {
                    if (mIfNative)
                        itemCount = results.size();
                    else itemCount = results.size() - 1;
                }
            }
         }

        return itemCount;
    }


    /**
     * Holds both the artist panel and the ad panel of follow_cell; binding shows one and hides the
     * other.
     */
    class RecentViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TypefacedTextView title;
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
        RelativeLayout follow;

        public RecentViewHolder(View v, boolean ifNative) {
            super(v);
            rootView = v;
            title = v.findViewById(R.id.artist_title);
            image = v.findViewById(R.id.artist_cover);

            mediaView = v.findViewById(R.id.native_ad_media);
            titleNative = v.findViewById(R.id.native_ad_title);
            nativeButton = v.findViewById(R.id.native_ad_button);
            bodyNative = v.findViewById(R.id.native_ad_body);
            nativeAdIcon = v.findViewById(R.id.native_ad_icon);
            sponsoredLabel = v.findViewById(R.id.native_ad_sponsored_label);
            adChoicesContainer = v.findViewById(R.id.ad_choices_container);
            relativeItem = v.findViewById(R.id.relativeItem);
            relativeAd = v.findViewById(R.id.relativeNative);

            // This control gets a FollowClickListener at bind time, which opens the unfollow
            // confirmation.
            follow = v.findViewById(R.id.follow);
        }
    }


    /**
     * Opens ArtistActivity with the artist's id; an index past the list's end, or any other error,
     * is printed and ignored.
     */
    class ClickListener implements View.OnClickListener {

        int mPosition;

        public ClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(mActivity, ArtistActivity.class);
                intent.putExtra("artistID", results.get(mPosition).idArtist);
                mActivity.startActivity(intent);
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Confirm-then-unfollow handler using the delete dialog layout; unlike FollowClickListener, it
     * records no analytics event.
     */
    class OptionClickListener implements View.OnClickListener {

        int mPosition;

        public OptionClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            try {
                // An untitled dialog with a transparent window background, so the layout's own
                // shape shows; a touch outside cancels it.
                final Dialog warningDialog = new Dialog(mActivity);
                warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                warningDialog.setContentView(R.layout.alert_delete);

                warningDialog.setCanceledOnTouchOutside(true);
                warningDialog.show();

                // The yes and no views come from the dialog's own content, set just above.
                final TypefacedTextView noView = warningDialog.findViewById(R.id.no);
                final TypefacedTextView yesView = warningDialog.findViewById(R.id.yes);

                noView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        warningDialog.dismiss();
                    }
                });

                yesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes first, then the database is opened, updated and closed
                        // within this one tap, so no connection outlives it.
                        warningDialog.dismiss();
                        DBAdapter adapter = new DBAdapter(mActivity);
                        adapter.open();
                        adapter.unfollow(results.get(mPosition).idArtist);
                        adapter.close();

                        // The list here is not changed; the broadcast is the only signal sent out
                        // that the follow state changed.
                        Intent intent = new Intent("com.beatmusix.followACTION");
                        mActivity.sendBroadcast(intent);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Follow-control handler: asks for confirmation with the follow dialog layout, then unfollows
     * on yes.
     */
    class FollowClickListener implements View.OnClickListener{

        int mPosition;

        public FollowClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            try {
                final Dialog warningDialog = new Dialog(mActivity);
                warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Same dialog setup as OptionClickListener, but with the follow alert layout.
                warningDialog.setContentView(R.layout.alert_follow);

                warningDialog.setCanceledOnTouchOutside(true);
                warningDialog.show();

                final TypefacedTextView noView = warningDialog.findViewById(R.id.no);
                final TypefacedTextView yesView = warningDialog.findViewById(R.id.yes);

                noView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        warningDialog.dismiss();
                    }
                });

                yesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss, then open, unfollow and close the database in that order; the
                        // artist id comes from the list index captured at bind time.
                        warningDialog.dismiss();
                        DBAdapter adapter = new DBAdapter(mActivity);
                        adapter.open();
                        adapter.unfollow(results.get(mPosition).idArtist);
                        adapter.close();

                        // Broadcasts the follow change, then logs the unfollow event for
                        // analytics.
                        Intent intent = new Intent("com.beatmusix.followACTION");
                        mActivity.sendBroadcast(intent);
                        Utils.trackEvent("Action", "Event", "unfollow");
                    }
                });
            }catch (Exception e){e.printStackTrace();}

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 1 and every other row gets 0; since one layout serves both, this only
        // splits RecyclerView's recycling pools.
        return (position == 0) ? 1 : 0;
    }
}
