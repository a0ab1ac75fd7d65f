/*
 * Reads AppOpsManager's static _NUM_OP field by reflection, logging and returning -1 when it
 * cannot be read.
 */
package com.torverex.base.react.modules

import android.app.AppOpsManager
import com.torverex.base.IFLogger

internal class NumOpLoader private constructor() : () -> Int {
    override fun invoke(): Int {
        return maxOpNum
    }

    private val maxOpNum: Int
        get() {
            var numOpNum = -1
            try {
                val maxNumField = AppOpsManager::class.java.getDeclaredField("_NUM_OP")
                // A null receiver reads a static field; with -1, no op code passes
                // getOpForPermission's bound check.
                numOpNum = maxNumField.getInt(null)
            } catch (e: Throwable) {
                IFLogger.error("error in get max op num", e)
            }
            return numOpNum
        }

    companion object {
        val INSTANCE = NumOpLoader()
    }
}
