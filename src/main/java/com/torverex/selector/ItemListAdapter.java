/*
 * Binds ItemState entries into item views, each an icon plus a label, and toggles their checked
 * state on tap. The list is held by reference, so taps change the caller's ItemState objects
 * directly. With multi-select and select-all, a synthetic item sits after the real ones. Tapping
 * it sets every item, and tapping any other item recomputes it. Style setters only store values
 * that bindView applies; a tap calls bindItem or rebindAll and then notifies the
 * OnItemCheckedListener.
 */
package com.torverex.selector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.StringUtils;
import com.torverex.base.util.UnderlineHelper;
import com.torverex.flowlayout.LayoutAdapter;
import com.torverex.model.ItemState;

import java.util.List;

public class ItemListAdapter extends LayoutAdapter implements View.OnClickListener {
    private List<ItemState> items;
    private LayoutInflater inflater;
    private OnItemCheckedListener listener;
    private boolean showSelectAll;
    private boolean multiSelect;
    private boolean allowBlank;
    private ItemState selectAllItem;
    /**
     * Base icon drawn before the checked styling; updateIcon picks it from multiSelect.
     */
    private int iconResId;
    private int checkedIcon = IconResources.singleSelectIcon;
    private boolean dark;
    private boolean visible = true;
    /**
     * Starts false, so until setEnabled(true) taps are ignored and items bind at 0.4 alpha.
     */
    private boolean enabled;
    /**
     * When false, icons get a red tint and the checked styling is skipped.
     */
    private boolean valid;
    private Context context;
    private int themeColor;
    private int textColor;
    private float textSize;

    private int unselectedIconColor;

    public void setUnselectedIconColor(int unselectedIconColor) {
        this.unselectedIconColor = unselectedIconColor;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private TextPaint textPaint;

    public ItemListAdapter(Context context) {
        iconResId = IconResources.defaultIcon;
        this.context = context;
        inflater = LayoutInflater.from(context);
        textPaint = new TextPaint();
        // textPaint starts non-null, so bindView copies its bold, skew and underline flags unless
        // setTextPaint(null) is called.
        textColor = context.getResources().getColor(android.R.color.primary_text_dark);
    }

    /**
     * Created once; its title and subtitle both come from the defaultLabel string.
     */
    private void ensureSelectAllItem() {
        if (selectAllItem == null) {
            String defaultStrValue = context.getString(StringResources.defaultLabel);
            selectAllItem = new ItemState();
            selectAllItem.setTitle(defaultStrValue);
            selectAllItem.setSubtitle(defaultStrValue);
        }
    }

    private void updateIcon() {
        if (multiSelect) {
            iconResId = IconResources.multiSelectIcon;
        } else {
            iconResId = IconResources.defaultIcon;
        }
    }

    /**
     * Positions past the real items map to select-all; e.g. with 3 items, position 3 is
     * select-all. It also returns selectAllItem when items is null.
     */
    private ItemState getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return selectAllItem;
    }

    /**
     * mutate keeps the tint off drawable state shared with other views. Invalid items stay red
     * whether checked or not; valid checked items get the theme-color background and checkedIcon.
     */
    private void applyIconStyle(ImageView iconView, boolean isChecked) {
        iconView.setImageResource(iconResId);
        iconView.getDrawable().mutate().setTint(unselectedIconColor);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        if (!valid) {
            iconView.getDrawable().setTint(ColorParser.parse("#FC4948"));
        } else {
            if (isChecked) {
                iconView.setBackgroundColor(themeColor);
                iconView.setImageResource(checkedIcon);
            }
        }
    }

    private boolean isAllChecked() {
        // An empty list counts as all checked; items must be non-null.
        for (int i = 0; i < items.size(); i++) {
            ItemState item = items.get(i);
            if (!item.isChecked()) return false;
        }
        return true;
    }

    private void setItemsChecked(boolean isChecked) {
        for (int i = 0; i < items.size(); i++) {
            ItemState item = items.get(i);
            item.setChecked(isChecked);
        }
    }

    @Override
    public void bindView(View itemView, int position) {
        ItemState item = getItem(position);
        ImageView iconView = itemView.findViewById(ViewIds.iconId);
        TextView labelView = itemView.findViewById(ViewIds.labelId);
        // Multi-select corners use 2 raw pixels; single-select corners use 8 dp converted to
        // pixels.
        float itemRadius = multiSelect ? 2 : PixelUtil.toPixelFromDIP(8);
        iconView.setClipToOutline(true);
        iconView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), itemRadius);
            }
        });
        // The size is in pixels and also caps the icon's width and height at the same value.
        if (this.textSize > 0) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            iconView.setMaxHeight((int) this.textSize);
            iconView.setMaxWidth((int) this.textSize);
        }
        labelView.setTextColor(textColor);
        if (textPaint != null) {
            labelView.getPaint().setFakeBoldText(textPaint.isFakeBoldText());
            //斜体
            labelView.getPaint().setTextSkewX(textPaint.getTextSkewX());
            //下划线
            labelView.getPaint().setUnderlineText(textPaint.isUnderlineText());
        } else {
            labelView.getPaint().setFakeBoldText(false);
            labelView.getPaint().setTextSkewX(0);
            labelView.getPaint().setUnderlineText(false);
        }
        //斜体
        if (textPaint != null && textPaint.getTextSkewX() != 0 && StringUtils.isNotEmpty(item.getTitle())) {
            // 斜体文本末尾追加一个空格占位
            UnderlineHelper.setTextWithUnderlineSpan(labelView, item.getTitle() + " ");
        } else {
            UnderlineHelper.setTextWithUnderlineSpan(labelView, item.getTitle());
        }
        applyIconStyle(iconView, item.isChecked());
        itemView.setTag(position);
        itemView.setOnClickListener(this);
        // Disabled items stay shown at 0.4 alpha; visible false hides every item.
        itemView.setAlpha(isItemEnabled() ? 1.0f : 0.4f);
        itemView.setVisibility(isItemVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View createView(int position) {
        return inflater.inflate(LayoutResources.itemLayout, null);
    }

    @Override
    public int getItemCount() {
        // Real items plus one for select-all; e.g. 4 items with select-all give 5.
        return (items == null ? 0 : items.size()) + (showSelectAll ? 1 : 0);
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public boolean isItemEnabled() {
        return enabled;
    }

    public boolean isItemVisible() {
        return visible;
    }

    @Override
    public void onClick(View v) {
        if (!enabled) {
            return;
        }
        boolean needRefresh = false;
        // The position that bindView stored as the tag.
        Integer position = (Integer) v.getTag();
        ItemState item = getItem(position);
        boolean checked = item.isChecked();
        // Single select ignores a tap on the checked item unless allowBlank is set; otherwise it
        // clears all items and toggles the tapped one, so at most one stays checked.
        if (!multiSelect) {
            if (checked && !allowBlank) return;
            setItemsChecked(false);
            item.setChecked(!checked);
            needRefresh = true;
        } else {
            item.setChecked(!checked);
            // Select-all copies its new state to every item, e.g. unchecked to checked makes all
            // items checked.
            if (item == selectAllItem) {
                needRefresh = true;
                setItemsChecked(!checked);
            } else if (selectAllItem != null) {
                // Example: A checked, B unchecked, select-all unchecked; tapping B makes
                // allChecked true, so select-all flips to checked and its slot, getItemCount() -
                // 1, is rebound.
                boolean allChecked = isAllChecked();
                if (allChecked != selectAllItem.isChecked()) {
                    selectAllItem.setChecked(!selectAllItem.isChecked());
                    bindItem(getItemCount() - 1);
                }
            }
        }
        if (needRefresh) {
            rebindAll();
        } else {
            bindItem(position);
        }
        if (listener != null) {
            // Select-all is reported with position -1.
            listener.onItemChecked(v, item, item == selectAllItem ? -1 : position);
        }
    }

    public void setAllowBlank(boolean canAllBlank) {
        allowBlank = canAllBlank;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public void setDark(boolean isDark) {
        dark = isDark;
    }

    public void setItems(List<ItemState> itemList) {
        items = itemList;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    public void setMultiSelect(boolean isMultiple, boolean hasSelectAll) {
        multiSelect = isMultiple;
        updateIcon();
        showSelectAll = false;
        // With select-all, items must be set first because isAllChecked reads them; select-all
        // starts checked only if every item already is.
        if (isMultiple && hasSelectAll) {
            showSelectAll = true;
            ensureSelectAllItem();
            boolean allChecked = isAllChecked();
            selectAllItem.setChecked(allChecked);
        }
    }

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(float fontSize) {
        this.textSize = fontSize;
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
    }
}
