/*
 * Lists two shape kinds: triangle and kite.
 */
package com.evrenia.views;

public enum TYPE {
    TRIANGLE,
    KITE
}
