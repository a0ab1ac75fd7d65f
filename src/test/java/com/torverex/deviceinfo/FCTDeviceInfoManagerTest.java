/*
 * Checks the device info module: through the host, the device ID and name read values the test
 * seeds into android_id, Build.SERIAL, manufacturer and model; called directly, the root check
 * follows the build tags.
 */
package com.torverex.deviceinfo;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.provider.Settings;

import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTDeviceInfoManagerTest {
    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTDeviceInfoManager info = new FCTDeviceInfoManager(react.context);
    private final List<Object> results = new ArrayList<>();

    @Test
    public void deviceIdJoinsTheUppercasedAndroidIdAndSerialAndTheNameJoinsMakerAndModel() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        // Seeded after startup, so the values are read when the calls run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ce7x");
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Phone 7");
        js.clear();

        host.run("[\"call\",\"FCTDeviceInfoManager\",\"getDeviceID\",{\"$cb\":1}]");
        host.run("[\"call\",\"FCTDeviceInfoManager\",\"getDeviceName\",{\"$cb\":2}]");

        // "a1b2" + "ce7x" uppercased gives A1B2CE7X; "acme" is capitalised and joined to the model
        // with a space.
        assertEquals("[JS <- callback 1 [A1B2CE7X], JS <- callback 2 [Acme Phone 7]]", js.toString());
        // getConstants runs after the seeding, so its deviceUniqueID carries the same joined ID.
        assertEquals("A1B2CE7X", ((FCTDeviceInfoManager) host.context.getCatalystInstance().getNativeModule("FCTDeviceInfoManager"))
                .getConstants().get("deviceUniqueID"));
        host.stop();
    }

    @Test
    public void aTestKeysBuildCountsAsRootedAReleaseBuildWithoutSuDoesNot() {
        ShadowBuild.setTags("release-keys");
        info.getIsJailBreak(args -> results.add(args[0]));
        ShadowBuild.setTags("dev,test-keys");
        // A tag list holding "test-keys" among others counts as rooted, while "release-keys" does
        // not.
        info.getIsJailBreak(args -> results.add(args[0]));

        assertEquals("[false, true]", results.toString());
    }
}
