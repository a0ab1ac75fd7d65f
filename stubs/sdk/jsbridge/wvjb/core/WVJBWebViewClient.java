// Stand-in for the unserved JS-bridge library: the WebViewClient of its bridge WebView.
package jsbridge.wvjb.core;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Catches the wvjbscheme:// URLs by which the page talks to WVJBWebView, and injects the page
 * half of the bridge when a page has loaded.
 */
public class WVJBWebViewClient extends WebViewClient {
    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(WVJBWebView.SCHEME)) {
            return false;
        }
        if (url.contains(WVJBWebView.QUEUE_HAS_MESSAGE)) {
            webView.flushMessageQueue();
        } else if (url.contains(WVJBWebView.BRIDGE_LOADED)) {
            webView.injectBridgeScript();
        } else {
            JsLogger.log("Unknown bridge message: " + url);
        }
        // A bridge URL is never loaded.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.onPageStarting();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridgeScript();
    }
}
