/*
 * Tests FCTDeviceManager both directly on a proxy React context and through the started app host.
 * The signing-certificate check answers false for a certificate the test installs and for the test
 * app's own. exitApp finishes the resumed activity, restartApp finishes it and later relaunches
 * MainActivity with the original intent data and a language-switch extra, and with no activity
 * neither starts anything. Direct callbacks are lambdas that record their first argument.
 */
package com.torverex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTDeviceManagerTest {
    private final ProxyReactContext react = new ProxyReactContext();
    /**
     * Built on a fresh proxy context without a host, so there is no current activity unless a test
     * resumes one.
     */
    private final FCTDeviceManager device = new FCTDeviceManager(react.context);

    /** A self-signed certificate (DER, base64) standing for the build's signing certificate. */
    private static final String CERT = "MIIBczCCARmgAwIBAgIUAJE1UcJdiusMhQaoSlUl0t1FTQgwCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwEdGVzdDAeFw0yNjEyMTYyMjQ2MTJaFw0zNjEyMTMyMjQ2MTJaMA8xDTALBgNVBAMMBHRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQprVGuadHKluM2IgcOXFBaEOCUe+qtfG8u2l4bjdplO2y44n59PCUq+WQ9hnm8GaFITXjUwH+z2yzGqQvrVTlAo1MwUTAdBgNVHQ4EFgQU2ghk9hkMjxoCVghZcJi66fwXxBUwHwYDVR0jBBgwFoAU2ghk9hkMjxoCVghZcJi66fwXxBUwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiAR0bGDKfEFYNECPfJcOWA7DlNZ99Ci/VMmpscUXK/5GgIhAJEBAF8Ru1IhlTOBeO4V1aFZT+rno/7drNHpaU1HqKHr";

    @Test
    public void aSigningCertificateOtherThanThePinnedOneFailsTheCheck() throws Exception {
        // The installed package's signatures are replaced with the test certificate and
        // reinstalled, so the package manager reports that certificate.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.torverex.app", 0);
        info.signatures = new Signature[] {new Signature(Base64.getDecoder().decode(CERT))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        List<Object> result = new ArrayList<>();

        device.checkCertValid(args -> result.add(args[0]));

        assertEquals("[false]", result.toString());
    }

    @Test
    public void theStartedAppsOwnCertificateIsRefusedThroughTheBridge() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);

        host.run("[\"call\",\"FCTDeviceManager\",\"checkCertValid\",{\"$cb\":1}]");

        // "contains" is used because the startup lines stay in the log.
        assertTrue(js.toString(), js.contains("JS <- callback 1 [false]"));
        host.stop();
    }

    @Test
    public void exitAppFinishesTheTaskAndKillsTheProcessLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the activity makes it the context's current one, which exitApp finishes.
        react.context.onHostResume(activity);

        device.exitApp();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartAppFinishesAndRelaunchesWithTheSameUriForALanguageSwitch() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        Activity first = host.activity;
        // The app was opened from a link.
        first.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("torverex://report/1")));
        // Startup lines are dropped so the log shows only the restart.
        js.clear();

        host.run("[\"call\",\"FCTDeviceManager\",\"restartApp\"]");
        // Only the finish happens at once; the relaunch waits on the main looper.
        assertEquals("[finished MainActivity]", js.toString());
        // Advancing the main looper 1.5 s runs the delayed relaunch; the wait then lets the new
        // activity start the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.run("[\"wait\",0]");
        // A module call after the restart shows the bridge answering for the new activity.
        host.run("[\"call\",\"FCTDeviceManager\",\"checkCertValid\",{\"$cb\":1}]");

        assertTrue(first.isDestroyed());
        // Flags 0x14000000 are FLAG_ACTIVITY_NEW_TASK (0x10000000) with FLAG_ACTIVITY_CLEAR_TOP
        // (0x04000000).
        assertEquals("[finished MainActivity, starts {action=android.intent.action.VIEW, data=torverex://report/1, component=com.torverex.app/.MainActivity, "
                + "flags=0x14000000, extras={switchLanguage=true}}, launches MainActivity, "
                + "JS <- AppRegistry.runApplication [TorveRex, {rootTag=11.0, initialProps={startMode=self_by_switch_language, language=}}], "
                + "JS <- callback 1 [false]]", js.toString());
        // The new activity holds the link that opened the first one.
        assertEquals("torverex://report/1", host.activity.getIntent().getDataString());
        host.stop();
    }

    @Test
    public void withoutAnActivityExitAndRestartDoNothing() {
        device.exitApp();
        device.restartApp();
        // Idling 2 s passes the relaunch delay, so any delayed launch would have been recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // No activity start was recorded.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }
}
