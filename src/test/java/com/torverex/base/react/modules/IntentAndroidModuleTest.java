/*
 * Runs the IntentAndroid module's openURL and canOpenURL from JS against a started host. Each test
 * starts a fresh host and clears the start output, so js holds only what the call produced. The
 * helper handle registers fake activities with the shadow package manager, so URL resolution has
 * something to find.
 */
package com.torverex.base.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class IntentAndroidModuleTest {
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

    /**
     * Makes a VIEW intent for url resolve to an activity named pkg + ".Main" in package pkg.
     * Calling it twice with the same URL gives two candidates.
     */
    private void handle(String url, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void openUrlStartsAViewIntentInANewTaskAndResolvesTrue() throws Exception {
        // The two $cb objects are the resolve and reject callbacks. Callback 1 gets true, and the
        // started VIEW intent carries FLAG_ACTIVITY_NEW_TASK, which is 0x10000000.
        host.run("[\"call\",\"IntentAndroid\",\"openURL\",\"https://example.com/a\",{\"$cb\":1},{\"$cb\":2}]");
        assertEquals("[JS <- callback 1 [true], starts {action=android.intent.action.VIEW, data=https://example.com/a, flags=0x10000000}]", js.toString());
    }

    @Test
    public void twoBrowsersGetAChooser() throws Exception {
        handle("https://example.com/a", "one.browser");
        handle("https://example.com/a", "two.browser");
        // With two handlers, the module starts a chooser titled Open with instead of the VIEW
        // intent itself.
        host.run("[\"call\",\"IntentAndroid\",\"openURL\",\"https://example.com/a\",{\"$cb\":1},{\"$cb\":2}]");
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals("Open with", started.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void aBlankUrlIsRejected() throws Exception {
        // A single space counts as blank, and the rejection goes to the second callback. The
        // message quotes the URL, hence two spaces after the colon.
        host.run("[\"call\",\"IntentAndroid\",\"openURL\",\" \",{\"$cb\":1},{\"$cb\":2}]");
        assertTrue(js.toString(), js.get(0).startsWith("JS <- callback 2") && js.get(0).contains("Invalid URL:  "));
    }

    @Test
    public void canOpenUrlTellsWhetherAnActivityHandlesIt() throws Exception {
        handle("geo:1,2", "some.maps");
        host.run("[\"call\",\"IntentAndroid\",\"canOpenURL\",\"geo:1,2\",{\"$cb\":1},{\"$cb\":2}]");
        // A URL that no registered activity handles still answers through the first callback, with
        // false rather than a rejection.
        host.run("[\"call\",\"IntentAndroid\",\"canOpenURL\",\"nothing:here\",{\"$cb\":3},{\"$cb\":4}]");
        assertEquals("[JS <- callback 1 [true], JS <- callback 3 [false]]", js.toString());
    }
}
