/*
 * Tests three web page view classes on an app started by AppHost. JS commands go through host.run,
 * and page-side events go through "page" commands. Results are read from the collected lines and
 * from Robolectric WebView shadows. FCTWebViewPoolManager.init with a baseUrl creates pooled pages
 * ahead of time. FCTReuseWebPage views take pooled pages first and build new ones once the pool is
 * empty. Dropped pages are blanked and returned to the pool until it is full. Each test starts a
 * new host and stops it afterwards, unless the test already stopped it.
 */
package com.reactnativecommunity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.react.uimanager.UIManagerModule;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

/**
 * The report/form H5 page (FCTFRWebPage) and its pooled form (FCTReuseWebPage), with the pool that
 * FCTWebViewPoolManager.init fills, and the plain RNCWebView, each on the started app; the page's side goes through
 * the console's page commands.
 */
@RunWith(RobolectricTestRunner.class)
public class FCTWebPageComponentManagerTest {
    /**
     * Every line the host reports, both calls to JS and the page log lines the assertions look
     * for.
     */
    private final List<String> js = new ArrayList<>();
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start(js::add, false);
    }

    @After
    public void stop() throws Exception {
        // host is null when the test has already stopped it, so it is not stopped twice.
        if (host != null) host.stop();
    }

    @Test
    public void freshAndPooledH5PagesLoadAndMessageJs() throws Exception {
        // Fills the pool for this baseUrl before any page exists.
        host.run("[\"call\",\"FCTWebViewPoolManager\",\"init\",{\"baseUrl\":\"https://fr.example/\"}]");
        WebView fresh = create(711, "FCTFRWebPage", "https://fr.example/report.frm");
        WebView pooled = create(713, "FCTReuseWebPage", "https://fr.example/a.cpt");
        // The FCTFRWebPage is built new, while the FCTReuseWebPage takes pool page 1.
        assertTrue(js.toString(), js.contains("page 711: new H5PageWebView") && js.contains("page pool 1 is taken by view 713"));
        assertEquals("https://fr.example/report.frm", shadowOf(fresh).getLastLoadedUrl());
        assertEquals("https://fr.example/a.cpt", shadowOf(pooled).getLastLoadedUrl());
        // The pooled page object is itself the one registered as the H5NativeBridge JavaScript
        // interface.
        assertSame(pooled, shadowOf(pooled).getJavascriptInterface("H5NativeBridge"));

        for (int tag : new int[] {711, 713}) {
            // Command 11 with "submit" comes first. The page then loads, calls preventParentTouch
            // on H5NativeBridge, loads the bridge and queues a submit message, which must reach JS
            // as onJsCall with jsCallId 1.
            host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\"," + tag + ",11,[\"submit\"]]");
            page(tag, "loaded");
            page(tag, "call", "H5NativeBridge", "preventParentTouch", true);
            page(tag, "url", "wvjbscheme://__BRIDGE_LOADED__");
            page(tag, "url", "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
            page(tag, "reply", "[{\"handlerName\":\"submit\",\"data\":\"page " + tag + "\"}]");
            // Only the start of the line is matched; the rest of the topLoadingFinish event is not
            // checked.
            String finished = "JS <- RCTEventEmitter.receiveEvent [" + tag + ".0, topLoadingFinish";
            assertTrue(js.toString(), js.stream().anyMatch(line -> line.startsWith(finished)));
            assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [" + tag + ".0, onJsCall, {handlerName=submit, data=page "
                    + tag + ", jsCallId=1}]"));
        }
    }

    @Test
    public void initFillsThePoolThatReusablePagesTakeAndGoBackToUntilItIsFull() throws Exception {
        host.run("[\"call\",\"FCTWebViewPoolManager\",\"init\",{\"baseUrl\":\"https://fr.example/\"}]");
        assertTrue(js.toString(), js.contains("page pool 1: new H5PageWebView") && js.contains("page pool 2: new H5PageWebView"));

        // Two pages wait in the pool; the third is made anew.
        WebView first = create(713, "FCTReuseWebPage", null);
        create(715, "FCTReuseWebPage", null);
        WebView third = create(717, "FCTReuseWebPage", null);
        assertTrue(js.toString(), js.contains("page pool 1 is taken by view 713") && js.contains("page pool 2 is taken by view 715")
                && js.contains("page 717: new H5PageWebView"));

        // Dropped pages go back blank until the pool is full; then a dropped page is destroyed.
        for (int at = 2; at >= 0; at--) host.run("[\"call\",\"UIManager\",\"manageChildren\",1,null,null,null,null,[" + at + "]]");
        assertTrue(js.toString(), js.contains("page 713 <- load about:blank") && js.contains("page 715 <- load about:blank"));
        assertTrue(shadowOf(third).wasDestroyCalled());
        // The next reusable view gets 713 back, the page that was pooled first.
        assertSame(first, create(719, "FCTReuseWebPage", null));

        // The same baseUrl keeps the pool; a new one empties it and fills it anew; the host's end empties it.
        host.run("[\"call\",\"FCTWebViewPoolManager\",\"init\",{\"baseUrl\":\"https://fr.example/\"}]");
        // With the same baseUrl the pool is kept, so no pool page 3 is made.
        assertFalse(js.toString(), js.contains("page pool 3: new H5PageWebView"));
        host.run("[\"call\",\"FCTWebViewPoolManager\",\"init\",{\"baseUrl\":\"https://other.example/\"}]");
        // A new baseUrl destroys the pooled 715 and refills the pool with new pages 3 and 4.
        assertTrue(js.toString(), js.contains("page 715: destroyed") && js.contains("page pool 4: new H5PageWebView"));
        host.stop();
        host = null;
        // Stopping the host destroys the pages still waiting in the pool.
        assertTrue(js.toString(), js.contains("page pool 3: destroyed") && js.contains("page pool 4: destroyed"));
    }

    @Test
    public void thePlainWebViewLoadsItsSourceAndAUrlByName() throws Exception {
        // RNCWebView loads its source URI when created; the loadUrl command, sent by name rather
        // than number, then loads another URL.
        WebView view = create(721, "RNCWebView", "https://fr.example/help.html");
        assertEquals("https://fr.example/help.html", shadowOf(view).getLastLoadedUrl());

        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",721,\"loadUrl\",[\"https://fr.example/next.html\"]]");
        assertEquals("https://fr.example/next.html", shadowOf(view).getLastLoadedUrl());
    }

    /** A view of the given class with a source URI (or none), added to the root. */
    private WebView create(int tag, String viewClass, String uri) throws Exception {
        // A null uri gives empty props, so reusable pages are made without a source.
        String props = uri == null ? "{}" : "{\"source\":{\"uri\":\"" + uri + "\"}}";
        host.run("[\"call\",\"UIManager\",\"createView\"," + tag + ",\"" + viewClass + "\",1," + props + "]");
        // Adds the view at index 0 of root 1, so each new view goes in front of the earlier ones.
        host.run("[\"call\",\"UIManager\",\"manageChildren\",1,null,null,[" + tag + "],[0],null]");
        return (WebView) host.context.getNativeModule(UIManagerModule.class).resolveView(tag);
    }

    /** The page's side: ["page", tag, event, values...]. */
    private void page(int tag, Object... event) throws Exception {
        // Builds ["page", tag, ...] and runs it as a page-side event for that view.
        JSONArray command = new JSONArray().put("page").put(tag);
        for (Object value : event) command.put(value);
        host.run(command.toString());
    }
}
