/*
 * Static helpers for screen size, density conversion, navigation bar geometry, device identity and
 * form factor. The navigation bar helpers find the window's android.R.id.navigationBarBackground
 * view and infer its position by comparing its width or height with the full display size. When
 * that view is absent, the bar counts as hidden and as neither at the bottom nor on a side. Full
 * sizes come from Display.getRealMetrics on API 17 and up, and from resource display metrics below
 * that.
 */
package com.torverex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {
    private static String capitalize(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        // Only the first character is upper-cased, so "acme" becomes "Acme"; text that
        // StringUtils.isEmpty reports as empty becomes "".
        char first = text.charAt(0);
        if (Character.isUpperCase(first)) {
            return text;
        } else {
            return Character.toUpperCase(first) + text.substring(1);
        }
    }

    public static int dp2px(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 60 dp at density 2.625 is 157.5 + 0.5, truncated to 158. A
        // null context gives 0.
        return (int) (dp * scale + 0.5f);
    }

    public static int getContentHeight(Activity activity) {
        // The bar height is subtracted only when the bar is visible and spans the full width at
        // the bottom, for example 2400 − 126 = 2274.
        return isNavigationBarVisible(activity) && isNavigationBarAtBottom(activity) ?
                getRealHeight(activity) - getNavigationBarHeight(activity) :
                getRealHeight(activity);
    }

    public static int getContentWidth(Activity activity) {
        // When the bar is not at the bottom, the resource bar height is subtracted from the width.
        // getNavigationBarHeight gives 0 when the bar is hidden, so the full width is returned in
        // that case.
        return isNavigationBarVisible(activity) && isNavigationBarAtBottom(activity) ?
                getRealWidth(activity) :
                getRealWidth(activity) - getNavigationBarHeight(activity);
    }

    public static int getNavigationBarHeight(Activity activity) {
        int navHeight = 0;
        if (isNavigationBarVisible(activity)) {
            navHeight = getNavigationBarResHeight(activity);
        }
        return navHeight;
    }

    public static String getNavigationBarPosition(Activity activity) {
        String name = "";
        View nav = activity.findViewById(android.R.id.navigationBarBackground);

        if (isNavigationBarAtBottom(activity)) {
            name = "Bottom";
        } else if (isNavigationBarOnSide(activity)) {
            // nav is dereferenced only after isNavigationBarOnSide has found it. An x of 0 means
            // left and a positive x means right; a negative x, or a bar neither at the bottom nor
            // on a side, gives "".
            if (nav.getX() == 0) {
                name = "Left";
            } else if (nav.getX() > 0) {
                name = "Right";
            }
        }

        return name;
    }

    public static int getNavigationBarWidth(Activity activity) {
        int navWidth = 0;
        if (isNavigationBarVisible(activity)) {
            // The width comes from the bar view's current size, unlike the height, which comes
            // from the system dimension resource.
            navWidth = getNavigationBarViewWidth(activity);
        }
        return navWidth;
    }

    public static String getDeviceId(Context context) {
        // Joins the upper-cased ANDROID_ID and Build.SERIAL, each dropped when null and the serial
        // also when "unknown", so "abc1" with serial "unknown" gives "ABC1".
        String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (deviceId == null) {
            deviceId = "";
        }

        String serial = Build.SERIAL;
        if (serial == null || serial.equals("unknown")) {
            serial = "";
        }

        return deviceId.toUpperCase() + serial.toUpperCase();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme X1",
        // and with model "X1" also gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static int getDisplayHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getNavigationBarResHeight(Context context) {
        int navHeight = 0;
        // Looks up the framework's navigation_bar_height dimension. A missing resource gives id 0
        // and a height of 0, whether or not a bar is shown.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navHeight = context.getResources().getDimensionPixelSize(id);
        }
        return navHeight;
    }

    public static int getNavigationBarViewWidth(Activity activity) {
        int width = 0;
        View nav = activity.findViewById(android.R.id.navigationBarBackground);
        if (nav != null) {
            width = nav.getWidth();
        }
        return width;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getRealHeight(Activity activity) {
        // getRealMetrics exists from API 17 on. Both branches give 0 for a null activity, the
        // older one through getDisplayHeight.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            if (activity == null) {
                return 0;
            }
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics.heightPixels;
        } else {
            return getDisplayHeight(activity);
        }
    }

    public static double getScreenInches(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthDpi = outMetrics.xdpi;
        float heightDpi = outMetrics.ydpi;
        // The diagonal comes from pixels and per-axis dpi: 1080 × 1920 at 400 dpi is 2.7 by 4.8
        // inches, about 5.51 inches.
        float widthInches = outMetrics.widthPixels / widthDpi;
        float heightInches = outMetrics.heightPixels / heightDpi;
        return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
    }

    public static int getRealWidth(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            if (activity == null) {
                return 0;
            }
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics.widthPixels;
        } else {
            return getDisplayWidth(activity);
        }
    }

    public static boolean isNavigationBarAtBottom(Activity activity) {
        boolean isBottom = false;
        View nav = activity.findViewById(android.R.id.navigationBarBackground);
        if (nav != null) {
            // The bar counts as at the bottom when it is exactly as wide as the full display.
            isBottom = nav.getWidth() == getRealWidth(activity);
        }
        return isBottom;
    }

    public static boolean isNavigationBarVisible(Activity activity) {
        View nav = activity.findViewById(android.R.id.navigationBarBackground);
        if (nav == null) {
            return false;
        }
        int visibility = nav.getVisibility();
        // Only VISIBLE counts as shown.
        return visibility != View.GONE && visibility != View.INVISIBLE;
    }

    public static boolean isNavigationBarOnSide(Activity activity) {
        boolean isSide = false;
        View nav = activity.findViewById(android.R.id.navigationBarBackground);
        if (nav != null) {
            // The bar counts as on a side when it is exactly as tall as the full display.
            isSide = nav.getHeight() == getRealHeight(activity);
        }
        return isSide;
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // Only LARGE or XLARGE screen sizes can be considered a tablet
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;


        // Checks whether the screen density is one of the following DPI: MEDIUM, HIGH, TV or XHIGH
        if (isLargeScreen) {
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            // The accepted densities are MEDIUM, HIGH, TV and XHIGH; a large screen with any other
            // density falls through to the diagonal check.
            boolean matchesTabletDensity = densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_TV
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH;
            if (matchesTabletDensity) {
                return true;
            }
            // Otherwise, decides by the diagonal screen size.
            double screenInches = getScreenInches(context);
            // For example, a large-layout device at 480 dpi with a 7.9 inch diagonal is reported
            // as not a tablet.
            return screenInches >= 8;
        }

        return false;
    }

    public static boolean isPhone(Context context) {
        // Anything that is not a tablet counts as a phone, including a null context.
        return !isTablet(context);
    }

    public static boolean isPortrait(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int sp2px(Context context, float sp) {
        if (context == null) {
            return 0;
        }
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so 14 sp at 3.0 gives 42.5, truncated to
        // 42.
        return (int) (sp * fontScale + 0.5f);
    }
}
