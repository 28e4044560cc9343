package com.evrenia.music.models;

/**
 * An artist of the device's music library with the number of its albums and songs.
 */
public class Artist {
    public final long id;
    public final String name;
    public final int albumCount;
    public final int songCount;

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }
}
