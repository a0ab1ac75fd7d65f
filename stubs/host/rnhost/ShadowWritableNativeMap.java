// Stand-in for the React Native host (Robolectric shadow): WritableNativeMap writes into the Java storage
// of ShadowNativeMap; numbers are kept as Double, as C++ keeps them.
package rnhost;

import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
    @RealObject private WritableNativeMap realMap;

    private void put(String key, Object value) {
        values.put(key, value);
        NativeValues.forgetCache(realMap, ReadableNativeMap.class, "mKeys", "mLocalMap", "mLocalTypeMap");
    }

    @Implementation
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Implementation
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Implementation
    public void putInt(String key, int value) {
        put(key, (double) value);
    }

    @Implementation
    public void putNull(String key) {
        put(key, null);
    }

    @Implementation
    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Keeps the nested map or array object itself, unlike React Native, whose C++ moves its
     * contents in and marks it consumed.
     */
    @Implementation
    protected void putNativeMap(String key, WritableNativeMap value) {
        put(key, value);
    }

    @Implementation
    protected void putNativeArray(String key, WritableNativeArray value) {
        put(key, value);
    }

    @Implementation
    protected void mergeNativeMap(ReadableNativeMap source) {
        ShadowNativeMap from = Shadow.extract(source);
        from.values.forEach(this::put);
    }
}
