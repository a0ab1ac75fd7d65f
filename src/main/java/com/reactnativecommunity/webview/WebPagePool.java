package com.reactnativecommunity.webview;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.reactnativecommunity.webview.FCTWebPageComponentManager.H5PageWebView;

import java.util.LinkedList;

/**
 * The shared pool of FCTReuseWebPage views. FCTWebViewPoolManager fills it ahead, so that a page
 * shows without the cost of making a web view, and a dropped page goes back into it.
 */
public class WebPagePool {
    private static final int SIZE = 2;
    private static WebPagePool instance;

    private final LinkedList<H5PageWebView> pages = new LinkedList<>();

    public static WebPagePool getInstance() {
        if (instance == null) {
            instance = new WebPagePool();
        }
        return instance;
    }

    /**
     * Makes pages until the pool holds SIZE, on the activity so that they can show dialogs.
     */
    public void fill(ReactApplicationContext reactContext, Activity activity) {
        while (pages.size() < SIZE) {
            pages.add(new H5PageWebView(new ThemedReactContext(reactContext, activity)));
        }
    }

    /**
     * A pooled page, or a new one when the pool is empty.
     */
    public H5PageWebView acquire(ThemedReactContext reactContext) {
        if (pages.isEmpty()) {
            return new H5PageWebView(reactContext);
        }
        return pages.removeFirst();
    }

    /**
     * Takes back a dropped page: detached, blank and without the bridge handlers of its last use. A
     * full pool destroys it instead.
     */
    public void recycle(H5PageWebView page) {
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        if (pages.size() >= SIZE) {
            page.destroy();
            return;
        }
        page.loadUrl("about:blank");
        page.messageQueue.reset();
        pages.add(page);
    }

    /**
     * Destroys the pooled pages.
     */
    public void clear() {
        for (H5PageWebView page : pages) {
            page.destroy();
        }
        pages.clear();
    }
}
