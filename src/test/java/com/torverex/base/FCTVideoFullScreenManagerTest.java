package com.torverex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTVideoFullScreenManagerTest {
    @Test
    public void theVideoPageLoadsOnceAndShowsItsFullScreenVideoInADialog() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) host.context, host.activity);
        FCTVideoFullScreenManager manager = new FCTVideoFullScreenManager();
        VideoFullScreenView view = manager.createView(3, themed, new ReactStylesDiffMap(JavaOnlyMap.of(
                "baseUrl", "https://fr.example/", "htmlString", "<video src='a.mp4'></video>")), null, null);
        assertEquals("<video src='a.mp4'></video>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        view.setOptions("<p>later</p>");
        assertEquals("<video src='a.mp4'></video>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        boolean[] hidden = {false};
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        chrome.onShowCustomView(new FrameLayout(host.activity), () -> hidden[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        chrome.onHideCustomView();
        assertFalse(dialog.isShowing());
        assertTrue(hidden[0]);

        manager.onDropViewInstance(view);
        assertTrue(shadowOf(view).wasDestroyCalled());
        host.stop();
    }
}
