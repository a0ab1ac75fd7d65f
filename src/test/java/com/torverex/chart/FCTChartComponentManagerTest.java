package com.torverex.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.uimanager.UIManagerModule;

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
 * J24, the report chart (FCTFRChartView), on the started app (ReportPackage). No page script runs under
 * Robolectric: the page's side is the bridge messages and MyContent calls it would make.
 */
@RunWith(RobolectricTestRunner.class)
public class FCTChartComponentManagerTest {
    private final List<String> js = new ArrayList<>();
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start(js::add, false);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void theBundledPageDrawsTheConfigAndTalksWithJs() throws Exception {
        ChartView view = create(311, "{\"config\":\"{\\\"options\\\":{\\\"t\\\":1}}\",\"serverUrl\":\"https://fr.example/\"}");
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertEquals("https://fr.example/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page, page.contains("<meta name=\"chart-header\" content=\"v10\">") && !page.contains("{{head}}"));

        pageLoaded(view);
        assertEquals(toPage("loadChartHandler", "{\"options\":{\"t\":1}}"), lastScript(view));
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",311,1,[{\"subChartAttr\":\"{}\",\"subChartIndex\":2}]]");
        assertEquals(toPage("refreshIndexData", "{}__rn_pr__2"), lastScript(view));
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",311,3,[\"pointCancel\",\"{}\"]]");
        assertEquals(toPage("triggerChartEvent", "{\"event\":\"pointCancel\",\"data\":{}}"), lastScript(view));

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue(
                JSONObject.quote("[{\"handlerName\":\"listenChartEvent\",\"data\":{\"event\":\"pointCanceled\"}}]"));
        BaseChartView content = (BaseChartView) shadowOf(view).getJavascriptInterface("MyContent");
        content.doHyper("{\"x\":3,\"y\":4}");
        content.loadEnd();
        AppHost.settle(100);
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [311.0, onChartEventTrigger, {event=pointCanceled}]"));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [311.0, onClick, {x=3.0, y=4.0, screenOffset={x=3.0, y=4.0}}]"));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [311.0, onLoadFinished, null]"));
    }

    @Test
    public void aDroppedChartGoesBackToThePoolOnceReloadedAndIsReusedRunning() throws Exception {
        ChartView view = create(313, "{\"serverUrl\":\"charts\"}");
        assertEquals("charts/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("content=\"offline\""));
        pageLoaded(view);

        host.run("[\"call\",\"UIManager\",\"manageChildren\",1,null,null,null,null,[0]]");
        pageLoaded(view);
        assertSame(view, create(315, "{\"serverUrl\":\"charts\"}"));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [315.0, onLoadFinished, null]"));
    }

    private ChartView create(int tag, String props) throws Exception {
        host.run("[\"call\",\"UIManager\",\"createView\"," + tag + ",\"FCTFRChartView\",1," + props + "]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[" + tag + "]]");
        AppHost.settle(200);
        return (ChartView) host.context.getNativeModule(UIManagerModule.class).resolveView(tag);
    }

    /** What the web view reports when its page has loaded. */
    private static void pageLoaded(ChartView view) throws Exception {
        shadowOf(view).getWebViewClient().onPageStarted(view, "about:blank", null);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        AppHost.settle(100);
    }

    private static String lastScript(ChartView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    private static String toPage(String handler, String data) throws Exception {
        String call = new JSONObject().put("handlerName", handler).put("data", data).toString();
        return "WebViewJavascriptBridge._handleMessageFromObjC(" + JSONObject.quote(call) + ");";
    }
}
