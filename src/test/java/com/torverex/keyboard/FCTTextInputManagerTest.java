/*
 * Checks a secure text input inside a started app host. JS-style commands create, frame and focus
 * the input, and its own keyboard is then worked either by touches routed through the host or by
 * calling the keyboard's action listener directly. focusedInput has to run first, because press
 * and touchKey read the keyboard view that the focused input holds. Events are checked in the js
 * list, which gets every line the host sends to JS, and typed text is read back from the input
 * both as shown and as its real value.
 */
package com.torverex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.PopupWindow;

import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTTextInputManagerTest {
    /**
     * JUnit builds a fresh instance for each test, so each test starts with an empty list.
     */
    private final List<String> js = new ArrayList<>();

    /** A secure TextInput from the app's start, focused from JS, as its keyboard shows it. */
    private SafeKeyboardEditText focusedInput(AppHost host, boolean randomKeys) throws Exception {
        // Tag 201 hangs under root tag 1, and the two props choose the secure keyboard and whether
        // its keys are shuffled. Command 1 with no arguments is what opens the keyboard popup and
        // the topFocus event that the first test checks.
        host.run("[\"call\",\"UIManager\",\"createView\",201,\"AndroidTextInput\",1,{\"useSafeKeyboard\":true,\"useRandomKeys\":" + randomKeys + "}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[201]]");
        host.run("[\"frame\",1,201,0,0,300,50]");
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",201,1,[]]");
        return (SafeKeyboardEditText) host.context.getNativeModule(UIManagerModule.class).resolveView(201);
    }

    /**
     * Feeds each code straight to the keyboard's action listener, bypassing touch, then returns
     * the showing layout as labels each followed by one space. A one-character label whose
     * positive code differs from it gets a trailing "!", so a key labelled Q with code 'W' gives
     * "Q! ". Negative-code function keys are never marked. With no codes it only reads the layout.
     */
    private static String press(SafeKeyboardEditText input, int... codes) {
        KeyboardView view = ReflectionHelpers.getField(input, "keyboardView");
        for (int code : codes) {
            ReflectionHelpers.<KeyboardView.OnKeyboardActionListener>callInstanceMethod(view, "getOnKeyboardActionListener").onKey(code, null);
        }
        StringBuilder keys = new StringBuilder();
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            keys.append(key.label).append(key.codes[0] > 0 && key.label.length() == 1 && key.label.charAt(0) != key.codes[0] ? "!" : "").append(' ');
        }
        return keys.toString();
    }

    /** A finger on the key of this code on the keyboard now showing, at its place on the screen. */
    private static void touchKey(AppHost host, SafeKeyboardEditText input, int code) throws Exception {
        KeyboardView view = ReflectionHelpers.getField(input, "keyboardView");
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Aims at the key's centre in screen coordinates: with the view at (0, 600), no
                // padding and a 30 by 40 key at x 30, y 0, the touch lands at (45, 620).
                host.run("[\"touch\"," + (at[0] + view.getPaddingLeft() + key.x + key.width / 2) + "," + (at[1] + view.getPaddingTop() + key.y + key.height / 2) + "]");
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void theSecureKeyboardTypesBulletsAndSendsTheRealValueToJs() throws Exception {
        AppHost host = AppHost.start(js::add, false);
        host.run("[\"call\",\"FCTSplashScreenManager\",\"hide\"]");
        // FCTSecureKeyboardPackage, loaded from fr_optional_modules, wins the name over FCTReactPackage's manager.
        SafeKeyboardEditText input = focusedInput(host, false);
        PopupWindow popup = ReflectionHelpers.getField(input, "keyboardPopup");
        assertTrue(popup.isShowing());
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [201.0, topFocus, {target=201.0}]"));

        // Fingers on the keys: a letter, shift to lower case, the digits page, the symbols page, delete.
        for (int code : new int[] {'Q', -7, 'w', -5, '7', -1, '#', -2}) touchKey(host, input, code);
        // One bullet per real character, three here.
        assertEquals("•••", input.getText().toString());
        // The trace is Q, shift to lower case, w, digits page, 7, symbols page, #, then delete,
        // which removes the #. That is why the change events carry Qw7# with count 4 and then Qw7
        // with count 5.
        assertEquals("Qw7", input.getRealValue());
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [201.0, topChange, {text=Qw7#, eventCount=4.0, target=201.0}]"));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [201.0, topChange, {text=Qw7, eventCount=5.0, target=201.0}]"));

        // Code -4 is the Done key, and the wait gives the popup time to close before it is
        // checked.
        touchKey(host, input, -4);
        host.run("[\"wait\",600]");
        assertFalse(popup.isShowing());
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [201.0, topBlur, {target=201.0}]"));
        assertTrue(js.toString(), js.contains("JS <- RCTDeviceEventEmitter.emit [keyboardDidHide, null]"));
        host.stop();
    }

    @Test
    public void randomKeysShuffleWithTheirCodesShiftChangesCaseAndNothingCanBeCopied() throws Exception {
        AppHost host = AppHost.start(js::add, false);
        SafeKeyboardEditText input = focusedInput(host, true);
        String letters = press(input);
        // Letters move with their codes ("!" marks a label that types another character); function keys stay.
        assertFalse(letters, letters.contains("!"));
        // The first 19 characters are the first ten labels with their spaces, so this fails only
        // if the shuffle leaves that row in standard order.
        assertNotEquals("Q W E R T Y U I O P", letters.substring(0, 19));
        assertTrue(letters, letters.endsWith("⌫ 123 #+= space Done "));
        String lower = press(input, -7);
        assertFalse(lower, lower.contains("!"));
        assertEquals(letters.substring(0, 19).toLowerCase(), lower.substring(0, 19));
        // Code -6 brings back the upper-case layout exactly, so the shuffle survives the case
        // change.
        assertEquals(letters, press(input, -6));
        String digits = press(input, -5);
        assertFalse(digits, digits.contains("!"));
        assertNotEquals("1 2 3 ⌫ 4 5 6", digits.substring(0, 13));

        // Delete before the first character changes nothing; a long press opens no copy and paste.
        press(input, '7');
        // The cursor at 0 leaves nothing before it for the delete.
        input.setSelection(0);
        press(input, -2);
        assertEquals("7", input.getRealValue());
        assertTrue(input.performLongClick());
        assertFalse(input.hasSelection());
        host.stop();
    }
}
