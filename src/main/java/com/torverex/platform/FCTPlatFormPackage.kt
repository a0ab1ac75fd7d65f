/*
 * Registers the platform's native modules and view managers with React Native. Each create method
 * first builds a fixed list. It then appends whatever the packages named in resources contribute
 * through OptionalPackageLoader, so the fixed entries always come first. Both lists are built
 * fresh on every call: native modules are constructed with the given React context, while the
 * fixed view managers take no arguments.
 */
package com.torverex.platform

import androidx.annotation.Keep

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.torverex.base.react.i18n.FCTI18N
import com.torverex.base.react.modules.FCTIconRegistry
import com.torverex.base.react.modules.FCTImageModule
import com.torverex.base.react.modules.FCTUserInterfaceStyleModule
import com.torverex.base.react.modules.KeyboardModule
import com.torverex.base.react.view.scrollview.FCTScrollViewManager
import com.torverex.base.react.view.touch.FCTTouchableManager
import com.torverex.blurview.FCTBlurViewManager
import com.torverex.borderImage.FCTBorderImageManager
import com.torverex.camera.FCTCameraModule
import com.torverex.camera.FCTCameraViewManager
import com.torverex.cutout.FCTCutoutModule
import com.torverex.cutout.FCTSafeAreaViewManager
import com.torverex.datepicker.FCTDatePickerComponentManager
import com.torverex.device.FCTDeviceManager
import com.torverex.deviceinfo.FCTDeviceInfoManager
import com.torverex.exceptionreporter.FCTExceptionReporter
import com.torverex.filesystem.FCTFSManager
import com.torverex.label.FCTLabelManager
import com.torverex.location.FCTLocationModule
import com.torverex.network.FCTNetworkModule
import com.torverex.nfc.manager.FCTNfcManager
import com.torverex.oem.FCTConfigurationManager
import com.torverex.orientation.FCTOrientationModule
import com.torverex.photopicker.FCTPhotoPickerComponentManager
import com.torverex.picker.FCTPickerComponentManager
import com.torverex.plugin.FCTZipManager
import com.torverex.screeninfo.FCTScreenManager
import com.torverex.share.FCTShareManager
import com.torverex.sketchpad.FCTSketchpadComponentManager
import com.torverex.snapshot.FCTSnapshotManager
import com.torverex.splashscreen.FCTSplashScreenManager
import com.torverex.widget.coordinator.FCTAppBarLayoutManager
import com.torverex.widget.coordinator.FCTCoordinatorManager
import com.torverex.widget.coordinator.FCTScrollingBehaviorManager
import com.reactnativecommunity.webview.FCTJSBridgeWebViewManager
import com.reactnativecommunity.webview.FCTWebViewPoolModule
import com.reactnativecommunity.webview.RNCWebViewManager
import com.reactnativecommunity.webview.RNCWebViewModule

@Keep
class FCTPlatFormPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // Twenty-three fixed modules, each constructed with this reactContext, so every call
        // produces a new set bound to the context that asked.
        val modules = mutableListOf<NativeModule>(
            FCTI18N(reactContext),
            KeyboardModule(reactContext),
            FCTSnapshotManager(reactContext),
            FCTSplashScreenManager(reactContext),
            FCTShareManager(reactContext),
            FCTDeviceInfoManager(reactContext),
            FCTZipManager(reactContext),
            FCTLocationModule(reactContext),
            FCTConfigurationManager(reactContext),
            FCTFSManager(reactContext),
            FCTIconRegistry(reactContext),
            FCTExceptionReporter(reactContext),
            FCTScreenManager(reactContext),
            FCTCutoutModule(reactContext),
            FCTDeviceManager(reactContext),
            FCTImageModule(reactContext),
            FCTCameraModule(reactContext),
            FCTUserInterfaceStyleModule(reactContext),
            RNCWebViewModule(reactContext),
            FCTNetworkModule(reactContext),
            FCTOrientationModule(reactContext),
            FCTNfcManager(reactContext),
            FCTWebViewPoolModule(reactContext)
        )
        // Optional modules follow the fixed ones; if the loader could not read its configuration
        // it contributes an empty list, and only the fixed set is returned.
        modules.addAll(OptionalPackageLoader.createNativeModules(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        // Sixteen fixed view managers, none of which receives the context at construction.
        val viewManagers = mutableListOf<ViewManager<*, *>>(
            FCTSketchpadComponentManager(),
            FCTDatePickerComponentManager(),
            FCTPickerComponentManager(),
            FCTPhotoPickerComponentManager(),
            FCTBlurViewManager(),
            FCTScrollViewManager(),
            FCTLabelManager(),
            FCTTouchableManager(),
            FCTSafeAreaViewManager(),
            FCTCoordinatorManager(),
            FCTAppBarLayoutManager(),
            FCTScrollingBehaviorManager(),
            FCTCameraViewManager(),
            RNCWebViewManager(),
            FCTJSBridgeWebViewManager(),
            FCTBorderImageManager()

        )
        // The loader's package list is loaded once and shared with createNativeModules, so both
        // calls draw on the same optional package instances.
        viewManagers.addAll(OptionalPackageLoader.createViewManagers(reactContext))
        return viewManagers
    }

}
