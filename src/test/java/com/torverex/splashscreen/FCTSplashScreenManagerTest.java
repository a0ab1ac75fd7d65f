/*
 * Checks that starting the app shows the splash dialog, that hide() closes it, and that a
 * registered image URI is stored in shared preferences for the next start.
 */
package com.torverex.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTSplashScreenManagerTest {
    @Test
    public void theStartShowsTheSplashUntilJsHidesItAndJsCanRegisterTheNextImage() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        // The splash is the latest dialog Robolectric saw during the start.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // A separate manager made on the running context still closes the dialog shown at start.
        FCTSplashScreenManager manager = new FCTSplashScreenManager((ReactApplicationContext) host.context);

        manager.hide();
        manager.registerSplashScreenImageUri("file:///data/splash.png");
        AppHost.settle(50);

        assertFalse(splash.isShowing());
        // The URI is kept under "uri" in the private "splash_image" preferences.
        assertEquals("file:///data/splash.png", host.activity.getSharedPreferences("splash_image", Context.MODE_PRIVATE).getString("uri", null));
        host.stop();
    }
}
