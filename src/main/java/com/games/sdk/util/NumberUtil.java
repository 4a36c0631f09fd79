package com.games.sdk.util;

public class NumberUtil {

    /**
     * The number in text, or fallback when text is null or not an integer.
     */
    public static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
