/*
 * Base React Native activity that runs in the app's chosen language, locks phones to portrait,
 * shows a splash screen and sets up the status bar. attachBaseContext runs before onCreate and
 * records the incoming context and its locale, so onDestroy can write that locale back. The
 * delegate it creates supplies a custom root view and launch options for the JS side.
 * Configuration changes and resumes are sent again as local broadcasts. Activity results go to
 * MediaPickerHelper and permission results go to PermissionUtils.
 */
package com.torverex.platform.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.torverex.base.permission.PermissionResultEvent;
import com.torverex.base.util.AppState;
import com.torverex.base.util.ScreenUtils;
import com.torverex.base.util.MediaPickerHelper;
import com.torverex.base.util.ApplicationHolder;
import com.torverex.base.util.PermissionUtils;
import com.torverex.base.util.LocaleUtils;
import com.torverex.base.util.Monitor;
import com.torverex.base.remeasure.ActivityRootFactory;
import com.torverex.base.statusbar.IFStatusBar;
import com.torverex.cutout.CutoutHelper;
import com.torverex.splashscreen.SplashScreenController;

import java.util.Locale;

public abstract class BaseActivity extends ReactActivity {

    /**
     * Locale of the context given to attachBaseContext; while it is null, onDestroy restores
     * nothing.
     */
    private Locale savedLocale = null;
    /**
     * The unwrapped context from attachBaseContext, whose resources onDestroy updates.
     */
    private Context incomingBase = null;

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new ActivityRootFactory(BaseActivity.this);
            }
            @Override
            protected Bundle getLaunchOptions() {
                Bundle bundle = new Bundle();
                bundle.putString("language", LocaleUtils.getCurrentLanguage(BaseActivity.this));

                Intent intent = BaseActivity.this.getIntent();
                boolean isSwitchLanguageStart = intent.getBooleanExtra("switchLanguage",false);
                if(isSwitchLanguageStart){
                    bundle.putString("startMode", "self_by_switch_language");
                    // clear the flag on the intent
                    intent.putExtra("switchLanguage",false);
                    BaseActivity.this.setIntent(intent);
                }else {
                    bundle.putString("switchLanguage", "default");
                }
                return bundle;
            }
        };
    }

    /**
     * Called from onCreate before super.onCreate, so orientation and splash screen are set up
     * before the React delegate starts; savedInstanceState is not read.
     */
    protected void initStartup(Bundle savedInstanceState){
        Monitor.log("APP\u542f\u52a8", "Activity\u542f\u52a8 " + System.currentTimeMillis());
        // Only screens that ScreenUtils treats as phones are locked.
        if (ScreenUtils.isPhone(this)) {
            lockPortrait();
        }
        SplashScreenController.showSplashScreen(this);

        // Status bar init
        IFStatusBar.init(this);
    }

    public void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Taken from newBase before wrapping, so it is the locale the system supplied.
        Locale systemLocale = newBase.getResources().getConfiguration().locale;
        savedLocale = systemLocale;
        incomingBase = newBase;
        LocaleUtils.cacheSystemLocale(newBase);
        // The activity's base is newBase wrapped with the custom language, which is read from the
        // application rather than from newBase.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase,LocaleUtils.getCustomLanguage(ApplicationHolder.getApplication())));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        MediaPickerHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重写父类onConfigurationChanged，发送本地广播通知配置改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Receivers of the local action onConfigurationChanged get the Configuration in the extra
        // newConfig.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initStartup(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the React delegate has been set up.
        CutoutHelper.INSTANCE.enableCutoutMode(this);
        // Publishes this activity's ReactNativeHost to AppState and enables it.
        AppState.setHost(getReactNativeHost());
        AppState.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (savedLocale == null) {
            return;
        }

        // Puts the locale captured in attachBaseContext back into the resources configuration of
        // the context that attachBaseContext received, not the wrapped one, whose resources the
        // next activity in the same language shares.
        Configuration config = incomingBase.getResources().getConfiguration();
        config.setLocale(savedLocale);
        incomingBase.getResources().updateConfiguration(config, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        PermissionUtils.dispatchResult(new PermissionResultEvent(this, requestCode, permissions, grantResult));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent after every resume, with no extras, and only within this process.
        Intent intent = new Intent("android.intent.activity.resume");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
