/*
 * Shows an artist's albums as cards with a title, a singular or plural song count, and album art
 * loaded through Picasso. Tapping a card opens AlbumActivity for that album and, on Lollipop and
 * later, animates the art across as a shared element. The inner holder reads the adapter's
 * activity and list directly, so clicks resolve against whatever list the adapter currently holds.
 */
package com.evrenia.music.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.music.activity.AlbumActivity;
import com.evrenia.music.listeners.utils.MusicUtils;
import com.evrenia.music.models.Album;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArtistAlbumAdapter extends RecyclerView.Adapter<ArtistAlbumAdapter.ItemHolder> {

    private Activity mContext;
    private List<Album> arraylist;

    public ArtistAlbumAdapter(Activity activity, List<Album> list) {
        arraylist = list;
        mContext = activity;
    }

    @Override
    public ArtistAlbumAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artist_album, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ArtistAlbumAdapter.ItemHolder holder, int position) {
        Album album = arraylist.get(position);
        holder.title.setText(album.title);

        // Only counts above one take the plural string: 5 gives "5 " plus the songs string, while
        // 1 and also 0 take the singular branch.
        String songs = (album.songCount > 1) ? album.songCount + " " + mContext.getResources().getString(R.string.songs) : album.songCount + " " + mContext.getResources().getString(R.string.song);

        holder.details.setText(songs);

        // The art URI is built from the album id; the same empty-music drawable is shown while
        // loading and when loading fails.
        Picasso.get()
                .load(MusicUtils.getAlbumArtUri(album.id))
                .placeholder(R.drawable.ic_empty_music)
                .error(R.drawable.ic_empty_music)
                .into(holder.albumArt);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items, so no binding is requested for it.
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * Non-static so the click handler can reach the adapter's mContext and arraylist.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, details;
        protected CardView rootView;
        protected ImageView albumArt;

        public ItemHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            title = itemView.findViewById(R.id.album_title);
            details = itemView.findViewById(R.id.album_details);
            albumArt = itemView.findViewById(R.id.album_art);
            // The listener is set on the whole item view, not just the card found as rootView.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, AlbumActivity.class);
            // getAdapterPosition gives the holder's current position, so the id sent under key
            // "id" matches the tapped album.
            intent.putExtra("id", arraylist.get(getAdapterPosition()).id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Shared element transition of the album art into the album screen
                ActivityOptionsCompat activityOptions =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,
                                albumArt,
                                "imageTransition");
                mContext.startActivity(intent, activityOptions.toBundle());
            } else {
                // Before Lollipop no scene transition is available, so the screen opens without
                // animation.
                mContext.startActivity(intent);
            }
        }
    }
}
