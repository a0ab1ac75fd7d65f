/*
 * Holds two integer color resource ids, each assigned once in a static initializer.
 */
package com.torverex.base;

public final class ColorIds {

    // Color resource ids
    public static final int resIdFirst;

    public static final int resIdSecond;

    static {
        resIdFirst = 2131624070;
        resIdSecond = 2131624074;
    }
}
