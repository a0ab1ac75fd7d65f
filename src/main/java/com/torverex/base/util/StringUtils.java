package com.torverex.base.util;

import java.util.regex.Pattern;

/**
 * Null-safe string checks.
 */
public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    /** Null becomes the empty string. */
    public static String normalize(String text) {
        return text == null ? "" : text;
    }

    /** Splits at each occurrence of the literal delimiter, keeping empty parts. */
    public static String[] split(String text, String delimiter) {
        return text.split(Pattern.quote(delimiter), -1);
    }
}
