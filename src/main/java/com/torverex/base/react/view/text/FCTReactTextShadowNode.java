package com.torverex.base.react.view.text;

import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactTextShadowNode;

/**
 * Created by FCTReactTextViewManager so that fontStyle is applied only on the view, never by the
 * layout node.
 */
public class FCTReactTextShadowNode extends ReactTextShadowNode {

    @Override
    @ReactProp(name = "fontStyle")
    public void setFontStyle(String fontStyle) {
        // Overriding this method to no-op.  Otherwise, this will overwrite the setting
        // done by the property annotation in FCTReactTextViewManager
    }
}
