// Part of the React Native host stand-in: the type of a stored native value, and the reset of the
// Java-side caches that ReadableNativeMap and ReadableNativeArray fill on their first read.
package rnhost;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import org.robolectric.util.ReflectionHelpers;

final class NativeValues {
    private NativeValues() {}

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalArgumentException("not a native value: " + value.getClass());
    }

    static void forgetCache(Object real, Class<?> owner, String... fields) {
        for (String field : fields) {
            ReflectionHelpers.setField(owner, real, field, null);
        }
    }
}
