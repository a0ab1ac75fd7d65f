package com.torverex.base.react.i18n;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.util.LocaleUtils;
import com.torverex.device.FCTDeviceManager;

/**
 * Switches the app language: stores the choice, applies it to the application's resources and
 * restarts the app so the activity starts again in that language.
 */
public class FCTI18N extends ReactContextBaseJavaModule {

    public FCTI18N(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "FCTI18N";
    }

    /**
     * @param language 语言代码（如 "zh-CN", "en-US"），空串表示跟随系统
     */
    @ReactMethod
    public void setLanguage(String language) {
        ReactApplicationContext context = getReactApplicationContext();
        LocaleUtils.saveCustomLanguage(context, language);
        LocaleUtils.setLocale(context.getApplicationContext(), language);
        // The restart carries the "switchLanguage" flag, which BaseActivity turns into the
        // "self_by_switch_language" start mode.
        new FCTDeviceManager(context).restartApp();
    }
}
