/*
 * Serializable artist and track ids and names plus a cover link.
 */
package com.evrenia.objects;

import java.io.Serializable;

public class Deezer implements Serializable {

    public String artistid;
    public String artist;
    public String trackid;
    public String track;
    public String coverURL;
}
