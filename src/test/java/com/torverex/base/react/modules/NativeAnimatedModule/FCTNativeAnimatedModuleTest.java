/*
 * Checks that the module JS knows as NativeAnimatedModule is the app's FCTNativeAnimatedModule and
 * that all its JS methods are exposed, then makes one call through the bridge.
 */
package com.torverex.base.react.modules.NativeAnimatedModule;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaModuleWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTNativeAnimatedModuleTest {
    @Test
    public void jsReachesEveryAnimatedMethodOfTheAppsModule() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        JavaModuleWrapper wrapper = null;
        // Finds the wrapper by its JS name in the host bridge's module list. It stays null if no
        // module has that name.
        for (JavaModuleWrapper each : host.bridge.javaModules) {
            if (each.getName().equals("NativeAnimatedModule")) wrapper = each;
        }

        // React Native reads a module's JS methods from its direct superclass: the app's RCTNativeAnimatedModule.
        assertEquals(FCTNativeAnimatedModule.class, wrapper.getModule().getClass());
        // 22 is the number of JS-callable methods the wrapper found. Adding or removing such a
        // method changes this count.
        assertEquals(22, wrapper.getMethodDescriptors().size());
        // A createAnimatedNode call for a value node has to pass through the bridge without error
        // before the host stops.
        host.run("[\"call\",\"NativeAnimatedModule\",\"createAnimatedNode\",1,{\"type\":\"value\",\"value\":1,\"offset\":0}]");
        host.stop();
    }
}
