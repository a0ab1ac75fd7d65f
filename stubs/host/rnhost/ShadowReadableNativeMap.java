// Stand-in for the React Native host (Robolectric shadow): ReadableNativeMap reads its keys, values and
// types from the Java storage of ShadowNativeMap, as JNI would hand them over.
package rnhost;

import com.facebook.react.bridge.ReadableNativeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap extends ShadowNativeMap {
    @Implementation
    protected String[] importKeys() {
        return values.keySet().toArray(new String[0]);
    }

    @Implementation
    protected Object[] importValues() {
        return values.values().toArray();
    }

    @Implementation
    protected Object[] importTypes() {
        return values.values().stream().map(NativeValues::typeOf).toArray();
    }
}
