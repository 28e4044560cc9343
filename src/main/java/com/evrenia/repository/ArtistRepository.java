/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.evrenia.repository;

public class ArtistRepository {
}
