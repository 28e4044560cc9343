package com.evrenia.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Video settings and share-text helpers.
 */
public class Utility {

    private static final String VIDEO_AUTOPLAY = "video_autoplay";

    /**
     * Whether videos start playing as soon as they load; on by default.
     */
    public static boolean getVideoAutoplayEnable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(VIDEO_AUTOPLAY, true);
    }

    public static void setVideoAutoplayEnable(Context context, boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(VIDEO_AUTOPLAY, enable).apply();
    }

    /**
     * Joins the words of text into one tag, each word starting with a capital, and drops
     * everything that would end a hashtag (spaces, punctuation). With withHash the tag starts
     * with "#". Example: "shape of you!" gives "#ShapeOfYou". null gives "".
     */
    public static String createHashTagWithString(String text, boolean withHash) {
        StringBuilder tag = new StringBuilder();
        if (text != null) {
            boolean wordStart = true;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetterOrDigit(c) || c == '_' || isMark(c)) {
                    tag.append(wordStart ? Character.toUpperCase(c) : c);
                    wordStart = false;
                } else if (Character.isWhitespace(c)) {
                    wordStart = true;
                }
            }
        }
        if (withHash && tag.length() > 0) {
            tag.insert(0, '#');
        }
        return tag.toString();
    }

    /**
     * Combining marks, such as Devanagari vowel signs, belong to the word they follow.
     */
    private static boolean isMark(char c) {
        int type = Character.getType(c);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK;
    }
}
