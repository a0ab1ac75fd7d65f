package com.reactnativecommunity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnhost.AppHost;

/**
 * The report/form H5 page (FCTFRWebPage), its pooled form (FCTReuseWebPage) with the pool that
 * FCTWebViewPoolManager.init fills, and the plain RNCWebView, each on the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class FCTWebPageComponentManagerTest {
    private AppHost host;
    private ThemedReactContext themed;

    @Before
    public void start() throws Exception {
        host = AppHost.start(line -> { }, false);
        themed = new ThemedReactContext((ReactApplicationContext) host.context, host.activity);
        WebPagePool.getInstance().clear();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void anH5PageLoadsItsSourceAndOffersTheNativeBridge() {
        WebView page = new FCTWebPageComponentManager().createView(3, themed, source("https://fr.example/report.frm"), null, null);

        assertTrue(page instanceof FCTWebPageComponentManager.H5PageWebView);
        assertEquals("https://fr.example/report.frm", shadowOf(page).getLastLoadedUrl());
        assertSame(page, shadowOf(page).getJavascriptInterface("H5NativeBridge"));
    }

    @Test
    public void reusablePagesComeFromThePoolThatInitFillsAndGoBackToIt() throws Exception {
        FCTWebViewPoolModule poolModule = new FCTWebViewPoolModule((ReactApplicationContext) host.context);
        poolModule.init(JavaOnlyMap.of("baseUrl", "https://fr.example/"));
        AppHost.settle(50);
        FCTReuseWebPageComponentManager manager = new FCTReuseWebPageComponentManager();

        // Two pages wait in the pool, made ahead on the activity; the third is made for this context.
        WebView first = manager.createView(4, themed, source("https://fr.example/a.cpt"), null, null);
        WebView second = manager.createView(5, themed, null, null, null);
        WebView third = manager.createView(6, themed, null, null, null);
        assertNotSame(themed, first.getContext());
        assertNotSame(themed, second.getContext());
        assertSame(themed, third.getContext());
        assertEquals("https://fr.example/a.cpt", shadowOf(first).getLastLoadedUrl());

        manager.onDropViewInstance(first);
        assertEquals("about:blank", shadowOf(first).getLastLoadedUrl());
        assertSame(first, manager.createView(7, themed, null, null, null));
        manager.onDropViewInstance(first);

        // The same baseUrl keeps the pool; a new one empties it and fills it anew.
        poolModule.init(JavaOnlyMap.of("baseUrl", "https://fr.example/"));
        AppHost.settle(50);
        assertSame(first, manager.createView(8, themed, null, null, null));
        manager.onDropViewInstance(first);
        poolModule.init(JavaOnlyMap.of("baseUrl", "https://other.example/"));
        AppHost.settle(50);
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertNotSame(themed, manager.createView(9, themed, null, null, null).getContext());
    }

    @Test
    public void aFullPoolDestroysADroppedPage() {
        FCTReuseWebPageComponentManager manager = new FCTReuseWebPageComponentManager();
        WebPagePool.getInstance().fill((ReactApplicationContext) host.context, host.activity);
        WebView page = manager.createView(4, themed, null, null, null);
        manager.onDropViewInstance(new FCTWebPageComponentManager().createView(5, themed, null, null, null));

        manager.onDropViewInstance(page);
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void thePlainWebViewLoadsItsSource() {
        WebView view = new RNCWebViewManager().createView(3, themed, source("https://fr.example/help.html"), null, null);

        assertEquals("https://fr.example/help.html", shadowOf(view).getLastLoadedUrl());
    }

    private static ReactStylesDiffMap source(String uri) {
        return new ReactStylesDiffMap(JavaOnlyMap.of("source", JavaOnlyMap.of("uri", uri)));
    }
}
