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
import com.evrenia.adapter.ArtistAlbumsAdapter;
import com.evrenia.objects.Album;
import com.evrenia.views.TypefacedTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "Albums" tab of ArtistActivity: the artist's albums from the catalogue (/artist/{id}/albums),
 * listed with ArtistAlbumsAdapter; a row opens AlbumActivity with the album, which carries the
 * host's artist (id, name, picture) because the album entries do not.
 */
public class ArtistAlbumsFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TypefacedTextView textEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artist_list, container, false);
        recyclerView = v.findViewById(R.id.artist_list_recycler);
        progressBar = v.findViewById(R.id.artist_list_progress);
        textEmpty = v.findViewById(R.id.artist_list_empty);
        textEmpty.setText(R.string.song_artist_no_albums);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getAlbums();
        return v;
    }

    /**
     * The artist id comes from the host's intent, so it is set before this tab exists.
     */
    private void getAlbums() {
        String url = "https://api.deezer.com/artist/" + ((ArtistActivity) getActivity()).artistId + "/albums";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        ArrayList<Album> albums = new ArrayList<>();
                        // A missing key ends the loop; the albums read before it are still listed.
                        try {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject o = data.getJSONObject(i);
                                Album album = new Album();
                                album.idAlbum = o.getString("id");
                                album.name = o.getString("title");
                                album.cover = o.getString("cover_medium");
                                album.coverBig = o.getString("cover_big");
                                album.year = o.getString("release_date");
                                // The host's own Artist object: its /artist/{id} answer fills id,
                                // name and picture in place, also when it comes after this one.
                                album.artist = ((ArtistActivity) getActivity()).artist;
                                albums.add(album);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showAlbums(albums);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAlbums(new ArrayList<Album>());
            }
        });
        ((MainApplication) getActivity().getApplicationContext()).queue.add(request);
    }

    private void showAlbums(ArrayList<Album> albums) {
        // The answer may come after the tab has left its screen.
        if (!isAdded() || getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (albums.size() > 0) {
            recyclerView.setAdapter(new ArtistAlbumsAdapter(albums, getActivity()));
            recyclerView.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
        }
    }
}
