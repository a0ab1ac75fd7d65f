package com.torverex.base.util

import android.view.View
import android.view.ViewGroup

/**
 * Detaches a view from its ViewGroup parent and ignores null views and parents that are not
 * ViewGroups.
 */
fun View?.removeFromParent() {
    val parent = this?.parent
    if (parent is ViewGroup && this != null) {
        parent.removeView(this)
    }
}
