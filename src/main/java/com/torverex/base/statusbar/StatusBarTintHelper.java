/*
 * Prepares the status bar background for a light or dark style, choosing a tinter by API level
 * each time applyTint is called. API 23 and above gets a transparent bar with the light-bar flag
 * set or cleared. On API 21–22 outside EMUI, MIUI and Flyme get a transparent bar and others a
 * scrim. API 19–20, and EMUI on 21–22, only make MIUI and Flyme bars translucent, and below API 19
 * it only logs. Only the API 23 path reads the light argument.
 */
package com.torverex.base.statusbar;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torverex.base.IFLogger;
import com.torverex.base.util.RomUtils;

public class StatusBarTintHelper {
    /**
     * Translucent black, shared with StatusBarHelper's API 21–22 path.
     */
    public static final int SCRIM_COLOR = Color.parseColor("#66000000");

    interface Tinter {
        void tint(Window window, boolean light);
    }

    private static class RomTinter implements Tinter {
        @Override
        public void tint(Window window, boolean light) {
            // MIUI and Flyme get a fully transparent bar, and other ROMs get the scrim.
            if (RomUtils.isMiui() || RomUtils.isFlyme()) {
                WindowFlagHelper.setStatusBarColor(window, Color.TRANSPARENT);
            } else {
                WindowFlagHelper.setStatusBarColor(window, StatusBarTintHelper.SCRIM_COLOR);
            }
        }
    }

    private static class MarshmallowTinter implements Tinter {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void tint(Window window, boolean light) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // In light mode the existing visibility flags are kept, fullscreen is removed and the
            // light-bar flag is added. In dark mode the value is overwritten with DEFAULT_FLAGS
            // alone, which also clears the light-bar flag.
            if (light) {
                int lightStatusBar = window.getDecorView().getSystemUiVisibility();
                lightStatusBar &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                lightStatusBar |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(lightStatusBar | WindowFlagHelper.DEFAULT_FLAGS);
            } else {
                window.getDecorView().setSystemUiVisibility(WindowFlagHelper.DEFAULT_FLAGS);
            }
        }
    }

    private static class KitKatTinter implements Tinter {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void tint(Window window, boolean light) {
            // Only MIUI and Flyme are made translucent; on any other ROM this tinter changes
            // nothing.
            if (RomUtils.isMiui() || RomUtils.isFlyme()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Checks go from the newest API down, so the first matching range wins, and EMUI on API 21–22
     * falls through to the KitKat tinter.
     */
    private static Tinter createTinter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new MarshmallowTinter();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !RomUtils.isEmui()) {
            return new RomTinter();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new KitKatTinter();
        } else {
            // Below API 19 the tinter only logs an error and leaves the window as it is.
            return new Tinter() {
                @Override
                public void tint(Window window, boolean light) {
                    IFLogger.error("API lower than 19, status bar cannot be Customized");
                }
            };
        }
    }

    public static void applyTint(Window window, boolean light) {
        Tinter tinter = createTinter();
        // Each branch of createTinter returns a tinter, so tint always runs.
        if (tinter != null) {
            tinter.tint(window, light);
        }
    }



}
