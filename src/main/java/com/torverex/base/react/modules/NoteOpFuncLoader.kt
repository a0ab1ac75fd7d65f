/*
 * Resolves AppOpsManager's noteOpNoThrow(int, int, String) by reflection for use as a lazy
 * initializer, logging and returning null when the lookup fails.
 */
package com.torverex.base.react.modules

import android.app.AppOpsManager
import com.torverex.base.IFLogger
import java.lang.reflect.Method

internal class NoteOpFuncLoader private constructor() : () -> Method? {
    override fun invoke(): Method? {
        var noteOpFunc: Method? = null
        try {
            val parmType = arrayOf<Class<*>>(Int::class.java, Int::class.java, String::class.java)
            noteOpFunc = AppOpsManager::class.java.getDeclaredMethod("noteOpNoThrow", *parmType)
        } catch (e: Throwable) {
            IFLogger.error("error in get noteOp func", e)
        }
        return noteOpFunc
    }

    companion object {
        /**
         * Passed to lazy, so the lookup runs once and its result, null included, is cached.
         */
        val INSTANCE = NoteOpFuncLoader()
    }
}
