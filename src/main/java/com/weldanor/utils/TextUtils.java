package com.weldanor.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextUtils {

    /**
     * Firebase event names take only letters, digits and underscores, so every other character
     * becomes '_'; the result is cut to maxLength.
     */
    public static String formatFirebaseEventString(String text, int maxLength) {
        String result = text.replaceAll("[^A-Za-z0-9_]", "_");
        return result.length() > maxLength ? result.substring(0, maxLength) : result;
    }

    /**
     * Encodes the text for use as a URL query value (UTF-8).
     */
    public static String changeStringToUrlSafeString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
