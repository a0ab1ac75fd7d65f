/*
 * React Native package with no native modules and one view manager, FCTTextInputManager, built
 * anew on each createViewManagers call; @Keep stops shrinking tools from removing or renaming the
 * class.
 */
package com.torverex.keyboard

import android.view.View
import androidx.annotation.Keep
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.ReactShadowNode

@Keep
class FCTSecureKeyboardPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<out View, out ReactShadowNode<*>>> {
        return listOf(FCTTextInputManager())
    }
}
