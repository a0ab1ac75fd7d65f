/*
 * Checks the text views through the app host: views are created, set under root 1 and framed as JS
 * would, then touches, typed characters and keys drive them while the test watches the events that
 * reach JS and the native views' state. It covers a read-only text place, an editor with a
 * counter, a length limit and a toolbar, and a numeric editor whose keyboard narrows with props,
 * with password masking and a clear icon.
 */
package com.torverex.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTTextComponentManagerTest {
    private final List<String> js = new ArrayList<>();

    /** A view made from the app's start with JS's props, alone on the root. */
    private static View show(AppHost host, int tag, String name, String props) throws Exception {
        // Parent tag 1 is the root view.
        host.run("[\"call\",\"UIManager\",\"createView\"," + tag + ",\"" + name + "\",1," + props + "]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[" + tag + "]]");
        // Gives the view a 280 x 90 frame at the root's corner so it has a size to tap and draw.
        host.run("[\"frame\",1," + tag + ",0,0,280,90]");
        return host.context.getNativeModule(UIManagerModule.class).resolveView(tag);
    }

    private static void update(AppHost host, String props) throws Exception {
        // Always updates tag 822, the view made in the numeric test.
        host.run("[\"call\",\"UIManager\",\"updateView\",822,\"FCTTextView\"," + props + "]");
    }

    private void sent(int tag, String event, String body) {
        // Tags come back as doubles, as in "821.0", so the expected line is built that way.
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [" + tag + ".0, " + event + ", " + body + "]"));
    }

    @Test
    public void textPlaceShowsItsValueOnOneLineCutWithAnEllipsis() throws Exception {
        AppHost host = AppHost.start(js::add, false);
        String value = "A long read-only value that does not fit in its box";
        TextView place = (TextView) show(host, 811, "FCTFRTextPlace", "{\"value\":\"" + value + "\",\"ellipsis\":\"tail\"}");
        assertEquals(value, place.getText().toString());
        // One line cut at the end, and no key listener: nothing can be typed.
        assertEquals(1, place.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, place.getEllipsize());
        assertNull(place.getKeyListener());
        // The first change event carries the value with eventCount 1.
        sent(811, "topChange", "{text=" + value + ", eventCount=1.0, target=811.0}");
        host.stop();
    }

    @Test
    public void aTapOpensTheEditorTypingReachesJsAndDoneEndsIt() throws Exception {
        AppHost host = AppHost.start(js::add, false);
        host.run("[\"call\",\"FCTSplashScreenManager\",\"hide\"]");
        View input = show(host, 821, "FCTTextView", "{\"text\":\"hello\",\"showCount\":true,\"maxLength\":8,\"isSupportManual\":true}");
        TextView display = input.findViewById(IdRes.displayView), count = input.findViewById(IdRes.countView);
        // The counter is the text's length over maxLength: "hello" is 5 of 8.
        assertEquals("5/8", count.getText().toString());
        host.run("[\"tap\",821]");
        sent(821, "onFocusText", "null");
        // The keyboard types a character at a time; maxLength stops it at 8.
        host.run("[\"type\",\" world\"]");
        // " world" would make 11 characters; the limit of 8 lets only " wo" in, so "hello wor"
        // never appears.
        sent(821, "onChangeText", "{newText=hello w}");
        sent(821, "onChangeText", "{newText=hello wo}");
        assertFalse(js.toString(), js.toString().contains("hello wor"));
        assertEquals("8/8", count.getText().toString());
        // Deleting from "hello wo" gives "hello w".
        host.run("[\"key\",\"delete\"]");
        sent(821, "onChangeText", "{newText=hello w}");

        // The toolbar's PopupWindow is held in a static field of ToolbarPopup.
        PopupWindow toolbar = ReflectionHelpers.getStaticField(ToolbarPopup.class, "popupWindow");
        assertTrue(toolbar.isShowing());
        // Done closes the toolbar, reports the item, ends editing with the final text and leaves
        // it in the display view.
        toolbar.getContentView().findViewById(IdRes.doneButton).performClick();
        assertFalse(toolbar.isShowing());
        sent(821, "onClickToolBarItem", "{itemType=done}");
        sent(821, "onEndEditingText", "{finalText=hello w}");
        assertEquals("hello w", display.getText().toString());
        host.stop();
    }

    @Test
    public void numericRulesCounterClearAndPasswordShowHide() throws Exception {
        AppHost host = AppHost.start(js::add, false);
        host.run("[\"call\",\"FCTSplashScreenManager\",\"hide\"]");
        View input = show(host, 822, "FCTTextView", "{\"numeric\":true,\"text\":\"1234\",\"showCount\":true,\"clearable\":true,\"isSupportManual\":true}");
        TextView display = input.findViewById(IdRes.displayView), edit = input.findViewById(IdRes.editText), count = input.findViewById(IdRes.countView);
        int number = InputType.TYPE_CLASS_NUMBER, signed = InputType.TYPE_NUMBER_FLAG_SIGNED;
        // numeric on its own allows decimal and signed numbers.
        assertEquals(number | InputType.TYPE_NUMBER_FLAG_DECIMAL | signed, edit.getInputType());
        // allowDecimal / allowNegative arriving after numeric still narrow the keyboard.
        update(host, "{\"allowDecimal\":false}");
        assertEquals(number | signed, edit.getInputType());
        update(host, "{\"allowNegative\":false}");
        assertEquals(number, edit.getInputType());

        // Without maxLength the counter is the bare length.
        assertEquals("4", count.getText().toString());
        update(host, "{\"secureInput\":true}");
        // secureInput masks the display view and false takes the mask off again.
        assertTrue(display.getTransformationMethod() instanceof PasswordTransformationMethod);
        update(host, "{\"secureInput\":false}");
        assertFalse(display.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The clear icon shows only while editing a non-empty value; it empties the field and tells JS.
        View clear = input.findViewById(IdRes.clearIcon);
        assertFalse(clear.isShown());
        // Command 3 opens the editor, as the typing right after it shows.
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",822,3,[]]");
        // Neither a minus sign nor a point gets in.
        host.run("[\"type\",\"-5.6\"]");
        // "-5.6" loses its minus sign and point, leaving "56" after "1234".
        sent(822, "onChangeText", "{newText=123456}");
        assertEquals("123456", edit.getText().toString());
        assertTrue(clear.isShown());
        // The click empties the field, sends an empty change and onClear, hides the icon and sets
        // the counter to 0.
        clear.performClick();
        sent(822, "onChangeText", "{newText=}");
        sent(822, "onClear", "{}");
        assertFalse(clear.isShown());
        assertEquals("0", count.getText().toString());
        // Enter submits: the editor closes.
        host.run("[\"key\",\"enter\"]");
        sent(822, "onEndEditingText", "{finalText=}");
        host.stop();
    }
}
