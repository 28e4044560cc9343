/*
 * Serializable album data; its artist starts as an empty Artist, never null.
 */
package com.evrenia.objects;

import java.io.Serializable;

public class Album implements Serializable{
    public String idAlbum;
    public String name;
    public Artist artist = new Artist();
    public String year;
    public String cover;
    public String coverBig;
}
