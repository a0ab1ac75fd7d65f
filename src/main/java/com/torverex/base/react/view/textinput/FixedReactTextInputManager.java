/*
 * Replaces the AndroidTextInput view manager. It creates FCTReactEditText views, passes the
 * secureTextEntry flag on to them, and releases their resume receiver when a view is dropped. It
 * also sizes text itself: fontSize uses the SP conversion only when allowFontScaling was set true
 * for that view, otherwise the density conversion alone, and the result is rounded up to whole
 * pixels.
 */
package com.torverex.base.react.view.textinput;

import android.text.InputType;
import android.util.TypedValue;

import java.util.Map;
import java.util.WeakHashMap;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextInputManager;

@ReactModule(name = FixedReactTextInputManager.REACT_CLASS)
public class FixedReactTextInputManager extends ReactTextInputManager {

    protected static final String REACT_CLASS = "AndroidTextInput";
    /**
     * Each view's allowFontScaling; a view without one uses density only. setFontSize reads it, so
     * it affects only sizes set after it.
     */
    private final Map<ReactEditText, Boolean> fontScalingByView = new WeakHashMap<>();

    @Override
    @ReactProp(name = "allowFontScaling")
    public void setAllowFontScaling(ReactEditText view, boolean allowFontScaling) {
        fontScalingByView.put(view, allowFontScaling);
    }

    @Override
    public void setSecureTextEntry(ReactEditText view, boolean password) {
        super.setSecureTextEntry(view, password);
        // The password flag lets the view clear its text on resume; views of other types get only
        // the base behavior.
        if (view instanceof FCTReactEditText) {
            ((FCTReactEditText) view).setIsPassWord(password);
        }
    }

    @Override
    public ReactEditText createViewInstance(ThemedReactContext context) {
        FCTReactEditText editText = new FCTReactEditText(context);
        setEditTextViewConfiguration(editText);
        return editText;
    }

    @Override
    public void onDropViewInstance(ReactEditText view) {
        if (view instanceof FCTReactEditText) {
            ((FCTReactEditText) view).unregisterReceiver();
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    @ReactProp(defaultFloat = 14.0F, name = "fontSize")
    public void setFontSize(ReactEditText view, float fontSize) {
        // Example: fontSize 14 at density 2.0 and font scale 1.3 gives ceil(36.4) = 37 px with
        // scaling allowed, and ceil(28.0) = 28 px otherwise. A view missing from the map counts as
        // not allowed.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Boolean.TRUE.equals(fontScalingByView.get(view)) ? Math.ceil(PixelUtil.toPixelFromSP(fontSize))
            : Math.ceil(PixelUtil.toPixelFromDIP(fontSize))));

    }

    public void setEditTextViewConfiguration(FCTReactEditText editText) {
        // Clearing the multi-line flag makes the input single-line by default, with a done return
        // key.
        editText.setInputType(editText.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setReturnKeyType("done");

        // The initial size is 14 sp rounded up to whole pixels, in place until a fontSize prop
        // arrives.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(PixelUtil.toPixelFromSP(14.0F)));

    }

}
