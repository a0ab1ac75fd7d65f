/*
 * Text-input editor for a report cell that reports its edit lifecycle to React Native.
 * setViewModel copies an EditModel into the input: mode, placeholder, visibility, enabled state,
 * icons and text. Focus, edits, blur, icon taps and toolbar items each build a map under "data",
 * and sendCellEvent adds row, column and window offset before emitting onSendCellMessage to
 * reactTag. setCellPosition supplies that tag. viewModel must be set before any text edit or
 * secure-state change, because those paths dereference it.
 */
package com.torverex.report.cell.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.keyboard.KeyboardHelper;
import com.torverex.base.util.ColorParser;
import com.torverex.report.ResourceIds;
import com.torverex.report.model.EditModel;
import com.torverex.text.BaseTextInput;
import com.torverex.text.IdRes;
import com.torverex.text.KeyboardIconMap;

import java.util.Map;

public class CellEditorView extends BaseTextInput {

    private EditModel viewModel;

    private int reactTag;
    /**
     * -1 marks an unset position; see putCellPosition.
     */
    private int column = -1;
    private int row = -1;

    /**
     * Tint applied to icons on focus and when the model is valid.
     */
    private int iconColor;
    /**
     * Resource currently shown in primaryIcon, or 0 for none, so applyIcon can skip reloading the
     * same image.
     */
    private int iconResId = 0;

    /**
     * Reused buffer for getLocationInWindow, avoiding an allocation per event.
     */
    private int[] screenLocation = new int[2];
    
    private ImageView primaryIcon;
    private ImageView accessoryIcon;
    private ImageView secondaryIcon;

    public CellEditorView(Context context) {
        super(context);
        initIconViews();
    }

    /**
     * Looks up the model's icon type in the shared icon map. A known type is shown only when the
     * model is selectable; an unknown type clears the icon.
     */
    private void updateIcon(EditModel viewModel) {
        int iconType = viewModel.getIconType();
        boolean isSelectable = viewModel.isSelectable();

        Map<Integer, Integer> map = KeyboardIconMap.getIconMap();
        if (map.containsKey(iconType)) {
            int resId = (int)map.get(iconType);
            applyIcon(resId, isSelectable);
        } else {
            iconResId = 0;
            primaryIcon.setImageDrawable(null);
        }
    }

    /**
     * Finds the three icon views by id. Dropping ALIGN_PARENT_END from the accessory icon's
     * RelativeLayout rules means it is no longer pinned to the end edge.
     */
    private void initIconViews() {
        primaryIcon = findViewById(ResourceIds.primaryIcon);
        secondaryIcon = findViewById(ResourceIds.secondaryIcon);
        accessoryIcon = findViewById(IdRes.accessoryIcon);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)accessoryIcon.getLayoutParams();
        contentParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        accessoryIcon.setLayoutParams(contentParams);
    }

    /**
     * Converts the window pixel location to dp before passing it to JavaScript.
     */
    private void putScreenOffset(WritableMap data) {
        WritableMap offset = Arguments.createMap();
        getLocationInWindow(screenLocation);
        offset.putDouble("left", PixelUtil.toDIPFromPixel(screenLocation[0]));
        offset.putDouble("top", PixelUtil.toDIPFromPixel(screenLocation[1]));
        data.putMap("screenOffset", offset);
    }

    private void putCellPosition(WritableMap data) {
        // The position is added if either index is set, so a remaining -1 can still be sent.
        if (column != -1 || row != -1) {
            data.putInt("row", row);
            data.putInt("column", column);
        }
    }

    /**
     * Assumes the context is a ReactContext; the event goes to whatever reactTag setCellPosition
     * last stored.
     */
    private void sendCellEvent(WritableMap data) {
        putCellPosition(data);
        putScreenOffset(data);
        ((ReactContext)getContext())
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(reactTag,
                        "onSendCellMessage",
                        data);
    }

    /**
     * A visible icon reloads only when the resource changes; hiding resets iconResId so a later
     * show reloads it.
     */
    private void applyIcon(int resId, boolean visible) {
        if (visible) {
            if (iconResId != resId) {
                iconResId = resId;
                primaryIcon.setImageResource(resId);
            }
        } else {
            iconResId = 0;
            primaryIcon.setImageDrawable(null);
        }
    }

    /**
     * Sends nothing; the stopedit event is emitted from emitBlur.
     */
    @Override
    protected void emitEndEditing() {

    }

    @Override
    protected void emitBlur() {
        WritableMap wMap = Arguments.createMap();
        WritableMap wData = Arguments.createMap();
        wData.putString("event", "stopedit");
        wData.putString("finalText", getText());
        // newText is included only when formatNumeric returns a non-empty string.
        String format = formatNumeric(getText());
        if (!TextUtils.isEmpty(format)) {
            wData.putString("newText", format);
        }
        wData.putBoolean("onTextFocus", false);
        wMap.putMap("data", wData);
        sendCellEvent(wMap);
    }

    @Override
    protected void emitFocus() {
        // Tints only for an enabled model. mutate gives this view its own drawable state, so the
        // tint does not spread to other users of the same drawable.
        if (viewModel != null && viewModel.isEnabled()) {
            if (primaryIcon.getDrawable() != null) {
                primaryIcon.getDrawable().mutate().setTint(iconColor);
            }
        }
        WritableMap wMap = Arguments.createMap();
        WritableMap wData = Arguments.createMap();
        wData.putString("event", "beforeedit");
        wData.putBoolean("onTextFocus", true);
        wMap.putMap("data", wData);
        sendCellEvent(wMap);
    }

    @Override
    protected void emitIconEvent(String iconType) {
        super.emitIconEvent(iconType);
        // "clear" empties the text; any other icon closes the editor and hides the keyboard. Both
        // paths then report the icon type to JavaScript.
        if("clear".equals(iconType))
        {
            clearText();
        }else {
            dismissEditor();
            KeyboardHelper.hideKeyboard(this);
        }
        WritableMap data = Arguments.createMap();
        data.putString("touchTarget", "icon");
        data.putString("type", iconType);
        WritableMap map = Arguments.createMap();
        map.putMap("data", data);
        sendCellEvent(map);
    }

    /**
     * Picks the icon to tint: primary while the password is hidden, secondary while it is shown.
     * Valid models get iconColor and invalid ones the fixed red; alpha drops to 0.4 when the model
     * is disabled.
     */
    @Override
    protected void onSecureStateChanged() {
        if (viewModel.isValid()) {
            if (!viewModel.isShowPassword() && primaryIcon.getDrawable() != null) {
                primaryIcon.getDrawable().mutate().setTint(iconColor);
            }
            if (viewModel.isShowPassword() && secondaryIcon.getDrawable() != null) {
                secondaryIcon.getDrawable().mutate().setTint(iconColor);
            }
        } else {
            if (!viewModel.isShowPassword() && primaryIcon.getDrawable() != null) {
                primaryIcon.getDrawable().mutate().setTint(ColorParser.parse("#FC4948"));
            }
            if (viewModel.isShowPassword() && secondaryIcon.getDrawable() != null) {
                secondaryIcon.getDrawable().mutate().setTint(ColorParser.parse("#FC4948"));
            }
        }

        setAlpha(viewModel.isEnabled() ? 1.0f : 0.4f);
    }

    @Override
    public void setPasswordToggle(boolean enabled, boolean show) {
        super.setPasswordToggle(enabled, show);

        // With the toggle enabled, the primary icon is hidden while the password is shown; without
        // the toggle it is always visible.
        if (enabled) {
            primaryIcon.setVisibility(show ? GONE : VISIBLE);
        } else {
            primaryIcon.setVisibility(VISIBLE);
        }
    }

    public void setCellPosition(int tag, int column, int row) {
        this.reactTag = tag;
        this.column = column;
        this.row = row;
    }

    @Override
    protected void sendToolbarItem(String itemType) {
        WritableMap data = Arguments.createMap();
        data.putString("itemType", itemType);
        WritableMap map = Arguments.createMap();
        map.putMap("data", data);
        sendCellEvent(map);
    }

    @Override
    protected void onTextEdited(){
        super.onTextEdited();
        // Any edit marks the model valid and stores the text. It then re-tints, which clears the
        // error colour before afteredit is sent.
        viewModel.setValid(true);
        viewModel.setText(getText());
        onSecureStateChanged();
        WritableMap wMap = Arguments.createMap();
        WritableMap wData = Arguments.createMap();
        wData.putString("newText", getText());
        wData.putString("event", "afteredit");
        wMap.putMap("data", wData);
        sendCellEvent(wMap);
    }

    @Override
    public void setDisabled(boolean disabled) {
        super.setDisabled(disabled);
        primaryIcon.setEnabled(!disabled);
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setViewModel(EditModel viewModel) {
        this.viewModel = viewModel;
        updateIcon(viewModel);
        // The modes are exclusive and checked in order: multiline, password, number, then plain
        // text.
        if (viewModel.isMultiline()) {
            setMultiLine(viewModel.isMultiline());
        }else if(viewModel.isPassword()) {
            setSecureInputWithRefreshState(viewModel.isSecureInput());
            setAccessoryType(0);
        }else if(viewModel.isNumber()) {
            setAllowDecimal(viewModel.isAllowDecimal());
            setAllowNegative(viewModel.isAllowNegative());
            setNumeric(viewModel.isNumber());
            setAccessoryType(0);
        }else {
            setTextType(true);
        }
        setPlaceHolder(viewModel.getWatermark());
        setViewInvisible(!viewModel.isVisible());
        setDisabled(!viewModel.isEnabled());
        setSupportManual(viewModel.isSupportManual());
        setCanClearWithRefreshLayout(viewModel.isClearable());
        setShowText(viewModel.getCellText());
        setShowCountWithRefreshIcon(viewModel.isShowCount());
        setClearIconColor(viewModel.getClearIconColor());
        setCountColor(viewModel.getCountColor());
        setPlaceHolderColor(viewModel.getPlaceholderColor());
        setMaxLengthWithRefreshCountView(viewModel.getMaxLength());
        setPasswordToggle(viewModel.isPassword(), viewModel.isShowPassword());
        // Text is set after the input mode and limits are configured. onSecureStateChanged then
        // applies tint and alpha for the final model state.
        setText(viewModel.getText());
        onSecureStateChanged();
    }
}
