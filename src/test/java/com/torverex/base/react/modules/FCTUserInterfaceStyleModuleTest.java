/*
 * Checks that FCTUserInterfaceStyleModule follows configuration changes sent as
 * onConfigurationChanged local broadcasts. It answers the current style through a callback. It
 * emits userInterfaceStyleDidChange to JS only when night mode changes, not on every configuration
 * change.
 */
package com.torverex.base.react.modules;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCTUserInterfaceStyleModuleTest {
    /**
     * The notnight qualifier starts the configuration in light mode, so the first answer is light.
     */
    @Test
    @Config(qualifiers = "notnight")
    public void aSwitchToTheDarkStyleIsEmittedOnceAndAnsweredAfterwards() {
        ProxyReactContext react = new ProxyReactContext();
        FCTUserInterfaceStyleModule module = new FCTUserInterfaceStyleModule(react.context);
        List<String> styles = new ArrayList<>();
        module.getUserInterfaceStyle(args -> styles.add(Arrays.toString(args)));

        // This copies the current configuration with night mode turned on. sendBroadcastSync
        // delivers to receivers before it returns, so no looper idling is needed.
        Configuration night = new Configuration(react.context.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        // What BaseActivity.onConfigurationChanged sends; the second change (a rotation) keeps the style.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(react.context);
        broadcasts.sendBroadcastSync(new Intent("onConfigurationChanged").putExtra("newConfig", night));
        night.orientation = Configuration.ORIENTATION_LANDSCAPE;
        broadcasts.sendBroadcastSync(new Intent("onConfigurationChanged").putExtra("newConfig", night));
        // Asked again after both broadcasts, the module answers dark. react.jsCalls holds a single
        // emit, so the orientation-only change sent nothing.
        module.getUserInterfaceStyle(args -> styles.add(Arrays.toString(args)));

        assertEquals("[[light], [dark]]", styles.toString());
        assertEquals("[RCTDeviceEventEmitter.emit [userInterfaceStyleDidChange, dark]]", react.jsCalls.toString());
    }
}
