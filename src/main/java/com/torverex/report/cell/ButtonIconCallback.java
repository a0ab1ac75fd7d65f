/*
 * Forwards a fetch result to the loader's cell and model; a cancel stores null, so the next bind
 * of that model fetches again.
 */
package com.torverex.report.cell;

import android.graphics.Bitmap;

import com.torverex.base.callback.ValueCallback;

class ButtonIconCallback implements ValueCallback<Bitmap> {
    final ButtonIconLoader loader;

    ButtonIconCallback(ButtonIconLoader loader) {
        this.loader = loader;
    }


    @Override
    public void onCancel() {
        loader.cell.setIconBitmap(loader.model, null);
    }

    @Override
    public void onSuccess(Bitmap result) {
        loader.cell.setIconBitmap(loader.model, result);
    }
}
