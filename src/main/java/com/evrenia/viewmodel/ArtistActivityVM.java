/*
 * Holds an artist and that artist's song list as LiveData, so a screen can observe them and keep
 * them across configuration changes.
 */
package com.evrenia.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrenia.objects.Artist;
import com.evrenia.objects.Song;
import com.evrenia.repository.ArtistRepository;

import java.util.List;

public class ArtistActivityVM extends ViewModel {
    private MutableLiveData<Artist> artist;
    private MutableLiveData<List<Song>> songs;
    private ArtistRepository artistRepo;

    public void init(String id) {
        if (this.artist != null) {
            return;
        }
    }

    /**
     * Returned as LiveData so observers can read the value but not set it.
     */
    public LiveData<Artist> getArtist() {
        return this.artist;
    }

    public LiveData<List<Song>> getArtistSongs() {
        return this.songs;
    }
}
