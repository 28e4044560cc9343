package com.evrenia.fragment.root;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.adapter.music.SearchAdapter;
import com.evrenia.music.adapter.ArtistAlbumAdapter;
import com.evrenia.music.adapter.LibraryArtistAdapter;
import com.evrenia.music.adapter.PlaylistRootAdapter;
import com.evrenia.music.data.AlbumLoader;
import com.evrenia.music.data.ArtistLoader;
import com.evrenia.music.data.PlaylistLoader;
import com.evrenia.music.data.SongLoader;

/**
 * One page of the Library tab, chosen by the "page" argument: 0 the device's songs (a tap plays
 * the song with the whole list queued), 1 its albums in a grid, 2 its artists, 3 its playlists
 * (the three automatic lists first). The lists are read from the media store when the view is
 * made.
 */
public class LibraryPageFragment extends Fragment {

    public static final int PAGE_SONGS = 0;
    public static final int PAGE_ALBUMS = 1;
    public static final int PAGE_ARTISTS = 2;
    public static final int PAGE_PLAYLISTS = 3;

    private static final String ARG_PAGE = "page";
    private static final int ALBUM_COLUMNS = 2;

    private RecyclerView.Adapter<?> adapter;

    public static LibraryPageFragment newInstance(int page) {
        LibraryPageFragment fragment = new LibraryPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_library_page,
                container, false);
        switch (getArguments().getInt(ARG_PAGE)) {
            case PAGE_SONGS:
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new SearchAdapter(getActivity(), SongLoader.getAllSongs(getActivity()), true);
                break;
            case PAGE_ALBUMS:
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ALBUM_COLUMNS));
                adapter = new ArtistAlbumAdapter(getActivity(), AlbumLoader.getAllAlbums(getActivity()));
                break;
            case PAGE_ARTISTS:
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new LibraryArtistAdapter(getActivity(), ArtistLoader.getAllArtists(getActivity()));
                break;
            default:
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new PlaylistRootAdapter(getActivity(), PlaylistLoader.getPlaylists(getActivity(), true));
                break;
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recently played and top tracks rows depend on what has been played since the page
        // was made; PlaylistRootAdapter counts each row's songs again when it is bound.
        if (getArguments().getInt(ARG_PAGE) == PAGE_PLAYLISTS) {
            adapter.notifyDataSetChanged();
        }
    }
}
