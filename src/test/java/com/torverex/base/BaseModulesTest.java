/*
 * Drives several base modules on a started app host: the icon registry fed by JS maps, the
 * keyboard-height watcher's local broadcasts, the HTTP client set up at start, the status bar
 * module's replay on resume, and the configuration constants and flavour given to JS. Each test
 * starts its own AppHost and stops it at the end. Singletons such as IconRegistry.INSTANCE outlive
 * a single test, so names registered in one test can still be found later.
 */
package com.torverex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.torverex.base.icon.Icon;
import com.torverex.base.keyboard.KeyboardHeightWatcher;
import com.torverex.base.react.modules.FCTIconRegistry;
import com.torverex.base.statusbar.IFStatusBarModule;
import com.torverex.base.util.IconRegistry;
import com.torverex.base.util.ScreenUtils;
import com.torverex.oem.FCTConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BaseModulesTest {

    @Test
    public void iconsRegisteredFromJsAreFoundByName() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        FCTIconRegistry registry = new FCTIconRegistry((ReactApplicationContext) host.context);

        // Each glyph entry is [hex code, size, colour]. The code "e6a1" becomes the one character
        // with that code point as the font text, and "#ff0000" parses to Color.RED.
        registry.registerGlyph(JavaOnlyMap.of("home", JavaOnlyArray.of("e6a1", 16.0, "#ff0000")));
        Icon glyph = IconRegistry.INSTANCE.getIcon("home");
        assertEquals("\ue6a1", glyph.getFont());
        assertEquals(Color.RED, glyph.getColor());

        // An icon-map entry carries only a URI, which getUri reads back. A name of one blank finds
        // nothing.
        registry.registerIconMap(JavaOnlyMap.of("logo", JavaOnlyArray.of("logo.png")));
        assertEquals("logo.png", IconRegistry.INSTANCE.getIcon("logo").getUri());
        assertNull(IconRegistry.INSTANCE.getIcon(" "));
        try {
            // A code that is not hex fails with NumberFormatException. The check inside the catch
            // shows that the failed name is left unregistered.
            registry.registerGlyph(JavaOnlyMap.of("bad", JavaOnlyArray.of("xyz", 16.0, "#ff0000")));
            throw new AssertionError("a code that is not hex must throw");
        } catch (NumberFormatException expected) {
            assertNull(IconRegistry.INSTANCE.getIcon("bad"));
        }
        host.stop();
    }

    @Test
    public void theKeyboardWatcherBroadcastsShowingAboveSixtyDpAndHiddenOnce() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        int screen = ScreenUtils.getDisplayHeight(host.activity);
        // A one-element array lets the anonymous View read the gap that the loop below changes.
        // The visible frame ends at the screen height minus this gap, as if a keyboard covered
        // that many pixels.
        int[] hidden = {0};
        View window = new View(host.activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 0, 300, screen - hidden[0]);
            }
        };
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("TorveRexKeyboardShowing");
        filter.addAction("TorveRexKeyboardHidden");
        LocalBroadcastManager.getInstance(host.activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + " " + intent.getIntExtra("height", -1));
            }
        }, filter);
        KeyboardHeightWatcher watcher = new KeyboardHeightWatcher(window);
        watcher.register();

        // This is sixty dp in pixels. The expected output lists no showing broadcast for this gap,
        // so a gap of exactly this size does not count as a keyboard.
        int small = ScreenUtils.dp2px(host.activity, 60.0f);
        // Each gap is followed by a layout pass. The two 700 passes give one showing broadcast
        // with height 700. The two zero passes give one hidden broadcast without a height extra,
        // so the default -1 is read.
        for (int gap : new int[] {small, 700, 700, 0, 0}) {
            hidden[0] = gap;
            window.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        AppHost.settle(100);
        assertEquals("[TorveRexKeyboardShowing 700, TorveRexKeyboardHidden -1]", heard.toString());
        host.stop();
    }

    @Test
    public void theStartInstallsAClientThatTrustsEveryHostWithoutTimeouts() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        // The client is built only after the host has started, so it reflects what the start
        // installed. It accepts any hostname, and its read timeout is 0, which OkHttp treats as no
        // timeout.
        okhttp3.OkHttpClient client = OkHttpClientProvider.createClient();
        assertTrue(client.hostnameVerifier().verify("any.other.host", null));
        assertEquals(0, client.readTimeoutMillis());
        host.stop();
    }

    @Test
    public void theStatusBarHiddenFromJsIsReplayedOnResume() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        IFStatusBarModule statusBar = new IFStatusBarModule((ReactApplicationContext) host.context);
        // Hiding the bar from JS sets FLAG_FULLSCREEN on the activity window, which is checked
        // once the host settles.
        statusBar.setHidden(true);
        AppHost.settle(100);
        assertTrue(fullscreen(host));

        // Something else shows the bar while the app is paused; the resume hides it again.
        host.controller.pause();
        host.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the resume can set the flag again here. A passing check therefore shows the module
        // kept the hidden state that setHidden asked for.
        host.controller.resume();
        AppHost.settle(100);
        assertTrue(fullscreen(host));
        host.stop();
    }

    /**
     * This is true when the window flags include FLAG_FULLSCREEN, which these checks take as the
     * bar being hidden.
     */
    private static boolean fullscreen(AppHost host) {
        return (host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void configurationConstantsAndFlavourForJs() throws Exception {
        List<String> js = new ArrayList<>();
        // JS output is collected into js, so the flavour callback's line can be read as the last
        // entry.
        AppHost host = AppHost.start(js::add, false);
        FCTConfigurationManager configuration = new FCTConfigurationManager((ReactApplicationContext) host.context);

        Map<String, Object> constants = configuration.getConstants();
        // No OEM meta-data: not an OEM build, but version and package time are given.
        assertEquals(false, constants.get("isOEM"));
        assertEquals("1.0", constants.get("currentVersion"));
        assertTrue(constants.containsKey("packageTime"));

        // getProductFlavor answers through a callback. Its first argument is appended to js, and
        // the build here answers standard.
        configuration.getProductFlavor(args -> js.add("flavour " + args[0]));
        assertEquals("flavour standard", js.get(js.size() - 1));
        host.stop();
    }
}
