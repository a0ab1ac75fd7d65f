/*
 * Replaces React Native's StatusBarManager module so the last requested color, translucency,
 * visibility and style are remembered and replayed each time the host resumes. Style changes add
 * ROM- and API-specific work: the tint helper sets transparency and the light-bar flag on API 23
 * and above, and the icon helper darkens icons for dark-content. A local broadcast receiver for
 * "onConfigurationChanged" reapplies the Flyme dark-icon flag in landscape on older APIs. It is
 * registered in the constructor and on each resume, and unregistered on pause and destroy.
 */
package com.torverex.base.statusbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.GuardedRunnable;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.statusbar.StatusBarModule;
import com.torverex.base.IFLogger;
import com.torverex.base.util.RomUtils;

/**
 * status bar module
 */
@ReactModule(name = "StatusBarManager")
public class IFStatusBar extends StatusBarModule implements LifecycleEventListener {
    /**
     * These hold the last values sent from JS so onHostResume can replay them; mColor starts at 0,
     * and mLight follows mStyle.
     */
    private int mColor;
    private boolean mTranslucent = true;
    private boolean mLight;
    private boolean mHidden = false;
    private String mStyle = "dark-content";

    public IFStatusBar(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering as a lifecycle listener is what makes the onHost callbacks below run.
        reactContext.addLifecycleEventListener(this);
        final IntentFilter filter = new IntentFilter("onConfigurationChanged");
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(receiver, filter);
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    /**
     * Below API 23 the window is tinted once here with light set to true; on API 23 and above
     * setStyle does the tinting instead.
     */
    public static void init(Activity activity) {
        if (activity == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarTintHelper.applyTint(activity.getWindow(), true);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new Configuration comes from the broadcast extra. Only Flyme in landscape below
            // API 23 with an activity present is handled, and the dark-icon flag is set to the
            // opposite of mLight.
            Configuration config = intent.getParcelableExtra("newConfig");
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && RomUtils.isFlyme()
                && getCurrentActivity() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WindowFlagHelper.setFlymeDarkIcon(getCurrentActivity().getWindow(), !mLight);
            }
        }
    };

    @Override
    public void onHostResume() {
        // Replays the stored state through the overridden setters, which store the same values
        // again; false keeps the color change unanimated.
        setTranslucent(mTranslucent);
        setColor(mColor, false);
        setHidden(mHidden);
        setStyle(mStyle);
        Activity current = getCurrentActivity();
        if (current != null) {
            LocalBroadcastManager.getInstance(current).registerReceiver(receiver, new IntentFilter("onConfigurationChanged"));
        }
    }

    @Override
    public void onHostPause() {
        Activity current = getCurrentActivity();
        if (current != null) {
            try {
                // An IllegalArgumentException while unregistering is logged rather than rethrown,
                // so pause does not fail on it.
                LocalBroadcastManager.getInstance(current).unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                IFLogger.error("TorveRex", "receiver already unregistered", e);
            }
        }
    }

    @Override
    public void onHostDestroy() {
        Activity current = getCurrentActivity();
        if (current != null) {
            try {
                // Same handling as onHostPause, so a receiver already removed on pause does not
                // break destroy.
                LocalBroadcastManager.getInstance(current).unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                IFLogger.error("TorveRex", "receiver already unregistered", e);
            }
        }
    }

    @Override
    @ReactMethod
    public void setColor(double color, boolean animated) {
        // The color is stored as an int for replay on resume, while super still receives the
        // original double.
        mColor = (int) color;
        super.setColor(color, animated);
    }

    @Override
    @ReactMethod
    public void setTranslucent(boolean translucent) {
        mTranslucent = translucent;
        super.setTranslucent(translucent);
    }

    @Override
    @ReactMethod
    public void setHidden(boolean hidden) {
        mHidden = hidden;
        super.setHidden(hidden);
    }

    @Override
    @ReactMethod
    public void setStyle(String style) {
        mStyle = style;
        // Only "dark-content" sets mLight; any other style clears it. A null style throws here
        // before anything is applied.
        mLight = style.equals("dark-content");
        final Activity activity = getCurrentActivity();
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window changes run on the UI thread, wrapped in a GuardedRunnable built from the
            // React application context.
            UiThreadUtil.runOnUiThread(new GuardedRunnable(getReactApplicationContext()) {
                @Override
                public void runGuarded() {
                    // On API 23 and above the tint call sets or clears the light-bar flag from
                    // mLight; below that only the dark-icon step can run.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        StatusBarTintHelper.applyTint(activity.getWindow(), mLight);
                    }
                    if (mLight) {
                        StatusBarHelper.applyDarkIcons(activity.getWindow());
                    }
                }
            });
        }
    }
}
