/*
 * Provides "FCTScrollingBehavior", a full-size container that carries
 * AppBarLayout.ScrollingViewBehavior, so a CoordinatorLayout places it below the app bar and moves
 * it as the bar scrolls. React Native still lays out the container's children. When the native
 * size changes, the container reports its new width and height to the UI manager so that the
 * JavaScript layout matches.
 */
package com.torverex.widget.coordinator

import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.views.view.ReactViewGroup
import com.torverex.base.util.runOnNativeThread
import com.google.android.material.appbar.AppBarLayout

class FCTScrollingBehaviorManager : ViewGroupManager<ViewGroup>() {

    override fun getName(): String {
        return "FCTScrollingBehavior"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): ViewGroup {
        val layoutParams = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The behavior is attached through CoordinatorLayout params, and the parent coordinator
        // reads it when it adds the view.
        layoutParams.behavior = AppBarLayout.ScrollingViewBehavior()
        val container = ScrollingContentView(reactContext)
        container.layoutParams = layoutParams
        return container
    }

    override fun needsCustomLayoutForChildren(): Boolean {
        return false
    }

    class ScrollingContentView(private val reactContext: ThemedReactContext) : ReactViewGroup(reactContext) {

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            // With no children there is nothing to lay out again, so the size update is skipped.
            if (childCount > 0) {
                // The id is captured now, so the deferred block reports the size for this view.
                val tag = id
                reactContext.runOnNativeThread {
                    reactContext.getNativeModule(UIManagerModule::class.java)?.updateNodeSize(tag, w, h)
                }
            }
        }

    }
}
