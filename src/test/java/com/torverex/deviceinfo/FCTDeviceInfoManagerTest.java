package com.torverex.deviceinfo;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.provider.Settings;

import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCTDeviceInfoManagerTest {
    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTDeviceInfoManager info = new FCTDeviceInfoManager(react.context);
    private final List<Object> results = new ArrayList<>();

    @Test
    public void deviceIdIsTheUppercasedAndroidIdAndTheNameJoinsMakerAndModel() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2");
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Phone 7");
        react.context.onHostResume(Robolectric.buildActivity(android.app.Activity.class).setup().get());

        info.getDeviceID(args -> results.add(args[0]));
        info.getDeviceName(args -> results.add(args[0]));

        assertEquals("[A1B2, Acme Phone 7]", results.toString());
        assertEquals("A1B2", info.getConstants().get("deviceUniqueID"));
    }

    @Test
    public void aTestKeysBuildCountsAsRootedAReleaseBuildWithoutSuDoesNot() {
        ShadowBuild.setTags("release-keys");
        info.getIsJailBreak(args -> results.add(args[0]));
        ShadowBuild.setTags("dev,test-keys");
        info.getIsJailBreak(args -> results.add(args[0]));

        assertEquals("[false, true]", results.toString());
    }
}
