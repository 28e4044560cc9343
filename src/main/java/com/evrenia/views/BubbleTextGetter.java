/*
 * Contract for supplying the text shown in a bubble for a given int.
 */
package com.evrenia.views;

public interface BubbleTextGetter {
    String getTextToShowInBubble(int i);
}
