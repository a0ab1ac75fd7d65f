/*
 * Keeps one shared helper that turns an activity result for a media pick into a single call on a
 * PickCallback. The callback, and pendingUri for request codes 100 and 102, must be set on the
 * shared instance before the result reaches onActivityResult. The callback is cleared after each
 * result, so each pick needs a fresh one.
 */
package com.torverex.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MediaPickerHelper {
    public static MediaPickerHelper instance;
    private Activity activity;
    private String filePath = "";
    /**
     * Handed out for codes 100 and 102; it is not cleared after a result, so an old value is
     * reused unless it is replaced.
     */
    public Uri pendingUri;
    private boolean pending = false;
    public PickCallback callback;
    private String[] cameraPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] mediaPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};


    public MediaPickerHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the first call creates the instance. Later calls return it, bound to their activity
     * argument.
     */
    public static MediaPickerHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (MediaPickerHelper.class) {
                if (instance == null) {
                    instance = new MediaPickerHelper(activity);
                }
            }
        }
        instance.activity = activity;
        return instance;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pending = false;
        if (callback != null) {
            // Any result other than OK ends with onCancel, whatever the request code.
            if (resultCode != android.app.Activity.RESULT_OK) {
                callback.onCancel();
                callback = null;
                return;
            }

            // Code 101 takes the Uri from the result intent; a missing intent counts as a cancel.
            if (requestCode == 101) {
                if (data != null) {
                    callback.onSelected(data.getData());
                } else {
                    callback.onCancel();
                }
            } else if (requestCode == 100 || requestCode == 102) {
                // With no pendingUri neither callback method runs, and other request codes get no
                // call either, yet the callback is still dropped below.
                if (pendingUri != null) {
                    callback.onSelected(pendingUri);
                }
            }
            callback = null;
        }
    }

    public interface PickCallback {
        void onSelected(Uri data);

        void onCancel();
    }
}
