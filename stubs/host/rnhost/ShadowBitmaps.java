// Stand-in for the React Native host (Robolectric shadow): Fresco's bitmap copy (Bitmaps, used by its postprocessors)
// is native code in its JNI library (libimagepipeline), which cannot load on this JVM; the pixels are copied in Java.
package rnhost;

import android.graphics.Bitmap;
import com.facebook.imagepipeline.nativecode.Bitmaps;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bitmaps.class)
public class ShadowBitmaps {
    /** The class's static block loads the JNI library. */
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
        ByteBuffer pixels = ByteBuffer.allocate(srcStride * rows);
        src.copyPixelsToBuffer(pixels);
        pixels.rewind();
        dest.copyPixelsFromBuffer(pixels);
    }
}
