// Stand-in for the React Native host (Robolectric shadow): Robolectric's WebView, which also prints, as it happens,
// each URL or HTML the app loads into a web view and each script it hands the page (see Pages). A script in a
// "javascript:" URL runs in the page and leaves its URL as it was.
package rnhost;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    @RealObject WebView view;
    /** The URL the page is at, as its clients are told. */
    String url = "about:blank";
    /** Where the page's answer to the last script goes; null when that script wants none. */
    ValueCallback<String> answer;
    /** The page's full-screen video view while it shows. */
    View video;
    /** The page's place in the pool, from 1, once it has been seen with no view tag; 0 before. */
    int pool;
    /** The name the console last printed this page under. */
    String shown;
    boolean destroyed;

    public ShadowPageWebView() {
        Pages.made(this);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.startsWith("javascript:")) {
            handed(url.substring("javascript:".length()), null);
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        this.url = url;
        Pages.print(this, " <- load " + url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        url = historyUrl != null ? historyUrl : "about:blank";
        Pages.print(this, " <- html at " + baseUrl + ": " + Pages.cut(data));
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        url = "about:blank";
        Pages.print(this, " <- html: " + Pages.cut(data));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        handed(script, callback);
    }

    @Implementation
    @Override
    protected String getUrl() {
        return url;
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        destroyed = true;
        Pages.print(this, ": destroyed");
    }

    private void handed(String script, ValueCallback<String> callback) {
        answer = callback;
        Pages.print(this, " <- script " + Pages.cut(script));
    }
}
