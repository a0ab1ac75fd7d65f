package com.torverex.widget.coordinator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

/**
 * Wraps AppBarLayout with CoordinatorLayout params of full width and content height, clips its
 * drawing to its own visible rectangle, and takes its measured size straight from the parent's
 * measure specs.
 */
class AppBarView(context: Context) : AppBarLayout(context) {

    init {
        layoutParams = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Reused on every draw to avoid allocating a Rect for each frame.
     */
    private val bounds: Rect = Rect()

    override fun draw(canvas: Canvas) {
        // The drawing rect includes the scroll offsets, so content outside the visible area is not
        // painted.
        getDrawingRect(bounds)
        canvas.clipRect(bounds)
        super.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the spec sizes whatever the mode, and super is not called, so children are not
        // measured in this pass.
        setMeasuredDimension(
            View.MeasureSpec.getSize(widthMeasureSpec),
            View.MeasureSpec.getSize(heightMeasureSpec)
        )

    }

}
