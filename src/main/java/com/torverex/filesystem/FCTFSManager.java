/*
 * Exposes a React Native module for handing a local file to another app and for uploading a byte
 * range of a file. openFileWithThirdParty turns the path into a FileProvider content URI, infers
 * its MIME type and starts a VIEW intent with read permission granted; any failure is silent apart
 * from a log line. uploadFile converts the JavaScript request options into JSON, configures a
 * FileUploader with URL, timeout and headers, and settles the promise from its callback.
 * previewFile is not supported here and only logs.
 */
package com.torverex.filesystem;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.torverex.base.IFLogger;
import com.torverex.base.util.FilePathUtils;
import com.torverex.base.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class FCTFSManager extends ReactContextBaseJavaModule {
    private final static String NAME = "FCTFSManager";

    private ReactContext context;

    public FCTFSManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void openFileWithThirdParty(ReadableMap params) {
        String filePath = params.getString("filePath");
        // Empty or null paths, and paths for which no provider URI can be built, are ignored
        // without telling JavaScript.
        if (!TextUtils.isEmpty(filePath)) {
            Uri fileUri = FilePathUtils.getFileProviderUri(context, filePath);
            if (null != fileUri) {
                String fileTypeName = FilePathUtils.getMimeType(context, fileUri);
                Intent intent = new Intent();

                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK lets the viewer start in its own task; READ_URI_PERMISSION is what lets
                // the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, fileTypeName);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    // Only the case where no installed app handles this URI and MIME type is
                    // caught and logged.
                    this.context.getCurrentActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IFLogger.error("cannot open file:" + e.getMessage());
                }
            }
        }
    }

    @ReactMethod
    public void previewFile(ReadableMap params) {
        IFLogger.debug("Unsupport previewFile method");
    }

    @ReactMethod
    public void uploadFile(String targetFilePath, int location, int dataSize, ReadableMap requestOptions, final Promise promise) {
        JSONObject data = null;
        try {
            data = JsonConverter.toJsonObject(requestOptions);
        } catch (JSONException e) {
            IFLogger.error(NAME, "Error in convert ReadableMap to JSONObject!");
        }
        // Covers both a conversion exception and a null result, rejecting the promise before any
        // upload starts.
        if (data == null) {
            promise.reject(new Throwable("Error in parse requestOptions"));
            return;
        }
        String url = data.optString("url");
        // Missing keys fall back to the opt defaults: an empty URL and a timeout of 0.
        int timeout = data.optInt("timeout");
        JSONObject headers = data.optJSONObject("headers");
        FileUploader uploader = new FileUploader(getReactApplicationContext());
        uploader.setTimeout(timeout);
        uploader.setUrl(url);
        uploader.addHeaders(headers);
        // location and dataSize become the byte offset and length; the promise resolves with the
        // response body text or rejects with the uploader's code, which is null for network
        // failures other than timeouts.
        uploader.upload(targetFilePath, location, dataSize, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(String respBody) {
                promise.resolve(respBody);
            }

            @Override
            public void onError(String code, String message, Throwable e) {
                promise.reject(code, message, e);
            }
        });
    }
}
