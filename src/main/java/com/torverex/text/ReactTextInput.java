/*
 * A BaseTextInput subclass that turns focus, blur, end of editing, text changes, toolbar taps and
 * clear taps into React events sent through RCTEventEmitter under the view id. It also maps a
 * style map onto color, size and typeface. The constructor sets 16 dp text, a light grey
 * placeholder, a hidden business icon and immediate scrolling. Every emitter casts the context to
 * ReactContext, so the view must be created with one.
 */
package com.torverex.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ReadableMapUtilsKt;

/**
 * 公共的EditText
 */
public class ReactTextInput extends BaseTextInput {

    public ReactTextInput(Context context) {
        super(context);
        setTextSize(PixelUtil.toPixelFromDIP(16f));
        setPlaceHolderColor(Color.parseColor("#DDDDDD"));
        setImageViewVisibility(false);
        setTextViewScrollImmediate(true);
    }

    @Override
    protected void emitBlur() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onBlurText",
                null);
    }

    /**
     * finalText is the stored text at blur and may be null if nothing was typed or set.
     */
    @Override
    protected void emitEndEditing() {
        WritableMap map = Arguments.createMap();
        map.putString("finalText", getText());
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onEndEditingText",
                map);
    }

    @Override
    protected void emitFocus() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onFocusText",
                null);
    }

    /**
     * Measures exactly at the current size and lays out at the current bounds, so child changes
     * such as the clear icon show without waiting for the parent's layout pass.
     */
    @Override
    protected void relayout() {
        measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    protected void sendToolbarItem(String itemType) {
        WritableMap map = Arguments.createMap();
        map.putString("itemType", itemType);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onClickToolBarItem",
                map);
    }

    /**
     * Calls super first so the count label and clear icon are refreshed before newText is sent.
     */
    @Override
    protected void onTextEdited() {
        super.onTextEdited();
        WritableMap map = Arguments.createMap();
        map.putString("newText", getText());
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onChangeText",
                map);
    }

    /**
     * An empty or missing color is ignored, and so is a font size of 0 or less. The typeface is
     * always applied: fontStyle "italic" with fontWeight "bold" gives BOLD_ITALIC, while a weight
     * such as "600" is not treated as bold. Missing keys therefore reset the face to NORMAL.
     */
    public void setFontStyle(ReadableMap fontStyle) {
        String color = ReadableMapUtilsKt.getString(fontStyle, "color");
        if (!TextUtils.isEmpty(color)) {
            setTextColor(ColorParser.parse(color));
        }
        int fontSize = ReadableMapUtilsKt.getInt(fontStyle, "fontSize");
        if (fontSize > 0) {
            setTextSize(PixelUtil.toPixelFromDIP(fontSize));
        }
        String textStyle = ReadableMapUtilsKt.getString(fontStyle, "fontStyle");
        String textWeight = ReadableMapUtilsKt.getString(fontStyle, "fontWeight");
        boolean isItalic = !TextUtils.isEmpty(textStyle) && textStyle.equals("italic");
        boolean isBold = !TextUtils.isEmpty(textWeight) && textWeight.equals("bold");
        int typeFace = Typeface.NORMAL;
        if (isItalic && isBold) {
            typeFace = Typeface.BOLD_ITALIC;
        } else if (isItalic) {
            typeFace = Typeface.ITALIC;
        } else if (isBold) {
            typeFace = Typeface.BOLD;
        }
        setTypeFace(typeFace);
    }

    /**
     * Keeps the display view aligned like the editor; with false, super changes nothing and only
     * the display view is centered vertically.
     */
    @Override
    public void setMultiLine(boolean isMultiLine) {
        super.setMultiLine(isMultiLine);
        setTextGravity(isMultiLine ? (Gravity.TOP | Gravity.START) : (Gravity.CENTER_VERTICAL));
    }

    /**
     * The display view is updated even when super ignores the call because the editor is focused
     * or the text is unchanged.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        setShowText(text);
    }

    public void setDefaultText(String defaultText) {
    }

    /**
     * Only "clear" is handled here: it empties the text and emits onClear with an empty map, so
     * "business" and "password" taps send no event from this class.
     */
    @Override
    protected void emitIconEvent(String itemName) {
        if ("clear".equals(itemName)) {
            clearText();
            WritableMap map = Arguments.createMap();
            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                    getId(),
                    "onClear",
                    map);
        }
    }

}
