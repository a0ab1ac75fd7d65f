/*
 * Turns color strings into ARGB ints and returns the caller's default for empty or unparseable
 * input. Strings starting with "rgb" go only through parseRgb, which tries a fixed table, then a
 * 10-entry LRU cache of earlier results, then the rgba or rgb pattern. Other strings try the
 * keyword table and then Color.parseColor.
 */
package com.torverex.base.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorParser {

    private static final Map<String, Integer> namedColors = new HashMap<>();
    private static final Map<String, Integer> keywordColors = new HashMap<>();
    private static final androidx.collection.LruCache<String, Integer> colorCache = new androidx.collection.LruCache<>(10);
    /**
     * Spaces are allowed before the parenthesis, after it and after commas, but not before a
     * comma, so "rgb(0 ,0,0)" does not match and falls back to the default.
     */
    private static final Pattern rgbaPattern = Pattern.compile("rgba *\\( *([0-9]+), *([0-9]+), *([0-9]+), *([0-1]\\.([0-9]+)|[0-1]|[0-9]+) *\\)");
    private static final Pattern rgbPattern = Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");

    static {
        // Keys must match exactly, so "rgb(0, 0, 0)" misses this table and is parsed by the
        // pattern instead.
        namedColors.put("rgb(0,0,0)", Color.BLACK);
        namedColors.put("rgb(255,255,255)", Color.WHITE);

        keywordColors.put("transparent", Color.TRANSPARENT);
    }

    private static int clamp(int v) {
        return Math.max(Math.min(v, 255), 0);
    }

    private static boolean isGreaterThan(Double val, Double compareTo) {
        return val.compareTo(compareTo) > 0;
    }

    public static int parse(String str) {
        return parseOrDefault(str, Color.TRANSPARENT);
    }

    public static int parseOrDefault(String str, int defaultColor) {
        if (TextUtils.isEmpty(str)) {
            return defaultColor;
        }

        // A malformed string that starts with "rgb" never reaches Color.parseColor and yields the
        // default.
        if (str.startsWith("rgb")) {
            return parseRgb(str, defaultColor);
        }

        // Check if the color is defined by keyword.
        Integer color = keywordColors.get(str);
        if (color != null) {
            return color;
        }

        try {
            return Color.parseColor(str);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    private static int parseRgb(String str, int defaultColor) {
        Integer color = namedColors.get(str);
        if (color != null) {
            return color;
        }

        color = colorCache.get(str);
        if (color != null) {
            return color;
        }

        if (str.startsWith("rgba")) {
            Matcher m = rgbaPattern.matcher(str);
            if (m.matches()) {
                int r = Integer.parseInt(m.group(1));
                int g = Integer.parseInt(m.group(2));
                int b = Integer.parseInt(m.group(3));
                double a = Double.parseDouble(m.group(4));

                // An alpha above 1 is read as 0 to 255, otherwise as a fraction. "rgba(255, 0, 0,
                // 0.5)" gives (int) 127.5 = 127 and "rgba(0, 0, 0, 128)" gives 128, while a
                // channel of 300 clamps to 255.
                color = Color.argb(clamp((int) (isGreaterThan(a, 1.0D) ? a : a * 255.0D)), clamp(r), clamp(g), clamp(b));
                colorCache.put(str, color);
                return color;
            }
        } else if (str.startsWith("rgb")) {
            Matcher m = rgbPattern.matcher(str);
            if (m.matches()) {
                int r = Integer.parseInt(m.group(1));
                int g = Integer.parseInt(m.group(2));
                int b = Integer.parseInt(m.group(3));

                color = Color.rgb(clamp(r), clamp(g), clamp(b));
                colorCache.put(str, color);
                return color;
            }
        }

        return defaultColor;
    }

}
