/*
 * Wraps a React view group so that touches reaching it report their start and end to JavaScript,
 * and single taps are reported as onPress through a GestureDetector. Events are emitted only while
 * the view is enabled. Every touch still goes on to the normal view-group dispatch, so children
 * receive it as usual.
 */
package com.torverex.base.react.view.touch

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.views.view.ReactViewGroup

@SuppressLint("ViewConstructor")
class TouchableView(private val reactContext: ReactContext) : ReactViewGroup(reactContext){

    private val gestureDetector: GestureDetector = GestureDetector(reactContext, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val reactContext = reactContext
            val event = reactContext.getJSModule(RCTEventEmitter::class.java)
            event.receiveEvent(id, "onPress", null)
            // Returning false reports the tap as not consumed; dispatchTouchEvent ignores the
            // detector's result either way.
            return false

        }

    })

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            if (isEnabled) {
                when (ev.actionMasked) {
                    // DOWN starts a touch; UP and CANCEL both end it.
                    MotionEvent.ACTION_DOWN -> reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "onDirectTouchStart", null)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "onDirectTouchEnd", null)
                }
                // The detector sees each event after the start and end notifications above, so on
                // a tap JS receives onDirectTouchEnd before onPress.
                gestureDetector.onTouchEvent(ev)
            }
        return super.dispatchTouchEvent(ev)
    }

}
