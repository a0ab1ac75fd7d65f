/*
 * Null-tolerant equality check, and a hash combined over any number of values via Arrays.hashCode.
 */
package com.torverex.base.util;

import java.util.Arrays;

public class ObjectUtils {

    public static boolean equalsNullSafe(Object lhs, Object rhs) {
        if (lhs == null) return rhs == null;
        return lhs.equals(rhs);
    }

    public static int hashAll(Object... vals) {
        return Arrays.hashCode(vals);
    }
}
