/*
 * Shows a list of previously played songs, each row with title, artist, cover and an options
 * button, and every tenth row up to the fortieth also showing a banner ad built from one shared
 * AdRequest. onBindViewHolder fills a RecentViewHolder and attaches two listeners that capture the
 * row position. Tapping the row opens MusicActivity with that Song. The options button opens a
 * confirm dialog that deletes the song from the history table and sends a broadcast. The adapter
 * never removes the row from results itself; reloading the list is left to whatever handles that
 * broadcast.
 */
package com.evrenia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.activity.MusicActivity;
import com.evrenia.objects.Song;
import com.evrenia.sql.DBAdapter;
import com.evrenia.views.TypefacedTextView;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.RecentViewHolder> {

    /**
     * Activity used to start screens, build the delete dialog and open the database.
     */
    private Activity mActivity;
    private ArrayList<Song> results = new ArrayList<Song>();
    /**
     * Built once in the constructor and reused for every row that shows an ad.
     */
    private AdRequest adRequest;


    public HistoryAdapter(ArrayList<Song> results, Activity mainActivity) {
        this.results = results;
        this.mActivity = mainActivity;
        adRequest = new AdRequest.Builder().build();
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_cell, parent, false);
        return new RecentViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, final int position) {
        // The whole bind sits in one try block, so an exception such as a Song with a null artist
        // leaves the row partly bound and is only logged.
        try {
            holder.nomeSong.setText(results.get(position).songName);
            holder.infoSong.setText(results.get(position).artist.name);
            holder.rootView.setOnClickListener(new HistoryAdapter.ClickListener(position));
            holder.option.setOnClickListener(new HistoryAdapter.OptionClickListener(position));

            if (results.get(position).coverUrl != null) {
                try {   // OutOfMemoryError can happen on older Android devices
                    Picasso.get().load(results.get(position).coverUrl).error(R.drawable.empty_cover).into(holder.imageSong);
                } catch (OutOfMemoryError error) {
                    holder.imageSong.setImageResource(R.drawable.empty_cover);
                    error.printStackTrace();
                }

            } else {
                holder.imageSong.setImageResource(R.drawable.empty_cover);
            }

            // Positions are zero-based, so ads appear on the 10th, 20th, 30th and 40th rows; a
            // list of 25 songs shows two ads, and rows past the 40th never show one. The else
            // branch hides the ad on a recycled holder that showed one earlier.
            if ((position == 9 || position == 19
                    || position == 29 || position == 39)) {
                holder.adView.loadAd(adRequest);
                holder.adView.setVisibility(View.VISIBLE);
            } else {
                holder.adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 5 gets its own view type, which RecyclerView uses to keep that row's holder in
        // a separate recycle pool; onCreateViewHolder inflates the same layout for both types.
        if (position == 5)
            return 1;
        else
            return 0;
    }

    class RecentViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageSong;
        ImageView option;
        TypefacedTextView nomeSong;
        TypefacedTextView infoSong;
        com.google.android.gms.ads.AdView adView;

        public RecentViewHolder(View itemView, boolean placeholder) {
            super(itemView);

            this.rootView = itemView;
            // Clicks are attached to the R.id.root child found here, not to the whole cell.
            rootView = itemView.findViewById(R.id.root);

            nomeSong = itemView.findViewById(R.id.song_title_cell);
            infoSong = itemView.findViewById(R.id.song_artist);
            imageSong = itemView.findViewById(R.id.cover);
            option = itemView.findViewById(R.id.options);
            adView = itemView.findViewById(R.id.adView);

        }


    }

    class ClickListener implements View.OnClickListener {
        /**
         * Position captured when the row was bound; onClick reads results at this index.
         */
        int mPosition;

        public ClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(mActivity, MusicActivity.class);
                // The Song goes out as an extra, together with a boolean "history" extra set to
                // true.
                i.putExtra("song", results.get(mPosition));
                i.putExtra("history", true);
                mActivity.startActivity(i);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class OptionClickListener implements View.OnClickListener {
        int mPosition;

        public OptionClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            try {


                // The dialog has no title and a transparent window, so only the alert_delete
                // layout is visible; tapping outside it cancels it.
                final Dialog warningDialog = new Dialog(mActivity);
                warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                warningDialog.setContentView(R.layout.alert_delete);
                warningDialog.setCanceledOnTouchOutside(true);
                warningDialog.show();

                // These lookups depend on setContentView above, since both buttons live in the
                // alert_delete layout.
                TypefacedTextView no = warningDialog.findViewById(R.id.no);
                TypefacedTextView yes = warningDialog.findViewById(R.id.yes);

                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        warningDialog.dismiss();

                    }
                });

                yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, so it closes before the database work
                        // runs.
                        warningDialog.dismiss();
                        // The database is opened for this one delete and closed right after; the
                        // history entry is identified by song name only.
                        DBAdapter db = new DBAdapter(mActivity);
                        db.open();
                        db.deleteHistoryItem(results.get(mPosition).songName);
                        db.close();
                        // broadcast a custom intent.
                        Intent intent = new Intent("com.beatmusix.historyACTION");
                        mActivity.sendBroadcast(intent);

                    }
                });

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }
}
