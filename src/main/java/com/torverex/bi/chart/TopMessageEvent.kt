package com.torverex.bi.chart

import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * Sends a string payload to the view with the given tag as a "topMessage" event, placed in a map
 * under "data". Coalescing is turned off, so each event is delivered instead of being merged with
 * a pending one.
 */
class TopMessageEvent(viewTag:Int,private val mData:String):Event<TopMessageEvent>(viewTag) {

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        val map = Arguments.createMap()
        map.putString("data",mData)
        rctEventEmitter.receiveEvent(viewTag,"topMessage",map)
    }

    override fun getEventName(): String {
        return "topMessage"
    }

    override fun canCoalesce(): Boolean {
        return false
    }

    override fun getCoalescingKey(): Short {
        return 0
    }

    companion object
}
