/*
 * Holds the ID used to find the splash ImageView in the inflated layout.
 */
package com.torverex.splashscreen;

/**
 * 启动页布局中图片控件的资源 ID。
 */
public final class SplashImageViewResourceIds {
    public static final int splashImageViewId;

    static {
        splashImageViewId = 2131230982;
    }

}
