/*
 * Exposes image sharing to React Native JavaScript and relays each outcome back as a
 * "shareEventResult" event. shareWithOptions hands the "imageUri" option to the ShareHelper
 * singleton, with this module as the callback. The chooser is launched with request code 1, and
 * its activity result is forwarded to the helper, which reports back through invoke.
 */
package com.torverex.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class FCTShareManager extends ReactContextBaseJavaModule implements ShareCallback, ActivityEventListener {

    private static String TAG = "FCTShareManager";
    private static final String EVENT_SHARE_RESULT = "shareEventResult";

    public FCTShareManager(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public Map<String, Object> getConstants() {
        // These numbers match the result codes the share flow passes to invoke, so JavaScript can
        // compare the event's result field against these names.
        Map<String, Object> constants = new HashMap<>();
        constants.put("ShareSuccess", 0);
        constants.put("ShareUserCancelFail", 1);
        constants.put("ShareFileOpenFail", 2);
        constants.put("ShareSystemErrorFail", 3);
        constants.put("ShareParameterErrorFail", 4);
        constants.put("ShareNoTargetAppFail", 5);
        constants.put("SharePermissionDeniedFail", 6);
        return constants;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void invoke(int resultCode) {
        WritableMap event = Arguments.createMap();
        event.putInt("result", resultCode);
        // The code doubles as an index into ShareResultMessages.descriptions, so it must stay
        // within that array's range.
        String description = ShareResultMessages.descriptions[resultCode];
        event.putString("description", description);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_SHARE_RESULT, event);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only results for request code 1, the code the share chooser is started with, reach the
        // helper.
        if (requestCode == 1) {
            ShareHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @ReactMethod
    public void shareWithOptions(ReadableMap options) {
        String imageUri = options.getString("imageUri");
        // A null or empty uri returns without starting a share or sending any event.
        if (!TextUtils.isEmpty(imageUri)) {
            ShareHelper.getInstance().share(getCurrentActivity(), imageUri, this);
        }
    }
}
