package com.torverex.base.react.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PermissionsModuleWrapperTest {
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private final List<String> js = new ArrayList<>();
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start(js::add, false);
        js.clear();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void checkFollowsTheGrant() throws Exception {
        host.run("[\"call\",\"PermissionsAndroid\",\"checkPermission\",\"" + CONTACTS + "\",{\"$cb\":1},{\"$cb\":2}]");
        shadowOf(host.activity.getApplication()).grantPermissions(CONTACTS);
        host.run("[\"call\",\"PermissionsAndroid\",\"checkPermission\",\"" + CONTACTS + "\",{\"$cb\":3},{\"$cb\":4}]");
        host.run("[\"call\",\"PermissionsAndroid\",\"requestPermission\",\"" + CONTACTS + "\",{\"$cb\":5},{\"$cb\":6}]");
        assertEquals("[JS <- callback 1 [false], JS <- callback 3 [true], JS <- callback 5 [granted]]", js.toString());
    }

    @Test
    public void aRequestAsksTheActivityAndResolvesTheUsersAnswer() throws Exception {
        host.run("[\"call\",\"PermissionsAndroid\",\"requestPermission\",\"" + CONTACTS + "\",{\"$cb\":1},{\"$cb\":2}]");
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(CONTACTS, asked.requestedPermissions[0]);
        host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.controller.pause().resume();
        AppHost.settle(200);
        assertEquals("[JS <- callback 1 [never_ask_again]]", js.toString());
    }
}
