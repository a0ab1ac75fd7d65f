/*
 * Converts data in both directions between React Native bridge values and org.json values,
 * descending into nested containers. toJsonObject and toJsonArray call each other to walk a
 * ReadableMap or ReadableArray by its reported type. toWritableMap and toWritableArray call each
 * other to walk a JSONObject or JSONArray by each value's runtime class. Numbers cross as doubles
 * both ways, so an integer 3 returns as 3.0. A JSONException thrown at a nested level propagates
 * out of the top-level call.
 */
package com.torverex.base.util;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Converts between React Native's bridge maps and arrays and org.json objects and arrays.
 */
public class JsonConverter {
    /**
     * Keys come from the map's own iterator, and each value's ReadableType picks the put call; Map
     * or Array values recurse into a fresh JSONObject or JSONArray.
     */
    public static JSONObject toJsonObject(ReadableMap map) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator keys = map.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            switch (map.getType(key)) {
                case Null: object.put(key, JSONObject.NULL); break;
                case Boolean: object.put(key, map.getBoolean(key)); break;
                // Every number is read as a double, so an integer 5 is stored as the double 5.0.
                case Number: object.put(key, map.getDouble(key)); break;
                case String: object.put(key, map.getString(key)); break;
                case Map: object.put(key, toJsonObject(map.getMap(key))); break;
                case Array: object.put(key, toJsonArray(map.getArray(key))); break;
            }
        }
        return object;
    }

    public static JSONArray toJsonArray(ReadableArray array) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                // Putting JSONObject.NULL keeps the slot, so indexes in the result line up with
                // the source array.
                case Null: result.put(JSONObject.NULL); break;
                case Boolean: result.put(array.getBoolean(i)); break;
                case Number: result.put(array.getDouble(i)); break;
                case String: result.put(array.getString(i)); break;
                case Map: result.put(toJsonObject(array.getMap(i))); break;
                case Array: result.put(toJsonArray(array.getArray(i))); break;
            }
        }
        return result;
    }

    public static WritableMap toWritableMap(JSONObject object) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The instanceof checks pick the writer; any Number subclass, for example Integer 7 or
            // Long 7, is written as the double 7.0.
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static WritableArray toWritableArray(JSONArray array) throws JSONException {
        WritableArray result = Arguments.createArray();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                result.pushMap(toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                result.pushArray(toWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                result.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                result.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                result.pushString((String) value);
            } else if (value == JSONObject.NULL) {
                result.pushNull();
            } else {
                // A value of any other type lands in the array as its toString text instead of
                // being dropped.
                result.pushString(value.toString());
            }
        }
        return result;
    }
}
