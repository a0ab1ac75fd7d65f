/*
 * Builds a bridge-enabled web view with JavaScript, storage and geolocation turned on, a
 * transparent background and no scrollbars. The constructor applies the base settings, then the
 * applyExtraSettings hook, then setupClients, so subclasses can override both hooks. Downloads and
 * links whose scheme is not http are handed to other apps through VIEW intents. The client cancels
 * SSL errors, sends bridge URLs to the bridge client, loads other URLs in place and calls
 * onPageLoaded after each page finishes.
 */
package com.torverex.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ReactWebView extends jsbridge.wvjb.core.WVJBWebView {
    private WebClient viewClient;

    public ReactWebView(Context context) {
        super(context);
        // Settings are in place before the clients are attached. The hooks run inside the base
        // constructor, so a subclass's field initializers have not run yet when they are called.
        this.initSettings();
        this.applyExtraSettings();
        this.setupClients();
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri downloadUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
                // NEW_TASK is required when the context starting the activity is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no app can handle the download, it is only logged and nothing else
                    // happens.
                    IFLogger.error("activity not found to handle download for:" + url, e);
                }
            }
        });
    }

    private void initSettings() {
        this.setBackgroundColor(0);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDisplayZoomControls(false);
        // Geolocation data goes to a private app directory, which getDir creates if it is absent.
        settings.setGeolocationDatabasePath(getContext().getDir("fr_rn_database", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);
        // Remote content debugging is turned on only for debuggable builds on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over https may not load resources over http.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    protected class DefaultChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        }
    }

    /**
     * Hook called after each page finishes loading; it is empty here so subclasses can override
     * it.
     */
    public void onPageLoaded() {
    }

    protected class WebClient extends jsbridge.wvjb.core.WVJBWebViewClient {
        public WebClient(jsbridge.wvjb.core.WVJBWebView view) {
            super(view);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            onPageLoaded();
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri parseUri = Uri.parse(url);
            String scheme = parseUri.getScheme();
            // A URL with a non-empty scheme that does not start with http, such as mailto:x, goes
            // to an external app. Bridge URLs stay with the bridge client.
            if (!TextUtils.isEmpty(scheme) && !url.startsWith("http")) {
                if (url.startsWith("wvjbscheme")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, parseUri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves resolution to the URI alone, and
                    // the BROWSABLE category limits it to activities that accept links from
                    // browsers.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ReactWebView.this.getContext().startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the URI, control falls through and the web view tries
                    // to load it itself.
                    IFLogger.error("activity not found to handle uri scheme for:" + url, e);
                }
            }
            // Returning true after loadUrl means this client performs every remaining navigation
            // itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload delegates to the string overload, so both paths follow
            // one rule.
            return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    protected WebClient getViewClient() {
        // Lazy creation lets setupClients, which runs in the constructor, and subclass overrides
        // share one client instance.
        if (this.viewClient == null) {
            this.viewClient = new WebClient(this);
        }

        return this.viewClient;
    }

    protected void setupClients() {
        this.setWebViewClient(getViewClient());
        this.setWebChromeClient(new DefaultChromeClient());
    }

    protected void applyExtraSettings() {
    }
}
