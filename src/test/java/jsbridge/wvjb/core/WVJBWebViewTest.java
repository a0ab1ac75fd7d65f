package jsbridge.wvjb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the page's half of the bridge: the URLs it loads and the queue it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class WVJBWebViewTest {
    private final WVJBWebView view = new WVJBWebView(RuntimeEnvironment.getApplication());
    private final ShadowWebView shadow = Shadows.shadowOf(view);
    private final WVJBWebViewClient client = (WVJBWebViewClient) shadow.getWebViewClient();
    private final List<Object> received = new ArrayList<>();

    /**
     * The message passed to the page by the last _handleMessageFromObjC call.
     */
    private JSONObject lastSent() throws Exception {
        String script = shadow.getLastEvaluatedJavascript();
        assertTrue(script.startsWith("WebViewJavascriptBridge._handleMessageFromObjC("));
        String literal = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    private void pageSends(String queue) {
        assertTrue(client.shouldOverrideUrlLoading(view, "wvjbscheme://__WVJB_QUEUE_MESSAGE__"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(queue));
    }

    @Test
    public void callsWaitForTheBridgeAndGetTheirReplyById() throws Exception {
        view.callJsHandlerWithCallback("triggerChartEvent", "{\"event\":\"enable\"}", received::add);
        assertNull(shadow.getLastEvaluatedJavascript());

        assertTrue(client.shouldOverrideUrlLoading(view, "wvjbscheme://__BRIDGE_LOADED__"));
        JSONObject call = lastSent();
        assertEquals("triggerChartEvent", call.getString("handlerName"));
        assertEquals("{\"event\":\"enable\"}", call.getString("data"));

        pageSends("[{\"responseId\":\"" + call.getString("callbackId") + "\",\"responseData\":true}]");
        assertEquals(1, received.size());
        assertEquals(Boolean.TRUE, received.get(0));
    }

    @Test
    public void pageCallsReachNamedHandlersAndTheirReplyGoesBack() throws Exception {
        view.registerHandler("postMessage", (data, responseCallback) -> {
            received.add(data.toString());
            responseCallback.onResponse("done");
        });
        client.onPageFinished(view, "about:blank");

        pageSends("[{\"handlerName\":\"postMessage\",\"data\":{\"name\":\"x\"},\"callbackId\":\"js_cb_1\"}]");
        assertEquals("[{\"name\":\"x\"}]", received.toString());
        JSONObject reply = lastSent();
        assertEquals("js_cb_1", reply.getString("responseId"));
        assertEquals("done", reply.getString("responseData"));
    }

    @Test
    public void otherUrlsAreLeftToTheWebView() {
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/"));
    }
}
