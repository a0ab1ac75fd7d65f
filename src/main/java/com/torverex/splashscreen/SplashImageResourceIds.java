/*
 * Supplies the two built-in splash images: the landscape one shown on tablets and the portrait one
 * shown on other devices.
 */
package com.torverex.splashscreen;

/**
 * 启动页默认图片的资源 ID（平板横屏 / 手机竖屏）。
 */
public final class SplashImageResourceIds {
    public static final int splashImageLandscapeId;
    public static final int splashImagePortraitId;

    static {
        splashImageLandscapeId = 2131165344;
        splashImagePortraitId = 2131165345;
    }

}
