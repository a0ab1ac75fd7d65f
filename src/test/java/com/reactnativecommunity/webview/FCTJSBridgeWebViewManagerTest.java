/*
 * Tests the FCTJSBridgeWebView view on an app started by AppHost. Before each test, view 701 is
 * created under root 1 and reported as loaded. Both sides are driven by messages: JS through
 * UIManager.dispatchViewManagerCommand, and the page through "page" console commands. The tests
 * check the script the WebView evaluated last and the events sent to JS. The page must load the
 * bridge with the __BRIDGE_LOADED__ URL before calls reach it. Queued page messages are fetched
 * with _fetchQueue and arrive as a reply.
 */
package com.reactnativecommunity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.react.uimanager.UIManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

/** FCTJSBridgeWebView on the started app; the page's side goes through the console's page commands. */
@RunWith(RobolectricTestRunner.class)
public class FCTJSBridgeWebViewManagerTest {
    /**
     * Every line the app sends to JS, collected through the callback given to AppHost.start.
     */
    private final List<String> js = new ArrayList<>();
    private AppHost host;
    private WebView view;

    @Before
    public void start() throws Exception {
        host = AppHost.start(js::add, false);
        // Creates tag 701 under root 1 from inline HTML with a base URL; setChildren then puts it
        // in the root.
        host.run("[\"call\",\"UIManager\",\"createView\",701,\"FCTJSBridgeWebView\",1,"
                + "{\"source\":{\"html\":\"<h1>Bridge page</h1>\",\"baseUrl\":\"https://fr.example/\"}}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[701]]");
        view = (WebView) host.context.getNativeModule(UIManagerModule.class).resolveView(701);
        page("loaded");
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void thePageAndJsCallEachOtherThroughTheBridge() throws Exception {
        // Registers getUser on the JS side before the page has the bridge.
        command(FCTJSBridgeWebViewManager.REGISTER_HANDLER, "getUser");
        // The bridge-loaded URL makes the manager inject the bridge script, recognised here by its
        // window.WebViewJavascriptBridge definition.
        page("url", "wvjbscheme://__BRIDGE_LOADED__");
        assertTrue(lastScript().contains("window.WebViewJavascriptBridge = {"));

        // The page calls getUser: JS gets onJsCall and answers it with handlerCallback.
        pageSends("[{\"handlerName\":\"getUser\",\"data\":\"id-7\",\"callbackId\":\"js_cb_1\"}]");
        // The page's callbackId js_cb_1 becomes jsCallId 1 in the event; HANDLER_CALL_BACK with id
        // 1 then returns responseId js_cb_1 to the page.
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [701.0, onJsCall, {handlerName=getUser, data=id-7, jsCallId=1}]"));
        command(FCTJSBridgeWebViewManager.HANDLER_CALL_BACK, "1", "Ann");
        assertEquals(toPage("{\"responseId\":\"js_cb_1\",\"responseData\":\"Ann\"}"), lastScript());

        // JS calls the page's setTitle: the page's answer comes back as onJsCallBack.
        command(FCTJSBridgeWebViewManager.CALL_HANDLER, "setTitle", "Q3");
        // The first call from JS gets callbackId native_cb_1; the page's answer carrying that
        // responseId comes back as onJsCallBack with handler name setTitle.
        assertEquals(toPage("{\"handlerName\":\"setTitle\",\"data\":\"Q3\",\"callbackId\":\"native_cb_1\"}"), lastScript());
        pageSends("[{\"responseId\":\"native_cb_1\",\"responseData\":\"done\"}]");
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [701.0, onJsCallBack, {handlerName=setTitle, data=done}]"));
    }

    @Test
    public void callsWaitUntilThePageHasTheBridge() throws Exception {
        // Sent before the bridge is injected, so no script is evaluated yet; the call is held and
        // evaluated right after injection.
        command(FCTJSBridgeWebViewManager.CALL_HANDLER, "setTitle", "Q3");
        assertNull(lastScript());

        page("url", "wvjbscheme://__BRIDGE_LOADED__");
        assertEquals(toPage("{\"handlerName\":\"setTitle\",\"data\":\"Q3\",\"callbackId\":\"native_cb_1\"}"), lastScript());
    }

    @Test
    public void unknownMessagesHandlersAndCallIdsAreDropped() throws Exception {
        page("url", "wvjbscheme://__BRIDGE_LOADED__");
        // After injection, neither an unknown wvjbscheme URL nor a callback for the unknown call
        // id 9 evaluates any script.
        String injected = lastScript();
        page("url", "wvjbscheme://__SOMETHING_ELSE__");
        command(FCTJSBridgeWebViewManager.HANDLER_CALL_BACK, "9", "late");
        assertEquals(injected, lastScript());

        // An unregistered handler and a reply that is not JSON both give no onJsCall, and no "page
        // 701 goes to" line appears.
        pageSends("[{\"handlerName\":\"notRegistered\",\"data\":\"x\",\"callbackId\":\"js_cb_1\"}]");
        pageSends("not json");
        assertFalse(js.toString(), js.toString().contains("onJsCall"));
        assertFalse(js.toString(), js.toString().contains("page 701 goes to"));
    }

    /**
     * Sends a view command to 701 with the command id and string arguments.
     */
    private void command(int id, String... args) throws Exception {
        host.run(new JSONArray().put("call").put("UIManager").put("dispatchViewManagerCommand").put(701).put(id)
                .put(new JSONArray(args)).toString());
    }

    /** The page's side: ["page", 701, event, values...]. */
    private void page(Object... event) throws Exception {
        JSONArray command = new JSONArray().put("page").put(701);
        for (Object value : event) command.put(value);
        host.run(command.toString());
    }

    /** The page announces its queue; the bridge fetches it, and the page answers with it. */
    private void pageSends(String queue) throws Exception {
        // Also checks that the bridge answered the queue URL with a _fetchQueue call; the queue
        // then arrives as the page's reply.
        page("url", "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
        assertEquals("WebViewJavascriptBridge._fetchQueue();", lastScript());
        page("reply", queue);
    }

    private String lastScript() {
        // The Robolectric shadow keeps the last script passed to evaluateJavascript, or null if
        // there was none.
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    private static String toPage(String message) {
        // The message is quoted as a JS string literal inside _handleMessageFromNative, which is
        // how the evaluated script is compared.
        return "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ");";
    }
}
