/*
 * Reads stubs/catalogue.json, relative to the working directory, on every call, and offers lookups
 * over it: all entries of a kind, entries in chart order, one entry by id, and the joins from a
 * track to its album, its artist and a playlist's tracks. Nothing is cached, so each lookup parses
 * the file again, and a missing file makes data() throw.
 */
package com.evrenia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The replacement server's data file, stubs/catalogue.json: what the online screens should show. */
final class Catalogue {
    private Catalogue() {
    }

    static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8));
    }

    /** Artists, albums, tracks or playlists in the file's order. */
    static List<JSONObject> all(String kind) throws Exception {
        JSONArray all = data().getJSONArray(kind);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    /** Artists, albums, tracks or playlists in chart order. */
    static List<JSONObject> byRank(String kind) throws Exception {
        List<JSONObject> list = all(kind);
        // optInt gives 0 for an entry without a rank, so such entries sort first. List.sort is
        // stable, so entries with equal ranks keep their file order.
        list.sort(Comparator.comparingInt(o -> o.optInt("rank")));
        return list;
    }

    static JSONObject find(String kind, long id) throws Exception {
        for (JSONObject o : all(kind)) if (o.getLong("id") == id) return o;
        // An unknown id throws instead of returning null, so a test fails at the lookup rather
        // than later.
        throw new JSONException("no " + kind + " " + id);
    }

    static JSONObject albumOf(JSONObject track) throws Exception {
        return find("albums", track.getLong("album"));
    }

    static String artistOf(JSONObject track) throws Exception {
        // Tracks store only an album id, so the artist is reached through that album's artist id.
        return find("artists", albumOf(track).getLong("artist")).getString("name");
    }

    /** A playlist's tracks in playlist order. */
    static List<JSONObject> tracksOf(long playlist) throws Exception {
        JSONArray ids = find("playlists", playlist).getJSONArray("tracks");
        List<JSONObject> tracks = new ArrayList<>();
        // Each id is resolved with find, so one unknown id in the playlist throws.
        for (int i = 0; i < ids.length(); i++) tracks.add(find("tracks", ids.getLong(i)));
        return tracks;
    }
}
