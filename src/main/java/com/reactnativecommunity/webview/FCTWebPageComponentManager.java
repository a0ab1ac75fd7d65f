/*
 * Serves "FCTFRWebPage" views, which are bridge web views that fill their parent and allow zoom.
 * They also expose themselves to page scripts as H5NativeBridge and keep the parent from taking
 * touches unless pan blocking is set. A source whose URI contains ".cpt" or ".frm" marks the view
 * as a preview, and the installed client loads followed links in the same view.
 */
package com.reactnativecommunity.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

@ReactModule(name = "FCTFRWebPage")
public class FCTWebPageComponentManager extends FCTJSBridgeWebViewManager {

  @Override
  public String getName() {
    return "FCTFRWebPage";
  }

  @Override
  protected H5PageWebView createRNCWebViewInstance(ThemedReactContext reactContext) {
    return new H5PageWebView(reactContext);
  }

  @ReactProp(name = "needBlockPanGesture")
  public void setNeedBlockPanGesture(H5PageWebView webView, boolean needBlockPanGesture) {
    webView.setNeedBlockPanGesture(needBlockPanGesture);
  }

  @Override
  @ReactProp(name = "source")
  public void setSource(WebView view, ReadableMap source) {
    // For "pages/a.frm?id=1" the ".frm" match turns preview on; nothing here turns it off again
    // for a later source.
    if (source != null && source.hasKey("uri")) {
      String url = source.getString("uri");
      if (url.indexOf(".cpt") > -1 || url.indexOf(".frm") > -1) {
        ((H5PageWebView) view).setH5Preview(true);
      }
    }

    super.setSource(view, source);
  }

  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
    super.addEventEmitters(reactContext, view);
    view.setWebViewClient(new H5PageWebViewClient(reactContext, (H5PageWebView) view));
  }

  protected static class H5PageWebView extends JSBridgeWebView {
    private boolean h5Preview = false;
    private boolean needBlockPanGesture = false;

    @SuppressLint("JavascriptInterface")
    public H5PageWebView(ThemedReactContext context) {
      super(context);
    }

    @Override
    protected void setupWebView() {
      super.setupWebView();
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      setLayoutParams(layoutParams);
      getSettings().setSupportZoom(true);

      // Page scripts can reach this view as H5NativeBridge; only methods marked
      // @JavascriptInterface are callable from the page.
      addJavascriptInterface(this, "H5NativeBridge");//jsb bridge Injection
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // On touch down the parent is always asked not to intercept. On move, with
      // needBlockPanGesture set, the request is released so the parent can take the pan.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (getParent() != null) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        if (needBlockPanGesture) {
          if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
          }
        }
      }

      return super.onTouchEvent(event);
    }

    // region [JS Facing]
    @JavascriptInterface
    public void preventParentTouch(boolean preventParentTouch) {
    }

    public void setH5Preview(boolean h5Preview) {
      this.h5Preview = h5Preview;
    }

    public void setNeedBlockPanGesture(boolean needBlockPanGesture) {
      this.needBlockPanGesture = needBlockPanGesture;
    }
  }

  class H5PageWebViewClient extends JSBridgeWebViewClient {

    public H5PageWebViewClient(Context reactContext, H5PageWebView h5PageWebView) {
      super(reactContext, h5PageWebView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {

      if (url.equals("about:blank")) {
        return false;
      }

      // When the bridge and base clients leave a URL alone it is loaded in this view; returning
      // true in all cases stops the system from handling the navigation itself.
      if (!super.shouldOverrideUrlLoading(view, url)) {
        view.loadUrl(url);
      }
      return true;
    }

  }

}
