/*
 * Registers CoordinatorView as "FCTCoordinatorLayout". Returning true from
 * needsCustomLayoutForChildren tells React Native to leave the positioning of children to the
 * CoordinatorLayout and its behaviors.
 */
package com.torverex.widget.coordinator

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager

class FCTCoordinatorManager : ViewGroupManager<CoordinatorLayout>() {

    override fun getName(): String {
        return "FCTCoordinatorLayout"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): CoordinatorLayout {
        return CoordinatorView(reactContext)
    }

    override fun needsCustomLayoutForChildren(): Boolean {
        return true
    }

}
