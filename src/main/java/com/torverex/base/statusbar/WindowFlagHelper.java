/*
 * Provides low-level window flag setters for the status bar helpers: Flyme and MIUI dark-icon
 * switches reached through reflection on vendor fields and methods, and a plain status bar color
 * setter. Both reflection methods return true on success. If the vendor API is missing or fails,
 * they log and return false.
 */
package com.torverex.base.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torverex.base.IFLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowFlagHelper {
    /**
     * This extra system UI flag is included wherever visibility is reset on API 26 and above;
     * below that it is 0.
     */
    public static final int DEFAULT_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;

    public static boolean setFlymeDarkIcon(Window window, boolean dark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so it is read with a null instance; the bit is then
                // set or cleared in this window's meizuFlags value.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the changed params back is what applies the flag to the window.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
                IFLogger.error("Flyme status bar color error");
            }
        }
        // Reached for a null window or after any reflection failure.
        return false;
    }

    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        // Unlike the Flyme method, a null window throws here, before the try block.
        Class<? extends Window> clazz = window.getClass();
        int darkModeFlag;
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // Both cases pass the dark-mode flag as the second argument. The first argument is the
            // flag when dark and 0 when not, so one call turns that bit on or off.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            IFLogger.error("MIUI status bar color error");
        }
        return false;
    }

    /**
     * Sets the status bar color, drawing the system bar background without translucency.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Window window, int color) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // All system UI visibility flags are replaced by DEFAULT_FLAGS, which drops any light-bar
        // or fullscreen flag set earlier.
        window.getDecorView().setSystemUiVisibility(DEFAULT_FLAGS);
    }
}
