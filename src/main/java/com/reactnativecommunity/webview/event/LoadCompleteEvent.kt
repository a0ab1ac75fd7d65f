/*
 * Carries a WritableMap payload from a native view to JavaScript under the event name
 * "TopDownLoadCompleteEvent". Coalescing is off, so each instance is delivered on its own.
 */
package com.reactnativecommunity.webview.event

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class LoadCompleteEvent(viewTag:Int,private val mEventData: WritableMap) : Event<LoadCompleteEvent>(viewTag) {

    companion object {}

    override fun canCoalesce(): Boolean {
        return false
    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        // The eventName property reads getEventName, so the fixed name below is what JavaScript
        // receives.
        rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
    }

    override fun getCoalescingKey(): Short {
        return 0
    }

    override fun getEventName(): String {
        return "TopDownLoadCompleteEvent"
    }
}
