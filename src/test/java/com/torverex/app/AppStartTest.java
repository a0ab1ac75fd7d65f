/*
 * Checks start-up: the launcher must run the TorveRex component on root tag 1 with language and
 * switchLanguage props. A view that JS then creates must get the frame and background it was sent.
 */
package com.torverex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.views.view.ReactViewBackgroundDrawable;
import android.view.View;

import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theLauncherActivityRunsTheMainComponentAndShowsWhatJsCreates() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);

        // Only the start and end of the first line are compared, so the language value between
        // them is not fixed by the test.
        assertTrue(js.toString(), js.get(0).startsWith("JS <- AppRegistry.runApplication [TorveRex, {rootTag=1.0, initialProps={language="));
        assertTrue(js.get(0).endsWith("switchLanguage=default}}]"));

        // The color is given in the signed int form React uses for colors, and it is read back
        // unchanged from the view's background drawable.
        host.run("[\"call\",\"UIManager\",\"createView\",2,\"RCTView\",1,{\"backgroundColor\":-13408564}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[2]]");
        // The frame command places view 2 in root 1; the asserts read back its top of 60 and width
        // of 240.
        host.run("[\"frame\",1,2,40,60,240,140]");

        View view = host.context.getNativeModule(UIManagerModule.class).resolveView(2);
        assertEquals(240, view.getWidth());
        assertEquals(60, view.getTop());
        assertEquals(-13408564, ((ReactViewBackgroundDrawable) view.getBackground()).getColor());
        host.stop();
    }
}
