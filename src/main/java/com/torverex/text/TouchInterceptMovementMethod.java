/*
 * A lazily created, shared arrow-key movement method that, on every touch, asks the text view's
 * parent to stop intercepting touch events before the normal handling runs. This keeps a scrolling
 * parent from taking gestures meant for the text view.
 */
package com.torverex.text;

import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TouchInterceptMovementMethod extends ArrowKeyMovementMethod {

    private static TouchInterceptMovementMethod instance;

    public static TouchInterceptMovementMethod getInstance() {
        if (instance == null) {
            instance = new TouchInterceptMovementMethod();
        }
        return instance;
    }

    private void setParentDisallowIntercept(View widget, boolean intercept) {
        if (widget.getParent() != null) {
            widget.getParent().requestDisallowInterceptTouchEvent(intercept);
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent ev) {
        if (widget.getParent() != null) {
            // The request is made on every event and never undone here; ViewGroup resets it when a
            // new gesture starts.
            setParentDisallowIntercept(widget, true);
        }
        return super.onTouchEvent(widget, buffer, ev);
    }
}
