/*
 * Checks three base view managers on views made directly against a started host: the text font
 * style, password clearing on resume under the configuration policy, and touch events reported to
 * JS. The password test switches the policy with FCTConfigurationManager and sends the resume
 * broadcast itself. The touch test feeds MotionEvents and reads the events sent to JS.
 */
package com.torverex.base.react.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.text.ReactTextView;
import com.facebook.react.views.textinput.ReactEditText;
import com.torverex.base.react.view.text.FCTReactTextViewManager;
import com.torverex.base.react.view.textinput.FixedReactTextInputManager;
import com.torverex.base.react.view.touch.FCTTouchableManager;
import com.torverex.base.react.view.touch.TouchableView;
import com.torverex.oem.FCTConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BaseViewsTest {

    @Test
    public void fontStyleItalicRestylesTheText() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        ReactTextView text = new ReactTextView(host.context);
        FCTReactTextViewManager manager = new FCTReactTextViewManager();

        // italic and normal switch the typeface style between Typeface.ITALIC and Typeface.NORMAL.
        manager.setFontStyle(text, "italic");
        assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());
        manager.setFontStyle(text, "normal");
        assertEquals(Typeface.NORMAL, text.getTypeface().getStyle());
        host.stop();
    }

    @Test
    public void passwordFieldsAreEmptiedOnResumeOnlyWhileThePolicyIsOn() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        ReactApplicationContext context = (ReactApplicationContext) host.context;
        FixedReactTextInputManager manager = new FixedReactTextInputManager();
        // Only this field is marked secure. plain is made the same way but not marked, so it
        // serves as the case that must keep its text.
        ReactEditText password = manager.createViewInstance(new ThemedReactContext(context, host.activity));
        password.setId(7);
        manager.setSecureTextEntry(password, true);
        ReactEditText plain = manager.createViewInstance(new ThemedReactContext(context, host.activity));
        FCTConfigurationManager configuration = new FCTConfigurationManager(context);
        // This is the broadcast the manager treats as an activity resume.
        // LocalBroadcastManager.sendBroadcast delivers later on the main thread, hence the settle
        // after each send.
        Intent resume = new Intent("android.intent.activity.resume");

        password.setText("secret");
        // With the policy off, a resume leaves the password text in place.
        configuration.setNeedClearPassword(false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(resume);
        AppHost.settle(200);
        assertEquals("secret", password.getText().toString());

        // With the policy on, a resume empties only the secure field.
        configuration.setNeedClearPassword(true);
        plain.setText("name");
        LocalBroadcastManager.getInstance(context).sendBroadcast(resume);
        AppHost.settle(200);
        assertEquals("", password.getText().toString());
        assertEquals("name", plain.getText().toString());
        // JS hears of the cleared text.
        assertTrue(js.toString(), js.toString().contains("topChange"));

        // A dropped view no longer listens.
        manager.onDropViewInstance(password);
        password.setText("again");
        LocalBroadcastManager.getInstance(context).sendBroadcast(resume);
        AppHost.settle(200);
        assertEquals("again", password.getText().toString());
        configuration.setNeedClearPassword(false);
        host.stop();
    }

    @Test
    public void theTouchableReportsTouchDownUpAndTapUnlessDisabled() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        FCTTouchableManager manager = new FCTTouchableManager();
        // Built with a ThemedReactContext over the host, so its events reach JS. The id 9 is the
        // tag those events carry, shown as 9.0.
        TouchableView view = manager.createViewInstance(new ThemedReactContext((ReactApplicationContext) host.context, host.activity));
        view.setId(9);
        js.clear();

        // A down and then an up 50 ms later at (5, 5) give three JS lines: touch start first, then
        // press and touch end.
        tap(view);
        assertEquals(3, js.size());
        assertTrue(js.get(0), js.get(0).contains("9.0, onDirectTouchStart"));
        assertTrue(js.toString().contains("9.0, onPress"));
        assertTrue(js.toString().contains("9.0, onDirectTouchEnd"));

        // A touch taken over by a parent is cancelled: it ends too.
        js.clear();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        AppHost.settle(100);
        assertTrue(js.toString(), js.toString().contains("9.0, onDirectTouchEnd"));

        js.clear();
        // Once disabled, a tap sends no onPress. The touch start and end lines are not checked
        // here.
        manager.setDisable(view, true);
        tap(view);
        assertFalse(js.toString(), js.toString().contains("onPress"));
        host.stop();
    }

    /**
     * Sends a down and an up at (5, 5), 50 ms apart, then settles the host so the JS events have
     * arrived before the caller checks them.
     */
    private static void tap(TouchableView view) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.settle(100);
    }
}
