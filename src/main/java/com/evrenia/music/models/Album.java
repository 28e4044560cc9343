package com.evrenia.music.models;

/**
 * An album of the device's music library: its title, artist, number of songs and (first) year,
 * 0 when unknown.
 */
public class Album {
    public final long id;
    public final String title;
    public final String artistName;
    public final long artistId;
    public final int songCount;
    public final int year;

    public Album(long id, String title, String artistName, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
    }
}
