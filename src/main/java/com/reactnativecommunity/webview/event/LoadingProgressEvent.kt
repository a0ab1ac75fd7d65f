/*
 * Carries a WritableMap payload from a native view to JavaScript as "onLoadingProgress".
 * Coalescing is off, so every progress update is delivered in order instead of only the latest
 * one.
 */
package com.reactnativecommunity.webview.event

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class LoadingProgressEvent(viewTag:Int,private val mEventData: WritableMap) : Event<LoadingProgressEvent>(viewTag) {

    companion object {}

    override fun canCoalesce(): Boolean {
        return false
    }

    override fun getCoalescingKey() = 0.toShort()

    override fun getEventName(): String {
        return "onLoadingProgress"
    }


    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
    }
}
