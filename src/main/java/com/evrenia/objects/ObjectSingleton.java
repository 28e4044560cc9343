/*
 * Holds one process-wide shared instance, created lazily on the first getInstance call, that
 * carries the current Song, a first-time flag and four top lists between callers. Each setter
 * stores the given reference as is, and its getter returns that same reference unchanged.
 */
package com.evrenia.objects;

import java.util.ArrayList;

public class ObjectSingleton {
    /**
     * Null until the first getInstance call creates it; after that, every call returns this same
     * object.
     */
    private static ObjectSingleton instance=null;

    private Song song;
    private boolean firstTime = true;
    /**
     * Each top list stays null until its setter runs, so its getter can return null before then.
     */
    private ArrayList<Song> top_songs;
    private ArrayList<Artist> top_artist;
    private ArrayList<Album> top_album;
    private  ArrayList<Playlist> top_playlist;

    private ObjectSingleton(){}

    public static final ObjectSingleton getInstance(){
        if(instance==null){
            instance=new ObjectSingleton();
        }
        return instance;
    }

    public void setSong(Song object){
        this.song = object;
    }

    public Song getSong(){
        return this.song;
    }

    public void setStage(boolean firstTime){
        this.firstTime = firstTime;
    }

    public boolean getStage(){
        return this.firstTime;
    }

    public void setTopSong(ArrayList<Song> songs) {
        this.top_songs = songs;
    }
    public ArrayList<Song> getTopSongs() {
        return this.top_songs;
    }


    public void setTopArtist(ArrayList<Artist> artists) {
        this.top_artist = artists;
    }
    public ArrayList<Artist> getTopArtist() {
        return this.top_artist;
    }


    public void setTopAlbum(ArrayList<Album> albums) {
        this.top_album = albums;
    }
    public ArrayList<Album> getTopAlbum() {
        return this.top_album;
    }

    public void setTopPlaylist(ArrayList<Playlist> playlists) {
        this.top_playlist= playlists;
    }
    public ArrayList<Playlist> getTopPlaylist() {
        return this.top_playlist;
    }
}
