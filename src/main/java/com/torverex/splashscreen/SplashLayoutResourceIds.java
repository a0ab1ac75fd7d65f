/*
 * Holds the ID of the layout inflated as the splash dialog's content.
 */
package com.torverex.splashscreen;

/**
 * 启动页布局的资源 ID。
 */
public final class SplashLayoutResourceIds {
    public static final int splashLayoutId;

    static {
        splashLayoutId = 2131427390;
    }

}
