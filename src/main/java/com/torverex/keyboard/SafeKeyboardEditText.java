/*
 * A text input that can replace the system keyboard with an in-app KeyboardView, shown in a popup
 * at the bottom of the window. With the safe keyboard on, typed characters go into realValue while
 * the visible Editable gets one bullet per character. oldValue keeps the previous real value for
 * FCTTextInputManager's watcher. setUseSafeKeyboard(true) has to run before showKeyboard or
 * dismissKeyboard, because it builds the keyboards, popup and listeners those methods use. Focus
 * and touch open the popup with a slide animation and report keyboardDidShow or keyboardDidHide to
 * JavaScript, while KeyboardActionHandler maps key codes to edits, case changes and layout
 * switches.
 */
package com.torverex.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.react.view.textinput.FCTReactEditText;

import java.lang.reflect.Method;

public class SafeKeyboardEditText extends FCTReactEditText {

    /**
     * Built once by initKeyboards and then mutated in place by shuffling and case changes, so
     * those changes carry over from one show to the next.
     */
    private Keyboard letterKeyboard;
    private Keyboard numericKeyboard;
    private Keyboard symbolKeyboard;

    private KeyboardView keyboardView;
    private View keyboardContainer;
    private PopupWindow keyboardPopup;

    /**
     * Set from the useSafeKeyboard prop. When it is false, clearText uses setText and the watcher
     * reads the displayed text.
     */
    private boolean safeKeyboardEnabled = false;

    /**
     * The real typed text, while the Editable holds the same number of bullets. It starts as "" so
     * the watcher's substring calls always have a string to work on.
     */
    private String realValue = "";
    /**
     * The real value before the most recent update, which the watcher uses to cut out the replaced
     * span.
     */
    private String oldValue = "";

    private boolean useRandomKeys = false;

    @Override
    public void clearText() {
        // With the safe keyboard on, only the real value is cleared and the Editable is not
        // changed here.
        if (safeKeyboardEnabled) {
            setRealValue("");
        } else {
            setText("");
        }
    }
    // The core functions to create the safe keyboard

    private void disableSoftKeyboard(EditText editText) {
        // On SDK 10 and below, input is cut off through TYPE_NULL. Later versions call the
        // show-on-focus setters by reflection, trying both method names, and a failure of either
        // is only logged.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus",
                        new Class[] { Boolean.TYPE });
                method.setAccessible(true);
                method.invoke(editText, Boolean.FALSE);
            } catch (Exception e) {
                Log.e("disabledKeyboardError", e.getMessage());
            }
            try {
                Method method = EditText.class.getMethod(
                        "setSoftInputShownOnFocus",
                        new Class[] { Boolean.TYPE });
                method.setAccessible(true);
                method.invoke(editText, Boolean.FALSE);
            } catch (Exception e) {
                Log.e("disabledKeyboardError", e.getMessage());
            }
        }
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the soft input unless it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Removes the character just before index, the same one that onKey removes from the Editable,
     * so index must lie between 1 and the length of realValue. Example: real value "abc" with
     * cursor 2 becomes "ac".
     */
    private void deleteRealCharAt(int index) {
        oldValue = realValue;
        StringBuilder s = new StringBuilder(realValue);
        s.delete(index - 1, index);
        realValue = s.toString();
    }

    /**
     * The cursor index is used as is, because each real character is shown as exactly one bullet
     * and the positions therefore match.
     */
    private void insertRealText(int index, String value) {
        oldValue = realValue;
        StringBuilder s = new StringBuilder(realValue);
        s.insert(index, value);
        realValue = s.toString();
    }

    /**
     * Uses the UIManagerModule's dispatcher, whereas the manager's focus listener looks up a
     * dispatcher by view tag.
     */
    private void dispatchFocusEvent(boolean hasFocus) {
        ReactContext reactContext = (ReactContext) getContext();
        EventDispatcher event = reactContext.getNativeModule(
                UIManagerModule.class).getEventDispatcher();
        if (hasFocus) {
            event.dispatchEvent(new FocusEvent(getId()));
        } else {
            event.dispatchEvent(new BlurEvent(getId()));
            event.dispatchEvent(new EndEditingEvent(getId(), getText().toString()));
        }
    }

    /**
     * The coordinates are the popup container's bounds converted from pixels to
     * density-independent units, with screenY taken from the container's bottom edge. Only the
     * show event carries data; the hide event is emitted with null.
     */
    private void emitKeyboardVisibility(boolean show) {

        if (show) {
            WritableMap event = Arguments.createMap();
            WritableMap endCoordinatesMap = Arguments.createMap();

            endCoordinatesMap.putDouble("screenY", PixelUtil.toDIPFromPixel(keyboardContainer.getBottom()));
            endCoordinatesMap.putDouble("screenX", PixelUtil.toDIPFromPixel(keyboardContainer.getLeft()));
            endCoordinatesMap.putDouble("width", PixelUtil.toDIPFromPixel(keyboardContainer.getWidth()));
            endCoordinatesMap.putDouble("height", PixelUtil.toDIPFromPixel(keyboardContainer.getHeight()));

            event.putMap("endCoordinates", endCoordinatesMap);

            ((ReactContext) getContext())
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("keyboardDidShow", event);

        } else {

            ((ReactContext) getContext())
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("keyboardDidHide", null);
        }
    }

    // mode selects which keys get shuffled, see KeyboardHelper.shuffleKeys
    private void switchKeyboard(Keyboard keyboard, int mode) {
        if (safeKeyboardEnabled && useRandomKeys) {
            // The keyboard switched to with mode 0 gets both its other keys (mode 2) and its
            // special-label keys (mode 0) shuffled, while modes 1 and 2 shuffle one class. The
            // shuffle runs on every switch, so the layout changes each time the keyboard is shown.
            if (mode == 0) {
                KeyboardHelper.shuffleKeys(keyboard, 2);
            }
            KeyboardHelper.shuffleKeys(keyboard, mode);
        }
        keyboardView.setKeyboard(keyboard);
    }

    private void vibrateOnKey() {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 50 milliseconds
        v.vibrate(50L);
    }

    public SafeKeyboardEditText(ReactContext context) {
        super(context);
    }

    // The functions to initialize safe keyboard
    public void dismissKeyboard() {
        // Slides the container down by its own height over 400 ms. keyboardDidHide is emitted as
        // the slide starts, and only when it ends is the popup dismissed and the keyboard in
        // numericKeyboard put back for the next show.
        if (keyboardPopup.isShowing()) {
            Animation hide = new TranslateAnimation(1.f, 1.f, 1.f, 1.f + keyboardContainer.getHeight());

            hide.setDuration(400L);
            keyboardContainer.startAnimation(hide);

            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    emitKeyboardVisibility(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    keyboardPopup.dismiss();
                    keyboardView.setKeyboard(numericKeyboard);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public void initKeyboards() {
        // Inflated without a parent, because the container becomes the popup's content.
        keyboardContainer = LayoutInflater.from(getContext()).inflate(KeyboardLayoutIds.keyboardLayoutId, null);
        keyboardView = keyboardContainer.findViewById(KeyboardViewIds.keyboardViewId);
        letterKeyboard = new Keyboard(getContext(), KeyboardXmlIds.numericKeyboardXml);
        symbolKeyboard = new Keyboard(getContext(), KeyboardXmlIds.symbolKeyboardXml);
        numericKeyboard = new Keyboard(getContext(), KeyboardXmlIds.letterKeyboardXml);
        keyboardView.setPreviewEnabled(false);
        // Key presses go to KeyboardActionHandler, which edits both the real value and the
        // displayed bullets.
        keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler());
    }

    public void initPopupWindow() {
        // Not focusable, so the EditText keeps focus while keys are pressed; touchable, so the
        // keys still receive taps.
        keyboardPopup = new PopupWindow(keyboardContainer,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        keyboardPopup.setBackgroundDrawable(new ColorDrawable(0));
        keyboardPopup.setTouchable(true);
        keyboardPopup.setFocusable(false);
    }

    public boolean isSafeKeyboardEnabled() {
        return safeKeyboardEnabled;
    }

    public void setupListeners() {

        // Replaces any focus listener set earlier. A focus change sends the JavaScript focus
        // events and then opens or closes the popup.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                dispatchFocusEvent(hasFocus);

                if (hasFocus) {
                    showKeyboard();
                } else {
                    dismissKeyboard();
                }
            }
        });

        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Opening on touch-up covers taps while the view already has focus, when no focus
                // change fires. Returning false lets the view handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyboard();
                }
                return false;
            }
        });
    }

    public void showKeyboard() {

        // Does nothing while the popup is already showing, so focus and touch can both call it.
        if (!keyboardPopup.isShowing()) {

            // Each show starts on the keyboard held in numericKeyboard and, if random keys are on,
            // reshuffles its letter keys.
            switchKeyboard(numericKeyboard, 1);

            // Slides up from one container height below over 400 ms, and keyboardDidShow is sent
            // only when the slide ends.
            Animation show = new TranslateAnimation(1.f, 1.f, 1.f + keyboardContainer.getHeight(), 1.f);

            show.setDuration(400L);
            show.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    emitKeyboardVisibility(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The popup is anchored full width at the bottom of this view's root.
            keyboardPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
            keyboardContainer.startAnimation(show);
        }

    }

    public String getOldValue() {
        return oldValue;
    }

    public String getRealValue() {
        return realValue;
    }

    /**
     * Moves the previous real value into oldValue, so the watcher sees both values of this update.
     */
    public void setRealValue(String value) {
        oldValue = realValue;
        realValue = value;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // After focusing, any system keyboard that focus brought up is hidden while the safe
        // keyboard is on.
        boolean result = super.requestFocus(direction, previouslyFocusedRect);

        if (safeKeyboardEnabled) {
            hideSoftKeyboard(this);
        }

        return result;
    }

    public void setUseRandomKeys(boolean useRandomKeys) {
        this.useRandomKeys = useRandomKeys;
    }

    public void setUseSafeKeyboard(boolean safeKeyboardEnabled) {
        this.safeKeyboardEnabled = safeKeyboardEnabled;

        // Turning the flag off leaves in place the keyboards, popup and listeners built by an
        // earlier call.
        if (safeKeyboardEnabled) {
            disableSoftKeyboard(this);
            initKeyboards();
            initPopupWindow();
            setupListeners();
        }
    }

    /**
     * Receives KeyboardView key events: negative codes are commands, and any other code is
     * inserted as a character.
     */
    class KeyboardActionHandler implements android.inputmethodservice.KeyboardView.OnKeyboardActionListener {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // index is the selection start; new text goes in there, and a selected range is not
            // replaced.
            Editable editable = getText();
            int index = getSelectionStart();
            vibrateOnKey();

            switch (primaryCode) {
                case -2: // delete
                    if (editable != null) {
                        // Needs a character before the cursor. The real value is edited first, so
                        // the watcher, which the Editable change triggers, already sees the new
                        // real value.
                        if (editable.length() > 0 && index > 0) {
                            deleteRealCharAt(index);
                            editable.delete(index - 1, index);
                        }

                    }
                    break;
                case -4: // close
                    dismissKeyboard();
                    clearFocus();
                    break;
                // -7 and -6 set the letter case of the keyboard held in numericKeyboard.
                // KeyboardHelper also swaps the shift key's code and icon, so the next press takes
                // the other branch.
                case -7:
                    KeyboardHelper.setLetterCase(numericKeyboard, true);
                    keyboardView.setKeyboard(numericKeyboard);
                    break;
                case -6:
                    KeyboardHelper.setLetterCase(numericKeyboard, false);
                    keyboardView.setKeyboard(numericKeyboard);
                    break;
                // Layout switches reshuffle the target keyboard when random keys are on; see
                // switchKeyboard.
                case -5:
                    switchKeyboard(letterKeyboard, 0);
                    break;
                case -3:
                    switchKeyboard(numericKeyboard, 1);
                    break;
                case -1:
                    switchKeyboard(symbolKeyboard, 2);
                    break;
                default:
                    // The real character is stored and one bullet is shown. Example: typing "7" at
                    // cursor 0 with real value "12" gives real value "712" and three displayed
                    // bullets.
                    String newChar = Character.toString((char) primaryCode);
                    insertRealText(index, newChar);
                    editable.insert(index, "\u2022");
                    break;
            }
        }

        @Override
        public void onText(CharSequence text) {
            Editable editable = getText();
            int index = getSelectionStart();
            // Text of several characters gets one bullet per character, which keeps the real and
            // displayed texts the same length.
            insertRealText(index, text.toString());
            StringBuilder bullets = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                bullets.append('\u2022');
            }
            editable.insert(index, bullets);
            vibrateOnKey();
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    }

}
