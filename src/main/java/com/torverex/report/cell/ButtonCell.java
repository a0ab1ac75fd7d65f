/*
 * Binds a button cell. The text is styled from the cell's text style, then the model's own size
 * and color. The icon comes from one of three sources: a bitmap cached on the model, then inline
 * base64 icon data, then a remote source fetched after a post to the button; with none, the icon
 * is cleared. Decoded or fetched bitmaps are stored back on the model, and a late result reaches
 * the button only while the holder still shows that model. Clicks send the base cell message and
 * then toggle focus on the button.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.base.util.ImageUtils;
import com.torverex.base.util.StringUtils;
import com.torverex.button.ButtonView;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.TextStyle;
import com.torverex.report.model.ButtonModel;
import com.torverex.report.module.utils.FocusToggler;

public class ButtonCell extends CellViewHolder {

    private ButtonView button;

    public ButtonCell(ViewGroup parent) {
        super(parent);
        setClickListener(this);
    }

    // Decodes only the part after the first comma when a prefix such as a data URI header is present.
    private Bitmap decodeImage(String src) {
        int firstCommaIndex = src.indexOf(",");
        // A comma at index 0 or as the last character does not count as a prefix; then the whole
        // string is decoded. For "header,payload" only "payload" is decoded.
        if (firstCommaIndex > 0 && firstCommaIndex < src.length() - 1) {
            String base64String = src.substring(firstCommaIndex + 1, src.length());
            return ImageUtils.decodeBase64(base64String);
        }
        return ImageUtils.decodeBase64(src);
    }

    private void applyTextStyles(CellData cell) {
        button.setTextGravity(computeGravity(cell));
        TextStyle textStyle = cell.getTextStyle();
        if(textStyle != null) {
            button.setTextSize((int) textStyle.getTextSize());
            button.setTextColor(textStyle.getTextColor());
            applyPaintStyle(button.getPaint(), textStyle);
        }
    }

    private void loadIconAsync(ButtonModel model, String iconSrc) {
        // Cleared first so an icon from this holder's previous cell is not shown while the fetch
        // is pending.
        button.clearIcon();
        button.post(new ButtonIconLoader(this, iconSrc, model));
    }

    /**
     * Also stores the bitmap on the model, so later binds of the same model reuse it without
     * decoding or fetching. The button shows it only while it is still bound to that model.
     */
    final void setIconBitmap(ButtonModel model, Bitmap icon) {
        if (isBoundTo(model)) {
            button.setIcon(icon);
        }
        model.setIcon(icon);
    }

    @Override
    public void bindData(CellData cell) {
        applyTextStyles(cell);
        ButtonModel model = (ButtonModel) cell.getModel();
        button.setVisible(model.isVisible() && cell.isVisible());
        TextStyle textStyle = cell.getTextStyle();
        String text = model.getText();
        if (textStyle != null && textStyle.isItalic() && StringUtils.isNotEmpty(text))
            button.setText(model.getText() + " ");
        else
            button.setText(model.getText());

        // Runs after applyTextStyles, so the model's font size and color replace the ones taken
        // from the text style.
        button.setTextSize(model.getFontSize());
        button.setTextColor(model.getColor());

        Bitmap cacheIcon = model.getIcon();
        String iconData = model.getIconData();
        String iconSrc = model.getIconSrc();

        if (cacheIcon == null) {
            if (StringUtils.isNotEmpty(iconData)) {
                Bitmap icon = decodeImage(iconData);
                setIconBitmap(model, icon);
            } else if (StringUtils.isNotEmpty(iconSrc)) {
                loadIconAsync(model, iconSrc);
            } else {
                // No source at all: clears the button's icon and stores null on the model.
                setIconBitmap(model, null);
            }
        } else {
            setIconBitmap(model, cacheIcon);
        }

        button.setNormalBackgroundColor(model.getNormalBackgroundColor());
        button.setPressBackgroundColor(model.getPressBackgroundColor());
        button.setEnabled(model.isEnabled());
    }

    @Override
    public View getView() {
        return button;
    }

    @Override
    protected void createView(Context context) {
        button = new ButtonView(context);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick sends the message and toggles focus on v only when v carries a cell; the
        // button's focus is toggled here in every case.
        FocusToggler.toggleFocus(button);
    }
}
