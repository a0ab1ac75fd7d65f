/*
 * Shows HTML in a full-size web view once both a base URL and the HTML string are set. Embedded
 * video can go fullscreen: the page's custom view is moved into a dialog. Either setter may come
 * first; each calls loadContent, which loads at most once per view. Media can play without a user
 * gesture. The release method detaches both clients and destroys the web view; it is reached when
 * the host is destroyed or the manager drops the view.
 */
package com.torverex.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.facebook.react.bridge.LifecycleEventListener;

public class VideoFullScreenView extends ReactWebView implements LifecycleEventListener {
    /**
     * Set when the content loads and never reset, so later changes to the URL or HTML do not
     * reload the page.
     */
    boolean loaded;

    String serverUrl;
    private String htmlOptions;

    public VideoFullScreenView(Context context) {
        super(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        setLayoutParams(layoutParams);
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        release();
    }

    public void setOptions(String html) {
        this.htmlOptions = html;
        this.loadContent();
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
        this.loadContent();
    }

    @Override
    protected void applyExtraSettings() {
        super.applyExtraSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setMediaPlaybackRequiresUserGesture exists only from JELLY_BEAN_MR1 on.
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    protected void setupClients() {
        // Replaces the base chrome client with one that supports fullscreen custom views. This
        // runs during the base constructor.
        setWebViewClient(getViewClient());
        setWebChromeClient(new VideoChromeClient());
    }

    public void release() {
        setWebViewClient(null);
        setWebChromeClient(null);
        destroy();
    }

    public void loadContent() {
        // For example, if baseUrl arrives first, nothing loads. When the HTML arrives next, both
        // values are set, so the load runs and loaded blocks any further loads.
        if (htmlOptions != null && serverUrl != null && !this.loaded) {
            loaded = true;
            this.loadDataWithBaseURL(serverUrl, htmlOptions, "text/html", "UTF-8", null);
        }
    }

    protected class VideoChromeClient extends DefaultChromeClient {
        private Dialog customViewDialog;
        private FrameLayout customViewContainer;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private FrameLayout fullscreenContainer;
        private boolean customViewShowing;

        protected VideoChromeClient() {
            super();
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            this.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only FrameLayout custom views are handled; any other view is ignored and its
            // callback is not called.
            if (view instanceof FrameLayout) {
                this.customViewContainer = (FrameLayout) view;
                this.customViewCallback = callback;
                this.customViewShowing = true;
                // The container and dialog are created lazily and cleared on hide, so each show
                // after a hide builds new ones.
                if (fullscreenContainer == null) {
                    fullscreenContainer = new FrameLayout(VideoFullScreenView.this.getContext());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
                    fullscreenContainer.setLayoutParams(layoutParams);
                    fullscreenContainer.setBackgroundColor(Color.WHITE);
                    fullscreenContainer.addView(customViewContainer);

                }
                if (customViewDialog == null) {
                    customViewDialog = new Dialog(VideoFullScreenView.this.getContext(), StyleIds.dialogTheme);
                    customViewDialog.setContentView(fullscreenContainer);
                }
                customViewDialog.show();
            }
        }

        @Override
        public void onHideCustomView() {
            if (this.customViewShowing) {
                fullscreenContainer.removeView(customViewContainer);
                // The callback is skipped when its class name contains .chromium., so only other
                // callback implementations are told the view was hidden.
                if (this.customViewCallback != null && !this.customViewCallback.getClass().getName().contains(".chromium.")) {
                    this.customViewCallback.onCustomViewHidden();
                }
                customViewDialog.dismiss();
                // Clearing the dialog and container drops the references to the hidden custom
                // view, so the next show starts from scratch.
                customViewDialog = null;
                fullscreenContainer = null;
                this.customViewShowing = false;
                this.customViewContainer = null;
                this.customViewCallback = null;
            }
        }
    }
}
