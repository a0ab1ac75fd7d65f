/*
 * A frame that holds one ReactWebView filling it completely, used to show an HTML cell. Loading,
 * layer type and visibility are all passed on to that web view, not to the frame.
 */
package com.torverex.report.cell.view;

import android.content.Context;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.torverex.base.ReactWebView;

public class HtmlCellView extends FrameLayout {
    private ReactWebView webView;

    public HtmlCellView(Context context) {
        super(context);
        initWebView(context);
    }

    private void initWebView(Context context) {
        webView = new ReactWebView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        addView(webView, layoutParams);
    }

    public void loadHtmlWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        // super is not called, so the frame's own layer type stays as it was and only the web view
        // changes.
        webView.setLayerType(layerType, paint);
    }

    public void setVisible(boolean visible) {
        // Only the web view is hidden, and INVISIBLE keeps its space; the frame itself stays
        // visible.
        webView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
