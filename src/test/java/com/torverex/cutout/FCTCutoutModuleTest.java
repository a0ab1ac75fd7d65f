/*
 * Asks the started app for the FCTAndroidCutout module's constants and checks that Robolectric's
 * default screen, which has no display cutout, gives hasCutout false.
 */
package com.torverex.cutout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTCutoutModuleTest {
    @Test
    public void aScreenWithoutADisplayCutoutGivesJsNoNotch() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);

        host.run("[\"constants\",\"FCTAndroidCutout\"]");

        assertEquals("constants FCTAndroidCutout {hasCutout=false}", js.get(js.size() - 1));
        host.stop();
    }
}
