package com.torverex.bi.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.uimanager.UIManagerModule;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import rnhost.AppHost;

/**
 * The BI chart (FCTChartView) and its pool (FCTBIChartCacheManager.initCache), on the started app
 * (TorveRexPackage); the page's side goes through the console's page commands.
 */
@RunWith(RobolectricTestRunner.class)
public class FCTBIChartViewManagerTest {
    private static final String BODY = "<html><head/><body><div id=\"chart\"></div></body></html>";
    private final List<String> js = new ArrayList<>();
    private final AtomicInteger fetches = new AtomicInteger();
    private AppHost host;
    private HttpServer server;
    private String url;
    /** Bodies and headers are served once this opens. */
    private java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(0);

    @Before
    public void start() throws Exception {
        host = AppHost.start(js::add, false);
        // The assembled page is shared by all chart views and outlives a test.
        HtmlChartView.Companion.setCachedHtml("");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/header", "<script>/* chart */</script>");
        serve("/body", BODY);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        host.stop();
    }

    @Test
    public void theChartPageIsBuiltFromItsTemplateAndTalksWithJs() throws Exception {
        HtmlChartView view = create(301, "{\"config\":\"cfg-1\",\"serverUrl\":\"https://bi.example/\",\"htmlSource\":"
                + "{\"header\":\"public_fr_assets_html_android_chart_header\",\"html\":" + JSONObject.quote(BODY) + "}}");
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertEquals("https://bi.example/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page, page.startsWith("<html><meta charset=\"utf-8\">") && page.contains("registerHandler('onReceiveMessage'"));

        // The config waits for the page; layout, data and commands follow as onReceiveMessage calls.
        host.run("[\"page\",301,\"loaded\"]");
        assertEquals(toPage("loadConfig", "cfg-1"), lastScript(view));
        host.run("[\"call\",\"UIManager\",\"updateView\",301,\"FCTChartView\",{\"layoutConfig\":\"lay-1\"}]");
        assertEquals(toPage("layout", "lay-1"), lastScript(view));
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",301,3,[\"data-1\"]]");
        assertEquals(toPage("refreshData", "data-1"), lastScript(view));
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",301,2,[\"select\",\"{\\\"id\\\":1}\"]]");
        assertEquals(toPage("trigger", "{\"name\":\"select\",\"data\":{\"id\":1}}"), lastScript(view));
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",301,1,[true]]");
        assertEquals(toPage("trigger", "{\"name\":\"disable\"}"), lastScript(view));

        pageSends(301, "[{\"handlerName\":\"postMessage\",\"data\":{\"name\":\"hitItem\",\"data\":\"{\\\"x\\\":3}\",\"dataType\":\"dataPoint\"}},"
                + "{\"handlerName\":\"postHtmlMessage\",\"data\":\"hi\"}]");
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [301.0, onReceiveMessage, {name=hitItem, data={\"x\":3}, dataType=dataPoint}]"));
        assertTrue(js.toString(), js.contains("JS <- RCTEventEmitter.receiveEvent [301.0, topMessage, {data=hi}]"));

        // A second view with another body gets its own page.
        HtmlChartView other = create(302, "{\"serverUrl\":\"https://bi.example/\",\"htmlSource\":"
                + "{\"header\":\"public_fr_assets_html_android_chart_header\",\"html\":" + JSONObject.quote(BODY.replace("chart", "other")) + "}}");
        assertTrue(shadowOf(other).getLastLoadDataWithBaseURL().data.contains("<div id=\"other\">"));
    }

    @Test
    public void urlPartsAreFetchedAndScrollBoundsOrNamelessMessagesDoNotReachJs() throws Exception {
        HtmlChartView view = create(303, "{\"serverUrl\":\"" + url + "/\",\"htmlSource\":{\"header\":\"" + url + "/header\",\"html\":\"" + url + "/body\"}}");
        await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertEquals("<html><script>/* chart */</script><body><div id=\"chart\"></div></body></html>",
                shadowOf(view).getLastLoadDataWithBaseURL().data);

        // A part that cannot be fetched loads nothing, and its thread ends without an uncaught exception.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        HtmlChartView broken = create(305, "{\"serverUrl\":\"" + url + "/\",\"htmlSource\":{\"header\":\"" + url + "/missing\",\"html\":\"" + url + "/body\"}}");
        AppHost.settle(500);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(shadowOf(broken).getLastLoadDataWithBaseURL());
        assertEquals("[]", uncaught.toString());

        // Two views whose parts arrive together each load their own page.
        serve("/other", BODY.replace("chart", "other"));
        gate = new java.util.concurrent.CountDownLatch(1);
        host.run("[\"call\",\"UIManager\",\"createView\",307,\"FCTChartView\",1,{\"serverUrl\":\"" + url + "/\",\"htmlSource\":{\"header\":\"" + url + "/header\",\"html\":\"" + url + "/body\"}}]");
        host.run("[\"call\",\"UIManager\",\"createView\",309,\"FCTChartView\",1,{\"serverUrl\":\"" + url + "/\",\"htmlSource\":{\"header\":\"" + url + "/header\",\"html\":\"" + url + "/other\"}}]");
        int served = fetches.get();
        gate.countDown();
        // The UI thread waits while both threads finish; then it runs what they posted.
        for (int i = 0; i < 100 && fetches.get() < served + 4; i++) Thread.sleep(50);
        Thread.sleep(300);
        AppHost.settle(100);
        UIManagerModule views = host.context.getNativeModule(UIManagerModule.class);
        assertTrue(shadowOf((HtmlChartView) views.resolveView(307)).getLastLoadDataWithBaseURL().data.contains("<div id=\"chart\">"));
        assertTrue(shadowOf((HtmlChartView) views.resolveView(309)).getLastLoadDataWithBaseURL().data.contains("<div id=\"other\">"));

        host.run("[\"page\",303,\"loaded\"]");
        pageSends(303, "[{\"handlerName\":\"postMessage\",\"data\":{\"name\":\"scrollBoundsChange\",\"data\":\"{\\\"bounds\\\":[]}\"}}]");
        pageSends(303, "[{\"handlerName\":\"postMessage\",\"data\":{\"data\":\"no name\"}}]");
        assertFalse(js.toString(), js.toString().contains("onReceiveMessage"));
    }

    @Test
    public void initCachePreloadsFiveChartsOnceThatViewsTakeAndADroppedChartReturnsToThePool() throws Exception {
        String source = "{\"header\":\"" + url + "/header\",\"html\":\"" + url + "/body\"}";
        host.run("[\"call\",\"FCTBIChartCacheManager\",\"initCache\",\"\"," + source + "]");
        host.run("[\"call\",\"FCTBIChartCacheManager\",\"initCache\",\"" + url + "/\"," + source + "]");
        host.run("[\"call\",\"FCTBIChartCacheManager\",\"initCache\",\"" + url + "/\"," + source + "]");
        await(() -> fetches.get() >= 10);
        AppHost.settle(300);
        // A blank base URL preloads nothing, the same settings again nothing more: five charts fetch both parts.
        assertEquals(10, fetches.get());

        // Each goes into the pool once its page has loaded; a view made afterwards takes the first, and its config
        // goes to the loaded page at once.
        for (int n = 1; n <= 5; n++) host.run("[\"page\",\"pool\"," + n + ",\"loaded\"]");
        HtmlChartView first = create(307, "{\"config\":\"cfg-7\",\"serverUrl\":\"" + url + "/\",\"htmlSource\":" + source + "}");
        assertTrue(js.toString(), js.contains("page pool 1 is taken by view 307"));
        String config = "page 307 <- script " + toPage("loadConfig", "cfg-7");
        await(() -> js.contains(config));
        assertTrue(js.toString(), js.contains(config));

        // A dropped view loads its page again and goes back to the pool, behind the other four, once it has loaded.
        host.run("[\"call\",\"UIManager\",\"manageChildren\",1,null,null,null,null,[0]]");
        AppHost.settle(300);
        host.run("[\"page\",307,\"loaded\"]");
        for (int tag = 309; tag <= 315; tag += 2) create(tag, "{\"serverUrl\":\"" + url + "/\",\"htmlSource\":" + source + "}");
        assertSame(first, create(317, "{\"serverUrl\":\"" + url + "/\",\"htmlSource\":" + source + "}"));
    }

    private HtmlChartView create(int tag, String props) throws Exception {
        host.run("[\"call\",\"UIManager\",\"createView\"," + tag + ",\"FCTChartView\",1," + props + "]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[" + tag + "]]");
        AppHost.settle(300);
        return (HtmlChartView) host.context.getNativeModule(UIManagerModule.class).resolveView(tag);
    }

    /** Lets the app work, up to 10 s, until done: the parts are fetched on a thread of their own. */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppHost.settle(100);
    }

    private void serve(String path, String text) {
        server.createContext(path, exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            fetches.incrementAndGet();
            byte[] reply = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    /** The page announces its queue; the bridge fetches it and the page answers with it. */
    private void pageSends(int tag, String queue) throws Exception {
        host.run("[\"page\"," + tag + ",\"url\",\"wvjbscheme://__WVJB_QUEUE_MESSAGE__\"]");
        host.run(new JSONArray().put("page").put(tag).put("reply").put(queue).toString());
    }

    private static String lastScript(HtmlChartView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /** A call of the page's onReceiveMessage handler with {name, data}. */
    private static String toPage(String name, String data) throws Exception {
        String message = new JSONObject().put("name", name).put("data", data).toString();
        String call = new JSONObject().put("handlerName", "onReceiveMessage").put("data", message).toString();
        return "WebViewJavascriptBridge._handleMessageFromObjC(" + JSONObject.quote(call) + ");";
    }
}
