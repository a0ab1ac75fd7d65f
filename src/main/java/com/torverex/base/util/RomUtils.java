package com.torverex.base.util;

import java.io.IOException;

/**
 * ROM判断工具类
 * <p>
 * RomUtils.isEmui() : true //是华为手机
 * RomUtils.isFlyme() : false //不是魅族手机
 * RomUtils.isMiui() : false //不是小米手机
 * RomUtils.isMiuiAbove6() : false //MIUI版本号不大于6
 * RomUtils.isVivo() : false //不是VIVO手机
 * </p>
 */
@Deprecated
public class RomUtils {

    /**
     * 判断是否是华为手机
     *
     * @return {@code true} yes, {@code false} no
     */
    public static boolean isEmui() {
        boolean result = false;
        try {
            // Each check reads the build properties afresh, and an IOException makes the check
            // return false.
            BuildPropReader prop = BuildPropReader.open();
            result =
                    prop.hasKey("ro.build.version.emui")
                            || prop.hasKey("ro.build.hw_emui_api_level")
                            || (prop.hasKey("ro.product.brand")
                            && prop.getProperty("ro.product.brand").toLowerCase().contains("huawei"));
        } catch (IOException ignore) {
        }
        return result;
    }

    /**
     * 判断是否是魅族手机
     *
     * @return {@code true} yes, {@code false} no
     */
    public static boolean isFlyme() {
        boolean result = false;
        try {
            BuildPropReader prop = BuildPropReader.open();
            // Any one of the three Flyme keys is enough.
            result =
                    prop.hasKey("persist.sys.use.flyme.icon")
                            || prop.hasKey("ro.flyme.published")
                            || prop.hasKey("ro.meizu.setupwizard.flyme");
        } catch (IOException ignore) {
        }
        return result;
    }

    /**
     * 判断是否是小米手机
     *
     * @return {@code true} yes, {@code false} no
     */
    public static boolean isMiui() {
        boolean result = false;
        try {
            BuildPropReader prop = BuildPropReader.open();
            // Any one of the four MIUI keys is enough; their values are not read.
            result =
                    prop.hasKey("ro.miui.ui.version.code")
                            || prop.hasKey("ro.miui.ui.version.name")
                            || prop.hasKey("ro.miui.has_real_blur")
                            || prop.hasKey("ro.miui.has_handy_mode_sf");
        } catch (IOException ignore) {
        }
        return result;
    }

    /**
     * 判断MIUI版本号是否大于6
     *
     * @return {@code true} yes, {@code false} no
     */
    public static boolean isMiuiAbove6() {
        boolean result = false;
        try {
            BuildPropReader prop = BuildPropReader.open();
            result =
                    prop.hasKey("ro.miui.ui.version.code")
                            && (Integer.parseInt(prop.getProperty("ro.miui.ui.version.code"))) > 6;
        } catch (IOException ignore) {
        }
        return result;
    }

    /**
     * 判断是否是VIVO手机
     *
     * @return {@code true} yes, {@code false} no
     */
    public static boolean isVivo() {
        try {
            BuildPropReader prop = BuildPropReader.open();
            // Only the presence of the key is checked, not its value.
            return prop.hasKey("ro.vivo.os.version");
        } catch (IOException ignore) {
        }
        return false;
    }
}
