/*
 * Reads each entry of the catalogue's top-tracks answer into a Song for SongsAdapter, filling the
 * ids, names and covers that the row and MusicActivity need.
 */
package com.evrenia.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrenia.R;
import com.evrenia.adapter.SongsAdapter;
import com.evrenia.objects.Song;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "Songs" tab of ArtistActivity: the artist's top tracks from the catalogue
 * (/artist/{id}/top), listed with SongsAdapter; a row opens MusicActivity, which fetches the rest
 * of the song from /track/{deezer.trackid}.
 */
public class ArtistSongsFragment extends ArtistListFragment<Song> {
    public ArtistSongsFragment() {
        super("top", R.string.song_artist_no_songs);
    }

    @Override
    Song read(JSONObject o) throws JSONException {
        Song song = new Song();
        song.idSong = o.getString("id");
        // The track id also goes into deezer.trackid, the id MusicActivity uses to fetch the rest
        // of the song.
        song.deezer.trackid = o.getString("id");
        song.songName = o.getString("title");
        // A missing artist or album object throws here, which ends ArtistListFragment's loop with
        // the songs read so far.
        JSONObject artist = o.getJSONObject("artist");
        song.artist.idArtist = artist.getString("id");
        song.artist.name = artist.getString("name");
        song.artist.cover = artist.getString("picture_medium");
        JSONObject album = o.getJSONObject("album");
        song.album.idAlbum = album.getString("id");
        song.album.name = album.getString("title");
        song.albumImgUrl = album.getString("cover_big");
        // coverUrl is the cover SongPageFragment shows and shares, so it also takes the big cover.
        song.coverUrl = album.getString("cover_big");
        song.coverMediumUrl = album.getString("cover_medium");
        return song;
    }

    @Override
    RecyclerView.Adapter<?> adapter(ArrayList<Song> songs) {
        return new SongsAdapter(songs, getActivity());
    }
}
