/*
 * Extends CoordinatorLayout so that each layout request or forced layout calls startLoading, and
 * each completed onLayout calls stopLoading. It does not apply window insets.
 */
package com.torverex.widget.coordinator

import android.content.Context

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.torverex.base.startLoading
import com.torverex.base.stopLoading

class CoordinatorView(context: Context) : CoordinatorLayout(context) {

    init {
        fitsSystemWindows = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun requestLayout() {
        super.requestLayout()
        // Several requestLayout calls can come before one onLayout, so startLoading may run more
        // often than stopLoading.
        startLoading()
    }

    override fun forceLayout() {
        super.forceLayout()
        startLoading()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        stopLoading()
    }

}
