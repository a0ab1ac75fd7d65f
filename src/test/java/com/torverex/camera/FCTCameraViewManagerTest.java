/*
 * Checks that the preview view built by the view manager previews on a camera while its surface
 * exists, then stops the preview and releases the camera once the surface is destroyed. The
 * surface lifecycle is played by calling the fake holder's callbacks by hand, and the camera is
 * read out of the view by reflection.
 */
package com.torverex.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;

import com.facebook.react.uimanager.ThemedReactContext;
import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** The camera is Robolectric's ShadowCamera. */
@RunWith(RobolectricTestRunner.class)
public class FCTCameraViewManagerTest {
    @Test
    public void theViewPreviewsTheCameraWhileItsSurfaceLives() throws Exception {
        ProxyReactContext react = new ProxyReactContext();
        CameraPreview view = new FCTCameraViewManager().createViewInstance(new ThemedReactContext(react.context, react.context));
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();

        // Robolectric never builds a real surface, so each registered callback is told of creation
        // directly.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The view does not expose its camera, so the private field is read to reach the shadow
        // camera.
        Field field = CameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        assertTrue(shadowOf(camera).isPreviewing());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }

        // The same camera object read earlier is checked, so the stop and release are seen on that
        // object.
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
    }
}
