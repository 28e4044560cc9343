/*
 * Shows the album art of up to the first ten songs of a list and starts playback of those songs
 * from the tapped one. The constructor fixes the row count and collects the matching song ids
 * once, so later changes to the list are not reflected in size or songIDs. A tap is handled after
 * short delays: playback goes through MusicPlayer, then the tapped row and the row at the shared
 * currentlyPlayingPosition are refreshed.
 */
package com.evrenia.music.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.music.MusicPlayer;
import com.evrenia.music.listeners.utils.MusicUtils;
import com.evrenia.music.models.Song;
import com.evrenia.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SlidingTopAdapter extends RecyclerView.Adapter<SlidingTopAdapter.ItemHolder> {
    private List<Song> arraylist;
    private Activity mContext;
    private long[] songIDs;
    private int lastPosition = -1;
    /**
     * Static, so one value is shared by every instance of this adapter; it is refreshed together
     * with the tapped row after playback starts.
     */
    public static int currentlyPlayingPosition;
    private int size = 0;

    public SlidingTopAdapter(Activity mContext, List<Song> arraylist) {
        this.arraylist = arraylist;
        this.mContext = mContext;
        // Caps the row count at ten: a list of 25 songs shows 10 rows, and a list of 4 shows 4.
        if (arraylist.size() > 10)
            size = 10;
        else
            size = arraylist.size();
        // ids depend on size, so they are collected once it is set
        this.songIDs = getSongIds();

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_sliding_queue, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {

        // Failures while building the art URI or starting the load are printed and not rethrown,
        // so one bad song does not stop binding.
        try {
            final Song song = arraylist.get(position);


            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(song.albumId).toString(),
                    holder.albumArt, new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnLoading(R.drawable.ic_empty_music)
                            .resetViewBeforeLoading(true)
                            .build());


        } catch (Exception e) {
            e.printStackTrace();
        }


    }




    @Override
    public int getItemCount() {
        // Returns the capped size, not the list length, so songs past the tenth are never bound.
        return (null != arraylist ? size : 0);
    }


    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView albumArt;


        public ItemHolder(View view) {
            super(view);

            albumArt = view.findViewById(R.id.album_art);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Playback starts 100 ms after the tap, and the rows are refreshed 50 ms after that.
            // getAdapterPosition is read when each runnable runs, not at tap time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAll(mContext, songIDs, getAdapterPosition(), -1, Utils.IdType.NA, false, arraylist.get(getAdapterPosition()), false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(currentlyPlayingPosition);
                            notifyItemChanged(getAdapterPosition());
                        }
                    }, 50);
                }
            }, 100);

        }
    }

    /**
     * The array length equals getItemCount: 3 songs give their three ids in list order, and a list
     * of more than ten songs gives only the first ten.
     */
    public long[] getSongIds() {
        long[] mList = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            mList[i] = arraylist.get(i).id;
        }
        return mList;
    }

    /**
     * Only context, list and position reach MusicPlayer.playAll. Source id, type and shuffle are
     * always passed as -1, IdType.NA and false, and track and removeTrack are not used.
     */
    private void playAll(final Activity context, long[] list, int position, long sourceId, Utils.IdType sourceType,
                         boolean forceShuffle, Song track, boolean removeTrack) {
        MusicPlayer.playAll(context, list, position, -1, Utils.IdType.NA, false);
    }
}
