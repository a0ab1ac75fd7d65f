package com.torverex.orientation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCTOrientationModuleTest {
    @Test
    @Config(qualifiers = "land")
    public void readsTheOrientationAndLocksAndFreesTheActivity() {
        ProxyReactContext react = new ProxyReactContext();
        FCTOrientationModule module = new FCTOrientationModule(react.context);
        List<String> answers = new ArrayList<>();
        module.getOrientation(args -> answers.add(Arrays.toString(args)));
        // Without an activity there is nothing to lock.
        module.lockToPortrait();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        react.context.onHostResume(activity);
        module.lockToPortrait();
        answers.add(String.valueOf(activity.getRequestedOrientation()));
        module.lockToLandscape();
        answers.add(String.valueOf(activity.getRequestedOrientation()));
        module.unlockAllOrientations();
        answers.add(String.valueOf(activity.getRequestedOrientation()));

        assertEquals(Arrays.asList("[LANDSCAPE]", "" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                "" + ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, "" + ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), answers);
    }
}
