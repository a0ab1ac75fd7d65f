package com.torverex.push.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.torverex.platform.OptionalPackageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTPushManagerTest {
    /**
     * Holds every line the host sends towards JS, as its "JS <- ..." text.
     */
    private final List<String> js = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    /**
     * Records the first argument of each callback as a string, so answers can be checked by
     * position.
     */
    private final Callback callback = args -> calls.add(String.valueOf(args[0]));
    private AppHost host;
    private FCTPushManager push;

    /** Starts the app, from the launcher or, with a launch intent, from a link or a tapped notification. */
    private void start(Intent launch) throws Exception {
        host = AppHost.start(js::add, false, launch);
        // The optional packages, loaded by name as the platform package loads them.
        for (NativeModule module : OptionalPackageLoader.INSTANCE.createNativeModules((ReactApplicationContext) host.context)) {
            // Picks the push module out of the created modules by its registered name.
            if (module.getName().equals("FCTPushManager")) {
                push = (FCTPushManager) module;
            }
        }
        // Lets pending start-up work run before the test goes on.
        AppHost.settle(100);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    private String alias() {
        // Returns null when no account is bound, as after unregisterPush.
        return host.context.getSharedPreferences("PUSH_CONFIG", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void registerAnswersAfterTheSuccessBroadcastOnceAndBindsTheAccountUntilUnregistered() throws Exception {
        start(null);
        push.registerPush("alice", callback);
        AppHost.settle(200);
        assertEquals("[{name=alice, success=true}]", calls.toString());
        assertEquals("alice", alias());

        // A second registerPush, for another account, binds it and answers again.
        push.registerPush("bob", callback);
        AppHost.settle(200);
        assertEquals("{name=bob, success=true}", calls.get(1));
        assertEquals("bob", alias());

        push.unregisterPush(callback);
        AppHost.settle(100);
        // The alias is cleared before the push service confirms; the callback waits for the
        // unregister feedback sent below.
        assertEquals(null, alias());
        // The push service's unregister result answers the callback.
        host.context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(host.context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_UNREGISTER));
        AppHost.settle(200);
        // The unregister answer carries the last bound account, bob.
        assertEquals("{name=bob, success=true}", calls.get(2));

        push.registerPush("bob", callback);
        AppHost.settle(200);
        assertEquals("{name=bob, success=true}", calls.get(3));
        assertEquals("bob", alias());
        // Leaves the account unbound when the test ends.
        push.unregisterPush(callback);
    }

    @Test
    public void aNotificationTappedWhileTheAppWasNotRunningStartsItAndWaitsForJs() throws Exception {
        String uri = "torverex://push?__content__=" + Uri.encode("{\"id\":9}");
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // Asks the IntentAndroid module for the launch URL with two JS callback ids; the check
        // below expects the first id, 1, to receive the notification link.
        host.run("[\"call\",\"IntentAndroid\",\"getInitialURL\",{\"$cb\":1},{\"$cb\":2}]");
        assertTrue(js.toString(), js.contains("JS <- callback 1 [" + uri + "]"));

        push.registerPush("alice", args -> { });
        push.checkNeedShowMessage(callback);
        AppHost.settle(100);
        // A tap that launched the app makes checkNeedShowMessage answer true and emit the held
        // message. Numbers from the JSON reach JS as doubles, so id 9 reads 9.0.
        assertEquals("[true]", calls.toString());
        assertEquals("JS <- RCTNativeAppEventEmitter.emit [pushMessageClicked, {id=9.0}]", emitted("pushMessageClicked"));
        push.unregisterPush(args -> { });
    }

    private void tap(String content) {
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("torverex://push?__content__=" + Uri.encode(content))));
        // Runs the main looper until it is idle, so the new intent is handled before the test
        // continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first line sent to JS that emits the given event, or null if there is none.
     */
    private String emitted(String event) {
        for (String line : js) {
            if (line.startsWith("JS <- RCTNativeAppEventEmitter.emit [" + event)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void tapsWaitForJsAndShownMessagesReachItAndTheBadgeIsReset() throws Exception {
        start(null);
        Intent badge = shadowOf(host.activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        // The default of -1 tells a missing badge_count extra apart from a reset to 0.
        assertEquals(0, badge.getIntExtra("badge_count", -1));

        tap("{\"id\":7}");
        tap("not json");
        // Neither tap, including the one whose content is not JSON, emits anything before JS asks
        // for it.
        assertEquals(null, emitted("pushMessageClicked"));
        push.checkNeedShowMessage(callback);
        AppHost.settle(100);
        assertEquals("[true]", calls.toString());
        assertEquals("JS <- RCTNativeAppEventEmitter.emit [pushMessageClicked, {id=7.0}]", emitted("pushMessageClicked"));

        // A message shown by the push service, through the receivers registerPush sets up (once, however often it runs).
        push.registerPush("alice", args -> { });
        push.registerPush("alice", args -> { });
        Intent shown = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(host.context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_SHOWED)
                .putExtra("custom_content", "{\"__content__\":{\"id\":8}}");
        host.context.sendBroadcast(shown);
        AppHost.settle(200);
        // Counting exact matches catches a receiver registered twice, which would deliver the
        // shown message twice.
        assertEquals(js.toString(), 1, js.stream().filter("JS <- RCTNativeAppEventEmitter.emit [pushMessageReceived, {id=8.0}]"::equals).count());
        push.unregisterPush(args -> { });
    }
}
