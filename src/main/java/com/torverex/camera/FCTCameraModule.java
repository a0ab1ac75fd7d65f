package com.torverex.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.react.modules.FCTImageModule;
import com.torverex.base.util.MediaPickerHelper;

/**
 * Takes a photo with the system camera into a new gallery entry.
 */
public class FCTCameraModule extends ReactContextBaseJavaModule {

    /** Request code that MediaPickerHelper answers with its pending uri. */
    private static final int REQUEST_CAMERA = 100;

    public FCTCameraModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "FCTCameraModule";
    }

    /**
     * The callback gets the photo's uri, or no argument when it is cancelled or there is no
     * activity.
     */
    @ReactMethod
    public void takePicture(Callback callback) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (activity != null) {
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            MediaPickerHelper.getInstance(activity).pendingUri = uri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        FCTImageModule.startForResult(activity, intent, REQUEST_CAMERA, callback);
    }
}
