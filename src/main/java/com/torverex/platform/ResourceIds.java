/*
 * Holds one layout resource id as a compile-time int constant.
 */
package com.torverex.platform;

public final class ResourceIds {
    public static final int layoutId = 2131624079;
}
