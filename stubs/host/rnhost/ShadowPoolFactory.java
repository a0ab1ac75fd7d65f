// Stand-in for the React Native host (Robolectric shadow): Fresco's native image memory needs its JNI library
// (libimagepipeline), which cannot load on this JVM; its pool hands out Fresco's own Java-heap memory chunks instead.
package rnhost;

import com.facebook.imagepipeline.memory.MemoryChunkPool;
import com.facebook.imagepipeline.memory.PoolFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(PoolFactory.class)
public class ShadowPoolFactory {
    @RealObject private PoolFactory real;

    @Implementation
    protected MemoryChunkPool getNativeMemoryChunkPool() {
        return real.getBufferMemoryChunkPool();
    }
}
