/*
 * Exposes the report feature to React Native by handing over three native modules and nine view
 * managers. One of the modules, ReportCacheInitModule, fills the shared cell view pool. Each call
 * builds new instances, so nothing here is shared between React contexts.
 */
package com.torverex.report

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.torverex.base.FCTHorizontalScrollCaptureManager
import com.torverex.base.FCTTextPlaceManager
import com.torverex.base.FCTVideoFullScreenManager
import com.torverex.chart.FCTChartComponentManager
import com.torverex.chart.FCTFRChartCacheModule
import com.torverex.text.FCTTextComponentManager
import com.torverex.viewpager.FCTViewPagerManager
import com.reactnativecommunity.webview.FCTReuseWebPageComponentManager
import com.reactnativecommunity.webview.FCTWebPageComponentManager

/**
 * 所有 native 封装的对外类
 */
class ReportPackage : ReactPackage {
    /**
     * The modules receive the React context. FCTReportComponentModule and
     * FCTReportComponentManager are used without an import, so they come from this same package.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
            ReportCacheInitModule(reactContext),
            FCTFRChartCacheModule(reactContext),
            FCTReportComponentModule(reactContext)
        )
    }

    /**
     * The view managers take no context argument when they are constructed.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<out View, *>> {
        return listOf(
            FCTViewPagerManager(),
            FCTTextComponentManager(),
            FCTChartComponentManager(),
            FCTReportComponentManager(),
            FCTTextPlaceManager(),
            FCTVideoFullScreenManager(),
            FCTHorizontalScrollCaptureManager(),
            FCTWebPageComponentManager(),
            FCTReuseWebPageComponentManager(),
        )
    }
}
