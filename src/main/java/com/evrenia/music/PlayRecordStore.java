package com.evrenia.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The record of plays kept by MusicService: one row per media-store audio id with how often it has
 * been played and when it last started playing. TopTracksLoader reads it for the "Top tracks" and
 * "Recently played" lists.
 * Database "playrecord.db", table "play_record" (audio_id INTEGER PRIMARY KEY, play_count INTEGER,
 * last_played INTEGER, milliseconds since the epoch).
 */
public class PlayRecordStore extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "playrecord.db";
    private static final int VERSION = 1;

    public static final String TABLE = "play_record";
    public static final String AUDIO_ID = "audio_id";
    public static final String PLAY_COUNT = "play_count";
    public static final String LAST_PLAYED = "last_played";

    private static PlayRecordStore sInstance = null;

    private PlayRecordStore(final Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /*
     * One helper for the whole app, so the service and the loaders share one connection
     * */
    public static synchronized PlayRecordStore getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new PlayRecordStore(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + AUDIO_ID + " INTEGER PRIMARY KEY, "
                + PLAY_COUNT + " INTEGER NOT NULL, "
                + LAST_PLAYED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists; a later version starts a fresh record.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Counts one play of audioId and makes it the most recent one. The time written is at least
     * one millisecond after the newest one stored, so two plays within the same millisecond keep
     * their order.
     */
    public synchronized void recordPlay(final long audioId) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            long time = System.currentTimeMillis();
            Cursor newest = db.rawQuery("SELECT MAX(" + LAST_PLAYED + ") FROM " + TABLE, null);
            try {
                if (newest.moveToFirst() && !newest.isNull(0) && newest.getLong(0) >= time) {
                    time = newest.getLong(0) + 1;
                }
            } finally {
                newest.close();
            }
            SQLiteStatement update = db.compileStatement("UPDATE " + TABLE + " SET "
                    + PLAY_COUNT + " = " + PLAY_COUNT + " + 1, " + LAST_PLAYED + " = ? WHERE "
                    + AUDIO_ID + " = ?");
            update.bindLong(1, time);
            update.bindLong(2, audioId);
            final int updated = update.executeUpdateDelete();
            update.close();
            if (updated == 0) {
                ContentValues values = new ContentValues(3);
                values.put(AUDIO_ID, audioId);
                values.put(PLAY_COUNT, 1);
                values.put(LAST_PLAYED, time);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Ids of the most played tracks, most played first (ties: the more recent first), at most limit.
     */
    public synchronized long[] getTopTracks(final int limit) {
        return queryIds(PLAY_COUNT + " DESC, " + LAST_PLAYED + " DESC", limit);
    }

    /**
     * Ids of the most recently played tracks, newest first, at most limit.
     */
    public synchronized long[] getRecentTracks(final int limit) {
        return queryIds(LAST_PLAYED + " DESC", limit);
    }

    private long[] queryIds(final String orderBy, final int limit) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{AUDIO_ID}, null, null,
                null, null, orderBy, String.valueOf(limit));
        try {
            long[] ids = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                ids[i++] = cursor.getLong(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }
}
