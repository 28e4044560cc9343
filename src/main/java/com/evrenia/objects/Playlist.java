/*
 * Serializable playlist record of id, name and two cover links.
 */
package com.evrenia.objects;

import java.io.Serializable;

public class Playlist implements Serializable {
    public String idPlaylist;
    public String name;
    public String cover;
    public String coverBig;
}
