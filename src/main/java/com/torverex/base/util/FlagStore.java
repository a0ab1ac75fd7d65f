/*
 * Holds one process-wide static boolean flag, false until setEnabled changes it.
 */
package com.torverex.base.util;

public class FlagStore {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        FlagStore.enabled = enabled;
    }
}
