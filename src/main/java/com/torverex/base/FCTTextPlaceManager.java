/*
 * Exposes read-only text to React Native by reusing the text input manager with an edit text
 * subclass that starts non-editable. Props set the text and optional end truncation. The view
 * fills its parent and keeps zero padding even after its background changes.
 */
package com.torverex.base;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextInputManager;
import com.torverex.base.util.StringUtils;

public class FCTTextPlaceManager extends ReactTextInputManager {
    public static final String TAG = "FCTFRTextPlace";

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public TextPlaceView createViewInstance(ThemedReactContext context) {
        return new TextPlaceView(context);
    }

    @ReactProp(name = "ellipsis")
    public void setEllipsize(TextPlaceView textView, String ellipsis) {
        // Any non-empty ellipsis value turns on single-line end truncation. An empty or null value
        // leaves the earlier settings unchanged.
        if (StringUtils.isNotEmpty(ellipsis)) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxEms(1);
            textView.setSingleLine(true);
        }
    }

    @ReactProp(name = "value")
    public void setValue(TextPlaceView textView, String text) {
        textView.setText(text, TextView.BufferType.NORMAL);
    }

    protected static class TextPlaceView extends ReactEditText {
        @Override
        protected boolean getDefaultEditable() {
            // Returning false makes the underlying edit text start out non-editable.
            return false;
        }

        public TextPlaceView(ThemedReactContext reactContext) {
            super(reactContext);
            // A value of -1 is MATCH_PARENT, used here for both width and height.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            setLayoutParams(layoutParams);
            this.setPadding(0, 0, 0, 0);
        }

        @Override
        public boolean canScrollVertically(int direction) {
            // Single-line text never reports that it can scroll vertically, so vertical drags stay
            // with a parent scroll view.
            return this.getMaxLines() != 1 && super.canScrollVertically(direction);
        }

        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
            // Setting a background can reapply the drawable's padding, so padding is zeroed again
            // after each change.
            this.setPadding(0, 0, 0, 0);
        }

        @Override
        public void setBackground(Drawable drawable) {
            super.setBackground(drawable);
            this.setPadding(0, 0, 0, 0);
        }
    }
}
