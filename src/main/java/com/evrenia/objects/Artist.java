/*
 * Serializable artist record of id, name and cover, all initially null.
 */
package com.evrenia.objects;

import java.io.Serializable;

public class Artist implements Serializable{
    public String idArtist;
    public String name;
    public String cover;
}
