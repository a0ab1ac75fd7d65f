// Stand-in for the React Native host (Robolectric shadow): Yoga's allocators hand out non-zero handles;
// every other Yoga call does nothing, so no layout is computed (frames are given by the JS side's part).
package rnhost;

import com.facebook.yoga.YogaNative;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YogaNative.class)
public class ShadowYogaNative {
    private static final AtomicLong handles = new AtomicLong(1);

    @Implementation
    protected static long jni_YGConfigNewJNI() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewJNI() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewWithConfigJNI(long configPointer) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeCloneJNI(long nativePointer) {
        return handles.incrementAndGet();
    }
}
