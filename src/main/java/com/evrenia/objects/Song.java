/*
 * Serializable song record; its Deezer, Spotify, Artist and Album parts start as empty objects, so
 * nested fields of a new Song can be set without null checks.
 */
package com.evrenia.objects;

import java.io.Serializable;

public class Song implements Serializable {

    public String idSong;
    public String songName;
    public String videoID;
    public String mp3;
    public String coverUrl;
    public String coverMediumUrl;
    public int duration;
    public String lyrics;
    public String linkShare;
    public String release_date;
    public Deezer deezer = new Deezer();
    public Spotify spotify = new Spotify();
    public Artist artist = new Artist();
    public Album album = new Album();
    public long timestamp;
    public String albumImgUrl;
}
