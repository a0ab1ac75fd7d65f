/*
 * Shows and hides the soft keyboard through InputMethodManager and keeps one static list of
 * keyboard listeners, which KeyboardHeightWatcher notifies through the package-private dispatcher.
 * The dispatcher is created on first use by whichever method reaches it first.
 */
package com.torverex.base.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class KeyboardHelper {
    private static ListenerDispatcher dispatcher;

    public static void addListener(KeyboardListener listener) {
        // The list allows duplicates, so a listener added twice is called twice, and remove takes
        // out one occurrence.
        getDispatcher().listeners.add(listener);
    }

    static ListenerDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new ListenerDispatcher();
        }
        return dispatcher;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
        manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void removeListener(KeyboardListener listener) {
        getDispatcher().listeners.remove(listener);
    }

    public static void showKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 0);
    }

    public interface KeyboardListener {
        public void onKeyboardHidden();

        public void onKeyboardShowing(int left, int top, int width, int height);
    }

    static class ListenerDispatcher {
        private List<KeyboardListener> listeners = new ArrayList<>();

        public final void notifyHidden() {
            // Listeners run in the order they were added; size is re-read on each step, so one
            // added during dispatch is called in the same pass.
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onKeyboardHidden();
            }
        }

        public final void notifyShowing(int left, int top, int width, int height) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onKeyboardShowing(left, top, width, height);
            }
        }
    }
}
