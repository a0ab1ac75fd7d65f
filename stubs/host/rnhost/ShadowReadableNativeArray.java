// Stand-in for the React Native host (Robolectric shadow): ReadableNativeArray reads its values and types
// from the Java storage of ShadowNativeArray, as JNI would hand them over.
package rnhost;

import com.facebook.react.bridge.ReadableNativeArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeArray.class)
public class ShadowReadableNativeArray extends ShadowNativeArray {
    @Implementation
    protected Object[] importArray() {
        return values.toArray();
    }

    @Implementation
    protected Object[] importTypeArray() {
        return values.stream().map(NativeValues::typeOf).toArray();
    }
}
