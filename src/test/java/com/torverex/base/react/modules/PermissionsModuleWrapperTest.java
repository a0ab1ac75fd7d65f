/*
 * Runs the PermissionsAndroid module from JS against a started host. It checks how check and
 * request answers follow permissions granted on the shadow application or given in reply to the
 * permission dialog. Each test starts a fresh host and clears its start output, so js holds only
 * the calls' lines.
 */
package com.torverex.base.react.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PermissionsModuleWrapperTest {
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private static final String CAMERA = "android.permission.CAMERA";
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
        // Before the grant, the check answers false. After it, the check answers true, and the
        // request answers granted without any line asking for permissions, so no dialog was
        // opened.
        host.run("[\"call\",\"PermissionsAndroid\",\"checkPermission\",\"" + CONTACTS + "\",{\"$cb\":1},{\"$cb\":2}]");
        shadowOf(host.activity.getApplication()).grantPermissions(CONTACTS);
        host.run("[\"call\",\"PermissionsAndroid\",\"checkPermission\",\"" + CONTACTS + "\",{\"$cb\":3},{\"$cb\":4}]");
        host.run("[\"call\",\"PermissionsAndroid\",\"requestPermission\",\"" + CONTACTS + "\",{\"$cb\":5},{\"$cb\":6}]");
        assertEquals("[JS <- callback 1 [false], JS <- callback 3 [true], JS <- callback 5 [granted]]", js.toString());
    }

    @Test
    public void requestsOpenThePermissionDialogAndResolveTheUsersAnswers() throws Exception {
        host.run("[\"call\",\"PermissionsAndroid\",\"requestPermission\",\"" + CONTACTS + "\",{\"$cb\":1},{\"$cb\":2}]");
        // The request opens the permission dialog with request code 0. The deny line that follows
        // answers it, so callback 1 gets denied.
        assertEquals("[asks for permissions [" + CONTACTS + "] (request code 0)]", js.toString());
        host.run("[\"deny\",\"" + CONTACTS + "\"]");
        // Both permissions are asked at once. Camera is granted, while contacts, denied again,
        // comes back as never_ask_again in the one result map.
        host.run("[\"call\",\"PermissionsAndroid\",\"requestMultiplePermissions\",[\"" + CONTACTS + "\",\"" + CAMERA + "\"],{\"$cb\":3},{\"$cb\":4}]");
        host.run("[\"grant\",\"" + CAMERA + "\"]");
        host.run("[\"deny\",\"" + CONTACTS + "\"]");

        // Only JS lines are kept, which drops the dialog lines.
        js.removeIf(line -> !line.startsWith("JS <- "));
        assertEquals("[JS <- callback 1 [denied], JS <- callback 3 [{" + CONTACTS + "=never_ask_again, " + CAMERA + "=granted}]]", js.toString());
    }
}
