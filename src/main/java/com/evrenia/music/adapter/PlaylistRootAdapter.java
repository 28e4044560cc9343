/*
 * Binds a list of playlists to rows that show the title, the song count and the album art of each
 * playlist's first song, and opens PlaylistMusicActivity when a row with songs is tapped.
 * Positions 0, 1 and 2 are treated as the built-in last added, recent and top tracks lists, each
 * with its own loader, and later positions as user playlists loaded by id. getAlbumArtUri fills
 * the shared fields firstAlbumID and songCountInt, so onBindViewHolder must read them right after
 * that call and before the next row is bound. The count is also written into the Playlist, and the
 * click handler reads it there.
 */
package com.evrenia.music.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.music.activity.PlaylistMusicActivity;
import com.evrenia.music.data.LastAddedLoader;
import com.evrenia.music.data.PlaylistSongLoader;
import com.evrenia.music.data.SongLoader;
import com.evrenia.music.data.TopTracksLoader;
import com.evrenia.music.listeners.utils.MusicUtils;
import com.evrenia.music.models.Playlist;
import com.evrenia.music.models.Song;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Random;

public class PlaylistRootAdapter extends RecyclerView.Adapter<PlaylistRootAdapter.ItemHolder> {
    private List<Playlist> arraylist;
    private Activity mContext;
    private boolean showAuto;
    private int foregroundColor;

    private boolean isGrid;
    /**
     * Scratch values written by getAlbumArtUri for the row being bound; they hold only the most
     * recently bound row's results, not per-row state.
     */
    private long firstAlbumID = -1;
    private int songCountInt;
    private long totalRuntime;

    public PlaylistRootAdapter(Activity mContext, List<Playlist> arraylist){
        this.arraylist = arraylist;
        this.mContext = mContext;

        Random random = new Random();

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_root_playlist, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {


        final Playlist playlist = arraylist.get(position);
        itemHolder.title.setText(playlist.name);

        // Must run before the tag and the count are read below, because this call sets
        // firstAlbumID and songCountInt for this position.
        String albumArtPath=getAlbumArtUri(position, playlist.id);
        // The tag holds the first song's album id, or -1 when the list is empty or failed to load.
        itemHolder.albumArt.setTag(firstAlbumID);

        // Art is cached in memory and the view is cleared before loading, so a recycled row does
        // not keep the previous playlist's art; on failure both the option and the listener fall
        // back to ic_empty_music.
        ImageLoader.getInstance().displayImage(albumArtPath,
                itemHolder.albumArt, new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.ic_empty_music)
                        .resetViewBeforeLoading(true)
                        .build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        itemHolder.albumArt.setImageBitmap(loadedImage);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        itemHolder.albumArt.setImageResource(R.drawable.ic_empty_music);
                    }
                });


        // For a playlist of 12 songs this shows " 12 " followed by the localized songs string.
        itemHolder.count.setText(" " + String.valueOf(songCountInt) + " " + mContext.getString(R.string.songs));
        // Stored on the model because the click listener checks songCount to decide whether the
        // tap opens the playlist.
        playlist.songCount = songCountInt;
        setOnClickListener(itemHolder, position, itemHolder.albumArt, playlist);

    }

    /**
     * Returns the album art URI of the list's first song, the marker string nosongs when the list
     * is empty, or null when there is no activity. Position alone picks the loader for positions 0
     * to 2; id is used only by the default case for user playlists.
     */
    private String getAlbumArtUri(int position,long id){
        String albumArtPath = null;
        if (mContext == null)
            return null;

        // Reset so that an empty list, or a failed load, leaves -1 and 0 rather than the previous
        // row's album and count.
        firstAlbumID = -1;
        songCountInt = 0;
        switch (position) {
            // if position is 0 then load last added songs
            case 0: {
                final List<Song> songList = LastAddedLoader.getLastAddedSongs(mContext);
                songCountInt = songList.size();
                totalRuntime = 0;
                for (Song song : songList) {
                    totalRuntime += song.duration / 1000;
                }
                // if there are songs then get the album ID from first one
                if (songCountInt != 0) {
                    firstAlbumID = songList.get(0).albumId;
                    albumArtPath = MusicUtils.getAlbumArtUri(firstAlbumID).toString();

                } else
                    albumArtPath="nosongs";
                break;
            }
            case 1: {
                TopTracksLoader topTracksLoader = new TopTracksLoader(mContext,
                        TopTracksLoader.QueryType.RecentSongs);
                final List<Song> songList = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                songCountInt = songList.size();
                // if there are songs then get the album ID from first one
                totalRuntime = 0;
                for (Song song : songList) {
                    totalRuntime += song.duration / 1000;
                }
                if (songCountInt != 0) {
                    firstAlbumID = songList.get(0).albumId;
                    albumArtPath = MusicUtils.getAlbumArtUri(firstAlbumID).toString();
                } else
                    albumArtPath="nosongs";
                break;
            }

            case 2: {
                TopTracksLoader topTracksLoader = new TopTracksLoader(mContext,
                        TopTracksLoader.QueryType.TopTracks);
                final List<Song> songList = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                songCountInt = songList.size();
                // if there are songs then get the album ID from first one
                totalRuntime = 0;
                for (Song song : songList)
                    totalRuntime += song.duration / 1000;
                if (songCountInt != 0) {
                    firstAlbumID = songList.get(0).albumId;
                    albumArtPath = MusicUtils.getAlbumArtUri(firstAlbumID).toString();
                } else
                    albumArtPath="nosongs";
                break;
            }
            // load user created playlists
            default: {
                // Exceptions from loading are printed and swallowed, so the row still binds;
                // albumArtPath stays null unless it was set before the failure.
                try {
                    final List<Song> songList = PlaylistSongLoader.getSongsInPlaylist(mContext, id);
                    songCountInt = songList.size();
                    // if there are songs then get the album ID from first one
                    totalRuntime = 0;
                    for (Song song : songList)
                        totalRuntime += song.duration;
                    if (songCountInt != 0) {
                        firstAlbumID = songList.get(0).albumId;
                        albumArtPath = MusicUtils.getAlbumArtUri(firstAlbumID).toString();
                    } else
                        albumArtPath="nosongs";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return albumArtPath;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Copies the new items into the existing list object instead of replacing the reference, so
     * the list given to the constructor is changed in place. notifyDataSetChanged then rebinds
     * every row, recomputing counts and art.
     */
    public void updateDataSet(List<Playlist> arraylist) {
        this.arraylist.clear();
        this.arraylist.addAll(arraylist);
        notifyDataSetChanged();
    }


    /**
     * A tap opens PlaylistMusicActivity with the action from getPlaylistType and the playlist's id
     * and title as extras. A playlist whose songCount was set to 0 during binding ignores the tap.
     */
    private void setOnClickListener(final ItemHolder holder, final int position, final ImageView iv_view,Playlist playlist ) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlist.songCount > 0) {
                    Intent intent = new Intent(mContext, PlaylistMusicActivity.class);
                    intent.setAction(getPlaylistType(position));
                    intent.putExtra("id", arraylist.get(position).id);
                    intent.putExtra("title", arraylist.get(position).name);
                    // On Lollipop and later the row's album art view is shared into the new
                    // activity under the transition name imageTransition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,
                                iv_view, "imageTransition");
                        mContext.startActivity(intent, options.toBundle());
                    } else
                        mContext.startActivity(intent);
                }

            }
        });
    }

    /**
     * Holds one row's title, count and art views. Its own click handler does nothing, because
     * setOnClickListener later replaces it on the same itemView with the adapter's listener.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title;
        protected TextView count;
        protected ImageView albumArt;


        public ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.playlist_title);
            count = view.findViewById(R.id.playlist_song_count);
            albumArt = view.findViewById(R.id.album_art);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Maps the fixed positions 0, 1 and 2 to the built-in playlist actions and any other position
     * to the user-created action. It must stay in step with the cases in getAlbumArtUri.
     */
    private String getPlaylistType(int position) {
        switch (position) {
            case 0:
                return "NAVIGATE_PLAYLIST_LASTADDED";
            case 1:
                return "NAVIGATE_PLAYLIST_RECENT";
            case 2:
                return "NAVIGATE_PLAYLIST_TOPTRACKS";
            default:
                return "NAVIGATE_PLAYLIST_USERCREATED";
        }

    }
    }
