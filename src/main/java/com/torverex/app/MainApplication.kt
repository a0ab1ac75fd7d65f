package com.torverex.app

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.torverex.asyncstorage.AsyncStoragePackage
import com.torverex.base.react.wrapper.FCTReactPackage
import com.torverex.platform.FCTPlatFormPackage
import com.torverex.report.ReportPackage
import com.facebook.soloader.SoLoader
import com.torverex.base.react.modules.networking.installClientFactory
import com.torverex.base.util.AppState
import com.torverex.base.util.ApplicationHolder

/**
 * The app's start: holds the application for the shared helpers, sets the app state, installs the
 * OEM HTTP client factory and serves the React Native host with the app's packages.
 */
class MainApplication : Application(), ReactApplication {

    private val host = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> = listOf(
            FCTReactPackage(),
            FCTPlatFormPackage(),
            TorveRexPackage(),
            ReportPackage(),
            AsyncStoragePackage()
        )

        override fun getJSMainModuleName(): String = "index"
    }

    override fun getReactNativeHost(): ReactNativeHost = host

    override fun onCreate() {
        super.onCreate()
        ApplicationHolder.setApplication(this)
        // A release build of the standard flavour, not the Google Play one.
        AppState.setDevMode(false)
        AppState.setLogEnabled(false)
        AppState.setBundleName(PRODUCT_FLAVOR)
        AppState.setHotReload(false)
        installClientFactory(this)
        SoLoader.init(this, false)
    }

    companion object {
        const val PRODUCT_FLAVOR = "standard"
    }
}
