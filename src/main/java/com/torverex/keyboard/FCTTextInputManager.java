/*
 * Registers a React Native text input view manager whose views are SafeKeyboardEditText instances,
 * and wires their events to JavaScript. createViewInstance builds the view, the useSafeKeyboard,
 * useRandomKeys and text props configure it, and addEventEmitters attaches a text watcher plus
 * focus and editor-action listeners. The watcher turns each edit into two events: a "topChange"
 * event with the full value and an event counter, and a ReactTextInputEvent with the replaced
 * range. While the safe keyboard is on, both events take their text from the view's real and old
 * values rather than from the displayed characters.
 */
package com.torverex.keyboard;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.FabricViewStateManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextInputEvent;
import com.torverex.base.IFLogger;
import com.torverex.base.react.view.textinput.FixedReactTextInputManager;

import java.lang.reflect.Field;

@ReactModule(name = FCTTextInputManager.REACT_CLASS)
public class FCTTextInputManager extends FixedReactTextInputManager {

    protected static final String REACT_CLASS = "AndroidTextInput";

    /**
     * Keeps the text from before each edit so onTextChanged can cut out the replaced span. The
     * constructor casts the view to SafeKeyboardEditText, so it throws for any other view type.
     */
    private class TextChangeWatcher implements TextWatcher {

        private EventDispatcher eventDispatcher;

        private String previousText;
        private SafeKeyboardEditText editText;

        public TextChangeWatcher(ReactContext reactContext, ReactEditText editText) {
            // The dispatcher is looked up once, from the view id, when the watcher is attached,
            // and it is reused for every change.
            eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, editText.getId());
            this.editText = (SafeKeyboardEditText) editText;
            this.previousText = null;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Taken as a String copy because s is the live text that the edit is about to change;
            // onTextChanged slices the old span out of this copy.
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                // Reads the base view's field "mDisableTextDiffing" by reflection. If the lookup fails, the error is
                // logged and the change is still processed.
                Field field = ReactEditText.class.getDeclaredField("mDisableTextDiffing");
                field.setAccessible(true);
                boolean isChangingText = field.getBoolean(editText);

                // skip while the base view's internal flag is set
                if (isChangingText) {
                    return;
                }

            } catch (NoSuchFieldException e) {
                IFLogger.error(REACT_CLASS, e.getMessage());
            } catch (IllegalAccessException e) {
                IFLogger.error(REACT_CLASS, e.getMessage());
            }

            // A change that removes zero characters and inserts zero characters has nothing to
            // report.
            if (count == 0 && before == 0) {
                return;
            }

            String newText;
            String oldText;
            String newValue;

            // With the safe keyboard on, the Editable shows bullets, so the spans come from
            // realValue and oldValue. KeyboardActionHandler updates those two values before it
            // edits the Editable. Example: with real value "ab", typing "c" at index 2 gives start
            // 2, before 0 and count 1, so newText is "c" and oldText is "".
            if (editText.isSafeKeyboardEnabled()) {
                String oldValue = editText.getOldValue();
                newValue = editText.getRealValue();

                com.facebook.infer.annotation.Assertions.assertNotNull(oldValue);

                try {
                    newText = newValue.substring(start, start+count);
                    oldText = oldValue.substring(start, start+before);
                } catch (StringIndexOutOfBoundsException stringIndexOutOfBoundsException) {
                    IFLogger.error(REACT_CLASS, "Error in get newText or oldText:" + stringIndexOutOfBoundsException.getMessage());
                    // Offsets do not fit the real values, e.g. the editable was changed without
                    // the safe keyboard. newText, oldText and newValue fall back to the displayed text.
                    String currentText = s.toString();
                    newText = currentText.substring(start, start+count);
                    oldText = previousText.substring(start, start+before);
                    newValue = currentText;
                }

            } else {
                com.facebook.infer.annotation.Assertions.assertNotNull(previousText);
                newText = s.toString().substring(start, start+count);
                oldText = previousText.substring(start, start+before);
                newValue = s.toString();
            }

            // Replacing a span with identical text of the same length, such as setting "a" over
            // "a", sends no events.
            if (count == before && newText.equals(oldText)) {
                return;
            }

            // Runs only when Fabric state exists. It pushes a state update that carries a freshly
            // incremented event counter and uses the view id as opaqueCacheId. The dispatch below
            // increments the counter again, so the count sent to JavaScript is one higher than the
            // one stored here.
            if (editText.getFabricViewStateManager().hasStateWrapper()) {
                editText
                        .getFabricViewStateManager()
                        .setState(
                                new FabricViewStateManager.StateUpdateCallback() {
                                    @Override
                                    public WritableMap getStateUpdate() {
                                        WritableMap newStateData = new WritableNativeMap();
                                        newStateData.putInt("mostRecentEventCount", editText.incrementAndGetEventCounter());
                                        newStateData.putInt("opaqueCacheId", editText.getId());
                                        return newStateData;
                                    }
                                });
            }

            // The whole new value goes first, followed by the span event. With the safe keyboard
            // on, that value is the real value.
            eventDispatcher.dispatchEvent(new TextChangeEvent(editText.getId(), newValue, editText.incrementAndGetEventCounter()));

            // The range end is start + before, which is where the replaced span ended in the old
            // text.
            eventDispatcher.dispatchEvent(
                    new ReactTextInputEvent(
                            editText.getId(),
                            newText,
                            oldText,
                            start,
                            start + before));
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    }

    /**
     * Writes only the real value, and oldValue takes the previous real value. The displayed
     * Editable is not touched here.
     */
    @ReactProp(name = "text")
    public void setText(ReactEditText view, String text) {
        ((SafeKeyboardEditText) view).setRealValue(text);
    }

    @ReactProp(name = "useRandomKeys")
    public void setUseRandomKeys(ReactEditText view, boolean value) {
        ((SafeKeyboardEditText) view).setUseRandomKeys(value);
    }

    /**
     * Besides setting the flag, which on true also builds the view's keyboard popup and listeners,
     * this disables text selection. It also consumes long clicks, so the default long-press
     * handling never runs.
     */
    @ReactProp(name = "useSafeKeyboard")
    public void setUseSafeKeyboard(ReactEditText view, boolean value) {
        ((SafeKeyboardEditText) view).setUseSafeKeyboard(value);
        view.setTextIsSelectable(false);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final ReactEditText editText) {

        // setOnFocusChangeListener keeps a single listener. This listener and the one installed by
        // SafeKeyboardEditText.setupListeners therefore replace each other, and whichever is set
        // later is the one that runs.
        editText.addTextChangedListener(new TextChangeWatcher(reactContext, editText));

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The dispatcher is looked up anew on each focus change instead of being cached.
                EventDispatcher event = UIManagerHelper.getEventDispatcherForReactTag(reactContext, editText.getId());
                if (hasFocus) {
                    event.dispatchEvent(new FocusEvent(editText.getId()));
                } else {
                    // Losing focus sends blur first and then end-editing with the displayed text.
                    // While the safe keyboard is on, that text is bullets.
                    event.dispatchEvent(new BlurEvent(editText.getId()));
                    event.dispatchEvent(new EndEditingEvent(editText.getId(), editText.getText().toString()));
                }
            }
        });

        editText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Any 'Enter' action will do
                        if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_NULL ||
                                actionId == 0) {
                            boolean shouldBlur = editText.getBlurOnSubmit();
                            boolean isMultiline = (editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;

                            UIManagerHelper.getEventDispatcherForReactTag(reactContext, editText.getId()).dispatchEvent(
                                    new SubmitEditingEvent(editText.getId(), editText.getText().toString())
                            );

                            if (shouldBlur) {
                                editText.clearFocus();
                            }

                            // Returning true consumes the action. It is left unconsumed only for a
                            // multiline input that neither blurs on submit nor received next or
                            // previous. Example: a multiline field without blurOnSubmit pressing
                            // Enter returns false.
                            return shouldBlur || !isMultiline || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS;
                        }

                        // Actions that match neither test are consumed without sending any event.
                        return true;
                    }
                });
    }

    @Override
    public ReactEditText createViewInstance(ThemedReactContext context) {
        // Every view is a SafeKeyboardEditText, which the watcher and the prop setters depend on
        // when they cast.
        SafeKeyboardEditText editText = new SafeKeyboardEditText(context);
        setEditTextViewConfiguration(editText);
        return editText;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
