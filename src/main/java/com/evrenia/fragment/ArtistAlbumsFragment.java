package com.evrenia.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.adapter.ArtistAlbumsAdapter;
import com.evrenia.objects.Album;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "Albums" tab of ArtistActivity: the artist's albums from the catalogue (/artist/{id}/albums),
 * listed with ArtistAlbumsAdapter; a row opens AlbumActivity with the album, which carries the
 * host's artist (id, name, picture) because the album entries do not.
 */
public class ArtistAlbumsFragment extends ArtistListFragment<Album> {
    public ArtistAlbumsFragment() {
        super("albums", R.string.song_artist_no_albums);
    }

    @Override
    Album read(JSONObject o) throws JSONException {
        Album album = new Album();
        album.idAlbum = o.getString("id");
        album.name = o.getString("title");
        album.cover = o.getString("cover_medium");
        album.coverBig = o.getString("cover_big");
        album.year = o.getString("release_date");
        // The host's own Artist object: its /artist/{id} answer fills id, name and picture in
        // place, also when it comes after this one.
        album.artist = ((ArtistActivity) getActivity()).artist;
        return album;
    }

    @Override
    RecyclerView.Adapter<?> adapter(ArrayList<Album> albums) {
        return new ArtistAlbumsAdapter(albums, getActivity());
    }
}
