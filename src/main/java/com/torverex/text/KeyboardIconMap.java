/*
 * Maps integer keys to drawable resource ids through a static map built once when the class loads;
 * keys 6 and 12 share one drawable.
 */
package com.torverex.text;

import java.util.HashMap;
import java.util.Map;

public class KeyboardIconMap {

    private static final Map<Integer, Integer> iconMap;

    static {
        iconMap = new HashMap<>();
        iconMap.put(1, DrawableRes.iconType1);
        iconMap.put(2, DrawableRes.iconType2);
        iconMap.put(3, DrawableRes.iconType3);
        iconMap.put(4, DrawableRes.iconType4);
        iconMap.put(6, DrawableRes.iconType6);
        iconMap.put(7, DrawableRes.iconType7);
        iconMap.put(11, DrawableRes.iconType11);
        iconMap.put(12, DrawableRes.iconType6);
        iconMap.put(13, DrawableRes.iconType13);
    }

    /**
     * Returns the shared map itself, so a change made by a caller is seen by every later reader.
     */
    public static Map<Integer, Integer> getIconMap() {
        return iconMap;
    }
}
