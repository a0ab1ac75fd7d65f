/*
 * Builds a video full-screen view through UIManager commands, as JS would, and follows its page
 * through load, full screen and exit before removing it again. The view is reached by its tag 721
 * under root tag 1. Its WebView shadow shows which HTML was loaded and whether the view was
 * destroyed.
 */
package com.torverex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

/** The video full-screen view on the started app: the page's video goes full screen and back through the console's page commands. */
@RunWith(RobolectricTestRunner.class)
public class FCTVideoFullScreenManagerTest {
    @Test
    public void theVideoPageLoadsOnceAndShowsItsFullScreenVideoInADialog() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        host.run("[\"call\",\"UIManager\",\"createView\",721,\"FCTFRVideoFullScreen\",1,"
                + "{\"baseUrl\":\"https://fr.example/\",\"htmlString\":\"<video src='a.mp4'></video>\"}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[721]]");
        VideoFullScreenView view = (VideoFullScreenView) host.context.getNativeModule(UIManagerModule.class).resolveView(721);
        assertEquals("<video src='a.mp4'></video>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        // A later htmlString update leaves the loaded data as it was, so the view loads its HTML
        // only once.
        host.run("[\"call\",\"UIManager\",\"updateView\",721,\"FCTFRVideoFullScreen\",{\"htmlString\":\"<p>later</p>\"}]");
        assertEquals("<video src='a.mp4'></video>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        host.run("[\"page\",721,\"loaded\"]");
        // The page reports it has loaded and then asks for full screen. The video then shows in
        // the latest dialog, which exitfullscreen dismisses, and JS is told of the exit.
        host.run("[\"page\",721,\"fullscreen\"]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        host.run("[\"page\",721,\"exitfullscreen\"]");
        assertFalse(dialog.isShowing());
        assertTrue(js.toString(), js.contains("page 721: the app ends the full-screen video"));

        // manageChildren with removal index 0 takes the view out of root 1, and its WebView is
        // destroyed.
        host.run("[\"call\",\"UIManager\",\"manageChildren\",1,null,null,null,null,[0]]");
        assertTrue(shadowOf(view).wasDestroyCalled());
        host.stop();
    }
}
