/*
 * A rounded, coloured button. An inner FrameLayout fills this view and carries a GradientDrawable
 * background, with a ButtonContentView centred inside it. While enabled, touch handling swaps the
 * background to the press colour on down and back to the normal colour on up or cancel. Disabling
 * dims the container instead. The text, icon, colour and gravity setters pass straight through to
 * the content view.
 */
package com.torverex.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torverex.base.util.ScreenUtils;

public class ButtonView extends FrameLayout {

    private ButtonContentView content;

    private FrameLayout container;
    private GradientDrawable background;

    /**
     * Both colours stay 0 until they are set. setNormalBackgroundColor applies its colour at once,
     * but the press colour is only used during a touch.
     */
    private int normalBackgroundColor;
    private int pressBackgroundColor;

    public ButtonView(Context context) {
        super(context);

        initViews(context);
    }

    private void applyBackgroundColor(int color) {
        background.setColor(color);
        container.setBackground(background);
    }

    private void initViews(Context context) {
        background = new GradientDrawable();

        content = new ButtonContentView(context);
        LayoutParams contentLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        content.setLayoutParams(contentLayoutParams);

        container = new FrameLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        container.addView(content);
    }

    private void updateCornerRadius() {
        // The radius is a fixed 4 dp, recomputed on every measure pass.
        background.setCornerRadius(ScreenUtils.dp2px(getContext(), 4.0f));
    }

    public void clearIcon() {
        content.clearIcon();
    }

    public Paint getPaint() {
        return content.getPaint();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        updateCornerRadius();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled buttons skip the colour swap and get the default handling.
        if(!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                applyBackgroundColor(pressBackgroundColor);
                // Returning true claims the gesture, so the later UP or CANCEL arrives here and
                // restores the normal colour. The super call still sees DOWN for pressed-state and
                // click tracking.
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                applyBackgroundColor(normalBackgroundColor);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled) {
            container.setAlpha(1.0f);
        } else {
            // The disabled state shows as the container drawn at 60% opacity.
            container.setAlpha(0.6f);
        }
    }

    public void setIcon(Bitmap bm) {
        content.setRowColIcon(bm);
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;

        applyBackgroundColor(normalBackgroundColor);
    }

    public void setPressBackgroundColor(int color) {
        pressBackgroundColor = color;
    }

    public void setText(String text) {
        content.setText(text);
    }

    public void setTextColor(int color) {
        content.setTextColor(color);
    }

    public void setTextGravity(int gravity) {
        // The gravity applies to the content row and places the icon and label within it.
        content.setGravity(gravity);
    }

    public void setTextSize(int size) {
        content.setTextSize(size);
    }

    public void setVisible(boolean v) {
        // Only the inner container is hidden. This view keeps its own visibility and its layout
        // slot.
        container.setVisibility(v ? View.VISIBLE : View.GONE);
    }
}
