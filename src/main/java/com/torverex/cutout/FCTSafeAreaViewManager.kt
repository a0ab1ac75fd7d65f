/*
 * Provides a React view whose layout insets follow the display cutout. SafeAreaView recomputes the
 * cutout rectangle through CutoutHelper and passes a copy to its shadow node through
 * UIManagerModule.setViewLocalData. It does this when window insets are applied, after each
 * layout, and when the device flips straight between the two landscape rotations. The orientation
 * listener runs only while the view is attached to a window.
 */
package com.torverex.cutout

import android.app.Activity
import android.graphics.Rect
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowInsets
import com.facebook.react.bridge.ReactContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager

@ReactModule(name = "FCTSafeAreaView")
class FCTSafeAreaViewManager : ReactViewManager() {
    override fun getName(): String {
        return "FCTSafeAreaView"
    }

    override fun createViewInstance(context: ThemedReactContext): ReactViewGroup {
        return SafeAreaView(context)
    }

    override fun createShadowNodeInstance(): LayoutShadowNode {
        // This node receives the Rect sent by setViewLocalData.
        return CutoutShadowNode()
    }

    class SafeAreaView(private val reactContext: ReactContext) : ReactViewGroup(reactContext) {
        /**
         * Reused on every update, which is why a copy is sent rather than this instance.
         */
        private val insetsRect = Rect()

        /**
         * Built at construction from the current activity, which may be null; the listener then
         * falls back to reactContext for its context and ignores every orientation event.
         */
        private val orientationListener = RotationListener(reactContext.currentActivity)

        private fun updateInsets() {
            CutoutHelper.fillCutoutRect(insetsRect)
            val uiManager = reactContext.getNativeModule(UIManagerModule::class.java)
            uiManager?.setViewLocalData(id, Rect(insetsRect))
        }

        override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
            updateInsets()
            return super.onApplyWindowInsets(insets)
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            orientationListener.enable()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            orientationListener.disable()
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            updateInsets()

        }

        inner class RotationListener(private val activity: Activity?) : OrientationEventListener(activity ?: reactContext) {
            private var currentRotation : Int? = activity?.windowManager?.defaultDisplay?.rotation
            private var lastRotation : Int? = activity?.windowManager?.defaultDisplay?.rotation

            override fun onOrientationChanged(orientation: Int) {
                val display = activity?.windowManager?.defaultDisplay ?: return
                currentRotation = display.rotation
                // A flip between the two landscape rotations does not trigger a relayout, so refresh the insets here
                if (lastRotation == Surface.ROTATION_90 && currentRotation == Surface.ROTATION_270 || lastRotation == Surface.ROTATION_270 && currentRotation == Surface.ROTATION_90) {
                    updateInsets()
                }

                // Remembered so the next event can spot a change from 90 to 270 or from 270 to 90;
                // other changes, such as 0 to 90, do not call updateInsets here.
                lastRotation = currentRotation
            }
        }
    }
}
