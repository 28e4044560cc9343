/*
 * Fetches country, track and artist data from the Deezer API and applies each answer to shared
 * state: the passed Song, the ObjectSingleton's current song, Config fields, the local database
 * and Firebase topic subscriptions. getInfo, getTrack and getSearchTrack each return a new empty
 * Deezer at once, and no callback ever fills it, so callers see results only through the changed
 * Song or other shared state. getTrack also writes history and follow rows unless it serves a
 * chart. Every method casts the context's application context to MainApplication, so any other
 * Application class makes them throw ClassCastException.
 */
package com.evrenia.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrenia.MainApplication;
import com.evrenia.objects.Deezer;
import com.evrenia.objects.ObjectSingleton;
import com.evrenia.objects.Song;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.Config;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that queue Volley requests to the Deezer API on the queue held by
 * MainApplication. Results arrive later, on the response callback, after each method has already
 * returned; only getArtistCover waits for its answer.
 */
public class BeatServer {
    /**
     * The track id is appended as given, without URL encoding: id 3135556 requests
     * .../track/3135556.
     */
    private static final String GET_TRACK = "https://api.deezer.com/track/";
    /**
     * The query is appended as is, so the caller must encode it, as getArtistCover does.
     */
    private static final String GET_ARTISTCOVER = "https://api.deezer.com/search/artist?q=artist:";
    /**
     * The answer of the running getArtistCover call; calls run one at a time.
     */
    private static String cover;
    /**
     * Only the country_iso field of this endpoint's answer is read.
     */
    private static final String GET_INFO = "https://api.deezer.com/infos";
    /**
     * Queues a request whose answer sets Config.iso and changes Firebase topic subscriptions; the
     * returned Deezer stays empty.
     */
    public static Deezer getInfo(final Context context){
        final Deezer deezer = new Deezer();
        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                GET_INFO,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // getString throws JSONException when the key is missing; the outer
                            // catch then drops the whole answer silently and Config.iso keeps its
                            // old value.
                            String iso = response.getString("country_iso");
                            Config.iso = iso;
                            // Outside India the topic named by the country code is left and a
                            // language topic is joined: iso "FR" with saved language "fr"
                            // unsubscribes from "FR" and subscribes to "French".
                            if(!iso.equalsIgnoreCase("IN")){
                                try {
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(iso);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                                // Falls back to the device language when no app language was
                                // saved; a code not matched below, such as "ja", joins no topic at
                                // all.
                                String currentId = settings.getString("Locale.Helper.Selected.Language", Locale.getDefault().getLanguage());
                                if(currentId.equals("en")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("English");
                                } else if(currentId.equals("ar")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("Arabic");
                                }else if(currentId.equals("de")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("German");
                                }else if(currentId.equals("es")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("Spanish");
                                }else if(currentId.equals("fil")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("Filipino");
                                }else if(currentId.equals("fr")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("French");
                                }else if(currentId.equals("it")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("Italian");
                                }else if(currentId.equals("nl")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("Dutch");
                                }else if(currentId.equals("pt")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("Portugese");
                                }else if(currentId.equals("zh")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("Chinese");
                                }else if(currentId.equals("pl")){
                                    FirebaseMessaging.getInstance().subscribeToTopic("Polish");
                                }

                            }
                            else if(iso.equalsIgnoreCase("IN")){
                                try {
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(iso);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                FirebaseMessaging.getInstance().subscribeToTopic("India");
                        }
                        }catch (Exception e){

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    // Network and HTTP errors are ignored, leaving Config.iso and all
                    // subscriptions unchanged.
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                });
        ((MainApplication) context.getApplicationContext()).queue.add(request);
        return deezer;
    }

    /**
     * Get Track
     * @param externalId
     * @param song
     * @param isCharts
     * @param context
     * @return
     */
    public static Deezer getTrack(String externalId, final Song song, final boolean isCharts, final Context context){
        // Returned at once and never filled; the track data lands in song instead.
        final Deezer deezer = new Deezer();
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                GET_TRACK + externalId,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            try {
                                // Each of the three blocks catches only its own JSONException, so
                                // a missing preview still lets artist and album parse.
                                song.mp3 = response.getString("preview");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject artist = response.getJSONObject("artist");
                                // A key missing part way through leaves the fields before it set
                                // and the ones after it unchanged. A null song.artist throws
                                // NullPointerException instead, which skips the rest and goes to
                                // the outer catch.
                                song.artist.cover = artist.getString("picture_medium");
                                song.artist.name = artist.getString("name");
                                song.artist.idArtist = artist.getString("id");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject album = response.getJSONObject("album");
                                song.album.idAlbum = album.getString("id");
                                song.album.name = album.getString("title");
                                song.album.cover = album.getString("cover_medium");
                                song.album.coverBig = album.getString("cover_big");
                                // The song's own cover uses the big album image, not the medium
                                // one.
                                song.coverUrl = album.getString("cover_big");
                                // Shares one artist object between song and album, so a later
                                // change to either shows in both.
                                if(song.artist != null) song.album.artist = song.artist;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Published even when some fields failed to parse, so those fields
                            // keep whatever values they held before.
                            ObjectSingleton.getInstance().setSong(song);
                            // Chart lookups skip all history and follow writes.
                            if(!isCharts) {
                                Config.isRefresh = true;
                                DBAdapter adapter = new DBAdapter(context);
                                adapter.open();
                                // Matching is by songName only; an existing row is deleted first,
                                // so a replayed song ends up as one fresh row, not two.
                                if (adapter.checkHistory(song.songName)) {
                                    adapter.deleteHistoryItem(song.songName);
                                    adapter.insertHistory(song, context);
                                } else {
                                    adapter.insertHistory(song, context);
                                }
                                try {
                                    // Adds the artist only when no follow row exists for its id;
                                    // any failure here is caught after history was already
                                    // written.
                                    if (!adapter.checkFollow(song.artist.idArtist)) {
                                        adapter.insertArtist(song.artist, context);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                adapter.close();
                            }

                        }catch (Exception e){
                            // Reached on an unchecked exception above, such as a null album: the
                            // song is stored in history as it stands, without the checkHistory and
                            // delete step used in the normal path.
                            if(!isCharts) {
                                DBAdapter adapter = new DBAdapter(context);
                                adapter.open();
                                adapter.insertHistory(song, context);
                                try {
                                    if (!adapter.checkFollow(song.artist.idArtist)) {
                                        adapter.insertArtist(song.artist, context);
                                    }
                                } catch (Exception ex) {

                                }
                                adapter.close();
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    // Network and HTTP errors leave song untouched and write nothing.
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                });
        ((MainApplication) context.getApplicationContext()).queue.add(request);
        return deezer;
    }

    /**
     * Get Search Track
     * @param externalId
     * @param song
     * @param context
     * @return
     */
    public static Deezer getSearchTrack(String externalId, final Song song, final Context context){
        // Same parsing as getTrack, but with no database writes and no Config.isRefresh; the song
        // is only filled in and published.
        final Deezer deezer = new Deezer();
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                GET_TRACK + externalId,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            try {
                                song.mp3 = response.getString("preview");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject artist = response.getJSONObject("artist");
                                song.artist.name = artist.getString("name");
                                song.artist.cover = artist.getString("picture_medium");
                                song.artist.idArtist = artist.getString("id");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject album = response.getJSONObject("album");
                                song.album.idAlbum = album.getString("id");
                                song.album.name = album.getString("title");
                                song.album.cover = album.getString("cover_medium");
                                song.album.coverBig = album.getString("cover_big");
                                song.coverUrl = album.getString("cover_big");
                                if(song.artist != null) song.album.artist = song.artist;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even if all three parsing blocks failed, publishing the song
                            // with its earlier field values.
                            ObjectSingleton.getInstance().setSong(song);
                        }catch (Exception e){

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                });
        ((MainApplication) context.getApplicationContext()).queue.add(request);
        return deezer;
    }

    /**
     * Searches for an artist by the exact name, in quotes: title Adele requests
     * ...q=artist:"Adele" (URL-encoded). It blocks until the answer arrives, so it must not run on
     * the main thread, where Volley delivers answers. Returns the first artist's picture_medium, or
     * null when nothing is found or the request fails.
     */
    public static synchronized String getArtistCover(final Context context, String title){
        // Reset first, so an empty or failed lookup returns null instead of the previous call's
        // artist picture.
        cover = null;
        // Exactly one of the two callbacks counts it down, which releases the await below.
        final CountDownLatch answered = new CountDownLatch(1);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                GET_ARTISTCOVER + Uri.encode("\"" +title+"\""),
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{

                            try {
                                JSONArray array = response.getJSONArray("data");
                                // An empty "data" array leaves cover null.
                                if(array.length() > 0){
                                    JSONObject replyObj = array.getJSONObject(0);
                                    // A missing picture_medium throws JSONException and leaves
                                    // cover null.
                                    cover = replyObj.getString("picture_medium");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }catch (Exception e){

                        }
                        // Placed after both catches, so a parse failure still releases the waiting
                        // thread.
                        answered.countDown();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Without this count-down a failed request would leave await with nothing
                        // to release it.
                        answered.countDown();
                    }
                });
        ((MainApplication) context.getApplicationContext()).queue.add(request);
        try {
            // Waits with no timeout; because the method is synchronized, every other caller waits
            // too.
            answered.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and cover is returned as it stands at that moment.
            e.printStackTrace();
        }
        return cover;
    }
}
