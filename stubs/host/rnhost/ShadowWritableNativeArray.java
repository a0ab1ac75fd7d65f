// Stand-in for the React Native host (Robolectric shadow): WritableNativeArray appends to the Java storage
// of ShadowNativeArray; numbers are kept as Double, as C++ keeps them.
package rnhost;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {
    @RealObject private WritableNativeArray realArray;

    private void push(Object value) {
        values.add(value);
        NativeValues.forgetCache(realArray, ReadableNativeArray.class, "mLocalArray", "mLocalTypeArray");
    }

    @Implementation
    public void pushNull() {
        push(null);
    }

    @Implementation
    public void pushBoolean(boolean value) {
        push(value);
    }

    @Implementation
    public void pushDouble(double value) {
        push(value);
    }

    @Implementation
    public void pushInt(int value) {
        push((double) value);
    }

    @Implementation
    public void pushString(String value) {
        push(value);
    }

    /**
     * Keeps the pushed array or map object itself, unlike React Native, whose C++ moves its
     * contents in and marks it consumed.
     */
    @Implementation
    protected void pushNativeArray(WritableNativeArray array) {
        push(array);
    }

    @Implementation
    protected void pushNativeMap(WritableNativeMap map) {
        push(map);
    }
}
