package com.torverex.base.react.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.torverex.base.util.ImageUtils;
import com.torverex.base.util.MediaPickerHelper;

/**
 * Picks a picture from the gallery and reads the QR code in a picture.
 */
public class FCTImageModule extends ReactContextBaseJavaModule {

    /** Request code that MediaPickerHelper answers with the returned intent's data. */
    private static final int REQUEST_PICK = 101;

    public FCTImageModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "FCTImageModule";
    }

    /**
     * The callback gets the picked picture's uri, or no argument when the pick is cancelled or
     * there is no activity.
     */
    @ReactMethod
    public void pickImage(Callback callback) {
        startForResult(getCurrentActivity(), new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_PICK, callback);
    }

    /**
     * @param image {type: "uri" | "base64", data}
     * @param callback gets the code's text, null when the picture holds no code, "" when the
     *                 picture cannot be read. It runs on a worker thread.
     */
    @ReactMethod
    public void scanImage(ReadableMap image, final Callback callback) {
        ImageUtils.scanAsync(ImageUtils.loadFromReadableMap(getReactApplicationContext(), image), new ImageUtils.ScanCallback() {
            @Override
            public void onScanned(String text) {
                callback.invoke(text);
            }
        });
    }

    /**
     * Starts the intent for a result that BaseActivity passes to MediaPickerHelper, which hands
     * the picture's uri to the callback.
     */
    public static void startForResult(Activity activity, Intent intent, int requestCode, final Callback callback) {
        if (activity == null) {
            callback.invoke();
            return;
        }
        MediaPickerHelper.getInstance(activity).callback = new MediaPickerHelper.PickCallback() {
            @Override
            public void onSelected(Uri data) {
                callback.invoke(data.toString());
            }

            @Override
            public void onCancel() {
                callback.invoke();
            }
        };
        activity.startActivityForResult(intent, requestCode);
    }
}
