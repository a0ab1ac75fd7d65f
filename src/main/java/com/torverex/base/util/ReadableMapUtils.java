/*
 * Reads typed values from a fastjson JSONObject with defaults. It also deep-converts React Native
 * ReadableMap and ReadableArray trees into JSONObject and JSONArray, recursing through nested maps
 * and arrays and turning every number into a Double.
 */
package com.torverex.base.util;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

public class ReadableMapUtils {

    public static boolean getBoolean(com.alibaba.fastjson.JSONObject map, String key) {
        return getBooleanOrDefault(map, key, false);
    }

    /**
     * A missing key or null value gives the default; the map itself must not be null.
     */
    public static boolean getBooleanOrDefault(com.alibaba.fastjson.JSONObject map, String key, boolean defaultValue) {
        Boolean value = map.getBoolean(key);
        return value != null ? value : defaultValue;
    }

    public static int getInt(com.alibaba.fastjson.JSONObject map, String key) {
        return getIntOrDefault(map, key, 0);
    }

    /**
     * A missing key or null value gives the default.
     */
    public static int getIntOrDefault(com.alibaba.fastjson.JSONObject map, String key, int defaultVal) {
        Integer value = map.getInteger(key);
        return value == null ? defaultVal : value;
    }

    public static String getString(com.alibaba.fastjson.JSONObject map, String key) {
        return getStringOrDefault(map, key, null);
    }

    /**
     * An empty string counts as absent, so getString returns null for both a missing key and an
     * empty value.
     */
    public static String getStringOrDefault(com.alibaba.fastjson.JSONObject map, String key, String defaultVal) {
        String value = map.getString(key);
        return TextUtils.isEmpty(value) ? defaultVal : value;
    }

    /**
     * Convert a {@link ReadableMap} into a map object with the same data.
     *
     * @param readableMap The ReadableMap to be converted.
     * @return The map containing the data that was in the ReadableMap.
     */
    public static com.alibaba.fastjson.JSONObject toMap(ReadableMap readableMap) {
        // Keys are copied in iterator order, and a null entry is stored as an explicit null.
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        com.alibaba.fastjson.JSONObject map = new com.alibaba.fastjson.JSONObject();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    map.put(key, null);
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Numbers are read as double whatever their JavaScript form, so 3 arrives as
                    // 3.0 and consumers needing an int must convert.
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, toMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, toList(readableMap.getArray(key)));
                    break;
                default:
                    // Any type outside the six handled ones fails the whole conversion.
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }

        }
        return map;
    }

    /**
     * Convert a {@link ReadableArray} into a list object with the same data.
     *
     * @param readableArray The ReadableArray to be converted.
     * @return The List containing the data that was in the ReadableArray.
     */
    public static com.alibaba.fastjson.JSONArray toList(ReadableArray readableArray) {
        com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
        // Each element keeps its index, and null elements are added as nulls so positions stay
        // aligned.
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType indexType = readableArray.getType(i);
            switch (indexType) {
                case Null:
                    array.add(null);
                    break;
                case Boolean:
                    array.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    // As in toMap, every number becomes a Double.
                    array.add(readableArray.getDouble(i));
                    break;
                case String:
                    array.add(readableArray.getString(i));
                    break;
                case Map:
                    array.add(toMap(readableArray.getMap(i)));
                    break;
                case Array:
                    array.add(toList(readableArray.getArray(i)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object at index: " + i + ".");
            }
        }
        return array;
    }
}
