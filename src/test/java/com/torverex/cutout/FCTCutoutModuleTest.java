package com.torverex.cutout;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTCutoutModuleTest {
    @Test
    public void aScreenWithoutADisplayCutoutReportsNoNotch() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        FCTCutoutModule cutout = new FCTCutoutModule((ReactApplicationContext) host.context);

        assertEquals("FCTAndroidCutout", cutout.getName());
        assertEquals(false, cutout.getConstants().get("hasCutout"));
        host.stop();
    }
}
