/*
 * Declares the table and column names as constants that DBAdapter uses for queries and cursor
 * positions, and builds each CREATE TABLE statement by filling MessageFormat placeholders with
 * those names. SQLiteOpenHelper calls onCreate when no database exists and onUpgrade when the
 * stored version is below the current one. Each upgrade step is gated on the old version, so a
 * database at version 1 gains both missing tables in one pass, while a database at version 2 gains
 * only history_video.
 */
package com.evrenia.sql;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.text.MessageFormat;

/**
 * Owns the schema of evrenia.db: history, history_video and follow. onCreate builds all three
 * on a fresh install; onUpgrade adds tables that later versions introduced.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name that SQLiteOpenHelper opens in the app's private database directory.
	 */
	private static final String DATABASE_NAME = "evrenia.db";
	/**
	 * Raising this makes the next open call onUpgrade with the stored version, so a new table has
	 * to be added both to onCreate and to a version check in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 3;

	// History Table - column names
	public interface HistoryTable extends BaseColumns {
		/**
		 * BaseColumns supplies _ID ("_id"), which becomes the autoincrement key in each table.
		 */
		public static final String TABLE_NAME = "history";
		public static final String IDSONG = "idSong";
		public static final String TITLE = "title";
		public static final String ARTIST = "artist";
		public static final String LYRICS = "lyrics";
		public static final String VIDEOID = "video_id";
		
		/**
		 * The cover URL column is named "link" in every table, and the artist cover is
		 * "artistlink".
		 */
		public static final String COVER = "link";
		public static final String TIMESTAMP = "timestamp";
		public static final String ALBUM = "album";
		
		public static final String DEEZER_TRACK = "deezertrack";
		public static final String DEEZER_ARTIST = "deezerartist";
		public static final String DEEZER_ARTISTID = "deezerartist_id";

		public static final String DEEZER_TRACKID = "deezertrack_id";

		public static final String SPOTIFY_TITLE = "spotifytitle";
		public static final String SPOTIFY_ARTIST = "spotifyartist";
		
		public static final String RELEASE_DATE = "release_date";
		public static final String ARTISTCOVER = "artistlink";
		public static final String PREVIEW = "preview";



		/**
		 * This order fixes the cursor positions that getHistory reads: 0 is _id, 7 is timestamp
		 * and 17 is preview. It also matches placeholders {1} to {18} in the create templates.
		 */
		public static final String[] COLUMNS = { _ID, IDSONG, TITLE, ARTIST,LYRICS, VIDEOID,COVER, TIMESTAMP, ALBUM, DEEZER_TRACK, DEEZER_ARTIST, DEEZER_ARTISTID, DEEZER_TRACKID, SPOTIFY_TITLE, SPOTIFY_ARTIST, RELEASE_DATE, ARTISTCOVER, PREVIEW };
	}
	
	/**
	 * {0} receives the table name and {n} the nth column argument after it, so {3} is title (NOT
	 * NULL) and {8} is timestamp (INTEGER); the template takes 19 arguments in all.
	 */
	private static final String MUSIC_HISTORY_CREATE = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT , {3} TEXT NOT NULL , {4} TEXT , {5} TEXT, {6} TEXT, {7} TEXT, {8} INTEGER, {9} TEXT, {10} TEXT, {11} TEXT, {12} TEXT, {13} TEXT, {14} TEXT, {15} TEXT, {16} TEXT, {17} TEXT, {18} TEXT);";
	
	/**
	 * The text is identical to MUSIC_HISTORY_CREATE, so both history tables share one layout.
	 */
	private static final String VIDEO_HISTORY_CREATE = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT , {3} TEXT NOT NULL , {4} TEXT , {5} TEXT, {6} TEXT, {7} TEXT, {8} INTEGER, {9} TEXT, {10} TEXT, {11} TEXT, {12} TEXT, {13} TEXT, {14} TEXT, {15} TEXT, {16} TEXT, {17} TEXT, {18} TEXT);";


	
	
	// Video History Table - column names
	public interface HistoryVideoTable extends BaseColumns {
		/**
		 * The column names and their order repeat HistoryTable exactly; only the table name
		 * differs.
		 */
		public static final String TABLE_NAME = "history_video";
		public static final String IDSONG = "idSong";
		public static final String TITLE = "title";
		public static final String ARTIST = "artist";
		public static final String LYRICS = "lyrics";
		public static final String VIDEOID = "video_id";

		public static final String COVER = "link";
		public static final String TIMESTAMP = "timestamp";
		public static final String ALBUM = "album";

		public static final String DEEZER_TRACK = "deezertrack";
		public static final String DEEZER_ARTIST = "deezerartist";
		public static final String DEEZER_ARTISTID = "deezerartist_id";
		public static final String DEEZER_TRACKID = "deezertrack_id";

		public static final String SPOTIFY_TITLE = "spotifytitle";
		public static final String SPOTIFY_ARTIST = "spotifyartist";

		public static final String RELEASE_DATE = "release_date";
		public static final String ARTISTCOVER = "artistlink";
		public static final String PREVIEW = "preview";

		public static final String[] COLUMNS = { _ID, IDSONG, TITLE, ARTIST,LYRICS, VIDEOID,COVER, TIMESTAMP, ALBUM, DEEZER_TRACK, DEEZER_ARTIST, DEEZER_ARTISTID, DEEZER_TRACKID, SPOTIFY_TITLE, SPOTIFY_ARTIST, RELEASE_DATE, ARTISTCOVER, PREVIEW };
	}
	/**
	 * IF NOT EXISTS turns the statement into a no-op when history_video is already present,
	 * instead of an error.
	 */
	private static final String VIDEO_HISTORY_UPGRADE = "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT , {3} TEXT NOT NULL , {4} TEXT , {5} TEXT, {6} TEXT, {7} TEXT, {8} INTEGER, {9} TEXT, {10} TEXT, {11} TEXT, {12} TEXT, {13} TEXT, {14} TEXT, {15} TEXT, {16} TEXT, {17} TEXT, {18} TEXT);";
	

	// Follow Table - column names
	public interface FollowTable extends BaseColumns {
		public static final String TABLE_NAME = "follow";
		public static final String IDARTIST = "idArtist";
		public static final String NAME = "name";
		
		public static final String COVER = "link";
		public static final String TIMESTAMP = "timestamp";
		/**
		 * getFollowers reads positions 1 to 3 of this array.
		 */
		public static final String[] COLUMNS = { _ID, IDARTIST, NAME, COVER, TIMESTAMP };
	}
	/**
	 * {3} maps to name, which is NOT NULL, so inserting an artist without a name fails.
	 */
	private static final String ARTIST_FOLLOW_UPGRADE = "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT , {3} TEXT NOT NULL , {4} TEXT , {5} TEXT);";
	/**
	 * Same columns as the upgrade form but without IF NOT EXISTS, because onCreate runs only on an
	 * empty database.
	 */
	private static final String ARTIST_FOLLOW_CREATE = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT , {3} TEXT NOT NULL , {4} TEXT , {5} TEXT);";
	

	public DatabaseHelper(Context context) {
		// A null CursorFactory means the default cursor type is used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate builds all three tables directly at version 3, so a fresh install never passes
		// through onUpgrade.
		db.execSQL(MessageFormat.format(MUSIC_HISTORY_CREATE, HistoryTable.TABLE_NAME, HistoryTable._ID,  HistoryTable.IDSONG, HistoryTable.TITLE, HistoryTable.ARTIST, HistoryTable.LYRICS, HistoryTable.VIDEOID,HistoryTable.COVER, HistoryTable.TIMESTAMP, HistoryTable.ALBUM, HistoryTable.DEEZER_TRACK, HistoryTable.DEEZER_ARTIST, HistoryTable.DEEZER_ARTISTID, HistoryTable.DEEZER_TRACKID, HistoryTable.SPOTIFY_TITLE, HistoryTable.SPOTIFY_ARTIST, HistoryTable.RELEASE_DATE, HistoryTable.ARTISTCOVER, HistoryTable.PREVIEW));
	
		db.execSQL(MessageFormat.format(ARTIST_FOLLOW_CREATE, FollowTable.TABLE_NAME, FollowTable._ID, FollowTable.IDARTIST, FollowTable.NAME, FollowTable.COVER, FollowTable.TIMESTAMP));

		db.execSQL(MessageFormat.format(VIDEO_HISTORY_CREATE, HistoryVideoTable.TABLE_NAME, HistoryVideoTable._ID,  HistoryVideoTable.IDSONG, HistoryVideoTable.TITLE, HistoryVideoTable.ARTIST, HistoryVideoTable.LYRICS, HistoryVideoTable.VIDEOID,HistoryVideoTable.COVER, HistoryVideoTable.TIMESTAMP, HistoryVideoTable.ALBUM, HistoryVideoTable.DEEZER_TRACK, HistoryVideoTable.DEEZER_ARTIST, HistoryVideoTable.DEEZER_ARTISTID, HistoryVideoTable.DEEZER_TRACKID, HistoryVideoTable.SPOTIFY_TITLE, HistoryVideoTable.SPOTIFY_ARTIST, HistoryVideoTable.RELEASE_DATE, HistoryVideoTable.ARTISTCOVER, HistoryVideoTable.PREVIEW));

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both steps share one try block, so if the follow statement throws, the video statement
		// is skipped. The error is printed and not rethrown.
		try {
			// Databases at version 1 have no follow table yet.
			if (oldVersion < 2)
				db.execSQL(MessageFormat.format(ARTIST_FOLLOW_UPGRADE, FollowTable.TABLE_NAME, FollowTable._ID, FollowTable.IDARTIST, FollowTable.NAME, FollowTable.COVER, FollowTable.TIMESTAMP));

			// Databases at versions 1 and 2 have no history_video table yet.
			if (oldVersion < 3)
				db.execSQL(MessageFormat.format(VIDEO_HISTORY_UPGRADE, HistoryVideoTable.TABLE_NAME, HistoryVideoTable._ID, HistoryVideoTable.IDSONG, HistoryVideoTable.TITLE, HistoryVideoTable.ARTIST, HistoryVideoTable.LYRICS, HistoryVideoTable.VIDEOID, HistoryVideoTable.COVER, HistoryVideoTable.TIMESTAMP, HistoryVideoTable.ALBUM, HistoryVideoTable.DEEZER_TRACK, HistoryVideoTable.DEEZER_ARTIST, HistoryVideoTable.DEEZER_ARTISTID, HistoryVideoTable.DEEZER_TRACKID, HistoryVideoTable.SPOTIFY_TITLE, HistoryVideoTable.SPOTIFY_ARTIST, HistoryVideoTable.RELEASE_DATE, HistoryVideoTable.ARTISTCOVER, HistoryVideoTable.PREVIEW));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
