/*
 * Exposes the BI table and chart code to React Native: two cache modules that JavaScript can call,
 * and view managers for the cross-table and chart views. React Native calls createNativeModules
 * and createViewManagers when it builds its registries.
 */
package com.torverex.app

import android.content.Context
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.torverex.bi.chart.FCTBIChartCacheModule
import com.torverex.bi.chart.FCTBIChartViewManager
import com.torverex.bi.table.BITableCacheInitModule
import com.torverex.bi.table.FCTCrossTableViewManager

class TorveRexPackage : ReactPackage {

    /**
     * Each call builds new module instances bound to the given React context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
            BITableCacheInitModule(reactContext),
            FCTBIChartCacheModule(reactContext)
        )
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(
            FCTCrossTableViewManager(),
            FCTBIChartViewManager()
        )
    }

    companion object {

        fun init(context: Context) {

        }

    }

}
