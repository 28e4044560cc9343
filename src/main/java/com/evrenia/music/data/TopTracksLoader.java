package com.evrenia.music.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.evrenia.music.PlayRecordStore;

import java.util.HashMap;

/**
 * Songs of the play record MusicService keeps: the most played (TopTracks) or the most recently
 * played (RecentSongs), at most 100. The constructor chooses the list for the next static
 * getCursor() call, as PlaylistRootAdapter builds an instance and then calls getCursor().
 */
public class TopTracksLoader {

    private static final int LIMIT = 100;
    // The largest number of ids put in one "_id IN (...)" query.
    private static final int CHUNK = 500;

    // The cursors have the columns SongLoader.getSongsForCursor reads.
    private static final String[] COLUMNS = SongLoader.SONG_PROJECTION;

    private static Context mContext;
    private static QueryType mQueryType;

    public enum QueryType {
        TopTracks, RecentSongs
    }

    public TopTracksLoader(final Context context, final QueryType type) {
        // The application context, so the static field does not hold on to a screen.
        mContext = context.getApplicationContext();
        mQueryType = type;
    }

    /**
     * Cursor over the chosen songs in record order (columns _id, title, artist, album, duration,
     * track, artist_id, album_id); empty before a TopTracksLoader was made. Songs no longer in the
     * media store are left out. The caller closes it.
     */
    public static Cursor getCursor() {
        if (mContext == null) {
            return new MatrixCursor(COLUMNS);
        }
        final PlayRecordStore record = PlayRecordStore.getInstance(mContext);
        final long[] ids = mQueryType == QueryType.TopTracks
                ? record.getTopTracks(LIMIT) : record.getRecentTracks(LIMIT);
        return makeSongCursor(mContext, ids);
    }

    /**
     * Cursor with the media-store rows of ids in the order of ids (an id listed twice gives two
     * rows), columns as getCursor(). Ids the media store does not know are left out.
     */
    public static Cursor makeSongCursor(final Context context, final long[] ids) {
        final MatrixCursor result = new MatrixCursor(COLUMNS);
        final HashMap<Long, Object[]> rows = new HashMap<>();
        for (int start = 0; start < ids.length; start += CHUNK) {
            final int end = Math.min(ids.length, start + CHUNK);
            final StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
            final String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                selection.append(i == start ? "?" : ", ?");
                args[i - start] = String.valueOf(ids[i]);
            }
            selection.append(")");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        COLUMNS, selection.toString(), args, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        rows.put(id, new Object[]{
                                id,
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK)),
                                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)),
                                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
                        });
                    }
                }
            } catch (final Exception e) {
                // No media store or no storage permission: those songs are left out.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        for (final long id : ids) {
            final Object[] row = rows.get(id);
            if (row != null) {
                result.addRow(row);
            }
        }
        return result;
    }
}
