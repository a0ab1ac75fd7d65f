// Part of the React Native host stand-in: the device turns as a phone does. A fixed orientation the app requests turns
// the screen to it; the user's turn (the console's "rotate") turns it unless the app has locked an orientation. The
// activity gets the configuration change (its manifest handles orientation|screenSize itself).
package rnhost;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.function.Consumer;

final class DeviceOrientation {
    private DeviceOrientation() {
    }

    /** The window manager's part after each command: a fixed orientation the app requests that the screen does not show. */
    static void follow(ActivityController<?> controller, Consumer<String> out) {
        int requested = controller.get().getRequestedOrientation();
        if (ActivityInfo.isFixedOrientationLandscape(requested)) {
            turn(controller, true, out);
        } else if (ActivityInfo.isFixedOrientationPortrait(requested)) {
            turn(controller, false, out);
        }
    }

    /** The user turns the device to "landscape" or "portrait". */
    static void rotate(ActivityController<?> controller, String to, Consumer<String> out) {
        if (!to.equals("landscape") && !to.equals("portrait")) {
            out.accept("rotate: landscape or portrait");
        } else if (ActivityInfo.isFixedOrientation(controller.get().getRequestedOrientation())) {
            out.accept("rotate: the app has locked the orientation, the screen keeps it");
        } else {
            turn(controller, to.equals("landscape"), out);
        }
    }

    private static void turn(ActivityController<?> controller, boolean landscape, Consumer<String> out) {
        int now = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation;
        if ((now == Configuration.ORIENTATION_LANDSCAPE) == landscape) return;
        String qualifiers = landscape ? "+land" : "+port";
        RuntimeEnvironment.setQualifiers(qualifiers);
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, qualifiers);
        controller.configurationChange();
        out.accept("the screen turned to " + (landscape ? "landscape" : "portrait"));
    }
}
