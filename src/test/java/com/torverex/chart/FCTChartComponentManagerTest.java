/*
 * Exercises the report chart end to end through the app host: createView and setChildren build a
 * chart view from JSON props, and the host's "page" commands play the web page's side (load
 * finished, bridge queue URL, bridge replies, calls on a page object). The first test checks the
 * loaded HTML and base URL, the bridge scripts sent for load and for view commands 1 and 3, and
 * the events the page raises in JS. The second fills the pools through initCache and checks that a
 * new view takes a loaded page and that a dropped view returns to its pool. Each test gets a fresh
 * host, stopped afterwards.
 */
package com.torverex.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/**
 * The report chart (FCTFRChartView), on the started app (ReportPackage); the page's side goes through the
 * console's page commands.
 */
@RunWith(RobolectricTestRunner.class)
public class FCTChartComponentManagerTest {
    /**
     * Every line the host logs lands here, both calls into JS and page and activity events, so
     * assertions search it.
     */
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
        // The config prop is JSON text nested inside the props JSON, hence the double escaping;
        // the page later receives it as that inner text.
        ChartView view = create(311, "{\"config\":\"{\\\"options\\\":{\\\"t\\\":1}}\",\"serverUrl\":\"https://fr.example/\"}");
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertEquals("https://fr.example/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        // The bundled template's {{head}} placeholder must be replaced by the header meta tag.
        assertTrue(page, page.contains("<meta name=\"chart-header\" content=\"v10\">") && !page.contains("{{head}}"));

        // The config is handed to the page only after it reports loaded, as a loadChartHandler
        // message.
        host.run("[\"page\",311,\"loaded\"]");
        assertEquals(toPage("loadChartHandler", "{\"options\":{\"t\":1}}"), lastScript(view));
        // Command 1 joins subChartAttr and subChartIndex with "__rn_pr__": "{}" and 2 become
        // "{}__rn_pr__2".
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",311,1,[{\"subChartAttr\":\"{}\",\"subChartIndex\":2}]]");
        assertEquals(toPage("refreshIndexData", "{}__rn_pr__2"), lastScript(view));
        // Command 3 wraps the event name and its data, parsed from "{}", into one JSON object for
        // triggerChartEvent.
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",311,3,[\"pointCancel\",\"{}\"]]");
        assertEquals(toPage("triggerChartEvent", "{\"event\":\"pointCancel\",\"data\":{}}"), lastScript(view));

        // The page signals queued messages by loading the bridge's queue URL; the reply then
        // carries them as a JSON array, here a listenChartEvent that becomes onChartEventTrigger.
        host.run("[\"page\",311,\"url\",\"wvjbscheme://__WVJB_QUEUE_MESSAGE__\"]");
        host.run(new JSONArray().put("page").put(311).put("reply")
                .put("[{\"handlerName\":\"listenChartEvent\",\"data\":{\"event\":\"pointCanceled\"}}]").toString());
        // doHyper at x 3, y 4 becomes onClick with the point and a screenOffset, equal here since
        // the view sits at the origin.
        host.run("[\"page\",311,\"call\",\"MyContent\",\"doHyper\",\"{\\\"x\\\":3,\\\"y\\\":4}\"]");
        host.run("[\"page\",311,\"call\",\"MyContent\",\"loadEnd\"]");
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [311.0, onChartEventTrigger, {event=pointCanceled}]"));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [311.0, onClick, {x=3.0, y=4.0, screenOffset={x=3.0, y=4.0}}]"));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [311.0, onLoadFinished, null]"));
    }

    @Test
    public void initCacheFillsThePoolsWithLoadedChartsThatViewsTakeRunning() throws Exception {
        host.run("[\"call\",\"FCTFRChartCacheManager\",\"initCache\",{\"baseUrl\":\"charts\"}]");
        // Five cell charts, then five report charts, load their pages a few at a time; each goes into its pool once
        // its page has loaded.
        for (int i = 0; i < 100 && js.stream().filter(line -> line.matches("page pool \\d+ <- html.*")).count() < 10; i++) {
            // Polls in 100 ms waits, at most 100 times, until ten pool pages have received their
            // HTML.
            host.run("[\"wait\",100]");
        }
        // Pool pages are numbered 1 to 10; reporting each loaded puts it into its pool.
        for (int n = 1; n <= 10; n++) host.run("[\"page\",\"pool\"," + n + ",\"loaded\"]");
        ChartView view = create(313, "{\"serverUrl\":\"charts\"}");
        // Page 6 is the first report chart, since pages 1 to 5 are the cell charts.
        assertTrue(js.toString(), js.contains("page pool 6 is taken by view 313"));
        assertEquals("charts/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        // A pooled page carries the offline header instead of the server's.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("content=\"offline\""));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [313.0, onLoadFinished, null]"));

        // A dropped chart reloads its page and goes back to the pool, behind the four others, once it has loaded.
        host.run("[\"call\",\"UIManager\",\"manageChildren\",1,null,null,null,null,[0]]");
        host.run("[\"page\",313,\"loaded\"]");
        // Tags 315 to 321 take the four report charts queued ahead, pages 7 to 10, so tag 323 gets
        // the returned one, the same view instance.
        for (int tag = 315; tag <= 321; tag += 2) create(tag, "{\"serverUrl\":\"charts\"}");
        assertSame(view, create(323, "{\"serverUrl\":\"charts\"}"));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [323.0, onLoadFinished, null]"));
    }

    /**
     * Creates the chart under root tag 1, the root whose child index 0 the pool test drops, waits
     * 200 ms for the UI work, then resolves the native view.
     */
    private ChartView create(int tag, String props) throws Exception {
        host.run("[\"call\",\"UIManager\",\"createView\"," + tag + ",\"FCTFRChartView\",1," + props + "]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[" + tag + "]]");
        AppHost.settle(200);
        return (ChartView) host.context.getNativeModule(UIManagerModule.class).resolveView(tag);
    }

    private static String lastScript(ChartView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /**
     * Builds the exact script the bridge evaluates: a handlerName and data object, JSON-quoted as
     * a string literal passed to _handleMessageFromObjC.
     */
    private static String toPage(String handler, String data) throws Exception {
        String call = new JSONObject().put("handlerName", handler).put("data", data).toString();
        return "WebViewJavascriptBridge._handleMessageFromObjC(" + JSONObject.quote(call) + ");";
    }
}
