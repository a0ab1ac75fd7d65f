/*
 * Serves the same page view under the React name "FCTReuseWebPage", but takes views from the
 * shared WebPagePool instead of building new ones. It returns them to the pool when React drops
 * them, so one page instance can be mounted again later.
 */
package com.reactnativecommunity.webview;

import android.webkit.WebView;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;

@ReactModule(name = FCTReuseWebPageComponentManager.TAG)
public class FCTReuseWebPageComponentManager extends FCTWebPageComponentManager {
  public final static String TAG = "FCTReuseWebPage";

  @Override
  public String getName() {
    return TAG;
  }

  @Override
  protected H5PageWebView createRNCWebViewInstance(ThemedReactContext reactContext) {
    return com.reactnativecommunity.webview.WebPagePool.getInstance().acquire(reactContext);
  }

  @Override
  public void onDropViewInstance(WebView view) {
    // Hands the view back to the pool instead of calling the base drop logic.
    com.reactnativecommunity.webview.WebPagePool.getInstance().recycle((H5PageWebView) view);
  }
}
