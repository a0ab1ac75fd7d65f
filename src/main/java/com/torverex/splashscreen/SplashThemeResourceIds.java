/*
 * Holds the theme ID passed to the splash Dialog constructor.
 */
package com.torverex.splashscreen;

/**
 * 启动页对话框主题的资源 ID。
 */
public final class SplashThemeResourceIds {
    public static final int splashDialogThemeId;

    static {
        splashDialogThemeId = 2131689711;
    }

}
