/*
 * An editable text view that keeps room for a floating toolbar popup when it is scrolled into view
 * or when its visible area is measured. A request to show a rectangle first gets the toolbar
 * height, divided by the vertical scale of each ancestor, added to its bottom. It then walks up
 * the parent chain one level at a time, adding a 44dp margin near the bottom of the display.
 * Layout and text changes go to an optional content-size watcher, and the default movement method
 * comes from TouchInterceptMovementMethod.getInstance().
 */
package com.torverex.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatEditText;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ScreenUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseEditText extends AppCompatEditText {
    /**
     * Used as the immediate flag by the one-argument requestRectangleOnScreen; false lets parents
     * animate the scroll.
     */
    private boolean scrollImmediate = false;
    /**
     * Cached after the first successful lookup; it stays null if the lookup fails, so the lookup
     * runs again on each call.
     */
    private Method hasIdentityMatrixMethod;
    /**
     * Reused scratch rectangle that holds the request in the coordinates of the level being
     * walked.
     */
    private RectF visibleRect;
    /**
     * Optional; while null, layout and text changes notify nobody.
     */
    private ContentSizeWatcher contentSizeWatcher;

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // View.hasIdentityMatrix() is hidden, so it is called through reflection.
    @SuppressLint("PrivateApi")
    private boolean isViewIdentityMatrix(View view) {
        if (hasIdentityMatrixMethod == null) {
            try {
                hasIdentityMatrixMethod = View.class.getDeclaredMethod("hasIdentityMatrix");
                hasIdentityMatrixMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        // Without the method, every view is treated as untransformed, so scrollRectOnScreen skips
        // matrix mapping.
        if (hasIdentityMatrixMethod == null) {
            return true;
        }
        try {
            return (boolean) hasIdentityMatrixMethod.invoke(view);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // A failed invocation falls back to the same identity answer.
        return true;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return TouchInterceptMovementMethod.getInstance();
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        // The return value stays the one from super. Only the rectangle's bottom grows, by popup
        // offset plus spacing, while this view is focused and the popup is showing.
        final boolean isDefaultGlobal = super.getGlobalVisibleRect(r, globalOffset);
        if (r != null && isFocused() && ToolbarPopup.isShowing()) {
            r.bottom += ToolbarPopup.getPopupOffset(getContext());
            r.bottom += ToolbarPopup.getSpacingDp(getContext());
        }
        return isDefaultGlobal;
    }

    @Override
    public boolean isLayoutRequested() {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentSizeWatcher != null) {
            contentSizeWatcher.onLayout();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The null check also covers text changes made before any watcher is set.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (contentSizeWatcher != null) {
            contentSizeWatcher.onLayout();
        }
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangleToRequest) {
        // Uses the stored scrollImmediate flag instead of a flag from the caller.
        return requestRectangleOnScreen(rectangleToRequest, isScrollImmediate());
    }

    public void setContentSizeWatcher(ContentSizeWatcher contentSizeWatcher) {
        this.contentSizeWatcher = contentSizeWatcher;
    }

    public void setScrollImmediate(boolean scrollImmediate) {
        this.scrollImmediate = scrollImmediate;
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangleToRequest, boolean immediate) {
        // This changes the caller's rect. Its bottom grows by the scaled toolbar height (0 while
        // the popup is hidden), and scrollRectOnScreen then overwrites it at each level.
        rectangleToRequest.bottom += getTransformedToolBarHeight();
        return scrollRectOnScreen(rectangleToRequest, immediate);
    }

    // Walks up the parent chain like View.requestRectangleOnScreen, but keeps room
    // for a 44dp toolbar when the rectangle would reach past the display height.
    private boolean scrollRectOnScreen(Rect rect, boolean immediate) {
        ViewParent parent = getParent();
        // A detached view has no parent to scroll, so it reports no scroll.
        if (parent == null) {
            return false;
        }
        boolean result = false;
        View child = this;
        int displayHeight = ScreenUtils.getDisplayHeight(getContext());
        if (visibleRect == null) {
            visibleRect = new RectF();
        }
        visibleRect.set(rect);
        while (parent != null) {
            float bottom = visibleRect.bottom;
            // The margin is added only when the request would run past the display. With 44dp =
            // 132px, a popup offset of 100px and a display height of 2000px, a bottom of 1990
            // gives 1990 + 32 = 2022 > 2000, so the bottom sent becomes 2022; a bottom of 1900
            // stays as it is.
            if (bottom + PixelUtil.toPixelFromDIP(44f) - ToolbarPopup.getPopupOffset(getContext()) > displayHeight) {
                bottom += PixelUtil.toPixelFromDIP(44f) - ToolbarPopup.getPopupOffset(getContext());
            }
            // Only the rect handed to the parent gets the margin; visibleRect keeps the bottom
            // without it, so the margin does not pile up at higher levels.
            rect.set((int) visibleRect.left, (int) visibleRect.top, (int) visibleRect.right, (int) Math.ceil(bottom));
            // True if any ancestor reports that it scrolled.
            result |= parent.requestChildRectangleOnScreen(child, rect, immediate);
            if (!isViewIdentityMatrix(child)) {
                child.getMatrix().mapRect(visibleRect);
            }
            if (!(parent instanceof View)) {
                break;
            }
            // Shifts into the parent's coordinates, as View.requestRectangleOnScreen does; a
            // parent that is not a View, such as the view root, ends the walk before this step.
            visibleRect.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
            child = (View) parent;
            parent = parent.getParent();
        }
        return result;
    }

    // Toolbar height divided by the vertical scale of this view and each of its ancestors.
    private int getTransformedToolBarHeight() {
        int toolbarHeight = 0;
        if (ToolbarPopup.isShowing()) {
            toolbarHeight = ToolbarPopup.getPopupOffset(getContext()) + ToolbarPopup.getSpacingDp(getContext());
            View child = this;
            ViewParent parent = getParent();
            while (parent != null) {
                // The compound assignment truncates to int at each level: 101px under a scaleY of
                // 2 gives 50, and an unscaled parent keeps 50.
                toolbarHeight /= child.getScaleY();
                if (!(parent instanceof View)) {
                    break;
                }
                child = (View) parent;
                parent = parent.getParent();
            }
        }
        return toolbarHeight;
    }

    public boolean isScrollImmediate() {
        return scrollImmediate;
    }

}
