/*
 * Detects the soft keyboard from layout changes. On each global layout pass of the watched root
 * view, the screen height below the window's visible display frame is taken as the keyboard
 * height. When that height rises above a 60dp threshold, or changes while above it, a showing
 * event goes to the KeyboardHelper dispatcher and out as a local broadcast. When it drops back
 * after being shown, a hidden event goes out the same two ways. Events arrive only between
 * register and unregister.
 */
package com.torverex.base.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.torverex.base.IFLogger;
import com.torverex.base.util.ScreenUtils;

public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Context appContext;
    /**
     * Last reported keyboard height in pixels; 0 means hidden or nothing reported yet.
     */
    private int lastHeight = 0;
    private View rootView;
    private final int threshold;
    private final Rect visibleFrame;

    public KeyboardHeightWatcher(View view) {
        appContext = view.getContext().getApplicationContext();
        rootView = view.getRootView();
        visibleFrame = new Rect();
        // Heights at or below this count as no keyboard; at density 3.0 it is 60 × 3 + 0.5 =
        // 180.5, truncated to 180 px.
        threshold = ScreenUtils.dp2px(appContext, 60.0f);
    }

    private void updateKeyboardState() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        // Screen area hidden below the visible frame is taken as the keyboard height
        int keyboardHeight = ScreenUtils.getDisplayHeight(appContext) - visibleFrame.bottom;
        int previousHeight = lastHeight;
        // A showing event fires again for every new height above the threshold, so 800 then 850 px
        // gives two events, while a hidden event fires only once because lastHeight is reset to 0.
        if (previousHeight != keyboardHeight && keyboardHeight > threshold) {
            lastHeight = keyboardHeight;
            notifyShowing();
        } else if (previousHeight != 0 && keyboardHeight <= threshold) {
            lastHeight = 0;
            notifyHidden();
        }
    }

    private void notifyHidden() {
        IFLogger.debug("onKeyBoardHidden");
        KeyboardHelper.getDispatcher().notifyHidden();
        Intent intent = new Intent("TorveRexKeyboardHidden");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    private void notifyShowing() {
        IFLogger.debug("onKeyboardShowing");
        KeyboardHelper.ListenerDispatcher dispatcher = KeyboardHelper.getDispatcher();
        Rect rect = visibleFrame;
        // The keyboard is reported at the visible frame's left edge and bottom edge, with the
        // frame's width and the stored height.
        dispatcher.notifyShowing(rect.left, rect.bottom, rect.width(), lastHeight);
        Intent intent = new Intent("TorveRexKeyboardShowing");
        intent.putExtra("screenX", visibleFrame.left);
        intent.putExtra("screenY", visibleFrame.bottom);
        intent.putExtra("width", visibleFrame.width());
        intent.putExtra("height", lastHeight);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public void register() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unregister() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        updateKeyboardState();
    }
}
