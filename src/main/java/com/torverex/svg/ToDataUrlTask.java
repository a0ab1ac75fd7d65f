/*
 * Carries one data-URL request. When it runs on the UI thread, it either answers through the
 * callback or defers the request until the view can serve it.
 */
package com.torverex.svg;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

final class ToDataUrlTask implements Runnable {

    final int tag;
    final ReadableMap map;
    final Callback callback;
    final int retryCount;

    ToDataUrlTask(int tag, ReadableMap map, Callback callback, int retryCount) {
        this.tag = tag;
        this.map = map;
        this.callback = callback;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        SvgView svg = SvgViewManager.getSvgViewByTag(tag);

        // When no view is registered yet for the tag, a ViewWaitTask is queued to run once a view
        // for that tag becomes available.
        if (svg == null) {
            SvgViewManager.runWhenViewIsAvailable(tag, new ViewWaitTask(this));
        } else if (svg.needsDataUrlRetry()) {
            svg.setToDataUrlTask(new RetryDataUrlTask(this));
        } else {
            // With options present, their width and height entries size the output; with null
            // options the no-argument getDataUrl is used.
            if (map != null) {
                callback.invoke(svg.getDataUrl(map.getInt("width"), map.getInt("height")));
            } else {
                callback.invoke(svg.getDataUrl());
            }
        }
    }
}
