/*
 * A composite text field that inflates a layout holding a read-only display view, an edit text and
 * business, password, count and clear icons, and switches between showing the display view and
 * editing in the edit text. Taps on the container or the display view either start editing or
 * report a "business" icon event, depending on supportManual. Focus changes on the edit text drive
 * the shared ToolbarPopup and a KeyboardHelper listener. Text typed while focused is copied into
 * the text field and reported through onTextEdited. setText pushes outside text into the edit text
 * only while it is unfocused, and on blur the stored text is copied into the display view.
 * Subclasses supply the focus, blur, end-editing and toolbar events.
 */
package com.torverex.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerHelper;
import com.torverex.base.keyboard.KeyboardHelper;
import com.torverex.base.util.ScreenUtils;
import com.torverex.base.util.UnderlineHelper;

/**
 * 公共的EditText
 */
public abstract class BaseTextInput extends LinearLayout {

    /**
     * Latest text known to the component: typing while focused sets it through the watcher, and
     * setText sets it from outside; it stays null until one of them runs, and onFocusUpdated
     * copies it into the display view on blur.
     */
    private String text;

    /**
     * Passed to ToolbarPopup.setTarget in the toolbar-state position, so a value of 2 makes the
     * popup show its clear button; read only when focus arrives.
     */
    private int accessoryType = 1;

    /**
     * Limit shown in the count label as "length/max" and enforced by a length filter; 0 means no
     * limit and the label shows the length alone.
     */
    private int maxLength;

    /**
     * Chosen by applyInputType: 1 is multi-line text, 2 is numeric, 3 is password, and any other
     * value such as 0 is plain single-line text.
     */
    private int inputMode;

    private boolean showCount;

    private boolean showPassword;

    /**
     * Gates updateClearVisibility; when false, the clear icon is left as it is.
     */
    private boolean canClear;

    /**
     * When true, container and display taps switch to editing; when false, they report a
     * "business" icon event instead.
     */
    private boolean supportManual = false;

    /**
     * Adds the signed-number flag, but only in numeric mode.
     */
    private boolean allowNegative = true;

    /**
     * Adds the decimal flag, but only in numeric mode.
     */
    private boolean allowDecimal = true;

    /**
     * When true, switchToEdit leaves the selection to the edit text's own select-all behaviour
     * instead of moving the cursor to the end.
     */
    private boolean selectAllOnFocus = false;

    private boolean autoFocusable = true;

    /**
     * First child of the inflated layout; dismissEditor asks it for focus so that the edit text
     * gives up focus.
     */
    private View contentView;

    private ImageView businessIcon;

    private ImageView passwordIcon;

    private TextView countView;

    private ImageView clearIcon;

    /**
     * Read-only copy of the text, shown while the component is not editing.
     */
    private TextView displayView;

    private BaseEditText editText;

    public BaseTextInput(Context context) {
        this(context, null);
    }

    public BaseTextInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and initViews must run before any setter, because the setters
     * use the child views it looks up.
     */
    public BaseTextInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Copies typed text into the text field and calls onTextEdited. This happens only while the
     * edit text has focus and the watcher is not suppressed, so text set by code does not come
     * back as a user edit.
     */
    private class TextChangeWatcher implements TextWatcher {

        private boolean suppressed = false;

        public void setSuppressed(boolean suppressed) {
            this.suppressed = suppressed;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText and the focus listener set this flag around their own changes to the edit
            // text.
            if (suppressed) {
                return;
            }
            // Without focus, changes come from code, for example clearText while unfocused, so
            // they are neither stored nor reported.
            if (editText.hasFocus()) {
                text = String.valueOf(s);
                onTextEdited();
            }
        }
    }

    private final TextChangeWatcher textWatcher = new TextChangeWatcher();

    /**
     * Both branches run with the watcher suppressed, and onFocusUpdated runs only after the
     * watcher is enabled again. On focus, the keyboard listener is registered, the toolbar is
     * pointed at this input, and focus is emitted. On blur, the same steps are undone in reverse,
     * and then blur is emitted, followed by end-editing.
     */
    private final OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            textWatcher.setSuppressed(true);
            if (hasFocus) {
                KeyboardHelper.addListener(keyboardListener);
                // The input mode fills ToolbarPopup's accessory-type slot and this view's
                // accessoryType fills its toolbar-state slot; showAt rebuilds the popup when the
                // mode differs from the one it was built for.
                ToolbarPopup.setTarget(toolbarListener, inputMode, accessoryType);
                boolean isPortrait = ScreenUtils.isPortrait(getContext());
                // In landscape the toolbar is targeted but not shown, and no scroll to the cursor
                // is scheduled.
                if (isPortrait) {
                    ToolbarPopup.showAt(v);
                    scrollToCursor();
                }
                ToolbarPopup.setEditText(editText);
                emitFocus();
            } else {
                // Clearing the listener first means a toolbar tap after blur no longer reaches
                // this input.
                ToolbarPopup.setTarget(null, inputMode, accessoryType);
                ToolbarPopup.dismiss();
                KeyboardHelper.removeListener(keyboardListener);
                ToolbarPopup.clearEditText();
                emitBlur();
                emitEndEditing();
            }
            textWatcher.setSuppressed(false);
            onFocusUpdated(hasFocus);
        }
    };

    /**
     * Done ends editing before it reports "done". Clear reports "clear" before it empties the
     * text. If the edit text still has focus at that moment, the watcher records the empty text
     * and onTextEdited runs.
     */
    private ToolbarListener toolbarListener = new ToolbarListener() {
        @Override
        public void onDone() {
            dismissEditor();
            sendToolbarItem("done");
        }

        @Override
        public void onClear() {
            sendToolbarItem("clear");
            clearText();
        }
    };

    /**
     * When the keyboard appears, the cursor is kept in view; when the keyboard hides, editing ends
     * through dismissEditor.
     */
    private final KeyboardHelper.KeyboardListener keyboardListener = new KeyboardHelper.KeyboardListener() {
        @Override
        public void onKeyboardShowing(int visibleHeight, int windowHeight, int keyboardHeight, int safeAreaBottomHeight) {
            scrollToCursor();
        }

        @Override
        public void onKeyboardHidden() {
            dismissEditor();
        }
    };

    /**
     * Returning false lets the edit text go on with its default handling of the action after
     * editing is dismissed.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isSubmitAction(actionId, event)) {
                dismissEditor();
            }
            return false;
        }
    };

    /**
     * A submit is the IME Done action, or an Enter key event in any mode except multi-line (1),
     * where Enter must insert a newline. For example, with inputMode 1 an Enter event with a
     * non-Done action returns false.
     */
    private boolean isSubmitAction(int actionId, KeyEvent event) {
        boolean isKeyboardReturnKeyPressed = inputMode != 1 &&
                event != null &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        return actionId == EditorInfo.IME_ACTION_DONE || isKeyboardReturnKeyPressed;
    }

    /**
     * Applies the same method to both views, so the display view and the editor mask or unmask
     * together.
     */
    private void applyTransformation(boolean showPassword) {
        TransformationMethod transformation = showPassword ?
                PasswordTransformationMethod.getInstance() :
                HideReturnsTransformationMethod.getInstance();
        displayView.setTransformationMethod(transformation);
        editText.setTransformationMethod(transformation);
    }

    /**
     * Does nothing unless showCount is on; the text comes from getFontCountString.
     */
    private void updateCountView() {
        if (!showCount) {
            return;
        }
        String count = getFontCountString();
        if (editText.isEnabled() && editText.getVisibility() == View.VISIBLE) {
            UnderlineHelper.setTextWithUnderlineSpan(countView, count);
        } else {
            UnderlineHelper.setTextWithUnderlineSpan(countView, count);
        }
    }

    private void showDisplay() {
        displayView.setVisibility(View.VISIBLE);
        editText.setVisibility(View.INVISIBLE);
        updateClearVisibility();
    }

    /**
     * The count is taken from the display view when the editor is disabled or hidden, and from the
     * edit text otherwise. For example, 5 characters with maxLength 20 give "5/20", and with
     * maxLength 0 they give "5".
     */
    private String getFontCountString() {
        boolean isDisplay = !editText.isEnabled() || editText.getVisibility() != View.VISIBLE;
        int length = isDisplay ? displayView.getText().length() : editText.getText().length();
        String count;
        if (maxLength != 0) {
            count = String.valueOf(length).concat("/").concat(String.valueOf(maxLength));
        } else {
            count = String.valueOf(length);
        }
        return count;
    }

    /**
     * Scroll view to cursor
     */
    private void scrollToCursor() {
        // Posting runs the scroll after the pending layout, for example after the keyboard resizes
        // the window. Focus is checked again because it may have moved before the runnable runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (!editText.isFocused()) {
                    return;
                }
                int cursor = editText.getSelectionEnd();
                // getSelectionEnd returns -1 when the edit text has no selection, and in that case
                // nothing is scrolled.
                if (cursor >= 0) {
                    editText.bringPointIntoView(cursor);
                }
            }
        });
    }

    /**
     * Update clear icon status
     */
    private void updateClearVisibility() {
        // The icon counts as having content only when the edit text is visible and not empty, so
        // in display mode it is hidden. Visibility changes only on a transition, and each change
        // calls relayout.
        if (!canClear) {
            return;
        }
        boolean hasContent = editText.getText().length() > 0 &&
                (editText.getVisibility() == View.VISIBLE);
        boolean isShown = clearIcon.isShown();
        if (hasContent && !isShown) {
            clearIcon.setVisibility(VISIBLE);
            // relayout is a hook; ReactTextInput measures and lays out right away so that the icon
            // change shows at once.
            relayout();
        } else if (!hasContent && isShown) {
            clearIcon.setVisibility(GONE);
            relayout();
        }
    }

    /**
     * Apply input type
     */
    private void applyInputType() {
        // Every mode uses the IME Done action and turns off suggestions. For example, inputMode 2
        // with allowDecimal true and allowNegative false gives TYPE_CLASS_NUMBER |
        // TYPE_NUMBER_FLAG_DECIMAL. The typeface is read before setInputType and applied again
        // afterwards, because password types can replace it, and both views are kept on the same
        // face.
        boolean isSingleLine = inputMode != 1;
        int gravity = isSingleLine ? Gravity.CENTER_VERTICAL : Gravity.TOP | Gravity.START;
        editText.setGravity(gravity);
        editText.setSingleLine(isSingleLine);
        displayView.setSingleLine(isSingleLine);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        if (inputMode == 3) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            // In password mode the display view is masked as well.
            displayView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            if (inputMode == 2) {
                type = allowDecimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER;
                if (allowNegative) {
                    type = type | InputType.TYPE_NUMBER_FLAG_SIGNED;
                }
            } else if (inputMode == 1) {
                type = InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
            displayView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        Typeface typeface = editText.getTypeface();
        editText.setInputType(type);
        editText.setTypeface(typeface);
        displayView.setTypeface(typeface);
    }

    /**
     * The count label reads this value, and the edit text takes no more characters; 0 sets no limit.
     */
    private void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        editText.setFilters(maxLength > 0 ? new InputFilter[] {new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    private void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    private void setShowPassword(boolean showPassword) {
        this.showPassword = showPassword;
    }

    /**
     * On blur, copies the stored text into the display view and switches back to display mode; an
     * override that drops this call keeps the editor on screen.
     */
    protected void onFocusUpdated(boolean hasFocus) {
        if (!hasFocus) {
            UnderlineHelper.setTextWithUnderlineSpan(displayView, text);
            showDisplay();
        }
    }

    /**
     * Hook called after setSecureInput has updated the icon and the transformation.
     */
    protected void onSecureStateChanged() {
    }

    /**
     * Called by the watcher only for edits typed while focused; it refreshes the count label and
     * the clear icon.
     */
    protected void onTextEdited() {
        updateCountView();
        updateClearVisibility();
    }

    /**
     * Hides the whole inflated content with GONE, so it also takes no layout space.
     */
    protected void setViewInvisible(boolean isInVisible) {
        contentView.setVisibility(isInVisible ? View.GONE : View.VISIBLE);
    }

    protected void setImageViewVisibility(boolean isVisible) {
        if (businessIcon != null) {
            businessIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private com.facebook.react.uimanager.events.EventDispatcher getEventDispatcher(ReactContext reactContext, int viewTag) {
        return UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewTag);
    }

    /**
     * Inflating with this view as parent attaches the layout as children, so getChildAt(0) is its
     * root. Container taps and display-view taps both go to onContainerClick. The display view's
     * movement method stops parents from intercepting its touches.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutRes.inputLayout, this);
        contentView = getChildAt(0);
        businessIcon = findViewById(IdRes.businessIcon);
        passwordIcon = findViewById(IdRes.passwordIcon);
        countView = findViewById(IdRes.countView);
        clearIcon = findViewById(IdRes.clearIcon);

        businessIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitIconEvent("business");
            }
        });
        passwordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitIconEvent("password");
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitIconEvent("clear");
            }
        });

        displayView = findViewById(IdRes.displayView);
        displayView.setMovementMethod(TouchInterceptMovementMethod.getInstance());
        displayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContainerClick();
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContainerClick();
            }
        });

        editText = findViewById(IdRes.editText);
        editText.setOnFocusChangeListener(focusListener);
        editText.setOnEditorActionListener(editorActionListener);
        applyInputType();
        // The watcher is attached last, after the initial input type has been applied.
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * focusListener calls emitBlur before emitEndEditing on each blur.
     */
    protected abstract void emitBlur();

    protected abstract void emitEndEditing();

    protected abstract void emitFocus();

    protected abstract void sendToolbarItem(String itemType);

    /**
     * Icon taps arrive here with "business", "password" or "clear"; the default does nothing.
     */
    protected void emitIconEvent(String itemName) {
    }

    /**
     * Hook called after the clear icon's visibility changes; the default does nothing.
     */
    protected void relayout() {
    }

    /**
     * true shows showPasswordIcon and masks both views; false shows hidePasswordIcon and unmasks
     * them.
     */
    public void setSecureInput(boolean secure) {
        int iconId = secure ? DrawableRes.showPasswordIcon : DrawableRes.hidePasswordIcon;
        passwordIcon.setImageResource(iconId);
        applyTransformation(secure);
        onSecureStateChanged();
    }

    /**
     * Each content size change is converted to dp and dispatched as a content-size event for this
     * view's id. Height is rounded up and gets 20 dp extra when the count label is shown. For
     * example, 101 px at density 2 gives 50.5 dp, which rounds to 51, and with showCount it
     * becomes 71.
     */
    public void watchContentSize() {
        editText.setContentSizeWatcher(new ContentSizeWatcher(editText, new ContentSizeListener() {
            @Override
            public void onContentSizeChanged(int height, int width) {
                float dpHeight = (float) Math.ceil(PixelUtil.toDIPFromPixel(height));
                dpHeight = showCount ? dpHeight + 20.0f : dpHeight;
                getEventDispatcher(UIManagerHelper.getReactContext(editText), getId()).dispatchEvent(
                        new com.facebook.react.views.textinput.ReactContentSizeChangedEvent(getId(), PixelUtil.toDIPFromPixel(width), dpHeight));
            }
        }));
    }

    /**
     * The icon is visible only when both flags are true.
     */
    public void setPasswordToggle(boolean showIcon, boolean showPassword) {
        boolean visible = showIcon && showPassword;
        int visibility = visible ? View.VISIBLE : View.GONE;
        passwordIcon.setVisibility(visibility);
        setShowPassword(showPassword);
    }

    /**
     * Acts only from display mode on an enabled editor. It swaps the views, requests focus (which
     * runs focusListener), shows the keyboard, and puts the cursor after the last character unless
     * select-all is on.
     */
    public void switchToEdit() {
        if (editText.isEnabled() && editText.getVisibility() != View.VISIBLE) {
            displayView.setVisibility(View.INVISIBLE);
            editText.setVisibility(View.VISIBLE);
            updateClearVisibility();
            editText.requestFocus();
            KeyboardHelper.showKeyboard(editText);
            if (!selectAllOnFocus) {
                editText.setSelection(editText.getText().length());
            }
        }
    }

    public Paint getPaint() {
        return editText == null ? null : editText.getPaint();
    }

    public Paint getShowTextPaint() {
        return displayView == null ? null : displayView.getPaint();
    }

    /**
     * Null until text has been typed or set.
     */
    public String getText() {
        return text;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides any keyboard still open for this editor when the view leaves the window.
        KeyboardHelper.hideKeyboard(editText);
    }

    public void clearText() {
        UnderlineHelper.setTextWithUnderlineSpan(editText, "");
    }

    /**
     * Losing focus runs focusListener's blur branch, which dismisses the toolbar and returns to
     * display mode through onFocusUpdated.
     */
    public void dismissEditor() {
        contentView.requestFocus();
        editText.clearFocus();
        KeyboardHelper.hideKeyboard(editText);
    }

    /**
     * Takes effect the next time the edit text gains focus.
     */
    public void setAccessoryType(int accessoryType) {
        this.accessoryType = accessoryType;
    }

    /**
     * Other modes ignore this flag, so the input type is rebuilt only in numeric mode.
     */
    public void setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
        if (inputMode == 2) applyInputType();
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
        if (inputMode == 2) applyInputType();
    }

    /**
     * Turning this off stops later updates but does not hide an icon that is already shown.
     */
    public void setCanClear(boolean canClear) {
        this.canClear = canClear;
    }

    /**
     * When clearing is off, removes the refresh container's ALIGN_START rule so it is no longer
     * aligned to its anchor view.
     */
    public void setCanClearWithRefreshLayout(boolean canClear) {
        setCanClear(canClear);
        if (!canClear) {
            FrameLayout refreshLayout = findViewById(IdRes.refreshLayout);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_START);
            refreshLayout.setLayoutParams(layoutParams);
        }
    }

    public void setClearIconColor(int clearIconColor) {
        if (clearIcon.getDrawable() != null) {
            clearIcon.getDrawable().setTint(clearIconColor);
        }
    }

    /**
     * Applies only while the count view is visible, so call it after
     * setShowCountWithRefreshIcon(true).
     */
    public void setCountColor(int countColor) {
        if (countView.getVisibility() == View.VISIBLE) {
            countView.setTextColor(countColor);
        }
    }

    /**
     * A disabled editor can't take focus, and switchToEdit checks isEnabled, so a disabled input
     * stays in display mode at 0.2 alpha.
     */
    public void setDisabled(boolean disabled) {
        float opacity = disabled ? 0.2f : 1.0f;
        displayView.setEnabled(!disabled);
        editText.setEnabled(!disabled);
        passwordIcon.setEnabled(!disabled);
        displayView.setAlpha(opacity);
        editText.setAlpha(opacity);
        editText.setFocusable(!disabled);
        editText.setFocusableInTouchMode(!disabled);
    }

    /**
     * When showCount is on, also shows the count view and refreshes it against the new limit.
     */
    public void setMaxLengthWithRefreshCountView(int maxLength) {
        setMaxLength(maxLength);
        if (showCount) {
            countView.setVisibility(View.VISIBLE);
            updateCountView();
        }
    }

    /**
     * false does nothing; leaving multi-line takes setTextType(true) or setNumeric(true).
     */
    public void setMultiLine(boolean isMultiLine) {
        if (isMultiLine) {
            if (inputMode != 1) {
                inputMode = 1;
            }
            applyInputType();
        }
    }

    /**
     * false does nothing; leaving numeric mode takes setTextType(true) or setMultiLine(true).
     */
    public void setNumeric(boolean isNumeric) {
        if (isNumeric) {
            if (inputMode != 2) {
                inputMode = 2;
            }
            applyInputType();
        }
    }

    public void setPlaceHolder(String placeHolder) {
        editText.setHint(placeHolder);
        displayView.setHint(placeHolder);
    }

    public void setPlaceHolderColor(int placeHolderColor) {
        editText.setHintTextColor(placeHolderColor);
        displayView.setHintTextColor(placeHolderColor);
    }

    public void setSecureInputWithRefreshState(boolean secure) {
        setSecureInput(secure);
    }

    public void setSelectAllOnFocus(boolean selectAll) {
        selectAllOnFocus = selectAll;
        editText.setSelectAllOnFocus(selectAll);
    }

    /**
     * Sets visibility before the flag; with showCount false, updateCountView returns early and the
     * old label text stays.
     */
    public void setShowCountWithRefreshIcon(boolean showCount) {
        countView.setVisibility(showCount ? View.VISIBLE : View.GONE);
        setShowCount(showCount);
        updateCountView();
    }

    public void setShowText(String text) {
        UnderlineHelper.setTextWithUnderlineSpan(displayView, text);
    }

    public void setSupportManual(boolean support) {
        this.supportManual = support;
    }

    /**
     * Ignored while focused so that outside updates do not overwrite typing, and ignored when the
     * text is unchanged (null equals null). The watcher is suppressed so the update is not
     * reported as an edit. The display view is not touched here.
     */
    public void setText(String text) {
        if (editText.isFocused()) {
            return;
        }
        if (TextUtils.equals(text, this.text)) {
            return;
        }
        this.text = text;
        textWatcher.setSuppressed(true);
        UnderlineHelper.setTextWithUnderlineSpan(editText, text);
        textWatcher.setSuppressed(false);
    }

    public void setTextColor(int textColor) {
        displayView.setTextColor(textColor);
        editText.setTextColor(textColor);
    }

    /**
     * Only the display view changes; the editor's gravity comes from applyInputType.
     */
    public void setTextGravity(int textAlign) {
        displayView.setGravity(textAlign);
    }

    /**
     * The size is in pixels for both views.
     */
    public void setTextSize(float textSize) {
        displayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextType(boolean isText) {
        if (isText) {
            if (inputMode != 0) {
                inputMode = 0;
            }
            applyInputType();
        }
    }

    public void setTextViewScrollImmediate(boolean scrollImmediate) {
        editText.setScrollImmediate(scrollImmediate);
    }

    public void setTypeFace(int textStyle) {
        editText.setTypeface(Typeface.DEFAULT, textStyle);
        displayView.setTypeface(Typeface.DEFAULT, textStyle);
    }

    public void handleManualEdit() {
        if (supportManual) {
            switchToEdit();
        }
    }

    /**
     * Returns "" outside numeric mode or for empty input. In numeric mode it drops trailing
     * decimal zeros, then leading zeros, then the text "null", and collapses a signed or unsigned
     * run of zeros to "0". For example, "007.500" becomes "007.5" and then "7.5", "12.000" becomes
     * "12", and "-000" becomes "0". If any step throws, the input is returned as it was.
     */
    public String formatNumeric(String number) {
        String result = number;
        try {
            if (inputMode == 2 && !TextUtils.isEmpty(number)) {
                String tempString = number.replaceAll("(?:\\.0*|(\\.\\d+?)0+)$", "$1");
                tempString = tempString.replaceAll("^((\\-|\\+?)(0+))([1-9]\\d*|0\\.\\d+)", "$2$4");
                tempString = tempString.replace("null", "");
                tempString = tempString.replaceAll("^((\\-|\\+)?0+)$", "0");
                result = tempString;
            } else {
                result = "";
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * With manual editing off, a tap counts as a business icon tap; with it on, editing starts.
     */
    protected void onContainerClick() {
        if (!supportManual) {
            emitIconEvent("business");
        } else {
            switchToEdit();
        }
    }

}
