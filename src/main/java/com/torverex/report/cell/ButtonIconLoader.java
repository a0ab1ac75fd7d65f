package com.torverex.report.cell;

import com.torverex.base.util.ImageUtils;
import com.torverex.report.model.ButtonModel;

/**
 * Captures the cell and model at post time. The fetch result is stored on that model, and the
 * cell shows it only while it is still bound to that model.
 */
class ButtonIconLoader implements Runnable {
     final ButtonCell cell;
     final String iconSrc;
     final ButtonModel model;

    ButtonIconLoader(ButtonCell cell, String iconSrc, ButtonModel model) {
        this.cell = cell;
        this.iconSrc = iconSrc;
        this.model = model;
    }

    @Override
    public void run() {
        ImageUtils.fetchBitmap(iconSrc,new ButtonIconCallback(this));
    }
}
