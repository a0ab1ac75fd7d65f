/*
 * Keeps a user-chosen language code in private preferences under languageStorage and applies it to
 * a Context in one of two ways. It can update the Context's Resources in place, or on Android N
 * and above wrap the Context with a copied configuration. Codes are mapped by parseLocale, which
 * knows five codes and falls back to simplified Chinese for any other. A static cached Locale is
 * filled by cacheSystemLocale or lazily from the JVM default. getCurrentLanguage reports a
 * language only after saveCustomLanguage has stored a non-empty one.
 */
package com.torverex.base.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 获取当前语言（基于 Context 获取）
 *
 * 设置当前语言（基于 Context 设置）
 */
public class LocaleUtils {

    /**
     * Shared by all callers, and null until cacheSystemLocale or getLocale first sets it.
     */
    private static Locale cachedLocale;

    /**
     * 包装 Context（动态语言适配）
     *
     * @param context 原始Context
     * @param language 语言代码（如 "zh-CN"）
     * @return 包装后的Context（Android 7.0+生效）
     */
    public static Context wrapContext(Context context, String language) {
        // Below N, or with an empty code, the same context is returned untouched.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !TextUtils.isEmpty(language) ?
                createLocaleContext(context, language) : context;
    }

    /**
     * 设置当前语言
     *
     * @param context 上下文
     * @param language 语言代码（如 "zh-CN", "en-US"）
     */
    public static void setLocale(Context context, String language) {
        // 解析语言代码
        Locale locale = TextUtils.isEmpty(language) ? Locale.getDefault() : parseLocale(language);


        // 更新配置
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Pushes the locale into these Resources so later lookups through them use it. An empty
        // code applies the device default instead.
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
    }

    /**
     * 获取当前语言
     *
     * @param context 上下文
     * @return 当前语言代码（如 "zh-CN"），未设置返回空字符串
     */
    public static String getCurrentLanguage(Context context) {
        String customLang =  getCustomLanguage(context);
        // Without a saved custom language the result is empty, even though the Resources always
        // have a locale.
        if (TextUtils.isEmpty(customLang)) {
            return "";
        }

        Configuration config = context.getResources().getConfiguration();
        Locale loc = config.locale;
        // Built from the resources' locale rather than the stored code; for example,
        // Locale.TRADITIONAL_CHINESE gives zh-TW.
        return loc.getLanguage() + "-" + loc.getCountry();
    }

    /**
     * 从存储中读取自定义语言
     *
     * @param context 上下文
     * @return 存储的语言，未设置返回 ""
     */
    public static String getCustomLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("languageStorage", Context.MODE_PRIVATE);
        return preferences.getString("customLanguage","");
    }

    /**
     * 解析语言代码为 Locale 对象
     *
     * @param language 语言代码（如 "zh-CN"）
     * @return 对应的 Locale 对象
     */
    private static Locale parseLocale(String language) {
        // Any unlisted code, such as fr-FR, falls through to simplified Chinese. A null code would
        // throw in the switch, and both callers check for empty first.
        Locale locale = Locale.SIMPLIFIED_CHINESE; // default
        switch (language) {
            case "zh-CN":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-TW":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "en-US":
                locale = Locale.US;
                break;
            case "ja-JP":
                locale = Locale.JAPAN;
                break;
            case "ko-KR":
                locale = Locale.KOREA;
                break;
            default:
                break;
        }
        return locale;
    }

    /**
     * 获取当前语言环境
     *
     * @return 当前语言环境（Locale）
     */
    public static Locale getLocale() {
        // Lazily falls back to the JVM default, and that value is kept even if the default changes
        // later.
        if (cachedLocale == null) {
            // 回退到系统默认语言环境
            cachedLocale = Locale.getDefault();
        }
        return cachedLocale;
    }

    /**
     * 缓存系统语言环境
     *
     * @param context 上下文
     */
    public static void cacheSystemLocale(Context context) {
        // Both branches store a locale; on N and above it is taken from the resources'
        // configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cachedLocale = context.getResources().getConfiguration().locale;
        } else {
            cachedLocale = Locale.getDefault();
        }

    }

    /**
     * 存储自定义语言
     *
     * @param context 上下文
     * @param lang 语言
     */
    public static void saveCustomLanguage(Context context,String lang){
        SharedPreferences preferences = context.getSharedPreferences("languageStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("customLanguage",lang);
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // getCustomLanguage at once.
        editor.apply();
    }
    /**
     * 创建带指定语言的Context（Android 7.0+）
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String language) {
        // 1. 解析目标语言
        Resources resources = context.getResources();
        Locale targetLocale = parseLocale(language);

        // 2. 更新配置
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(targetLocale);
        configuration.setLocales(new LocaleList(targetLocale));

        // 3. 返回新Context
        return context.createConfigurationContext(configuration);
    }
}
