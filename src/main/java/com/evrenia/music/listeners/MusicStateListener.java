package com.evrenia.music.listeners;

/**
 * Screens that follow the player implement this and register with
 * BaseActivity.setMusicStateListenerListener; BaseActivity calls them on the player's broadcasts.
 */
public interface MusicStateListener {

    /**
     * The queue was cleared ("com.evrenia.refresh"): reload what depends on it.
     */
    void restartLoader();

    /**
     * Songs were queued or the queue replaced ("com.evrenia.playlistchanged").
     */
    void onPlaylistChanged();

    /**
     * The current track changed ("com.evrenia.metachanged"); also called on resume and when the
     * service connects.
     */
    void onMetaChanged();
}
