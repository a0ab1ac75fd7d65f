package com.torverex.screeninfo;

import static org.junit.Assert.assertEquals;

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
    public void jsReadsTheContentAreaAndNavigationBarOfTheRunningActivity() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        FCTScreenManager screen = new FCTScreenManager((ReactApplicationContext) host.context);
        AppHost.settle(50);
        List<Object> values = new ArrayList<>();

        screen.getContentHeight(args -> values.add(args[0]));
        screen.getContentWidth(args -> values.add(args[0]));
        screen.getCurrentNavigationBarHeight(args -> values.add(args[0]));
        screen.isNavigationBarShown(args -> values.add(args[0]));

        assertEquals("[" + ScreenUtils.getContentHeight(host.activity) + ", " + ScreenUtils.getContentWidth(host.activity) + ", "
                + ScreenUtils.getNavigationBarHeight(host.activity) + ", " + ScreenUtils.isNavigationBarVisible(host.activity) + "]", values.toString());
        host.stop();
    }

    @Test
    public void withoutAnActivityNoCallbackFires() {
        FCTScreenManager screen = new FCTScreenManager(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        List<Object> values = new ArrayList<>();

        screen.getContentHeight(args -> values.add(args[0]));
        screen.isNavigationBarShown(args -> values.add(args[0]));

        assertEquals(0, values.size());
    }
}
