// Stand-in for the React Native host (Robolectric shadow): Fresco's JPEG transcoder (resizing and rotating JPEGs before
// they are decoded) needs its JNI library (libnative-imagetranscoder), which cannot load on this JVM; it offers no
// transcoder, and Fresco falls back to its own Java one (SimpleImageTranscoder), as on a device without the library.
package rnhost;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.nativecode.NativeJpegTranscoderFactory;
import com.facebook.imagepipeline.transcoder.ImageTranscoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeJpegTranscoderFactory.class, isInAndroidSdk = false)
public class ShadowNativeJpegTranscoderFactory {
    @Implementation
    protected ImageTranscoder createImageTranscoder(ImageFormat imageFormat, boolean isResizingEnabled) {
        return null;
    }
}
