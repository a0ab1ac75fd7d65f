/*
 * Carries one chart message from the web page to React Native as an "onReceiveMessage" event for a
 * view tag, with the name, data and data type packed into a map. Null data or type is sent as a
 * null string.
 */
package com.torverex.bi.chart

import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class ChartMessageEvent(viewTag: Int, private val messageName: String, private val messageData: String?, private val dataType: String?) : Event<ChartMessageEvent>(viewTag) {

    /**
     * True only for a "hitItem" message with type "dataPoint", so React Native may merge queued
     * events of that kind for one view; every other message is delivered one by one.
     */
    public override fun canCoalesce(): Boolean {
        return "hitItem" == messageName && "dataPoint" == dataType
    }

    public override fun dispatch(rctEventEmitter: RCTEventEmitter?) {
        val data = Arguments.createMap().apply {
            putString("name", messageName)
            putString("data", messageData)
            putString("dataType", dataType)
        }
        rctEventEmitter?.receiveEvent(getViewTag(), getEventName(), data)
    }

    override fun getEventName(): String {
        return "onReceiveMessage"
    }

    companion object
}
