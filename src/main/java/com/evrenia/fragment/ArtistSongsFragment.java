package com.evrenia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.adapter.SongsAdapter;
import com.evrenia.objects.Song;
import com.evrenia.views.TypefacedTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "Songs" tab of ArtistActivity: the artist's top tracks from the catalogue
 * (/artist/{id}/top), listed with SongsAdapter; a row opens MusicActivity, which fetches the rest
 * of the song from /track/{deezer.trackid}.
 */
public class ArtistSongsFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TypefacedTextView textEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artist_list, container, false);
        recyclerView = v.findViewById(R.id.artist_list_recycler);
        progressBar = v.findViewById(R.id.artist_list_progress);
        textEmpty = v.findViewById(R.id.artist_list_empty);
        textEmpty.setText(R.string.song_artist_no_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getSongs();
        return v;
    }

    /**
     * The artist id comes from the host's intent, so it is set before this tab exists.
     */
    private void getSongs() {
        String url = "https://api.deezer.com/artist/" + ((ArtistActivity) getActivity()).artistId + "/top";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<Song> songs = new ArrayList<>();
                        // A missing key ends the loop; the songs read before it are still listed.
                        try {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject o = data.getJSONObject(i);
                                Song song = new Song();
                                song.idSong = o.getString("id");
                                song.deezer.trackid = o.getString("id");
                                song.songName = o.getString("title");
                                JSONObject artist = o.getJSONObject("artist");
                                song.artist.idArtist = artist.getString("id");
                                song.artist.name = artist.getString("name");
                                song.artist.cover = artist.getString("picture_medium");
                                JSONObject album = o.getJSONObject("album");
                                song.album.idAlbum = album.getString("id");
                                song.album.name = album.getString("title");
                                song.albumImgUrl = album.getString("cover_big");
                                song.coverUrl = album.getString("cover_big");
                                song.coverMediumUrl = album.getString("cover_medium");
                                songs.add(song);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showSongs(songs);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSongs(new ArrayList<Song>());
            }
        });
        ((MainApplication) getActivity().getApplicationContext()).queue.add(request);
    }

    private void showSongs(ArrayList<Song> songs) {
        // The answer may come after the tab has left its screen.
        if (!isAdded() || getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (songs.size() > 0) {
            recyclerView.setAdapter(new SongsAdapter(songs, getActivity()));
            recyclerView.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
        }
    }
}
