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
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.views.TypefacedTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A tab of ArtistActivity listing the catalogue's answer to /artist/{id}/{path}: one item read
 * from each entry of its "data", shown by the tab's adapter, or the empty text.
 */
abstract class ArtistListFragment<T> extends Fragment {
    private final String path;
    private final int emptyText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TypefacedTextView textEmpty;

    ArtistListFragment(String path, int emptyText) {
        this.path = path;
        this.emptyText = emptyText;
    }

    abstract T read(JSONObject entry) throws JSONException;

    abstract RecyclerView.Adapter<?> adapter(ArrayList<T> items);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artist_list, container, false);
        recyclerView = v.findViewById(R.id.artist_list_recycler);
        progressBar = v.findViewById(R.id.artist_list_progress);
        textEmpty = v.findViewById(R.id.artist_list_empty);
        textEmpty.setText(emptyText);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        load();
        return v;
    }

    /**
     * The artist id comes from the host's intent, so it is set before this tab exists.
     */
    private void load() {
        String url = "https://api.deezer.com/artist/" + ((ArtistActivity) getActivity()).artistId + "/" + path;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    ArrayList<T> items = new ArrayList<>();
                    // A missing key ends the loop; the items read before it are still listed.
                    try {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            items.add(read(data.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    show(items);
                }, error -> show(new ArrayList<T>()));
        ((MainApplication) getActivity().getApplicationContext()).queue.add(request);
    }

    private void show(ArrayList<T> items) {
        // The answer may come after the tab has left its screen.
        if (!isAdded() || getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (items.size() > 0) {
            recyclerView.setAdapter(adapter(items));
            recyclerView.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
        }
    }
}
