/*
 * An empty interface that declares no methods for implementers to provide.
 */
package com.evrenia.server;

public interface APIRequest {

}
