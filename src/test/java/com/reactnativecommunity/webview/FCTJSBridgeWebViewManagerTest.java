package com.reactnativecommunity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

/**
 * FCTJSBridgeWebView on the started app: the page's side is fed as the wvjbscheme:// URLs it loads and the
 * message queue it returns, since no page script runs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class FCTJSBridgeWebViewManagerTest {
    private final List<String> js = new ArrayList<>();
    private AppHost host;
    private FCTJSBridgeWebViewManager manager;
    private WebView view;

    @Before
    public void start() throws Exception {
        host = AppHost.start(js::add, false);
        manager = new FCTJSBridgeWebViewManager();
        view = manager.createView(7, new ThemedReactContext((ReactApplicationContext) host.context, host.activity), null, null, null);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void thePageAndJsCallEachOtherThroughTheBridge() throws Exception {
        manager.receiveCommand(view, FCTJSBridgeWebViewManager.REGISTER_HANDLER, JavaOnlyArray.of("getUser"));
        assertTrue(load("wvjbscheme://__BRIDGE_LOADED__"));
        assertTrue(lastScript().contains("window.WebViewJavascriptBridge = {"));

        // The page calls getUser: JS gets onJsCall and answers it with handlerCallback.
        pageSends("[{\"handlerName\":\"getUser\",\"data\":\"id-7\",\"callbackId\":\"js_cb_1\"}]");
        AppHost.settle(100);
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [7.0, onJsCall, {handlerName=getUser, data=id-7, jsCallId=1}]"));
        manager.receiveCommand(view, FCTJSBridgeWebViewManager.HANDLER_CALL_BACK, JavaOnlyArray.of("1", "Ann"));
        assertEquals(toPage("{\"responseId\":\"js_cb_1\",\"responseData\":\"Ann\"}"), lastScript());

        // JS calls the page's setTitle: the page's answer comes back as onJsCallBack.
        manager.receiveCommand(view, FCTJSBridgeWebViewManager.CALL_HANDLER, JavaOnlyArray.of("setTitle", "Q3"));
        assertEquals(toPage("{\"handlerName\":\"setTitle\",\"data\":\"Q3\",\"callbackId\":\"native_cb_1\"}"), lastScript());
        pageSends("[{\"responseId\":\"native_cb_1\",\"responseData\":\"done\"}]");
        AppHost.settle(100);
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [7.0, onJsCallBack, {handlerName=setTitle, data=done}]"));
    }

    @Test
    public void callsWaitUntilThePageHasTheBridge() throws Exception {
        manager.receiveCommand(view, FCTJSBridgeWebViewManager.CALL_HANDLER, JavaOnlyArray.of("setTitle", "Q3"));
        assertEquals(null, lastScript());

        load("wvjbscheme://__BRIDGE_LOADED__");
        assertEquals(toPage("{\"handlerName\":\"setTitle\",\"data\":\"Q3\",\"callbackId\":\"native_cb_1\"}"), lastScript());
    }

    @Test
    public void unknownMessagesHandlersAndCallIdsAreDropped() throws Exception {
        load("wvjbscheme://__BRIDGE_LOADED__");
        String injected = lastScript();
        assertTrue(load("wvjbscheme://__SOMETHING_ELSE__"));
        manager.receiveCommand(view, FCTJSBridgeWebViewManager.HANDLER_CALL_BACK, JavaOnlyArray.of("9", "late"));
        assertEquals(injected, lastScript());

        pageSends("[{\"handlerName\":\"notRegistered\",\"data\":\"x\",\"callbackId\":\"js_cb_1\"}]");
        pageSends("not json");
        AppHost.settle(100);
        assertFalse(js.toString(), js.toString().contains("onJsCall"));
    }

    private boolean load(String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The page announces its queue; the bridge fetches it, and the page returns it as evaluateJavascript would. */
    private void pageSends(String queue) {
        assertTrue(load("wvjbscheme://__WVJB_QUEUE_MESSAGE__"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", lastScript());
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(queue));
    }

    private String lastScript() {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    private static String toPage(String message) {
        return "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ");";
    }
}
