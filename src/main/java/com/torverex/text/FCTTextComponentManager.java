/*
 * A React Native view manager that creates ReactTextInput views and feeds them props, commands and
 * events from JS. Each @ReactProp setter passes one prop to the view, and color strings go through
 * ColorParser first. The commands map supplies the numeric ids that receiveCommand switches on,
 * and the bubbling event map registers the event names JS can attach handlers to. The manager
 * keeps no state of its own; everything lives in the view.
 */
package com.torverex.text;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.util.ColorParser;

import java.util.Map;

public class FCTTextComponentManager  extends SimpleViewManager<ReactTextInput> {

    /**
     * These ids must match the values in getCommandsMap, because commands arrive in receiveCommand
     * by number; changing only one side leaves a command that is never handled.
     */
    private static final int UPDATE_TEXT = 1;
    private static final int CMD_BLUR = 2;
    private static final int CMD_FOCUS = 3;
    @Override
    public String getName() {
        // JS looks up this native component by this name.
        return "FCTTextView";
    }

    @Override
    public Map<String,Integer> getCommandsMap() {
        // JS sends a command by name, and React Native turns that name into the number given here
        // before calling receiveCommand.
        return MapBuilder.of(
                "updateText", UPDATE_TEXT,
                "blur", CMD_BLUR,
                "focus", CMD_FOCUS
        );
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each event gets a bubbled name and a captured name ending in Capture, for React's bubble
        // and capture phases. JS handlers such as onChangeText attach through these names.
        return MapBuilder.<String, Object>builder()
                .put("onFocusText", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onFocusText",
                                "captured", "onFocusTextCapture")))
                .put("onBlurText", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onBlurText",
                                "captured", "onBlurTextCapture")))
                .put("onEndEditingText", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onEndEditingText",
                                "captured", "onEndEditingTextCapture")))
                .put("onChangeText", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled","onChangeText",
                                "captured","onChangeTextCapture")))
                .put("onClickToolBarItem", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled","onClickToolBarItem",
                                "captured","onClickToolBarItemCapture")))
                .put("onClickImageIcon", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled","onClickImageIcon",
                                "captured","onClickImageIconCapture")))
                .put("onContentSizeChange", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled","onContentSizeChange",
                                "captured","onContentSizeChangeCapture")))
                .put("onClear", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled","onClear",
                                "captured","onClearCapture")))
                .build();
    }
    @ReactProp(name = "text")
    public void setText(ReactTextInput view, String value) {
        // React Native passes null for a String prop that is removed in JS.
        view.setText(value);
    }

    @ReactProp(name = "placeholder")
    public void setPlaceHolder(ReactTextInput view, String text) {
        view.setPlaceHolder(text);
    }

    @ReactProp(name = "placeholderColor")
    public void setPlaceHolderColor(ReactTextInput view, String placeholderColor) {
        // Colors arrive as strings and are parsed before they reach the view; what a null or
        // malformed string becomes is up to ColorParser.
        view.setPlaceHolderColor(ColorParser.parse(placeholderColor));
    }

    @ReactProp(name = "maxLength")
    public void setMaxLength(ReactTextInput view, int maxLengthInt) {
        // An int prop receives 0 when it is unset or removed, so a missing maxLength reaches the
        // view as 0.
        view.setMaxLengthWithRefreshCountView(maxLengthInt);
    }

    @ReactProp(name = "showCount")
    public void setShowCount(ReactTextInput view, boolean showCount) {
        // A boolean prop receives false when it is unset or removed.
        view.setShowCountWithRefreshIcon(showCount);
    }

    @ReactProp(name = "countColor")
    public void setCountColor(ReactTextInput view, String color) {
        view.setCountColor(ColorParser.parse(color));
    }

    @ReactProp(name = "selectAllOnFocus")
    public void setSelectAllOnFocus(ReactTextInput view, boolean focus) {
        view.setSelectAllOnFocus(focus);
    }

    @ReactProp(name = "clearable")
    public void setClearable(ReactTextInput view, boolean clearable) {
        view.setCanClearWithRefreshLayout(clearable);
    }

    @ReactProp(name = "clearIconColor")
    public void setClearIconColor(ReactTextInput view, String color) {
        view.setClearIconColor(ColorParser.parse(color));
    }

    @ReactProp(name = "disabled")
    public void setDisabled(ReactTextInput view, boolean disabled) {
        view.setDisabled(disabled);
    }

    @ReactProp(name = "multiLine")
    public void setMultiLine(ReactTextInput view, boolean multiLine) {
        view.setMultiLine(multiLine);
    }

    @ReactProp(name = "secureInput")
    public void setSecureInput(ReactTextInput view, boolean secure) {
        view.setSecureInputWithRefreshState(secure);
    }

    @ReactProp(name = "fontStyle")
    public void setFontStyle(ReactTextInput view, ReadableMap fontStyle) {
        // The whole map is passed on without parsing; it is null when the prop is removed.
        view.setFontStyle(fontStyle);
    }

    @ReactProp(name = "numeric")
    public void setNumeric(ReactTextInput view, boolean numeric) {
        view.setNumeric(numeric);
    }

    @ReactProp(name = "accessoryType")
    public void setAccessoryType(ReactTextInput view, int accessoryType) {
        // The raw int from JS, or 0 when it is unset.
        view.setAccessoryType(accessoryType);
    }

    @ReactProp(name = "allowDecimal")
    public void setAllowDecimal(ReactTextInput view, boolean allowDecimal) {
        view.setAllowDecimal(allowDecimal);
    }

    @ReactProp(name = "allowNegative")
    public void setAllowNegative(ReactTextInput view, boolean allowNegative) {
        view.setAllowNegative(allowNegative);
    }

    @ReactProp(name = "isSupportManual")
    public void setSupportManual(ReactTextInput view, boolean isSupportManual) {
        view.setSupportManual(isSupportManual);
    }

    /**
     * Because of defaultBoolean = false, removing the prop calls this setter with false.
     */
    @ReactProp(name ="onContentSizeChange", defaultBoolean = false)
    public void setOnContentSizeChange(ReactTextInput view, boolean isListen) {
        if (isListen) {
            view.watchContentSize();
        } else {
            view.watchContentSize();
        }
    }

    @Override
    protected ReactTextInput createViewInstance(ThemedReactContext reactContext) {
        // Called once for each JS component instance that is mounted.
        return new ReactTextInput(reactContext);
    }

    @Override
    public void receiveCommand(ReactTextInput root, int commandId, ReadableArray args) {
        switch (commandId) {
            case UPDATE_TEXT:
                // Expects the new text as a string at index 0 of args; it goes to setDefaultText,
                // not through the text prop setter.
                String text = args.getString(0);
                root.setDefaultText(text);
                break;
            case CMD_BLUR:
                // Blur and focus are handed to the view's dismissEditor and handleManualEdit; the
                // manager does not change focus itself.
                root.dismissEditor();
                break;
            case CMD_FOCUS:
                root.handleManualEdit();
                break;
            default:
                // Unknown command ids are ignored.
                break;
        }
    }
}
