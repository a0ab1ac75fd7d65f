/*
 * Lays out an optional icon beside a single-line label in a horizontal row, both centred
 * vertically. Callers set the icon bitmap, the text colour and a pixel text size. The text passes
 * through UnderlineHelper and is not set directly on the label.
 */
package com.torverex.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.base.util.UnderlineHelper;
import com.torverex.base.util.ScreenUtils;

public class ButtonContentView extends LinearLayout {

    private ImageView icon;
    private TextView label;

    public ButtonContentView(Context context) {
        super(context);

        this.icon = new ImageView(context);
        this.label = new TextView(context);
        // Dropping font padding keeps the label's height close to its glyphs, so vertical centring
        // against the icon is tighter.
        label.setIncludeFontPadding(false);
        label.setSingleLine(true);

        setOrientation(HORIZONTAL);

        // The icon gets a fixed slot 20 dp wide, converted to pixels, and it fills the row's
        // height.
        int width = ScreenUtils.dp2px(getContext(), 20.0f);
        LayoutParams imageViewLayoutParams = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        imageViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(imageViewLayoutParams);

        addView(icon);

        LayoutParams labelLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        label.setLayoutParams(labelLayoutParams);
        label.setBackgroundColor(Color.TRANSPARENT);
        addView(label);
    }

    public void clearIcon() {
        icon.setImageDrawable(null);
    }

    public Paint getPaint() {
        return label.getPaint();
    }

    /**
     * A null bitmap clears the drawable and also hides the icon with GONE. The icon then takes no
     * width, and the label moves to the start of the row.
     */
    public void setRowColIcon(Bitmap bm) {
        if(bm == null) {
            clearIcon();
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageBitmap(bm);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void setText(String text) {
        UnderlineHelper.setTextWithUnderlineSpan(label, text);
    }

    protected void setTextColor(int color) {
        label.setTextColor(color);
    }

    /**
     * The size is read as raw pixels, not sp, so callers must convert scaled sizes before passing
     * them.
     */
    public void setTextSize(int size) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
