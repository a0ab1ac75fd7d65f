/*
 * React-facing sketch component that runs in one of two modes chosen by setEditable. Editable mode
 * hosts a SketchPadView and forwards undo, redo, clear, draw-mode and complete to it; read-only
 * mode shows an ImageView. The view also acts as the pad's listener: stack changes become
 * onSketchStackChanged events, and completion becomes a JPEG snapshot in the share directory whose
 * file uri is sent as onSketchComplete. The sketchConfig prop supplies the title and style for
 * that snapshot.
 */
package com.torverex.sketchpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.util.FilePathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 管理草图的显示或更新
 */
public class SketchView extends AbstractSketchView {

    private SketchPadView sketchPad;
    private ImageView imageView;
    private SketchConfig config;
    /**
     * Precondition for the forwarding methods: setEditable(true) has run, since only that call
     * creates sketchPad.
     */
    private Boolean editable = true;
    private Context context;

    public SketchView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void complete() {
        // Editable mode finishes the current layer first and reaches onComplete through the pad's
        // listener call; read-only mode takes the snapshot straight away.
        if (editable) {
            sketchPad.complete();
        } else {
            onComplete();
        }
    }

    @Override
    public void redo() {
        sketchPad.redo();
    }

    @Override
    public void undo() {
        sketchPad.undo();
    }

    @Override
    public void clear() {
        sketchPad.clear();
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        WritableMap event = Arguments.createMap();
        event.putInt("sketchUndoStackCount", undoCount);
        event.putInt("sketchRedoStackCount", redoCount);
        ReactContext reactContext = (ReactContext) getContext();
        // getId is the React tag, so the event is routed to this component's onSketchStackChanged
        // handler, which the manager exports.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onSketchStackChanged", event);
    }

    @Override
    public void onComplete() {
        // Snapshots this whole view, including its background and children, with the title band
        // from config. A null config is handled by SketchSnapshot with defaults.
        Bitmap bitmap = SketchSnapshot.snapshot(this, config);
        FileOutputStream fos = null;
        String path = "";
        try {
            String dirPath = FilePathUtils.getShareDirPath(context);
            // The millisecond timestamp keeps successive snapshots from overwriting each other
            // unless two land in the same millisecond.
            String fileName = "share" + System.currentTimeMillis() + ".jpg";
            File file = new File(dirPath + "/" + fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Encodes to JPEG at quality 100 in memory, then writes all the bytes at once. JPEG
            // stores no alpha, so transparent areas lose their transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
            byte[] bytes = buffer.toByteArray();
            fos.write(bytes);
            // path is set only after the write succeeds, so any exception leaves it empty.
            path = file.getAbsolutePath();
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        } finally {
            // The bitmap is recycled on every path, so it must not be used after this block.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //文件未能关闭时不返回路径
                    path = "";
                    IFLogger.error(e.getMessage());
                }
            }
        }
        WritableMap event = Arguments.createMap();
        event.putString("uri", "file://" + path);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onSketchComplete", event);
    }

    @Override
    public void setDrawMode(String type, ReadableMap options) {
        sketchPad.setDrawMode(type, options);
    }

    /**
     * 设置草图是否支持编辑(绘制轨迹，设置背景)
     */
    public void setEditable(Boolean editable) {
        this.editable = editable;
        // Each call adds a new child, so calling it again adds another pad or image view rather
        // than replacing the first one.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (editable) {
            sketchPad = new SketchPadView(getContext(), this);
            addView(sketchPad, params);
        } else {
            imageView = new ImageView(getContext());
            addView(imageView, params);
        }
    }

    @Override
    public void setColorBackground(String color) {
        // Color.parseColor throws IllegalArgumentException for unrecognised strings; forms such as
        // #RRGGBB and #AARRGGBB are accepted.
        setBackgroundColor(Color.parseColor(color));
    }

    public void setEditableImageBackground(String path) {
        if (path == null) {
            return;
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path.substring(7), options);
        // Replaces any color set by setColorBackground, since both set this view's background.
        setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    @Override
    public void setImageBackground(String path) {
        if (editable) {
            setEditableImageBackground(path);
        } else {
            // Read-only mode hands the full uri to the ImageView, prefix included, unlike the
            // editable path.
            Uri uri = Uri.parse(path);
            imageView.setImageURI(uri);
        }
    }

    public void setSketchConfig(SketchConfig sketchConfig) {
        // Read only by onComplete, so a new config affects only later snapshots.
        this.config = sketchConfig;
    }

}
