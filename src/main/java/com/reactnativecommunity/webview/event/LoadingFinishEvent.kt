/*
 * Carries a WritableMap payload from a native view to JavaScript as "onLoadingFinish". canCoalesce
 * returns false, so every finish event is delivered, and the coalescing key of 0 has no effect.
 */
package com.reactnativecommunity.webview.event

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class LoadingFinishEvent(viewTag:Int,private val mEventData: WritableMap) : Event<LoadingFinishEvent>(viewTag) {

    companion object {}

    override fun canCoalesce(): Boolean {
        return false
    }

    override fun getCoalescingKey() = 0.toShort()

    override fun getEventName(): String {
        return "onLoadingFinish"
    }


    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
    }
}
