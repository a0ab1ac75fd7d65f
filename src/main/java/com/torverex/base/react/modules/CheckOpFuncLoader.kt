/*
 * Resolves AppOpsManager's checkOpNoThrow(int, int, String) by reflection for use as a lazy
 * initializer; any lookup failure is logged and yields null.
 */
package com.torverex.base.react.modules

import android.app.AppOpsManager
import com.torverex.base.IFLogger
import java.lang.reflect.Method

internal class CheckOpFuncLoader private constructor() : () -> Method? {
    override fun invoke(): Method? {
        var checkOpFunc: Method? = null
        try {
            val parmTypes = arrayOf<Class<*>>(Int::class.java, Int::class.java, String::class.java)
            // getDeclaredMethod needs the exact parameter types, so a device whose signature
            // differs lands in the catch.
            checkOpFunc = AppOpsManager::class.java.getDeclaredMethod("checkOpNoThrow", *parmTypes)
        } catch (e: Throwable) {
            IFLogger.error("error in get checkOp func", e)
        }
        return checkOpFunc
    }

    companion object {
        val INSTANCE = CheckOpFuncLoader()
    }
}
