/*
 * Holds a left and right tip, each with its own show flag.
 */
package com.torverex.bi.table.bean

data class PageConfig(val showLeftTip: Boolean,
                      val leftTip: String,
                      val showRightTip: Boolean,
                      val rightTip: String) {
}
