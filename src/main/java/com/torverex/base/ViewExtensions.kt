/*
 * Starts or cancels layout requests through the LayoutRequester attached to each view.
 */
package com.torverex.base

import android.view.View
import com.torverex.base.remeasure.LayoutRequester

fun View.stopLoading() {
    LayoutRequester.getOrCreate(this).cancel()
}

fun View.startLoading() {
    LayoutRequester.getOrCreate(this).request()
}
