/*
 * Ties the camera's lifetime to this view's surface: surfaceCreated opens the camera and starts
 * its preview in the holder, surfaceDestroyed stops and releases it, and the camera field holds
 * the open camera between those two callbacks.
 */
package com.torverex.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torverex.base.IFLogger;

import java.io.IOException;

/**
 * Shows the back camera's live picture while its surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() with no argument opens the first back-facing camera and returns null when
        // there is none, leaving nothing to preview.
        camera = Camera.open();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            IFLogger.error("camera preview cause Exception", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        // Clearing the field after release lets the next surfaceCreated open a fresh camera.
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
