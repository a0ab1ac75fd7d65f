/*
 * Makes status bar icons dark by choosing one strategy per call: a Flyme or MIUI vendor flag, the
 * system light-bar flag on newer MIUI with API 23+, or a scrim color on API 21 and 22.
 * createApplier picks the strategy from the ROM and API level each time applyDarkIcons runs. Where
 * no strategy applies it returns null, and the window is left unchanged.
 */
package com.torverex.base.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torverex.base.util.RomUtils;

public class StatusBarHelper {

    /**
     * One strategy for a single window; each implementation below targets one ROM or API range.
     */
    interface Applier {
        void apply(Window window);
    }

    private static class MiuiApplier implements Applier {
        @Override
        public void apply(Window window) {
            WindowFlagHelper.setMiuiDarkIcon(window, true);
        }
    }

    private static class FlymeApplier implements Applier {
        @Override
        public void apply(Window window) {
            WindowFlagHelper.setFlymeDarkIcon(window, true);
        }
    }

    /**
     * Uses the system light status bar flag.
     */
    private static class LollipopApplier implements Applier {
        @Override
        public void apply(Window window) {
            // The light-bar flag is added only on API 23 and above, after the window is set to
            // draw its own opaque bar background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Adds the light status bar flag while keeping the other system UI visibility flags.
                    View decorView = window.getDecorView();
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * Order matters: Flyme is checked before MIUI, and both before the API 21–22 case, so Flyme
     * and MIUI devices never receive the scrim from here.
     */
    private static Applier createApplier() {
        if (RomUtils.isFlyme()) {
            return new FlymeApplier();
        } else if (RomUtils.isMiui()) {
            // Newer MIUI on API 23+ uses the standard system flag; older MIUI falls back to its
            // vendor flag.
            if (RomUtils.isMiuiAbove6() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return new LollipopApplier();
            }
            return new MiuiApplier();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new Applier() {
                @Override
                public void apply(Window window) {
                    WindowFlagHelper.setStatusBarColor(window, StatusBarTintHelper.SCRIM_COLOR);
                }
            };
        } else {
            // Other ROMs on API 23 and above land here; for them StatusBarTintHelper sets the
            // light-bar flag.
            return null;
        }
    }

    /**
     * Makes the status bar icons dark where the ROM or API level supports it.
     */
    public static void applyDarkIcons(Window window) {
        // A strategy is built on every call and not cached.
        Applier l = createApplier();
        if (l != null) {
            l.apply(window);
        }
    }
}
