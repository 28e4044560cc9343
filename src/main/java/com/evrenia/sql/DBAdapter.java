/*
 * Wraps the SQLite database that DatabaseHelper defines and gives each of its three tables its own
 * operations: song history, video history and followed artists. A caller must call open() before
 * any other method, because every query uses the database field that open() sets, and should call
 * close() when finished. The insert methods copy Song or Artist fields into ContentValues and
 * stamp each row with the current time. The get methods read rows back by column position, in the
 * order of each table's COLUMNS array. The check and delete methods match one column exactly
 * through a bound argument. ImageThread downloads a song's cover and writes it as a PNG file,
 * using whichever context the adapter holds at that moment.
 */
package com.evrenia.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.evrenia.MainApplication;
import com.evrenia.objects.Artist;
import com.evrenia.objects.Song;
import com.evrenia.server.HttpRequestsHelper;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class DBAdapter {

    /**
     * Context used to open the database and by ImageThread to write files; insertVideoHistory,
     * insertHistory and insertArtist each replace it with the context passed to them.
     */
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Writable handle set by open(); it stays null until then, so every query method depends on
     * open() having run first.
     */
    private SQLiteDatabase database;

    public DBAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new helper, which creates or upgrades the schema on first use; returning
     * this lets a caller write new DBAdapter(ctx).open().
     */
    public DBAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database through the helper that opened it, so open() must have run first or
     * dbHelper is still null.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Casts the application context, so it throws ClassCastException if the application object is
     * not a MainApplication.
     */
    private MainApplication getMainContext() {
        return (MainApplication) context.getApplicationContext();
    }
    /*
     *  This inserts a song into the video history
     */

    public void insertVideoHistory(Song playingsong, Context cntxt) {
        // A later ImageThread run writes through this context, not the one given to the
        // constructor.
        this.context = cntxt;
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.HistoryVideoTable.IDSONG, playingsong.idSong);
        values.put(DatabaseHelper.HistoryVideoTable.TITLE, playingsong.songName);
        // The nested artist, album, deezer and spotify objects are dereferenced, so any of them
        // being null throws before anything is written.
        values.put(DatabaseHelper.HistoryVideoTable.ARTIST, playingsong.artist.name);
        // The lyrics column always receives the literal "empty", whatever the song holds.
        values.put(DatabaseHelper.HistoryVideoTable.LYRICS, "empty");
        values.put(DatabaseHelper.HistoryVideoTable.VIDEOID, playingsong.videoID);
        values.put(DatabaseHelper.HistoryVideoTable.COVER, playingsong.coverUrl);
        // Epoch milliseconds at insert time; getVideoHistory sorts on this newest first when asked
        // for timestamp order.
        values.put(DatabaseHelper.HistoryVideoTable.TIMESTAMP, System.currentTimeMillis());
        values.put(DatabaseHelper.HistoryVideoTable.ALBUM, playingsong.album.name);
        values.put(DatabaseHelper.HistoryVideoTable.DEEZER_TRACK, playingsong.deezer.track);
        values.put(DatabaseHelper.HistoryVideoTable.DEEZER_ARTIST, playingsong.deezer.artist);
        values.put(DatabaseHelper.HistoryVideoTable.DEEZER_ARTISTID, playingsong.deezer.artistid);
        values.put(DatabaseHelper.HistoryVideoTable.DEEZER_TRACKID, playingsong.deezer.trackid);
        values.put(DatabaseHelper.HistoryVideoTable.SPOTIFY_TITLE, playingsong.spotify.track);
        values.put(DatabaseHelper.HistoryVideoTable.SPOTIFY_ARTIST, playingsong.spotify.artist);
        values.put(DatabaseHelper.HistoryVideoTable.RELEASE_DATE, playingsong.release_date);
        values.put(DatabaseHelper.HistoryVideoTable.ARTISTCOVER, playingsong.artist.cover);
        values.put(DatabaseHelper.HistoryVideoTable.PREVIEW, playingsong.mp3);

        // Nothing checks for an existing row, so playing the same video twice stores two rows; a
        // null title breaks the NOT NULL column, and insert then returns -1 instead of throwing.
        database.insert(DatabaseHelper.HistoryVideoTable.TABLE_NAME, null, values);
    }



    /*
     *  Returns true if a video exists in video history or not
     */
    public boolean checkVideoHistory(String vid) {

        try {
            // Exact match on the id. Any failure of the query is reported as false.
            Cursor cursor = database.query(DatabaseHelper.HistoryVideoTable.TABLE_NAME,
                    DatabaseHelper.HistoryVideoTable.COLUMNS, DatabaseHelper.HistoryVideoTable.VIDEOID + " = ?",
                    new String[]{vid}, null, null, null);

            // Any count above zero, including duplicates, counts as present.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    /*
     * Returns video history list
     */

    public ArrayList<Song> getVideoHistory(String order_by) {
        ArrayList<Song> cursor_array = new ArrayList<>();
        Song c;
        // order_by goes straight into ORDER BY, and only the timestamp column gets DESC:
        // "timestamp" becomes "timestamp DESC" (newest first), while "title" stays "title"
        // (ascending).
        String col = order_by;
        if (order_by.equals(DatabaseHelper.HistoryVideoTable.TIMESTAMP))
            col = col + " DESC";

        Cursor cursor = database.query(DatabaseHelper.HistoryVideoTable.TABLE_NAME,
                DatabaseHelper.HistoryVideoTable.COLUMNS, null, null, null, null, col);

        // Indices follow HistoryVideoTable.COLUMNS: index 0 is _id and is skipped, and 7 is the
        // INTEGER timestamp read with getLong. Reordering COLUMNS shifts every read here.
        while (cursor.moveToNext()) {
            c = new Song();
            c.idSong = cursor.getString(1);
            c.songName = cursor.getString(2);
            c.artist.name = cursor.getString(3);
            // Rows written by insertVideoHistory come back with lyrics set to "empty".
            c.lyrics = cursor.getString(4);
            c.videoID = cursor.getString(5);
            c.coverUrl = cursor.getString(6);
            c.timestamp = cursor.getLong(7);
            c.album.name = cursor.getString(8);
            c.deezer.track = cursor.getString(9);
            c.deezer.artist = cursor.getString(10);
            c.deezer.artistid = cursor.getString(11);
            c.deezer.trackid = cursor.getString(12);
            c.spotify.track = cursor.getString(13);
            c.spotify.artist = cursor.getString(14);
            c.release_date = cursor.getString(15);
            c.artist.cover = cursor.getString(16);
            c.mp3 = cursor.getString(17);

            cursor_array.add(c);
        }
        cursor.close();

        System.currentTimeMillis();

        return cursor_array;
    }

    /**
     * Deletes video history entries with the given title
     *
     * @param title The title of the entry
     * @return The number of deleted rows
     */
    public int deleteVideoHistoryItem(String title) {
        // Exact match on title, so every row with that title is removed.
        return database.delete(DatabaseHelper.HistoryVideoTable.TABLE_NAME, DatabaseHelper.HistoryVideoTable.TITLE + " = ?",
                new String[]{title});
    }

    /*
     *  This inserts a song into the history
     */

    public void insertHistory(Song playingsong, Context cntxt) {
        // As in insertVideoHistory, the given context replaces the adapter's for later file
        // writes.
        this.context = cntxt;
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.HistoryTable.IDSONG, playingsong.idSong);
        values.put(DatabaseHelper.HistoryTable.TITLE, playingsong.songName);
        values.put(DatabaseHelper.HistoryTable.ARTIST, playingsong.artist.name);
        values.put(DatabaseHelper.HistoryTable.LYRICS, "empty");
        values.put(DatabaseHelper.HistoryTable.VIDEOID, playingsong.videoID);
        values.put(DatabaseHelper.HistoryTable.COVER, playingsong.coverUrl);
        values.put(DatabaseHelper.HistoryTable.TIMESTAMP, System.currentTimeMillis());
        values.put(DatabaseHelper.HistoryTable.ALBUM, playingsong.album.name);
        values.put(DatabaseHelper.HistoryTable.DEEZER_TRACK, playingsong.deezer.track);
        values.put(DatabaseHelper.HistoryTable.DEEZER_ARTIST, playingsong.deezer.artist);
        values.put(DatabaseHelper.HistoryTable.DEEZER_ARTISTID, playingsong.deezer.artistid);
        values.put(DatabaseHelper.HistoryTable.DEEZER_TRACKID, playingsong.deezer.trackid);

        values.put(DatabaseHelper.HistoryTable.SPOTIFY_TITLE, playingsong.spotify.track);
        values.put(DatabaseHelper.HistoryTable.SPOTIFY_ARTIST, playingsong.spotify.artist);

        values.put(DatabaseHelper.HistoryTable.RELEASE_DATE, playingsong.release_date);
        values.put(DatabaseHelper.HistoryTable.ARTISTCOVER, playingsong.artist.cover);
        values.put(DatabaseHelper.HistoryTable.PREVIEW, playingsong.mp3);

        // Each call appends a row even when the title already exists, so checkHistory stays true
        // until deleteHistoryItem removes every copy.
        database.insert(DatabaseHelper.HistoryTable.TABLE_NAME, null, values);
    }

    /*
     *  Returns true if a song exists in history or not
     */
    public boolean checkHistory(String title) {

        try {
            // Exact match on title, as deleteHistoryItem removes it.
            Cursor cursor = database.query(DatabaseHelper.HistoryTable.TABLE_NAME,
                    DatabaseHelper.HistoryTable.COLUMNS, DatabaseHelper.HistoryTable.TITLE + " = ?",
                    new String[]{title}, null, null, null);

            if (cursor.getCount() > 0) {

                cursor.close();
                return true;
            } else


            {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /*
     * Returns history list
     */

    public ArrayList<Song> getHistory(String order_by) {
        ArrayList<Song> cursor_array = new ArrayList<>();
        Song c;
        // Same ordering rule as getVideoHistory: only the timestamp column is reversed, so the
        // newest plays come first.
        String col = order_by;
        if (order_by.equals(DatabaseHelper.HistoryTable.TIMESTAMP))
            col = col + " DESC";

        Cursor cursor = database.query(DatabaseHelper.HistoryTable.TABLE_NAME,
                DatabaseHelper.HistoryTable.COLUMNS, null, null, null, null, col);

        // Positions match HistoryTable.COLUMNS, which has the same order as the video table, so
        // both readers use the same indices.
        while (cursor.moveToNext()) {
            c = new Song();
            c.idSong = cursor.getString(1);
            c.songName = cursor.getString(2);
            c.artist.name = cursor.getString(3);
            c.lyrics = cursor.getString(4);
            c.videoID = cursor.getString(5);
            c.coverUrl = cursor.getString(6);
            c.timestamp = cursor.getLong(7);
            c.album.name = cursor.getString(8);
            c.deezer.track = cursor.getString(9);
            c.deezer.artist = cursor.getString(10);
            c.deezer.artistid = cursor.getString(11);
            c.deezer.trackid = cursor.getString(12);

            c.spotify.track = cursor.getString(13);
            c.spotify.artist = cursor.getString(14);

            c.release_date = cursor.getString(15);
            c.artist.cover = cursor.getString(16);
            c.mp3 = cursor.getString(17);

            cursor_array.add(c);
        }
        cursor.close();

        System.currentTimeMillis();

        return cursor_array;
    }

    /**
     * Deletes every history row whose title matches exactly and returns how many were removed; the
     * result is 0 when none match.
     */
    public int deleteHistoryItem(String title) {
        return database.delete(DatabaseHelper.HistoryTable.TABLE_NAME, DatabaseHelper.HistoryTable.TITLE + " = ?",
                new String[]{title});
    }

    /*
    * Saves image to internal storage
     */
    public class ImageThread extends Thread {
        public Song song;

        @Override
        public void run() {
            // The download happens on this thread, so calling start() keeps the network fetch off
            // the caller's thread.
            Bitmap cover = HttpRequestsHelper.getBitmapFromUrl(song.coverUrl);
            try {
                // For example, title "Intro" and artist "Band" give "hisIntro_Band.png".
                // MODE_PRIVATE replaces an existing file of that name, and openFileOutput rejects
                // names that contain a path separator.
                String fileName = "his" + song.songName + "_" + song.artist.name + ".png";
                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                    cover.compress(Bitmap.CompressFormat.PNG, 90, fos);
                } finally {
                    // The stream is closed even when compress throws.
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Deletes all entries in the table history.
     *
     * @return true if any rows were deleted
     */
    public boolean deleteHistory() {
        // A null where clause removes every row of history only; history_video and follow are
        // untouched.
        return database.delete(DatabaseHelper.HistoryTable.TABLE_NAME, null, null) > 0;
    }



    /*
    * Follow artist
     */

    public void insertArtist(Artist artist, Context cntxt) {
        // Like the other inserts, this replaces the adapter's context with the one passed in.
        this.context = cntxt;
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.FollowTable.IDARTIST, artist.idArtist);
        values.put(DatabaseHelper.FollowTable.NAME, artist.name);
        values.put(DatabaseHelper.FollowTable.COVER, artist.cover);
        values.put(DatabaseHelper.FollowTable.TIMESTAMP, System.currentTimeMillis());

        // Following the same id twice stores two rows. checkFollow still reports true, and one
        // unfollow call removes both.
        database.insert(DatabaseHelper.FollowTable.TABLE_NAME, null, values);
    }

    /*
     *  Returns true if the artist is followed or not
     */
    public boolean checkFollow(String idartist) {

        try {
            // Exact match on the id, as unfollow removes it: checking "12" is false when only "123"
            // is followed.
            Cursor cursor = database.query(DatabaseHelper.FollowTable.TABLE_NAME,
                    DatabaseHelper.FollowTable.COLUMNS, DatabaseHelper.FollowTable.IDARTIST + " = ?",
                    new String[]{idartist}, null, null, null);

            if (cursor.getCount() > 0) {

                cursor.close();
                return true;
            } else

            {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /*
     * get follower list
     */

    public ArrayList<Artist> getFollowers(String order_by) {
        ArrayList<Artist> cursor_array = new ArrayList<>();
        Artist c;
        String col = order_by;
        // Ordering by timestamp puts the most recently followed artist first.
        if (order_by.equals(DatabaseHelper.FollowTable.TIMESTAMP))
            col = col + " DESC";

        Cursor cursor = database.query(DatabaseHelper.FollowTable.TABLE_NAME,
                DatabaseHelper.FollowTable.COLUMNS, null, null, null, null, col);

        // Only positions 1 to 3 are read; the timestamp at position 4 is selected but not copied
        // into Artist.
        while (cursor.moveToNext()) {
            c = new Artist();
            c.idArtist = cursor.getString(1);
            c.name = cursor.getString(2);
            c.cover = cursor.getString(3);

            cursor_array.add(c);
        }
        cursor.close();

        System.currentTimeMillis();

        return cursor_array;
    }

    /**
     * unfollow a single artist
     *
     * @param idartist The idartist
     * @return The number of deleted rows
     */
    public int unfollow(String idartist) {
        // Every row with this id is removed, so duplicates left by repeated insertArtist calls
        // disappear together.
        return database.delete(DatabaseHelper.FollowTable.TABLE_NAME, DatabaseHelper.FollowTable.IDARTIST + " = ?",
                new String[]{idartist});
    }
}
