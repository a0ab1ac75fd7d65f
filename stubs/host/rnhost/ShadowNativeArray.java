// Stand-in for the React Native host (Robolectric shadow): a native array's storage, kept in Java instead of C++.
package rnhost;

import com.facebook.react.bridge.NativeArray;
import java.util.ArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeArray.class)
public class ShadowNativeArray {
    /** Values as C++ holds them: null, Boolean, Double, String, ReadableNativeMap or ReadableNativeArray. */
    final ArrayList<Object> values = new ArrayList<>();

    @Implementation
    public String toString() {
        return values.toString();
    }
}
