/*
 * Sends chart commands through the bridge and tracks the scrollable regions the chart reports. An
 * interceptor replaces the region list on each "scrollBoundsChange" message. The view must call
 * findBoundsAt on touch down before it asks the canScroll queries, which read the flags of the
 * region found. With no region found, every query returns false.
 */
package com.torverex.bi.chart

import jsbridge.wvjb.core.WVJBWebView
import org.json.JSONException
import org.json.JSONObject

class ChartProxy(bridge: WVJBWebView, callback: ChartEventCallback) : ChartMessageBridge(bridge, callback) {
    /**
     * Region under the latest touch down; null when no region matched or after clearCurrentBounds.
     */
    private var currentBounds: ChartPartAreaBound? = null
    /**
     * Regions in the order the chart listed them, so order decides which of two overlapping
     * regions wins.
     */
    private val scrollBounds = ArrayList<ChartPartAreaBound>()

    init {
        // Claims only "scrollBoundsChange"; any other name returns false. Old bounds are cleared
        // before parsing, so a message that throws partway leaves only the entries added before
        // the failure.
        interceptor = object : ChartMessageHandler {
            @Throws(JSONException::class)
            override fun handleMessage(messageName: String, messageData: String?, dataType: String?): Boolean {
                var handled = false
                if (messageName == "scrollBoundsChange") {
                    handled = true
                    scrollBounds.clear()
                    val boundsArray = JSONObject(messageData).getJSONArray("bounds")
                    for (index in 0 until boundsArray.length()) {
                        val boundsValue = boundsArray.getJSONObject(index)
                        val bounds = ChartPartAreaBound(boundsValue)
                        scrollBounds.add(bounds)
                    }
                }
                return handled
            }
        }
    }

    /**
     * Picks the first region in list order that contains the point; if none matches, the current
     * region becomes null.
     */
    fun findBoundsAt(x: Float, y: Float) {
        currentBounds = scrollBounds.firstOrNull { it.containsPoint(x, y) }
    }

    fun canScrollDown(): Boolean {
        return currentBounds?.canScrollDown ?: false
    }

    fun canScrollLeft(): Boolean {
        return currentBounds?.canScrollLeft ?: false
    }

    fun canScrollRight(): Boolean {
        return currentBounds?.canScrollRight ?: false
    }

    fun canScrollUp(): Boolean {
        return currentBounds?.canScrollUp ?: false
    }

    fun disableInteraction() {
        trigger("disable")
    }

    /**
     * Coordinates are sent as "x" and "y" in DIP when they come from touch events.
     */
    fun enableInteraction(x: Float, y: Float) {
        val payload = JSONObject().apply {
            put("x", x)
            put("y", y)
        }
        trigger("enable", payload)
    }

    fun forceRepaint() {
        trigger("forcePaint")
    }

    fun clearCurrentBounds() {
        currentBounds = null
    }

    fun sendTouchEvent(payload: JSONObject) {
        trigger("touchEvent", payload)
    }

    companion object
}
