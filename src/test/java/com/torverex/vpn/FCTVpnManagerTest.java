/*
 * Checks the VPN module's results as seen by a JS callback: init, login and logout with the test
 * account, refused and unreachable logins, cancelling, logins with no server set or no activity,
 * and an init that waits for its phone-state permission. Each test takes the module from the
 * optional package's native modules, grants phone state, and resets the process-wide auth
 * controller first, since its state would otherwise carry from one test into the next.
 */
package com.torverex.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.torverex.platform.OptionalPackageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTVpnManagerTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Records the first argument of each answer as text, so a result map reads as "{result=...,
     * description=..., authType=...}".
     */
    private final Callback callback = args -> calls.add(String.valueOf(args[0]));
    private AppHost host;
    private FCTVpnManager vpn;

    @Before
    public void start() throws Exception {
        host = AppHost.start(line -> { }, false);
        // vpn stays null if the optional package makes no module named FCTVpnManager.
        for (NativeModule module : OptionalPackageLoader.INSTANCE.createNativeModules((ReactApplicationContext) host.context)) {
            if (module.getName().equals("FCTVpnManager")) {
                vpn = (FCTVpnManager) module;
            }
        }
        // With phone state granted, an init answers at once instead of asking for the permission.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The controller lives for the process: start each test from a fresh one.
        VpnAuthController.getInstance().cancelLogin();
        AppHost.settle(100);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    private String last() {
        // Throws if no answer has arrived yet.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void initLoginWithTheTestAccountAndLogout() {
        // Results 1, 2 and 3 are init success, auth success and logout.
        vpn.vpnInitWithParams("localhost", 443, callback);
        assertEquals("{result=1.0, description=RESULT_VPN_INIT_SUCCESS, current vpn is linked false, authType=0.0}", last());
        vpn.vpnLogin("test", "test", callback);
        assertEquals("{result=2.0, description=RESULT_VPN_AUTH_SUCCESS, authType=1.0}", last());
        vpn.vpnLogout(callback);
        assertEquals("{result=3.0, description=RESULT_VPN_AUTH_LOGOUT, authType=1.0}", last());
    }

    @Test
    public void refusedAndUnreachableLoginsFailAndCancelAnswersBothCallbacks() {
        vpn.vpnInitWithParams("localhost", 443, callback);
        // An empty password is refused, giving result -1 with a wrong username or password error.
        vpn.vpnLogin("test", "", callback);
        assertEquals("{result=-1.0, description=RESULT_VPN_AUTH_FAIL, error is wrong username or password, authType=1.0}", last());

        // A host in the .invalid domain cannot resolve, so the login fails as server unreachable.
        vpn.vpnInitWithParams("vpn.invalid", 443, callback);
        vpn.vpnLogin("test", "test", callback);
        assertEquals("{result=-1.0, description=RESULT_VPN_AUTH_FAIL, error is server unreachable, authType=1.0}", last());

        calls.clear();
        vpn.vpnCancelLogin();
        // The one callback object was given to both the init and the login, and cancelling answers
        // each of them, the last answer being result 5.
        assertEquals(2, calls.size());
        assertEquals("{result=5.0, description=RESULT_VPN_AUTH_CANCEL, authType=1.0}", last());
    }

    @Test
    public void aLoginBeforeAnyServerIsSetOrWithoutAnActivityAnswersAuthFail() throws Exception {
        vpn.vpnLogin("test", "test", callback);
        // A login before any init has no server address and fails with an error url message.
        assertEquals("[{result=-1.0, description=RESULT_VPN_AUTH_FAIL, error is vpn-event: error url, authType=1.0}]", calls.toString());

        // Once the activity is destroyed, React has no current activity.
        host.stop();
        calls.clear();
        vpn.vpnLogin("test", "test", callback);
        // Without a current activity the failure comes back under another description and authType
        // 0.
        assertEquals("[{result=-1.0, description=VpnCallbackResultAuthFail, authType=0.0}]", calls.toString());
    }

    @Test
    public void anInitWaitingForPhoneStateIsAnsweredByItsOwnPermissionResultAfterAnotherRequestsResult() {
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        vpn.vpnInitWithParams("localhost", 443, callback);
        // The result of another request (code 0) comes first; the init's own request has code 1.
        host.activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        host.activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("[{result=1.0, description=RESULT_VPN_INIT_SUCCESS, current vpn is linked false, authType=0.0}]", calls.toString());
    }
}
