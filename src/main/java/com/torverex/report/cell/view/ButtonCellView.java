/*
 * A horizontal layout holding a label and an icon, inflated from a layout resource and used as a
 * tappable input cell. The constructor picks the icon drawable from a type code and reserves room
 * on the label's right, sized from a bitmap's width plus 5 dip. setEnabled dims both children and
 * reapplies the stored icon color. setValid switches the icon to a red tint only while the view is
 * enabled. setIconColor only stores the color, so it takes effect at the next setEnabled or
 * setValid call.
 */
package com.torverex.report.cell.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.UnderlineHelper;
import com.torverex.report.DrawableIds;
import com.torverex.report.LayoutIds;
import com.torverex.report.ResourceIds;

public class ButtonCellView extends LinearLayout {
    private TextView label;
    private ImageView iconView;

    /**
     * Used only for its width, which sets the label's right padding so that text stops short of
     * the icon.
     */
    private Bitmap iconBitmap;
    /**
     * Starts at 0 until setIconColor runs; every tint call in this class reads it.
     */
    private int iconColor;
    /**
     * Types 11 and 12 select their own drawables; 13 and any other value use the combo drawable.
     */
    private static final int ICON_DATETIME = 11;
    private static final int ICON_SCAN = 12;
    private static final int ICON_COMBO = 13;

    public ButtonCellView(Context context, int iconType) {
        this(context, null, iconType);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.cellButtonLayout, this);
        label = (TextView) findViewById(ResourceIds.textId);
    }

    private void setDrawableIcon(int iconType) {
        int drawableId;

        if (iconType == ICON_DATETIME) {
            drawableId = DrawableIds.datetimeIcon;
        } else if (iconType == ICON_SCAN) {
            drawableId = DrawableIds.scanIcon;
        } else {
            drawableId = DrawableIds.comboIcon;
        }

        iconView.setImageResource(drawableId);
        // Mutating gives this view its own drawable state, so the tints set later do not leak into
        // other views that load the same resource.
        iconView.getDrawable().mutate();
    }

    public ButtonCellView(Context context, AttributeSet attrs, int iconType) {
        this(context, attrs, 0, iconType);
    }

    public ButtonCellView(Context context, AttributeSet attrs, int defStyleAttr, int iconType) {
        super(context, attrs, defStyleAttr);
        // Must run before the icon lookup below, because the icon view exists only after the
        // layout has been inflated into this view.
        initViews();

        iconView = (ImageView) findViewById(ResourceIds.iconId);
        iconView.setVisibility(View.VISIBLE);

        // The cast throws unless the resource resolves to a BitmapDrawable.
        iconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), DrawableIds.biasDrawable)).getBitmap();
        setDrawableIcon(iconType);
        // Example: a 24 px wide bitmap and 5 dip at density 2 give 24 + 10 = 34 px of right
        // padding.
        label.setPadding(0, 0, iconBitmap.getWidth() + (int) PixelUtil.toPixelFromDIP(5.0F), 0);
    }

    public Paint getPaint() {
        if (label == null){
            return null;
        }
        return label.getPaint();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Both branches apply iconColor again, which also clears any red tint left by setValid;
        // only the alpha differs.
        if(enabled) {
            label.setAlpha(1.0f);
            iconView.setAlpha(1.0f);
            iconView.getDrawable().setTint(iconColor);
        } else {
            label.setAlpha(0.4f);
            iconView.setAlpha(0.4f);
            iconView.getDrawable().setTint(iconColor);
        }
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setPlaceholderColor(int color) {
        label.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setTextGravity(int gravity) {
        label.setGravity(gravity);
    }

    public void setTextSize(float textSize) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setValid(boolean isValid) {
        if(isEnabled()) {
            // While disabled the call does nothing, so the icon keeps its current tint.
            int tint = isValid ? iconColor : ColorParser.parse("#FC4948");
            iconView.getDrawable().setTint(tint);
        }
    }

    public void setViewText(String text) {
        UnderlineHelper.setTextWithUnderlineSpan(label, text);
    }

    public void setVisible(boolean visible) {
        // INVISIBLE keeps both children's space in the layout, so the cell's size does not change.
        label.setVisibility(visible ? VISIBLE : INVISIBLE);
        iconView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setWatermark(String text) {
        label.setHint(text);
    }
}
