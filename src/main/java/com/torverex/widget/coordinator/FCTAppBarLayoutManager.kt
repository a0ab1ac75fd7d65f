/*
 * Exposes AppBarLayout to React Native as "FCTAppBarLayout" and backs it with AppBarView. The
 * elevation prop sets the target elevation, and the height prop sets a height converted with
 * toPixel. addView forces the scroll, enter-always and snap flags on each child, so children
 * collapse and come back with the coordinator's scrolling. The one command, "expanded", sets the
 * expanded state, with or without animation.
 */
package com.torverex.widget.coordinator

import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.torverex.base.util.getBooleanAt
import com.torverex.base.util.toPixel
import com.google.android.material.appbar.AppBarLayout

class FCTAppBarLayoutManager : ViewGroupManager<AppBarLayout>() {

    companion object {
        /**
         * This id is sent from JavaScript through the "expanded" entry of the commands map, and
         * receiveCommand matches on it.
         */
        const val COMMAND_EXPANDED = 1
    }

    override fun getName(): String {
        return "FCTAppBarLayout"
    }

    override fun getCommandsMap(): Map<String, Int> {
        return mapOf(
            "expanded" to COMMAND_EXPANDED
        )
    }

    @ReactProp(name = "elevation")
    fun setElevation(view: AppBarLayout, elevation: Double) {
        view.targetElevation = elevation.toFloat()
    }

    @ReactProp(name = "height")
    fun setHeight(view: AppBarLayout, height: Double) {
        // Relies on AppBarView setting CoordinatorLayout.LayoutParams in its init; params of any
        // other type would fail this cast.
        val layoutParams = view.layoutParams as CoordinatorLayout.LayoutParams
        // The toPixel result is truncated to Int, not rounded.
        layoutParams.height = height.toPixel().toInt()
        // Assigning the params again requests a layout, so the new height takes effect.
        view.layoutParams = layoutParams
    }

    override fun addView(parent: AppBarLayout, child: View, index: Int) {
        // Null params get full width and content height. Other param types are wrapped into
        // AppBarLayout params, which keeps their width and height. Existing AppBarLayout params
        // are reused.
        val layoutParams = when (val params = child.layoutParams) {
            null -> AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            !is AppBarLayout.LayoutParams -> AppBarLayout.LayoutParams(params)
            else -> params
        }
        layoutParams.setScrollFlags(
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        )
        // These flags are forced on every child, replacing any flags it had, and are set before
        // the parent adds the child.
        child.layoutParams = layoutParams
        super.addView(parent, child, index)
    }

    override fun createViewInstance(reactContext: ThemedReactContext): AppBarLayout {
        return AppBarView(reactContext)
    }

    override fun receiveCommand(root: AppBarLayout, commandId: Int, args: ReadableArray?) {
        if (commandId == COMMAND_EXPANDED) {
            // Argument 0 is the expanded flag and argument 1 the animate flag. getBooleanAt is
            // given true and false as fallbacks, so an empty args list expands without animation.
            val expanded = args.getBooleanAt(0, true)
            val animate = args.getBooleanAt(1, false)
            root.setExpanded(expanded, animate)
        }
    }

}
