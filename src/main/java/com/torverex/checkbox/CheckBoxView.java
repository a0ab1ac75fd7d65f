/*
 * Builds a checkbox from an inflated layout that holds an icon and a label, placed inside this
 * frame. A click on the inner container flips the checked flag through setChecked, which redraws
 * the icon, and then passes the new value to the listener. The theme and unselected colours are
 * read only when the icon is redrawn, so they show only after a later setChecked, click or
 * setEnabled(false).
 */
package com.torverex.checkbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverex.base.util.UnderlineHelper;

/**
 * 自定义CheckBox控件。
 *
 * Custom CheckBox control.
 */

public class CheckBoxView extends FrameLayout {

    private TextView label;
    private ImageView icon;
    private boolean checked;
    private OnCheckedChangeListener listener;
    private View container;
    private FrameLayout.LayoutParams layoutParams;
    private int themeColor;
    private int unselectedIconColor;
    private boolean dark;

    public CheckBoxView(Context context) {
        super(context);
        container = LayoutInflater.from(context).inflate(LayoutIds.layoutId, null);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        addView(container, layoutParams);
        icon = (ImageView) container.findViewById(ViewIds.iconViewId);

        // Clips the icon to a rounded rectangle with a 2 pixel corner radius, so the theme colour
        // background drawn when checked gets rounded corners.
        icon.setClipToOutline(true);
        icon.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 2.0f);
            }
        });

        label = (TextView) container.findViewById(ViewIds.labelViewId);

        container.setFocusableInTouchMode(true);
        container.setFocusable(true);
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (!isEnabled()) {
                    return false;
                }

                // Only ACTION_DOWN takes focus, and returning false leaves the event to the click
                // listener, so a tap still toggles.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下时让控件获取焦点
                    if (!container.hasFocus()) {
                        container.requestFocus();
                    }
                }
                return false;
            }
        });
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isEnabled()) {
                    return;
                }

                // 更新CheckBox选取状态，并显示相应图标
                // Update the checkbox selection status, and
                // display the corresponding icon
                setChecked(!checked);
                // The listener gets the value after the flip: an unchecked box that is clicked
                // sends true. Calling setChecked directly does not notify the listener.
                if (listener != null) {
                    listener.onCheckedChanged(checked);
                }
            }
        });
    }

    public Paint getPaint() {
        return label.getPaint();
    }

    public void setChecked(boolean newChecked) {
        checked = newChecked;
        updateIcon();
    }

    /**
     * When checked, the checked drawable sits on a themeColor background. When unchecked, the
     * background is cleared and the drawable is tinted. mutate() applies the tint to this drawable
     * alone rather than to state shared with other users of the resource.
     */
    private void updateIcon() {
        if (checked) {
            icon.setImageResource(CheckIcons.checkedIcon);
            icon.setBackgroundColor(themeColor);
        } else {
            icon.setImageResource(CheckIcons.uncheckedIcon);
            icon.setBackgroundColor(Color.TRANSPARENT);
            icon.getDrawable().mutate().setTint(unselectedIconColor);
        }

    }

    public void setDataChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled box is drawn at 40% opacity, and both listeners ignore input while isEnabled
        // is false.
        setAlpha(enabled ? 1.0f : 0.4f);
        if (!enabled) {
            // 禁用状态时更新选择状态图标
            updateIcon();
        }
    }

    /**
     * Reapplies the shared LayoutParams so the container moves within this frame. The
     * constructor's default is CENTER_VERTICAL.
     */
    public void setGravity(int gravity) {
        layoutParams.gravity = gravity;
        container.setLayoutParams(layoutParams);
    }

    public void setIsDark(boolean dark) {
        this.dark = dark;
    }

    public void setText(String text) {
        UnderlineHelper.setTextWithUnderlineSpan(label, text);
    }


    public void setTextColor(int textColor) {
        label.setTextColor(textColor);
    }

    /**
     * The size is taken in raw pixels, not scaled sp.
     */
    public void setTextSize(int pxSize) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
    }

    public void setThemeColor(int color) {
        themeColor = color;
    }

    public void setUnselectedIconColor(int color) {
        unselectedIconColor = color;
    }

    /**
     * Only the inner container is hidden. GONE makes it take no space, while this frame keeps its
     * own visibility.
     */
    public void setVisible(boolean visible) {
        container.setVisibility(visible ? VISIBLE : GONE);
    }
}
