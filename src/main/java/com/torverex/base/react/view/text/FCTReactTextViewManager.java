/*
 * Registers the text view manager under the name RCTText and applies the fontStyle prop directly
 * to the native view's typeface. It hands out FCTReactTextShadowNode, whose fontStyle setter does
 * nothing, so the shadow node cannot override this setting. Italic is drawn as a paint skew below
 * API 21 and as a typeface style from API 21 on.
 */
package com.torverex.base.react.view.text;

import android.graphics.Typeface;
import android.os.Build;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactTextShadowNode;
import com.facebook.react.views.text.ReactTextView;
import com.facebook.react.views.text.ReactTextViewManager;

@ReactModule(name = "RCTText")
public class FCTReactTextViewManager extends ReactTextViewManager {

    @ReactProp(name = "fontStyle")
    public void setFontStyle(ReactTextView text, String fontStyle) {
        int newStyle = Typeface.NORMAL;
        if ("italic".equals(fontStyle)) {
            // Below API 21 italic is faked with a negative horizontal skew, and newStyle stays
            // NORMAL, so the typeface itself stays upright.
            if (Build.VERSION.SDK_INT < 21) {
                text.getPaint().setTextSkewX(-0.1f);
            } else {
                newStyle = Typeface.ITALIC;
            }
        } else if ("normal".equals(fontStyle)) {
            newStyle = Typeface.NORMAL;
            text.getPaint().setTextSkewX(0f);
        }

        Typeface tf = text.getTypeface();
        if (tf == null) {
            tf = Typeface.DEFAULT;
        }

        // The typeface is rebuilt only when the style changes; any fontStyle other than "italic"
        // resolves to NORMAL.
        int oldStyle = tf.getStyle();
        if (newStyle != oldStyle) {
            text.setTypeface(Typeface.create(tf, newStyle), newStyle);
        }
    }

    @Override
    public ReactTextShadowNode createShadowNodeInstance() {
        return new FCTReactTextShadowNode();
    }

    @Override
    public String getName() {
        return "RCTText";
    }


}
