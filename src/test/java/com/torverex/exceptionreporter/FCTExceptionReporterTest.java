/*
 * Tests that FCTExceptionReporter hands Java exceptions to a JS callback as stack text, both those
 * passed to the React context's handleException and those reaching the default uncaught-exception
 * handler, which it replaces. Its handler also passes each uncaught exception on to the one set
 * before it, and closeApp finishes the current activity. The default handler is process-wide, so
 * the one in place when the test object is built is restored after each test.
 */
package com.torverex.exceptionreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.torverex.testing.ProxyReactContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTExceptionReporterTest {
    /**
     * Captured at construction, before any test or reporter installs its own.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTExceptionReporter reporter = new FCTExceptionReporter(react.context);

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void nativeModuleAndUncaughtExceptionsReachJsAsStackText() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        List<String> stacks = new ArrayList<>();
        // A second reporter with a plain lambda, which unlike a bridge callback can be called more
        // than once, so both exceptions are recorded.
        new FCTExceptionReporter((ReactApplicationContext) host.context).setHandlerForNativeException(args -> stacks.add((String) args[0]));

        host.context.handleException(new IllegalStateException("module broke"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("thread broke"));

        assertEquals(2, stacks.size());
        // Stack text follows the throwable's printStackTrace form: its toString, a newline, then
        // tab-indented "at" frames.
        assertTrue(stacks.get(0), stacks.get(0).startsWith("java.lang.IllegalStateException: module broke\n\tat "));
        assertTrue(stacks.get(1), stacks.get(1).startsWith("java.lang.RuntimeException: thread broke\n\tat "));
        host.stop();
    }

    @Test
    public void uncaughtExceptionsAfterJsSetsItsHandlerStillReachThePreviousHandlerEachTime() throws Exception {
        List<Throwable> previous = new ArrayList<>();
        // Set before the host starts, so the reporter keeps this handler as the previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        host.run("[\"call\",\"FCTExceptionReporter\",\"setHandlerForNativeException\",{\"$cb\":1}]");

        RuntimeException first = new RuntimeException("first"), second = new RuntimeException("second");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), first);
        assertEquals(List.of(first), previous);
        // The bridge callback answers once; a second exception must not throw from it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), second);
        assertEquals(List.of(first, second), previous);
        // Keeping only callback 1 lines about "first" and finding exactly one shows the callback
        // fired once, for the first exception.
        js.removeIf(line -> !line.startsWith("JS <- callback 1 [java.lang.RuntimeException: first"));
        assertEquals(1, js.size());
        host.stop();
    }

    @Test
    public void closeAppFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        react.context.onHostResume(activity);

        reporter.closeApp();
        // The main looper is drained so any work closeApp posts to it has run before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
