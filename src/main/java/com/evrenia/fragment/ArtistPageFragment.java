package com.evrenia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrenia.R;
import com.evrenia.activity.ArtistActivity;
import com.evrenia.objects.Artist;
import com.evrenia.objects.ObjectSingleton;
import com.evrenia.objects.Song;
import com.evrenia.views.TypefacedTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Artist tab of MusicActivity: picture and name of the song's artist; tapping them opens
 * ArtistActivity for that artist. Shown afresh each time the tab comes on screen, so it has the
 * artist BeatServer filled in by then.
 */
public class ArtistPageFragment extends Fragment {
    private CircleImageView imageArtist;
    private TypefacedTextView textName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artist_page, container, false);
        imageArtist = v.findViewById(R.id.artist_page_image);
        textName = v.findViewById(R.id.artist_page_name);
        v.findViewById(R.id.artist_page_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Song song = ObjectSingleton.getInstance().getSong();
                Intent intent = new Intent(getActivity(), ArtistActivity.class);
                // A song from the history keeps its artist's id only with its Deezer ids.
                intent.putExtra("artistID", TextUtils.isEmpty(song.artist.idArtist) ? song.deezer.artistid : song.artist.idArtist);
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Artist artist = ObjectSingleton.getInstance().getSong().artist;
        textName.setText(artist.name);
        if (TextUtils.isEmpty(artist.cover)) {
            imageArtist.setImageResource(R.drawable.empty_artist);
        } else {
            Picasso.get().load(artist.cover).error(R.drawable.empty_artist).into(imageArtist);
        }
    }
}
