/*
 * Stand-in for the device's media store (content provider authority "media"), used by the tests
 * and the start command; the app's code only sees it through the ContentResolver. The audio files,
 * albums, artists, playlists and album colours come from the data file (system property
 * stub.library, default stubs/library.json) and live in an in-memory SQLite database, so the
 * loaders' projections, selections and sort orders are answered by SQLite itself. Album and artist
 * rows are views over the audio files, as on a device; album art is a solid-colour PNG per album.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaStoreStub extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            ARTIST_ALBUMS = 7, PLAYLISTS = 8, PLAYLIST_ID = 9, MEMBERS = 10, ALBUM_ART = 11;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/audio/media", MEDIA);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/audio/albumart/#", ALBUM_ART);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT, artist TEXT,"
                    + " artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT,"
                    + " duration INTEGER, track INTEGER, year INTEGER, date_added INTEGER, is_music INTEGER)",
            // Albums and artists are made from the music files, like the device's own views.
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id AS album_id, album AS album, album_key AS album_key,"
                    + " artist AS artist, artist_id AS artist_id, artist_key AS artist_key, COUNT(*) AS numsongs,"
                    + " MIN(year) AS minyear, MAX(year) AS maxyear FROM audio WHERE is_music=1 GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist AS artist, artist_key AS artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio WHERE is_music=1 GROUP BY artist_id",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            // A member row carries its own _id and the columns of its audio file.
            "CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id AS playlist_id, m.audio_id AS audio_id,"
                    + " m.play_order AS play_order, a._data AS _data, a.title AS title, a.title_key AS title_key,"
                    + " a.artist AS artist, a.artist_id AS artist_id, a.artist_key AS artist_key, a.album AS album,"
                    + " a.album_id AS album_id, a.album_key AS album_key, a.duration AS duration, a.track AS track,"
                    + " a.year AS year, a.date_added AS date_added, a.is_music AS is_music"
                    + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id"
    };

    private SQLiteDatabase db;
    private final Map<Long, Integer> albumColours = new HashMap<>();
    private final Map<Long, File> albumArt = new HashMap<>();

    /**
     * Installs the media store for the current test (Robolectric resets providers between tests)
     * and registers, for every audio file that is not marked broken, the media info the device's
     * player reads from it, under its path and under its content URI. A broken file gets none, so
     * MediaPlayer.setDataSource on it fails.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStub.class, AUTHORITY);
        JSONObject library = readLibrary();
        for (String list : new String[]{"songs", "other"}) {
            JSONArray entries = library.optJSONArray(list);
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry.optBoolean("broken")) continue;
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(entry.optInt("duration"), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(entry.optString("_data")), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, entry.optLong("id")).toString()), info);
            }
        }
    }

    private static JSONObject readLibrary() {
        String path = System.getProperty("stub.library", "stubs/library.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the sample library " + path, e);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) db.execSQL(statement);
        JSONObject library = readLibrary();
        Map<Long, String> artistNames = new HashMap<>(), albumTitles = new HashMap<>();
        JSONArray artists = library.optJSONArray("artists");
        for (int i = 0; i < artists.length(); i++) {
            artistNames.put(artists.optJSONObject(i).optLong("id"), artists.optJSONObject(i).optString("name"));
        }
        JSONArray albums = library.optJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.optJSONObject(i);
            albumTitles.put(album.optLong("id"), album.optString("title"));
            albumColours.put(album.optLong("id"), Integer.parseInt(album.optString("color", "#808080").substring(1), 16));
        }
        long now = System.currentTimeMillis() / 1000;
        for (String list : new String[]{"songs", "other"}) {
            JSONArray entries = library.optJSONArray(list);
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                String artist = entry.has("artist") ? entry.optString("artist") : artistNames.get(entry.optLong("artist_id"));
                String album = entry.has("album") ? entry.optString("album") : albumTitles.get(entry.optLong("album_id"));
                ContentValues values = new ContentValues();
                values.put("_id", entry.optLong("id"));
                values.put("_data", entry.optString("_data"));
                values.put("title", entry.optString("title"));
                values.put("title_key", key(entry.optString("title")));
                values.put("artist", artist);
                values.put("artist_id", entry.optLong("artist_id"));
                values.put("artist_key", key(artist));
                values.put("album", album);
                values.put("album_id", entry.optLong("album_id"));
                values.put("album_key", key(album));
                values.put("duration", entry.optLong("duration"));
                values.put("track", entry.optInt("track"));
                values.put("year", entry.optInt("year"));
                values.put("date_added", now - entry.optLong("added_days_ago") * 24 * 3600);
                values.put("is_music", entry.optInt("is_music", 1));
                db.insertOrThrow("audio", null, values);
            }
        }
        JSONArray playlists = library.optJSONArray("playlists");
        for (int i = 0; i < playlists.length(); i++) {
            JSONObject playlist = playlists.optJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("_id", playlist.optLong("id"));
            values.put("name", playlist.optString("name"));
            db.insertOrThrow("playlists", null, values);
            JSONArray members = playlist.optJSONArray("members");
            for (int order = 0; order < members.length(); order++) {
                ContentValues member = new ContentValues();
                member.put("playlist_id", playlist.optLong("id"));
                member.put("audio_id", members.optLong(order));
                member.put("play_order", order);
                db.insertOrThrow("playlist_members", null, member);
            }
        }
        return true;
    }

    /** The sort key of a name: the device uses a collation key, lower case does for these names. */
    private static String key(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String where = null;
        String[] whereArgs = null;
        switch (MATCHER.match(uri)) {
            case MEDIA: table = "audio"; break;
            case MEDIA_ID: table = "audio"; where = "_id=?"; whereArgs = lastSegment(uri); break;
            case ALBUMS: table = "albums"; break;
            case ALBUM_ID: table = "albums"; where = "_id=?"; whereArgs = lastSegment(uri); break;
            case ARTISTS: table = "artists"; break;
            case ARTIST_ID: table = "artists"; where = "_id=?"; whereArgs = lastSegment(uri); break;
            case ARTIST_ALBUMS:
                // The albums holding music of that artist.
                table = "albums";
                where = "_id IN (SELECT album_id FROM audio WHERE is_music=1 AND artist_id=?)";
                whereArgs = new String[]{uri.getPathSegments().get(3)};
                break;
            case PLAYLISTS: table = "playlists"; break;
            case PLAYLIST_ID: table = "playlists"; where = "_id=?"; whereArgs = lastSegment(uri); break;
            case MEMBERS: table = "members"; where = "playlist_id=?"; whereArgs = playlistOf(uri); break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(table, projection, and(where, selection), concat(whereArgs, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Adds a member to a playlist (columns audio_id and play_order); other tables are read-only. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only playlist members take inserts in this stub; any other URI throws, whereas the
        // device's media store also accepts inserts of new audio files and new playlists.
        if (MATCHER.match(uri) != MEMBERS) throw new UnsupportedOperationException("Insert not supported on " + uri);
        ContentValues member = new ContentValues(values);
        member.put("playlist_id", Long.parseLong(playlistOf(uri)[0]));
        long id = db.insertOrThrow("playlist_members", null, member);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Removes members of a playlist (all of them without a selection); other tables are read-only. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only playlist members can be deleted in this stub; any other URI throws, whereas the
        // device's media store also deletes audio rows and whole playlists.
        if (MATCHER.match(uri) != MEMBERS) throw new UnsupportedOperationException("Delete not supported on " + uri);
        int count = db.delete("playlist_members", and("playlist_id=?", selection), concat(playlistOf(uri), selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, whereas the device's media store updates the columns
        // of audio rows, playlists and playlist members.
        throw new UnsupportedOperationException("Update not supported on " + uri);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
            case MEMBERS: return MediaStore.Audio.Media.CONTENT_TYPE;
            case MEDIA_ID: return MediaStore.Audio.Media.ENTRY_CONTENT_TYPE;
            case ALBUMS:
            case ARTIST_ALBUMS: return MediaStore.Audio.Albums.CONTENT_TYPE;
            case ALBUM_ID: return MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE;
            case ARTISTS: return MediaStore.Audio.Artists.CONTENT_TYPE;
            case ARTIST_ID: return MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE;
            case PLAYLISTS: return MediaStore.Audio.Playlists.CONTENT_TYPE;
            case PLAYLIST_ID: return MediaStore.Audio.Playlists.ENTRY_CONTENT_TYPE;
            case ALBUM_ART: return "image/png";
            default: return null;
        }
    }

    /**
     * Album art: a solid PNG in the album's colour, written once to a temporary file. An unknown
     * album has no art, as on the device.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ALBUM_ART) throw new FileNotFoundException("No file at " + uri);
        long albumId = ContentUris.parseId(uri);
        Integer colour = albumColours.get(albumId);
        if (colour == null) throw new FileNotFoundException("No album art for " + uri);
        synchronized (albumArt) {
            File file = albumArt.get(albumId);
            if (file == null || !file.exists()) {
                try {
                    file = File.createTempFile("albumart-" + albumId + "-", ".png");
                    file.deleteOnExit();
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(solidPng(96, colour));
                    }
                } catch (IOException e) {
                    throw new FileNotFoundException("Cannot write album art: " + e);
                }
                albumArt.put(albumId, file);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** A size x size RGB PNG filled with one colour (0xRRGGBB). */
    private static byte[] solidPng(int size, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + size * 3];
            for (int x = 0; x < size; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < size; y++) deflater.write(row);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static String[] lastSegment(Uri uri) {
        return new String[]{uri.getLastPathSegment()};
    }

    /** The playlist id of a playlists/#/members URI. */
    private static String[] playlistOf(Uri uri) {
        return new String[]{uri.getPathSegments().get(3)};
    }

    private static String and(String first, String second) {
        if (second == null || second.isEmpty()) return first;
        if (first == null) return second;
        return first + " AND (" + second + ")";
    }

    private static String[] concat(String[] first, String[] second) {
        if (first == null) return second;
        if (second == null) return first;
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
