/*
 * Registers CameraPreview with React Native under the JS name "FCTCameraView"; each view React
 * creates is a new CameraPreview, which opens the camera once its surface exists.
 */
package com.torverex.camera;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The camera's live picture as a view.
 */
public class FCTCameraViewManager extends SimpleViewManager<CameraPreview> {

    @Override
    public String getName() {
        return "FCTCameraView";
    }

    @Override
    protected CameraPreview createViewInstance(ThemedReactContext reactContext) {
        return new CameraPreview(reactContext);
    }
}
