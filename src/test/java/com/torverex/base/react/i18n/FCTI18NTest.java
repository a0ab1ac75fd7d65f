package com.torverex.base.react.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torverex.base.util.LocaleUtils;
import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FCTI18NTest {
    @Test
    public void setLanguageStoresAndAppliesItThenRestartsForTheSwitch() {
        ProxyReactContext react = new ProxyReactContext();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        react.context.onHostResume(activity);

        new FCTI18N(react.context).setLanguage("en-US");

        assertEquals("en-US", LocaleUtils.getCustomLanguage(react.context));
        assertEquals(Locale.US, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.torverex.app.MainActivity", restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("switchLanguage", false));
    }
}
