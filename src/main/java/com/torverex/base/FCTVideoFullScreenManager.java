/*
 * Creates VideoFullScreenView web views for React Native and passes them a base URL and an HTML
 * string; the view loads once both have arrived. When a view is dropped, the manager removes it as
 * a lifecycle listener and releases the web view.
 */
package com.torverex.base;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class FCTVideoFullScreenManager extends SimpleViewManager<VideoFullScreenView> {
    @Override
    public String getName() {
        return "FCTFRVideoFullScreen";
    }

    @Override
    protected VideoFullScreenView createViewInstance(ThemedReactContext reactContext) {
        return new VideoFullScreenView(reactContext);
    }

    @Override
    public void onDropViewInstance(VideoFullScreenView view) {
        super.onDropViewInstance(view);
        ((ThemedReactContext) view.getContext()).removeLifecycleEventListener(view);
        view.release();
    }

    @ReactProp(name = "baseUrl")
    public void setBaseUrl(VideoFullScreenView webView, String url) {
        webView.setServerUrl(url);
    }

    @ReactProp(name = "htmlString")
    public void setHtmlString(VideoFullScreenView webView, String html) {
        webView.setOptions(html);
    }
}
