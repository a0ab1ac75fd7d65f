/*
 * Registers one native module, FCTVpnManager, built on the given React context, and no view
 * managers. The @Keep annotation keeps code shrinkers from removing or renaming the class, which
 * would break lookup by name.
 */
package com.torverex.vpn

import androidx.annotation.Keep

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

@Keep
class FCTVpnPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(FCTVpnManager(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf()
    }

}
