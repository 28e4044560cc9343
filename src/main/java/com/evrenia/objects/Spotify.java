/*
 * Serializable artist and track ids and names, all initially null.
 */
package com.evrenia.objects;

import java.io.Serializable;

public class Spotify implements Serializable{
    public String artistid;
    public String artist;
    public String trackid;
    public String track;
}
