/*
 * Hosts a chart page in this view and connects it to React Native. In dev mode the page is built
 * from the htmlSource map through loadHtml and renderHtml. Otherwise it comes from raw resources
 * cached in static fields. Either way, a header replaces the "{{head}}" marker in the body. When
 * onPageLoaded runs it replays the stored config. After that, loadChart, refreshData, refreshIndex
 * and updateConfig push config and options through callJsHandler. Touches go through
 * GestureHelper, whose flags page script can change through the two registered JavaScript
 * interfaces.
 */
package com.torverex.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.util.AppState;
import com.torverex.base.util.ResourceLoader;
import com.torverex.base.util.StringUtils;
import com.torverex.base.widget.NestedFlingView;

import jsbridge.web.core.callback.EventCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview类
 */

public abstract class BaseChartView extends NestedFlingView {
    /**
     * Dev-mode page parts set by loadHtml; renderHtml waits until both are non-null, then puts the
     * header into the body's placeholder.
     */
    private String htmlBody;
    private String htmlHeader;
    /**
     * Kept in a field because the runnable posted to the UI thread reads it after renderHtml has
     * returned.
     */
    private String renderedHtml;
    /**
     * Read with the keys "header" and "html"; each value is a network URL, one of the raw-resource
     * names known to isHeaderAsset or isBodyAsset, or literal HTML.
     */
    private ReadableMap htmlSource;
    /**
     * Shared by every instance and read from raw resources only while empty, so normally the files
     * are read once per process.
     */
    private static String defaultChartHtml;
    private static String headerV10Html;
    private static String offlineHeaderHtml;
    /**
     * Marker in the body template replaced by the chosen header, e.g. "<head>{{head}}</head>" with
     * header "<style/>" becomes "<head><style/></head>".
     */
    private static String headPlaceholder = "{{head}}";
    /**
     * Event name that also clears the native point selection in triggerEvent before the event
     * reaches the page.
     */
    private static String pointCancelEvent = "pointCancel";

    /**
     * Set once the dev-mode page has been built. Later renderHtml and dev-mode loadHtmlContent
     * calls do nothing until reload clears it.
     */
    private boolean rendered = false;
    /**
     * Set when content is first requested by attachWebView or by non-dev loadHtmlContent; cleared
     * when setBaseServer gets a different server, which makes reload attach again instead of
     * re-rendering.
     */
    protected boolean loaded;
    private boolean destroyed;
    private boolean refreshing;

    /**
     * Base URL for loadDataWithBaseURL; empty until setBaseServer is called, and while it is empty
     * attachWebView does nothing.
     */
    private String baseServer = "";
    /**
     * Created on the constructing thread, so the posts from the JavaScript interface methods run
     * on that thread's looper.
     */
    private Handler loadHandler = new Handler();
    /**
     * Raw JSON config; onPageLoaded replays it, so a config set before the page finishes loading
     * is still applied.
     */
    private String config;
    //图表加载完毕
    private boolean running = false;
    /**
     * JSON options string, taken from the config's "options" object or set by refreshData and
     * refreshIndex; updateConfig sends it again.
     */
    private String options;

    /**
     * Touch state for the chart. requireGesture decides whether non-tap events are dropped.
     * useChartEventApi picks between the superclass's own touch handling and the legacy listener
     * path. Together with parentTouchAllowed, requireGesture decides shouldBlockParent, which
     * feeds isHorizontal.
     */
    public class GestureHelper {
        private ChartGestureHandler listener;
        private boolean useChartEventApi = false;
        private boolean parentTouchAllowed = true;
        private boolean active = false;
        private boolean requireGesture = true;
        //判断是否为单点
        private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        /**
         * Restores the defaults for a reload, and the listener drops its own state;
         * configureGesture then turns the helper back on.
         */
        private void reset() {
            useChartEventApi = false;
            parentTouchAllowed = true;
            active = false;
            requireGesture = true;
            if (listener != null) {
                listener.resetState();
            }
        }

        /**
         * True only when gestures are not required and parent touches are allowed, which is the
         * state configureGesture leaves behind.
         */
        public boolean shouldBlockParent() {
            return !requireGesture && parentTouchAllowed;
        }

        public boolean isActive() {
            return active;
        }

        /**
         * With requireGesture set, only downs and single-tap ups get past the first check. Every
         * other event either goes to the superclass handler (chart-event API) or to both the
         * legacy listener and baseTouchEvent.
         */
        public boolean handleTouch(MotionEvent event) {
            boolean isSingleTap = gestureDetector.onTouchEvent(event);
            if (requireGesture && !isSingleTap) {
                //单指不拦截
                return false;
            } else if (useChartEventApi) {
                //多指或复杂手势事件
                return BaseChartView.super.onTouchEvent(event);
            } else {
                //旧版图表单指操作
                boolean shouldHandle = listener != null && listener.handleTouchEvent(event);
                return baseTouchEvent(event) || shouldHandle;
            }
        }

        public void setRequireGesture(boolean require) {
            requireGesture = require;
        }

        public void setListener(ChartGestureHandler gestureListener) {
            listener = gestureListener;
        }

        public void setActive(boolean enable) {
            active = enable;
        }

        public void setUseChartEventApi(boolean apiEnabled) {
            useChartEventApi = apiEnabled;
        }

        public void pushOptions(String options) {
            if (listener != null) {
                listener.parseConfigAsync(options);
            }
        }

        /**
         * Ignored unless the chart-event API is on; the argument is stored as parentTouchAllowed
         * exactly as passed, so false makes shouldBlockParent return false.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void preventParentTouch(boolean necessary) {
            if (useChartEventApi) {
                parentTouchAllowed = necessary;
            }
        }

        /**
         * Called by page script; forwards to the listener's onSecondPointerDown when a listener is
         * set.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void preventParentZoom() {
            if (listener != null) {
                listener.onSecondPointerDown();
            }
        }
    }

    /**
     * Initialized before the constructor body runs, so registerJsInterfaces can already hand it to
     * the page.
     */
    public GestureHelper gestureHelper = new GestureHelper();

    @SuppressLint("AddJavascriptInterface")
    private void registerJsInterfaces() {
        this.addJavascriptInterface(this, "MyContent");
        this.addJavascriptInterface(gestureHelper, "LegacyGestureEventAPI");
    }

    private void handleChartEvent(String eventName) {
        if (pointCancelEvent.equals(eventName)) {
            setPointSelected(false);
        }
    }

    /**
     * Each part is fetched if it is a network URL, read from raw resources if it is a known asset
     * name, or used as given. renderHtml runs after each body path and after a fetched header. It
     * does nothing until both parts are set, so whichever fetch finishes last triggers the load.
     * The static default caches are filled at the end.
     */
    private void loadHtml(String header, String body) {
        if (URLUtil.isNetworkUrl(header)) {
            ResourceLoader.fetchRemoteSource(header, new ResourceLoader.StringCallback() {
                @Override
                public void onResult(String result) {
                    setHtmlHeader(result);
                    renderHtml();
                }
            });
        } else if (isHeaderAsset(header)) {
            setHtmlHeader(ResourceLoader.readRawResource(this.getContext(), header));
        } else {
            setHtmlHeader(header);
        }
        if (URLUtil.isNetworkUrl(body)) {
            ResourceLoader.fetchRemoteSource(body, new ResourceLoader.StringCallback() {
                @Override
                public void onResult(String source) {
                    setHtmlBody(source);
                    renderHtml();
                }
            });
        } else if (isBodyAsset(body)) {
            setHtmlBody(ResourceLoader.readRawResource(this.getContext(), body));
            renderHtml();
        } else {
            setHtmlBody(body);
            renderHtml();
        }
        loadDefaultHtml();
    }

    private boolean isHeaderAsset(String source) {
        return source.equals("public_fr_assets_html_android_chart_header") ||
                source.equals("public_fr_assets_html_android_chart_header_v10");
    }

    private boolean isBodyAsset(String source) {
        return source.equals("public_fr_assets_html_android_chart");
    }

    /**
     * The rendered check lets only the first call with both parts present build and load the page.
     * The load is posted to the UI thread when this runs on another thread, so fetch callbacks can
     * call it directly.
     */
    private void renderHtml() {
        if (htmlHeader == null || htmlBody == null) return;
        if (!rendered) {
            rendered = true;
            renderedHtml = htmlBody.replace(headPlaceholder, htmlHeader);
        } else {
            return;
        }
        if (UiThreadUtil.isOnUiThread()) {
            this.loadDataWithBaseURL(baseServer, renderedHtml, "text/html", "UTF-8", null);
        } else {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseChartView.this.loadDataWithBaseURL(baseServer, renderedHtml, "text/html", "UTF-8", null);
                }
            });
        }
    }

    /**
     * Fills each static cache that is still empty; non-dev loadHtmlContent needs all three filled
     * before it substitutes the header.
     */
    private void loadDefaultHtml() {
        if (TextUtils.isEmpty(defaultChartHtml)) {
            defaultChartHtml = ResourceLoader.readRawResource(this.getContext(), "public_fr_assets_html_android_chart");
        }
        if (TextUtils.isEmpty(headerV10Html)) {
            headerV10Html = ResourceLoader.readRawResource(this.getContext(), "public_fr_assets_html_android_chart_header_v10");
        }
        if (TextUtils.isEmpty(offlineHeaderHtml)) {
            offlineHeaderHtml = ResourceLoader.readRawResource(this.getContext(), "public_fr_assets_html_android_chart_header_offline");
        }
    }

    /**
     * Registers the JavaScript interfaces before any page is loaded, and turns the gesture helper
     * on with requireGesture off.
     */
    public BaseChartView(Context context) {
        super(context);
        registerJsInterfaces();
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        configureGesture();
    }

    /**
     * Defaults applied at construction and after each reload: helper active, non-tap events not
     * dropped.
     */
    private void configureGesture() {
        gestureHelper.setActive(true);
        gestureHelper.setRequireGesture(false);
    }

    private void setHtmlBody(String htmlSource) {
        this.htmlBody = htmlSource;
    }

    private void setHtmlHeader(String htmlSource) {
        this.htmlHeader = htmlSource;
    }

    public boolean hasBaseServer() {
        return StringUtils.isNotEmpty(baseServer);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    //加载config
    public void loadChart(String config) {
        // setConfig also pulls out the options. The config is sent at once, and onPageLoaded sends
        // it again when a page finishes loading.
        setConfig(config);
        callJsHandler("loadChartHandler", getConfig());
    }

    /**
     * Runs once per base server: it needs a non-empty baseServer and loaded false, then marks the
     * view loaded and registers it with ChartCacheScheduler.
     */
    public void attachWebView() {
        if (hasBaseServer() && !loaded) {
            loaded = true;
            ChartCacheScheduler.INSTANCE.trackChart(this);
        }
    }

    //加载html
    protected void loadHtmlContent() {
        if (AppState.isDevMode()) {
            if (getHtmlSource() != null && !rendered) {
                loadHtml(getHtmlSource().getString("header"), getHtmlSource().getString("html"));
            }
        } else {
            loaded = true;
            loadDefaultHtml();
            String header = URLUtil.isNetworkUrl(baseServer) ? headerV10Html : offlineHeaderHtml;
            String html = defaultChartHtml.replace(headPlaceholder, header);
            this.loadDataWithBaseURL(baseServer, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * Also drops the view id, so a later loadEnd reports onLoadFinished for NO_ID until a new id
     * is set.
     */
    public void reset() {
        setId(View.NO_ID);
        refreshing = false;
    }

    /**
     * Ignored while refreshing. refreshing stays true until reset(), and while it is set onPageLoaded
     * calls onReloadReady.
     */
    public void reload() {
        if (refreshing) return;
        refreshing = true;
        // Cleared so onPageLoaded has no config to replay until a new one is set.
        options = null;
        config = null;
        gestureHelper.reset();
        configureGesture();
        // A loaded view is cleared and rebuilt, with rendered reset first so dev-mode rendering
        // runs again. A view not yet loaded goes through attachWebView, which needs a base server.
        if (loaded) {
            clearView();
            rendered = false;
            loadHtmlContent();
        } else {
            attachWebView();
        }
    }

    /**
     * Sends the config first, then the options joined to the index; e.g. options "{}" with index 3
     * becomes "{}__rn_pr__3".
     */
    public void refreshIndex(int index, String options) {
        this.options = options;
        callJsHandler("refreshConfig", getConfig());
        callJsHandler("refreshIndexData", options + "__rn_pr__" + index);
    }

    @Override
    public void destroy() {
        super.destroy();
        destroyed = true;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void doHyper(final String data) {
        // Page script calls this on the JavaScript bridge thread; posting moves onHyperClick onto
        // the load handler's thread. doTClick routes to the same handler.
        getLoadHandler().post(new Runnable() {
            @Override
            public void run() {
                onHyperClick(data);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void doTClick(final String data) {
        getLoadHandler().post(new Runnable() {
            @Override
            public void run() {
                onHyperClick(data);
            }
        });
    }

    protected abstract void onHyperClick(String data);

    /**
     * Stores the options so updateConfig can resend them, then sends the config ahead of the data.
     */
    public void refreshData(String options) {
        this.options = options;
        callJsHandler("refreshConfig", getConfig());
        callJsHandler("refreshData", options);
    }

    /**
     * Replaces the config, and the options too when the config has an "options" object, then
     * resends the config and the current options.
     */
    public void updateConfig(String local) {
        setConfig(local);
        callJsHandler("refreshConfig", getConfig());
        callJsHandler("refreshData", options);
    }

    protected abstract void setPointSelected(boolean needRedraw);

    /**
     * The page receives {"event": name, "data": data}. If building it throws JSONException, only a
     * log line is written and the callback is never handed on.
     */
    public void triggerEvent(String eventName, JSONObject data, EventCallback callback) {
        handleChartEvent(eventName);
        JSONObject json = new JSONObject();
        try {
            json.put("event", eventName);
            json.put("data", data);
            String str = json.toString();
            callJsHandlerWithCallback("triggerChartEvent", str, callback);
        } catch (JSONException e) {
            IFLogger.error("operate JSONObject cause exception", e);
        }
    }

    public String getConfig() {
        return config;
    }

    public ReadableMap getHtmlSource() {
        return htmlSource;
    }

    /**
     * Recreated on the calling thread's looper if the field is null.
     */
    protected Handler getLoadHandler() {
        if (loadHandler == null) {
            loadHandler = new Handler();
        }
        return loadHandler;
    }

    public String getOptions() {
        return options;
    }

    /**
     * Called by page script. The context must be a ReactContext or the cast fails; sends
     * onLoadFinished with no payload for this view's id.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void loadEnd() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onLoadFinished", null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the helper is active, which is the state after configureGesture, it decides the
        // result; otherwise the superclass handles the touch.
        if (gestureHelper != null && gestureHelper.isActive()) {
            return gestureHelper.handleTouch(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setBaseServer(String baseServer) {
        baseServer = StringUtils.normalize(baseServer);
        if (!URLUtil.isNetworkUrl(baseServer) && !baseServer.startsWith("/")) {
            baseServer += "/";
        }
        if (!StringUtils.equals(this.baseServer, baseServer)) {
            loaded = false;
            running = false;
        }
        this.baseServer = baseServer;
    }

    public void setConfig(String config) {
        this.config = config;
        // Invalid JSON or a missing "options" object leaves options unchanged; e.g.
        // {"options":{"a":1}} sets options to {"a":1}.
        try {
            JSONObject configJson = new JSONObject(config);
            if (configJson.has("options")) {
                JSONObject optionsJson = configJson.getJSONObject("options");
                setOptions(optionsJson.toString());
            }
        } catch (JSONException ignore) {
        }
    }

    public void setHtmlSource(ReadableMap htmlSource) {
        this.htmlSource = htmlSource;
    }

    public void setOptions(String options) {
        this.options = options;
        // Also hands the options to the gesture listener, if one is set.
        gestureHelper.pushOptions(options);
    }

    /**
     * Called by page script to switch GestureHelper between the chart-event API and the legacy
     * path.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setUseChartEventAPI(boolean enable) {
        gestureHelper.setUseChartEventApi(enable);
    }

    @Override
    public void onPageLoaded() {
        // Marks the chart running, cancels the scheduler's timers and replays any stored config.
        running = true;
        ChartCacheScheduler.INSTANCE.cancelTimers();
        if (config != null) {
            callJsHandler("loadChartHandler", config);
        }
        // refreshing is checked again inside the posted runnable because reset may clear it before
        // the runnable runs.
        if (refreshing) {
            if (UiThreadUtil.isOnUiThread()) {
                onReloadReady();
            } else {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            onReloadReady();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isHorizontal() {
        if (gestureHelper != null && gestureHelper.isActive()) {
            return gestureHelper.shouldBlockParent();
        } else {
            return super.isHorizontal();
        }
    }

    protected abstract void onReloadReady();
}
