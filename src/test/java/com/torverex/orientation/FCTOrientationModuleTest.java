/*
 * Checks orientation locking two ways: through a started app host, where JS calls lock and unlock
 * the activity and answers come back as callback lines, and directly on the module with a bare
 * context and no activity. Requested orientations are captured as the calls happen, while callback
 * lines are appended only at the end. The expected list therefore puts the two orientation values
 * before the three answers.
 */
package com.torverex.orientation;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTOrientationModuleTest {
    @Test
    public void aLockTurnsTheScreenAndKeepsItUntilFreed() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        List<String> answers = new ArrayList<>();
        // Drops the startup messages so only this test's answers are collected.
        js.clear();

        host.run("[\"call\",\"FCTOrientationModule\",\"lockToLandscape\"]");
        answers.add(String.valueOf(host.activity.getRequestedOrientation()));
        host.run("[\"call\",\"FCTOrientationModule\",\"getOrientation\",{\"$cb\":1}]");
        // While locked, turning the device to portrait leaves the reported orientation at
        // LANDSCAPE.
        host.run("[\"rotate\",\"portrait\"]");
        host.run("[\"call\",\"FCTOrientationModule\",\"getOrientation\",{\"$cb\":2}]");
        host.run("[\"call\",\"FCTOrientationModule\",\"unlockAllOrientations\"]");
        answers.add(String.valueOf(host.activity.getRequestedOrientation()));
        // Once unlocked, the same rotation is reported as PORTRAIT.
        host.run("[\"rotate\",\"portrait\"]");
        host.run("[\"call\",\"FCTOrientationModule\",\"getOrientation\",{\"$cb\":3}]");
        js.stream().filter(line -> line.startsWith("JS <- callback")).forEach(answers::add);

        assertEquals(Arrays.asList("" + ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, "" + ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                "JS <- callback 1 [LANDSCAPE]", "JS <- callback 2 [LANDSCAPE]", "JS <- callback 3 [PORTRAIT]"), answers);
        host.stop();
    }

    @Test
    public void withoutAnActivityThereIsNothingToLock() {
        ProxyReactContext react = new ProxyReactContext();
        FCTOrientationModule module = new FCTOrientationModule(react.context);
        List<String> answers = new ArrayList<>();

        // With no activity the lock throws nothing, and the answer is PORTRAIT.
        module.lockToPortrait();
        module.getOrientation(args -> answers.add(Arrays.toString(args)));

        assertEquals("[[PORTRAIT]]", answers.toString());
    }
}
