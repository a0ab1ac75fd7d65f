// Stand-in for the React Native host (Robolectric shadow): a native map's storage, kept in Java instead of C++.
package rnhost;

import com.facebook.react.bridge.NativeMap;
import java.util.LinkedHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMap.class)
public class ShadowNativeMap {
    /** Values as C++ holds them: null, Boolean, Double, String, ReadableNativeMap or ReadableNativeArray. */
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    @Implementation
    public String toString() {
        return values.toString();
    }
}
