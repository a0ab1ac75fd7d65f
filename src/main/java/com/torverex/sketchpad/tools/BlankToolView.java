/*
 * A layer with no drawing behaviour of its own: it ignores draw options and minimum-size updates,
 * keeping only what SketchLayerView's constructor sets up.
 */
package com.torverex.sketchpad.tools;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.torverex.sketchpad.SketchLayerView;

public class BlankToolView extends SketchLayerView {

    public BlankToolView(Context context) {
        super(context);
    }

    @Override
    public void setDrawOption(ReadableMap option) {
        // nothing
    }

    @Override
    public void setMinimumSize(int width, int height) {
        // nothing
    }
}
