/*
 * Shows four chart covers (top songs, albums, artists and playlists) taken from lists held by
 * ObjectSingleton, with a new random entry each time the view is created. A failed lookup or image
 * load falls back to the same bundled drawable. Tapping a cover opens ChartsActivity with an int
 * "type" extra that tells it which chart to show. An analytics event is sent through
 * Utils.trackEvent each time the view is built.
 */
package com.evrenia.fragment.root;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evrenia.R;
import com.evrenia.activity.ChartsActivity;
import com.evrenia.objects.ObjectSingleton;
import com.evrenia.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class ChartsFragment extends Fragment {
    /**
     * Set once in onCreateView and then used only there, for the image loads and the click
     * listeners.
     */
    private ImageView imageSongs, imageAlbums, imageArtist, imagePlaylist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.root_charts, container, false);
        imageSongs = v.findViewById(R.id.imageSong);
        imageArtist = v.findViewById(R.id.imageArtist);
        imageAlbums = v.findViewById(R.id.imageAlbum);
        imagePlaylist = v.findViewById(R.id.imagePlaylist);

        // rand picks an index from 0 to 2 in the top songs. rand2 picks an index from 0 to 5 and
        // is shared, so the artist, album and playlist covers come from the same position. For
        // example, rand2 = 4 shows entry 3 of each list.
        Random r = new Random();
        int rand = r.nextInt(3) + 1;
        int rand2 = r.nextInt(6) + 1;
        // A list shorter than the chosen index throws here, and the catch shows
        // the default image instead. Picasso's error() only covers a failed image load.
        try {
            // The random value is 1-based, so rand - 1 makes it a list index; rand = 1 reads entry
            // 0 of the top songs.
            Picasso.get().load(ObjectSingleton.getInstance().getTopSongs().get(rand - 1).coverUrl).error(R.drawable.home_musicid).into(imageSongs);
        } catch (Exception e) {
            imageSongs.setImageResource(R.drawable.home_musicid);
        }
        try {
            Picasso.get().load(ObjectSingleton.getInstance().getTopArtist().get(rand2 - 1).cover).error(R.drawable.home_musicid).into(imageArtist);
        } catch (Exception e) {
            imageArtist.setImageResource(R.drawable.home_musicid);
        }
        try {
            Picasso.get().load(ObjectSingleton.getInstance().getTopAlbum().get(rand2 - 1).cover).error(R.drawable.home_musicid).into(imageAlbums);
        } catch (Exception e) {
            imageAlbums.setImageResource(R.drawable.home_musicid);
        }
        try {
            Picasso.get().load(ObjectSingleton.getInstance().getTopPlaylist().get(rand2 - 1).cover).error(R.drawable.home_musicid).into(imagePlaylist);
        } catch (Exception e) {
            imagePlaylist.setImageResource(R.drawable.home_musicid);
        }
        // The type codes follow songs 1, albums 2, artists 3, playlists 4. This is not the order
        // the fields are declared in, so ChartsActivity must read the same mapping.
        imageSongs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ChartsActivity.class);
                i.putExtra("type", 1);
                startActivity(i);
            }
        });
        imageAlbums.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ChartsActivity.class);
                i.putExtra("type", 2);
                startActivity(i);
            }
        });
        imageArtist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ChartsActivity.class);
                i.putExtra("type", 3);
                startActivity(i);
            }
        });
        imagePlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ChartsActivity.class);
                i.putExtra("type", 4);
                startActivity(i);
            }
        });
        // Runs on every onCreateView, so going back to this fragment logs the event again.
        Utils.trackEvent("Charts", "ChartsFragment", "root");
        return v;

    }
}
