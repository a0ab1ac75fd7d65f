/*
 * Hosts an HTML chart page in a web view for React Native and links touches, props and messages
 * between the two sides. Props are stored by updateProp and applied by flushPending: a new page
 * source reloads the page, otherwise config, layout and refresh data go to the chart through
 * ChartProxy. The page is built by putting header text in place of "<head/>" in the body text,
 * read from raw resources or network URLs, and it is cached in the companion so all views share
 * it. Gesture detectors decide whether a drag may scroll the chart, and they unblock touch
 * forwarding on a tap or long press. Chart and page messages reach JavaScript through the event
 * dispatcher.
 */
package com.torverex.bi.chart

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebSettings
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.IFLogger
import com.torverex.base.widget.NestedFlingView
import jsbridge.wvjb.core.callback.MessageHandler
import jsbridge.wvjb.core.callback.ResponseCallback
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URI
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

public class HtmlChartView(context: Context) : NestedFlingView(context) {
    private val chartProxy: ChartProxy
    /**
     * Set by load and cleared by detach; requestReload uses it to choose between releasing the
     * view and flushing props.
     */
    private var loaded = false
    /**
     * Set by requestReload; both load paths read it to choose between loading the page now and
     * asking for a reload.
     */
    private var reloadPending = false
    /**
     * Reset to true on each touch down; onScroll may narrow it once a drag passes the slop.
     */
    private var scrollAllowed = true
    private var lastRawX = 0
    private var lastRawY = 0
    /**
     * In pixels, while scroll distances from GestureDetector are also pixels.
     */
    private var touchSlop = 0
    /**
     * Starts true; while true, baseTouchEvent lets events through only when tapDetector handles
     * them.
     */
    private var gestureBlocked = true

    private lateinit var tapDetector: GestureDetector
    private lateinit var longPressDetector: GestureDetector
    private lateinit var scrollDetector: GestureDetector

    /**
     * The context must be a ReactContext or construction throws; if the UI manager module is
     * absent, events are dropped.
     */
    private val eventDispatcher: EventDispatcher? =
        (context as ReactContext).getNativeModule(UIManagerModule::class.java)?.eventDispatcher

    /**
     * One object reused for every touch message: "type" and "touches" are overwritten each time,
     * so a long press resends the last touches with type "touchend".
     */
    private val touchPayload = JSONObject()
    /**
     * flushPending reads only htmlSource, serverUrl, config, layoutConfig and refreshData; other
     * keys stay stored.
     */
    private val pendingValues = HashMap<String, Any?>()

    var baseUrl: String? = null
    var htmlSource: ReadableMap? = null
    var config: String? = null
    private val headTag = "<head/>"

    /**
     * The path is lowercased with hyphens turned to underscores, so "Chart-Body" is looked up as
     * raw resource "chart_body". If no such resource exists, the input itself is returned, so
     * literal text passes through unchanged.
     */
    private fun readRawResourceText(resourcePath: String): String {
        var result = resourcePath
        val resourceName = resourcePath.toLowerCase().replace("-", "_")
        val resourceId = context.resources.getIdentifier(resourceName, "raw", context.packageName)
        if (resourceId > 0) {
            val inputStream = context.resources.openRawResource(resourceId)
            result = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).use { reader ->
                reader.readText()
            }
        }
        return result
    }

    /**
     * Blocking network read; an IOException propagates to the caller, so it is called only on the
     * background thread in loadHtmlAsync.
     */
    private fun readUrlText(resourceUrl: String): String {
        val url = URI(resourceUrl).toURL()
        val inputStream = url.openStream()
        return BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).use { reader ->
            reader.readText()
        }
    }

    private fun registerHtmlHandler() {
        registerHandler("postHtmlMessage", object : MessageHandler {
            override fun handle(data: Any, callback: ResponseCallback) {
                // Forwards the page's message as its string form, tagged with the view id at the
                // time the message arrives.
                eventDispatcher?.dispatchEvent(TopMessageEvent(id, data.toString()))
            }
        })
    }

    init {
        // Uses the id current when the message arrives, which is -1 after detach.
        chartProxy = ChartProxy(this, object : ChartEventCallback {
            override fun onChartEvent(messageName: String, messageData: String?, dataType: String?) {
                eventDispatcher?.dispatchEvent(ChartMessageEvent(id, messageName, messageData, dataType))
            }
        })
        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(ViewGroup.LayoutParams(-1, -1))
        registerHtmlHandler()
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false

        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop

        tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown makes GestureDetector report the down as handled and keep
            // tracking, so baseTouchEvent forwards it.
            override fun onDown(e: MotionEvent) = true

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Unblocking already sends "enable" at 0,0; the next line sends it again at the
                // real tap point.
                setGestureBlocked(false)
                chartProxy.enableInteraction(PixelUtil.toDIPFromPixel(e.x), PixelUtil.toDIPFromPixel(e.y))
                return true
            }
        })

        longPressDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                setGestureBlocked(false)
                chartProxy.dispatchEvent("startLongTouch", null, null)
                chartProxy.enableInteraction(PixelUtil.toDIPFromPixel(e.x), PixelUtil.toDIPFromPixel(e.y))
                // Ends the gesture on the chart side with the touches recorded on the last
                // forwarded event.
                touchPayload.put("type", "touchend")
                chartProxy.sendTouchEvent(touchPayload)
            }
        })

        scrollDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                e?.let {
                    chartProxy.findBoundsAt(PixelUtil.toDIPFromPixel(it.x), PixelUtil.toDIPFromPixel(it.y))
                }
                return true
            }

            // GestureDetector distances are previous minus current position, so a positive
            // distanceY is an upward finger move, which scrolls down. With slop 8, distanceX 2 and
            // distanceY 12, vertical is canScrollDown(), horizontal is false because 2 is inside
            // ±8, and scrollAllowed equals canScrollDown(). If both distances are within the slop,
            // scrollAllowed keeps its earlier value.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (abs(distanceX) > touchSlop || abs(distanceY) > touchSlop) {
                    val vertical = if (distanceY > touchSlop) {
                        chartProxy.canScrollDown()
                    } else {
                        distanceY < 0 && distanceY < -touchSlop && chartProxy.canScrollUp()
                    }
                    val horizontal = if (distanceX > touchSlop) {
                        chartProxy.canScrollRight()
                    } else {
                        distanceX < -touchSlop && chartProxy.canScrollLeft()
                    }
                    scrollAllowed = horizontal || vertical
                }
                return true
            }
        })
    }


    public override fun onTouchEvent(event: MotionEvent): Boolean {
        // Each gesture starts with scrolling allowed and nested scrolling on, before the detector
        // runs its checks.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            scrollAllowed = true
            isNestedScrollingEnabled = true
        }
        scrollDetector.onTouchEvent(event)
        recordRawPosition(event)
        return super.onTouchEvent(event)
    }

    /**
     * When loaded, the view is released through ChartViewCache on the UI thread. The posted block
     * checks loaded again because detach may run before it does. When not loaded, the stored props
     * are applied at once.
     */
    private fun requestReload() {
        reloadPending = true
        if (loaded) {
            if (UiThreadUtil.isOnUiThread()) {
                ChartViewCache.release(this)
            } else {
                UiThreadUtil.runOnUiThread {
                    if (loaded) {
                        ChartViewCache.release(this@HtmlChartView)
                    }
                }
            }
        } else {
            flushPending()
        }
    }

    private fun recordRawPosition(event: MotionEvent) {
        // Screen position in DIP, truncated to an int.
        lastRawX = event.rawX.let(PixelUtil::toDIPFromPixel).toInt()
        lastRawY = event.rawY.let(PixelUtil::toDIPFromPixel).toInt()
    }

    private fun getPending(key: String): Any? =  pendingValues[key]

    private fun removePending(key: String) {
        pendingValues.remove(key)
    }

    public override fun baseTouchEvent(event: MotionEvent): Boolean {
        // GestureDetector reports the down and a single tap up as handled, so while blocked only
        // those are forwarded and moves are dropped.
        if (gestureBlocked) {
            if (!tapDetector.onTouchEvent(event)) return true
        }
        // Up, pointer up, cancel and all other actions map to "touchend".
        val touchType = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> "touchstart"
            MotionEvent.ACTION_MOVE -> "touchmove"
            else -> "touchend"
        }
        // Fed only with events that pass the block check; the long press itself fires on a timer
        // after the down.
        longPressDetector.onTouchEvent(event)
        val touches = JSONArray()
        // Each pointer gets its own x and y, but screenOffset uses the event's rawX and rawY, the
        // same for every pointer.
        for (pointerIndex in 0 until event.pointerCount) {
            val touch = JSONObject().apply {
                put("x", event.getX(pointerIndex).let(PixelUtil::toDIPFromPixel))
                put("y", event.getY(pointerIndex).let(PixelUtil::toDIPFromPixel))
                put("screenOffset", JSONObject().apply {
                    put("x", event.rawX.let(PixelUtil::toDIPFromPixel))
                    put("y", event.rawY.let(PixelUtil::toDIPFromPixel))
                })
            }
            touches.put(touch)
        }
        touchPayload.put("type", touchType)
        touchPayload.put("touches", touches)
        chartProxy.sendTouchEvent(touchPayload)
        return true
    }

    /**
     * Only stores the value; nothing reaches the page until flushPending runs.
     */
    fun updateProp(key: String, value: Any?) {
        pendingValues[key] = value
    }

    fun flushPending() {
        if (pendingValues.isEmpty()) return
        // A page source change takes priority. With serverUrl and config both pending, the page
        // reloads and config stays stored for a later flush. Stored baseUrl and htmlSource fill in
        // whichever is missing. If either is still null, the keys are removed and nothing loads.
        if (hasPending("htmlSource") || hasPending("serverUrl")) {
            val htmlSourceValue = getPending("htmlSource") as ReadableMap?
            val serverUrlValue = getPending("serverUrl") as String?
            removePending("htmlSource")
            removePending("serverUrl")
            val url = serverUrlValue ?: baseUrl
            val source = htmlSourceValue ?: htmlSource
            if (url != null && source != null) {
                loadHtml(source, url, false, true)
            }
        } else {
            if (hasPending("config")) {
                val configValue = getPending("config") as String?
                removePending("config")
                config = configValue
                chartProxy.sendMessage("loadConfig", configValue)
            }
            if (hasPending("layoutConfig")) {
                val layoutConfigValue = getPending("layoutConfig") as String?
                removePending("layoutConfig")
                chartProxy.sendMessage("layout", layoutConfigValue)
            }
            if (hasPending("refreshData")) {
                val refreshDataValue = getPending("refreshData") as String?
                removePending("refreshData")
                chartProxy.sendMessage("refreshData", refreshDataValue)
            }
        }
    }

    fun hasPending(key: String) = pendingValues.containsKey(key)

    /**
     * Stores the base URL and source so load() can reuse them. The page is read asynchronously if
     * either part is an http or https URL.
     */
    private fun loadHtml(htmlSource: ReadableMap?, baseUrl: String, rawSourcePreferred: Boolean, notifyWhenReady: Boolean) {
        this.baseUrl = baseUrl
        this.htmlSource = htmlSource
        val headerValue = htmlSource?.getString("header")
        val htmlValue = htmlSource?.getString("html")
        val isUrl = URLUtil.isNetworkUrl(htmlValue) || URLUtil.isNetworkUrl(headerValue)
        if (!isUrl) {
            loadHtmlSync(htmlSource, rawSourcePreferred, notifyWhenReady)
        } else {
            loadHtmlAsync(htmlSource, rawSourcePreferred, notifyWhenReady)
        }
    }

    /**
     * Reads raw resources on the calling thread. A page is rebuilt only when the shared cache is
     * blank or was built from other sources.
     */
    private fun loadHtmlSync(htmlSource: ReadableMap?, rawSourcePreferred: Boolean, notifyWhenReady: Boolean) {
        val headerValue = htmlSource?.getString("header") ?: ""
        val htmlValue = htmlSource?.getString("html") ?: ""
        val sources = listOf(headerValue, htmlValue)
        // Shared by every view and built again only when the sources differ from the cached page's.
        if (cachedHtml.isNullOrBlank() || cachedSources != sources) {
            val headerText = readRawResourceText(headerValue)
            val bodyText = readRawResourceText(htmlValue)
            cachedHtml = bodyText.replace(headTag, headerText)
            cachedSources = sources
        }
        // A forced load, or no pending reload, loads the cached page now; otherwise the view only
        // asks for a reload, and only when notifyWhenReady is set.
        if (rawSourcePreferred || !reloadPending) {
            loadDataWithBaseURL(baseUrl, cachedHtml, "text/html; charset=utf-8", "UTF-8", null)
        } else if (notifyWhenReady) {
            requestReload()
        }
    }

    /**
     * Always reads both parts again on a background thread, and passes web view calls back to the
     * UI thread.
     */
    private fun loadHtmlAsync(htmlSource: ReadableMap?, rawSourcePreferred: Boolean, notifyWhenReady: Boolean) {
        Thread {
            val headerValue = htmlSource?.getString("header") ?: ""
            val htmlValue = htmlSource?.getString("html") ?: ""
            val fullText = try {
                val headerText = if (URLUtil.isNetworkUrl(headerValue)) readUrlText(headerValue) else readRawResourceText(headerValue)
                val bodyText = if (URLUtil.isNetworkUrl(htmlValue)) readUrlText(htmlValue) else readRawResourceText(htmlValue)
                bodyText.replace(headTag, headerText)
            } catch (e: IOException) {
                // A part that cannot be read loads nothing.
                IFLogger.error("HtmlChartView", "chart page read failed", e)
                return@Thread
            }
            // Identical text with a reload pending and no force asks for a reload instead of
            // loading; in all other cases the shared cache is updated and the page loads.
            if (rawSourcePreferred || !reloadPending || fullText != cachedHtml) {
                cachedHtml = fullText
                cachedSources = listOf(headerValue, htmlValue)
                UiThreadUtil.runOnUiThread {
                    loadDataWithBaseURL(baseUrl, fullText, "text/html; charset=utf-8", "UTF-8", null)
                }
            } else if (notifyWhenReady) {
                UiThreadUtil.runOnUiThread {
                    requestReload()
                }
            }

        }.start()
    }

    fun refresh() {
        flushPending()
    }

    fun detach() {
        // Events sent after this carry view tag -1, and clearing loaded lets the next load() run
        // again.
        id = -1
        loaded = false
    }

    /**
     * Does nothing while loaded. It needs htmlSource and baseUrl to be set, or the non-null
     * assertions throw. The forced load goes through even with a reload pending and does not
     * request another.
     */
    fun load() {
        if (loaded) return
        loaded = true
        chartProxy.clearCurrentBounds()
        clearView()
        loadHtml(htmlSource!!, baseUrl!!, true, false)
    }

    fun postMessage(messageName: String, messageData: JSONObject?) {
        chartProxy.trigger(messageName, messageData)
    }

    fun getGestureBlocked(): Boolean {
        return gestureBlocked
    }

    fun setGestureBlocked(blocked: Boolean) {
        gestureBlocked = blocked
        // Nested scrolling is on only while forwarding is unblocked, and the chart is told to
        // disable or enable to match.
        isNestedScrollingEnabled = !blocked
        if (blocked) {
            chartProxy.disableInteraction()
        } else {
            chartProxy.enableInteraction(0f, 0f)
        }
    }

    public override fun isHorizontal(): Boolean {
        // True only when touches are forwarded and the last scroll check found the region able to
        // scroll that way.
        return !gestureBlocked && scrollAllowed
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            // Repaints only when a config has been applied by flushPending.
            if (config.isNullOrEmpty()) return
            chartProxy.forceRepaint()
        }
    }

    protected override fun applyExtraSettings() {
        super.applyExtraSettings()
        // Cached resources are used whatever their age; the network is used only when nothing is
        // cached.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
    }

    public override fun onPageLoaded() {
        super.onPageLoaded()
        // Runs after every page load: a view that is not loaded flushes its stored props into the
        // new page, and a loaded one is released.
        requestReload()
    }

    companion object {
        // Assembled page, shared by all chart views
        var cachedHtml: String = ""
        // The header and body sources that cachedHtml was built from
        private var cachedSources: List<String>? = null
    }
}
