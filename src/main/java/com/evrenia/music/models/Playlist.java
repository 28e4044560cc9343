package com.evrenia.music.models;

/**
 * A playlist: one of the automatic lists (negative ids) or one of the device's playlists. The
 * song count is writable, since the playlist list recounts each row when it shows it.
 */
public class Playlist {
    public final long id;
    public final String name;
    public int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
