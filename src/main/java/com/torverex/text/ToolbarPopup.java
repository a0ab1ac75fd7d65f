/*
 * Static state for a single keyboard toolbar PopupWindow docked at the bottom of the root view and
 * shared by all inputs. The focused input calls setTarget with its listener, type and state before
 * showAt. showAt builds the window lazily and rebuilds it when the type differs from the one it
 * was built for. The done button calls the listener and then dismisses the popup, while the clear
 * button only calls the listener. setEditText records the current editor so that hideKeyboard can
 * act on it.
 */
package com.torverex.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.torverex.base.keyboard.KeyboardHelper;
import com.torverex.base.util.ScreenUtils;

/**
 * TextInput键盘弹窗
 */
public class ToolbarPopup {

    /**
     * Type the current window was built for; showAt compares it with accessoryType.
     */
    private static int shownType;

    private static int accessoryType = -1;

    /**
     * -1 means not read yet; getPopupOffset fills it on first use.
     */
    private static int popupOffset = -1;

    /**
     * -1 means not computed yet; getSpacingDp fills it on first use.
     */
    private static int spacingDp = -1;

    /**
     * The clear button is shown only when this equals 2.
     */
    private static int toolbarState;

    private static PopupWindow popupWindow;

    private static EditText focusedEditText;

    private static ToolbarListener listener;

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard() {
        if (focusedEditText != null) {
            KeyboardHelper.hideKeyboard(focusedEditText);
        }
    }

    /**
     * 隐藏弹窗
     */
    public static void dismiss() {
        if (popupWindow == null) {
            return;
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Dropping the reference makes the next showAt build a fresh window.
        popupWindow = null;
    }

    /**
     * 获取偏移值
     */
    public static int getPopupOffset(Context context) {
        // After the first call, the cached value is returned and later contexts are ignored.
        if (popupOffset == -1) {
            popupOffset = context.getResources().getDimensionPixelOffset(DimenRes.popupOffsetRes);
        }
        return popupOffset;
    }

    /**
     * 获取间距
     */
    public static int getSpacingDp(Context context) {
        if (spacingDp == -1) {
            spacingDp = ScreenUtils.dp2px(context, 5f);
        }
        return spacingDp;
    }

    /**
     * 创建弹窗
     */
    private static void createPopup(Context context, int accessoryType) {
        shownType = accessoryType;
        // The old window is dismissed before it is replaced, so it does not stay on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View contentView = View.inflate(context, LayoutRes.popupLayout, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(AnimRes.popupAnimation);
        // INPUT_METHOD_NEEDED lets the popup sit together with the soft keyboard, and
        // ADJUST_RESIZE asks the window to resize for it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contentView.findViewById(IdRes.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDone();
                }
                // Dismisses after the listener, which in BaseTextInput also ends editing; dismiss
                // returns early if the window is already gone.
                dismiss();
            }
        });
        contentView.findViewById(IdRes.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClear();
                }
            }
        });
        // Applies the stored state to the new content view, since the clear button's visibility
        // lives there.
        setToolbarState(toolbarState);
    }

    public static boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public static void clearEditText() {
        focusedEditText = null;
    }

    public static void setEditText(BaseEditText editText) {
        focusedEditText = editText;
    }

    /**
     * Only records the values; nothing is shown or rebuilt until showAt.
     */
    public static void setTarget(ToolbarListener listener, int accessoryType, int toolbarState) {
        ToolbarPopup.listener = listener;
        ToolbarPopup.accessoryType = accessoryType;
        ToolbarPopup.toolbarState = toolbarState;
    }

    public static void showAt(View contentView) {
        View rootView = contentView.getRootView();
        // For example, a window built for type 0 is rebuilt when the target was set with type 2.
        if (popupWindow == null || shownType != accessoryType) {
            createPopup(rootView.getContext(), accessoryType);
        }
        if (popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The state is stored even without a window, and createPopup applies it when the next one is
     * built.
     */
    public static void setToolbarState(int state) {
        toolbarState = state;
        if (popupWindow == null) {
            return;
        }
        View contentView = popupWindow.getContentView();
        if (contentView == null) {
            return;
        }
        View clearButton = contentView.findViewById(IdRes.clearButton);
        if (clearButton == null) {
            return;
        }
        clearButton.setVisibility(toolbarState == 2 ? View.VISIBLE : View.GONE);
    }
}
