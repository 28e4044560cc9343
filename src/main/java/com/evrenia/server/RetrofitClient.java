/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.evrenia.server;

public class RetrofitClient {

}
