/*
 * Checks that FCTScreenManager answers JS with the content size and navigation bar state of the
 * host's running activity, matching what ScreenUtils reports for that activity. After a landscape
 * lock, both the answers and a screenConfigChange event reflect the turned screen. Without an
 * activity, its methods call no callback at all.
 */
package com.torverex.screeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.torverex.base.util.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTScreenManagerTest {
    @Test
    public void jsReadsTheContentAreaAndNavigationBarOfTheRunningActivityAndHearsWhenTheScreenTurns() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        FCTScreenManager screen = new FCTScreenManager((ReactApplicationContext) host.context);
        // Gives the manager's start-up work time to finish before it is queried.
        AppHost.settle(50);
        List<Object> values = new ArrayList<>();

        screen.getContentHeight(args -> values.add(args[0]));
        screen.getContentWidth(args -> values.add(args[0]));
        screen.getCurrentNavigationBarHeight(args -> values.add(args[0]));
        screen.isNavigationBarShown(args -> values.add(args[0]));

        // The list is read without waiting, so each answer arrives during its own call, in call
        // order.
        assertEquals("[" + ScreenUtils.getContentHeight(host.activity) + ", " + ScreenUtils.getContentWidth(host.activity) + ", "
                + ScreenUtils.getNavigationBarHeight(host.activity) + ", " + ScreenUtils.isNavigationBarVisible(host.activity) + "]", values.toString());

        values.clear();
        host.run("[\"call\",\"FCTOrientationModule\",\"lockToLandscape\"]");
        screen.getContentWidth(args -> values.add(args[0]));
        screen.getContentHeight(args -> values.add(args[0]));
        // Width was asked for first here, so the landscape answers read width 470, then height
        // 320.
        assertEquals("[470, 320]", values.toString());
        assertTrue(js.toString(), js.stream().anyMatch(line -> line.startsWith("JS <- RCTDeviceEventEmitter.emit [screenConfigChange, {screenSize={width=470.0, height=320.0}")));
        host.stop();
    }

    @Test
    public void withoutAnActivityNoCallbackFires() {
        // Uses a bare context that has no current activity.
        FCTScreenManager screen = new FCTScreenManager(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        List<Object> values = new ArrayList<>();

        screen.getContentHeight(args -> values.add(args[0]));
        screen.isNavigationBarShown(args -> values.add(args[0]));

        assertEquals(0, values.size());
    }
}
