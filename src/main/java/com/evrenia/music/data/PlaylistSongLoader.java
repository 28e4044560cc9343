package com.evrenia.music.data;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.evrenia.music.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a MediaStore playlist into Song objects and rewrites the playlist when it has filtered-out
 * members or repeated play orders. State is kept in static fields, so calls must not overlap.
 */
public class PlaylistSongLoader {
    private static Context context;
    private static Cursor mCursor;
    private static long mPlaylistID;

    public PlaylistSongLoader() {
    }

    public static List<Song> getSongsInPlaylist(Context c, long playlistID) {

        List<Song> songs = new ArrayList<Song>();
        context = c;
        mPlaylistID = playlistID;
        //Count all members, then query only the music members
        int audioCount = countPlaylist(context, mPlaylistID);
        mCursor = makePlaylistSongCursor(context, mPlaylistID);
        if (null != mCursor) {
            //The counts differ when some members are filtered out of the music query
            boolean needsCleanup = false;
            if (mCursor.getCount() != audioCount) {
                needsCleanup = true;
            }

            // The cursor is sorted by PLAY_ORDER, so equal play orders are always adjacent, and
            // comparing each row with the previous one finds every repeat.
            if (!needsCleanup && mCursor.moveToFirst()) {
                //Check for a PlayOrder that repeats the previous one
                int nPlayOrder = -1;
                int nPlayOrderColumn = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                do {
                    int nCurrentOrder = mCursor.getInt(nPlayOrderColumn);
                    if (nCurrentOrder == nPlayOrder) {
                        needsCleanup = true;
                        break;
                    }
                    nPlayOrder = nCurrentOrder;
                } while (mCursor.moveToNext());
            }
            //If the playlist has missing members or duplicate play orders we need to fix it
            if (needsCleanup) {
                //rewrite the playlist from the music members in the cursor
                cleanupPlaylist(context, mPlaylistID, mCursor);
                // cleanupPlaylist leaves the cursor past its last row, so the rewritten playlist
                // is read through a fresh query.
                mCursor.close();
                mCursor = makePlaylistSongCursor(context, mPlaylistID);
            }
        }

        if (null != mCursor && mCursor.moveToFirst()) {
            do {
                // Copy the song Id

                long id = mCursor.getLong(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Playlists.Members.AUDIO_ID));

                // Copy the song name

                String title = mCursor.getString(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Playlists.Members.TITLE));

                // Copy the artist name

                String artist = mCursor.getString(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Playlists.Members.ARTIST));


                // Copy the AlbumId
                long albumId = mCursor.getLong(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Playlists.Members.ALBUM_ID));

                //Copy the ArtistId

                long artistId = mCursor.getLong(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Playlists.Members.ARTIST_ID));


                //Copy the Album



                String album = mCursor.getString(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Playlists.Members.ALBUM));

                //Copy the Duration

                int duration = (int) mCursor.getLong(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Playlists.Members.DURATION)) / 1000;


                //Copy the Track

                int track = mCursor.getInt(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Playlists.Members.TRACK));


                // Durations are in seconds: the millisecond value is cast to int before the
                // division, so 215000 becomes 215.
                songs.add(new Song(id, albumId, artistId, title, artist, album, duration, track));
            } while (mCursor.moveToNext());
        }

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        return songs;
    }

    /**
     * Deletes every member, then reinserts only the cursor's rows with play orders 0 to n-1.
     * Members outside the music query are therefore removed from the playlist. If the batch fails,
     * the error is dropped and the playlist stays as the provider left it.
     */
    private static void cleanupPlaylist(Context context, long mPlaylistID, Cursor cursor) {
        // Column holding each member's audio id
        int id_column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        // Build a URI for the parent, as well as a list of operations to do
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", mPlaylistID);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Start by purging the entire playlist
        operations.add(ContentProviderOperation.newDelete(membersUri).build());
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                //Add the Constructed track to the playlist with a valid PlayOrder
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(membersUri)
                        .withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER, cursor.getPosition())
                        .withValue(MediaStore.Audio.Playlists.Members.AUDIO_ID, cursor.getLong(id_column));
                // Yield is allowed on every 100th insert; a 250-row cursor marks positions 99 and
                // 199.
                if (0 == ((cursor.getPosition() + 1) % 100)) {
                    // Let the provider yield after every 100 inserts
                    builder.withYieldAllowed(true);
                }
                //Construct the operation
                operations.add(builder.build());

            } while (cursor.moveToNext());
        }
        try {
            //Apply the operations (DELETE and INSERTS)
            context.getContentResolver().applyBatch("media", operations);
        } catch (RemoteException | OperationApplicationException e) {
            // Cleanup failures are ignored
        }

    }

    /**
     * Counts every member without the music filter. Returns 0 when the query gives no cursor, and
     * the finally block closes the cursor even after the return.
     */
    private static int countPlaylist(Context context, long playlistId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                    null,
                    null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);


            if (null != cursor) {
                return cursor.getCount();
            } else
                return 0;


        } finally {
            if (null != cursor) {
                cursor.close();
            }

        }
    }

    /**
     * Returns only rows with IS_MUSIC equal to 1 and a non-empty title, in play order. The result
     * may be null; the caller owns it and must close it.
     */
    public static final Cursor makePlaylistSongCursor(final Context context, final Long playlistId) {


        StringBuilder where = new StringBuilder();

        where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        where.append(" AND " + MediaStore.Audio.Media.TITLE + " != ''");


        return context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{
                        MediaStore.Audio.Playlists.Members._ID,/* 0 */ MediaStore.Audio.Playlists.Members.AUDIO_ID,/* 1 */
                        MediaStore.Audio.Media.TITLE,/* 2 */ MediaStore.Audio.Media.ARTIST,/* 3 */
                        MediaStore.Audio.Media.ALBUM_ID, /* 4 */ MediaStore.Audio.Media.ARTIST_ID,/* 5 */
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,/* 6,7 */
                        MediaStore.Audio.Media.TRACK, MediaStore.Audio.Playlists.Members.PLAY_ORDER
                },
                where.toString(), null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }
}
