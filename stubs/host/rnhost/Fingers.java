// Part of the React Native host stand-in: the user's fingers and the device's keys, and the whole screen, for the
// console's touch, swipe, type, key and snap commands. The windows are those Robolectric keeps (WindowManagerGlobal's
// views: the activity's, its dialogs' and its popup windows'); Robolectric's UiAutomation sends a finger to the
// top-most window at its point and a key to the top-most focusable window, and the screen draws them bottom to top.
package rnhost;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.robolectric.shadows.ShadowUiAutomation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Fingers {
    private Fingers() {
    }

    /** A finger down at (x, y), then up there two frames later (window coordinates). */
    static void touch(float x, float y) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        finger(down, MotionEvent.ACTION_DOWN, x, y);
        AppHost.settle(0);
        finger(down, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger down at (x1, y1), dragged to (x2, y2) in ten moves two frames apart, then up there. */
    static void swipe(float x1, float y1, float x2, float y2) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        finger(down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            AppHost.settle(0);
            finger(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        finger(down, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void finger(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        ShadowUiAutomation.injectInputEvent(event);
        event.recycle();
    }

    /** The system keyboard types text into the focused field through its input connection, a character at a time. */
    static String type(String text) throws InterruptedException {
        View field = focused();
        if (field == null || !field.onCheckIsTextEditor()) return "no text field has focus";
        InputConnection connection = field.onCreateInputConnection(new EditorInfo());
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            connection.commitText(text.substring(i, text.offsetByCodePoints(i, 1)), 1);
            AppHost.settle(0);
        }
        return "typed \"" + text + "\" into " + field.getClass().getSimpleName();
    }

    /** A key press and release (back, enter, delete, tab or a key code) on the top-most focusable window. */
    static String key(String name) throws InterruptedException {
        int code;
        switch (name) {
            case "back": code = KeyEvent.KEYCODE_BACK; break;
            case "enter": code = KeyEvent.KEYCODE_ENTER; break;
            case "delete": code = KeyEvent.KEYCODE_DEL; break;
            case "tab": code = KeyEvent.KEYCODE_TAB; break;
            default: code = Integer.parseInt(name);
        }
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
        AppHost.settle(0);
        ShadowUiAutomation.injectInputEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        View field = focused();
        return "key " + name + (field == null ? "" : " on " + field.getClass().getSimpleName());
    }

    /** The focused view of the last shown focusable window, or null. */
    private static View focused() {
        View focused = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            boolean focusable = (params(window).flags & FLAG_NOT_FOCUSABLE) == 0;
            if (focusable && window.getVisibility() == View.VISIBLE && window.findFocus() != null) {
                focused = window.findFocus();
            }
        }
        return focused;
    }

    /** Lets time pass as on a device, whose display draws the windows every frame (a scroller moves a view on as it draws). */
    static void frames(android.util.DisplayMetrics size, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            AppHost.settle(0);
            screen(size);
        } while (System.currentTimeMillis() < end);
    }

    /** The screen: every shown window drawn over those below it at its place, a dialog's dimming under it. */
    static Bitmap screen(android.util.DisplayMetrics size) {
        Bitmap bitmap = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        windows.sort(Comparator.comparingInt(window -> params(window).type));
        for (View window : windows) {
            if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0) continue;
            if ((params(window).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params(window).dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }
}
