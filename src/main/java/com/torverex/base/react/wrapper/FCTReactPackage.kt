/*
 * Extends the main React package so that certain module names resolve to replacement or extra
 * native modules, and extra view managers are appended after the stock ones. getModule is
 * consulted by name, and names it does not handle fall through to the superclass.
 * getReactModuleInfoProvider builds the module metadata from the ReactModule annotation on each
 * listed class and returns it through ModuleInfoProvider.
 */
package com.torverex.base.react.wrapper

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.modules.accessibilityinfo.AccessibilityInfoModule
import com.facebook.react.modules.appearance.AppearanceModule
import com.facebook.react.modules.appstate.AppStateModule
import com.facebook.react.modules.camera.ImageStoreManager
import com.facebook.react.modules.clipboard.ClipboardModule
import com.facebook.react.modules.datepicker.DatePickerDialogModule
import com.facebook.react.modules.dialog.DialogModule
import com.facebook.react.modules.fresco.FrescoModule
import com.facebook.react.modules.i18nmanager.I18nManagerModule
import com.facebook.react.modules.share.ShareModule
import com.facebook.react.modules.sound.SoundManagerModule
import com.facebook.react.modules.toast.ToastModule
import com.facebook.react.modules.vibration.VibrationModule
import com.facebook.react.modules.websocket.WebSocketModule
import com.facebook.react.shell.MainPackageConfig
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.turbomodule.core.interfaces.TurboModule
import com.facebook.react.uimanager.ViewManager
import com.torverex.base.react.modules.IntentAndroidModule
import com.torverex.base.react.modules.PermissionsModuleWrapper
import com.torverex.base.react.modules.NativeAnimatedModule.FCTNativeAnimatedModule
import com.torverex.base.react.modules.networking.FCTNetworkingModule
import com.torverex.base.react.modules.networking.blob.FCTBlobModule
import com.torverex.base.react.modules.networking.blob.FileReaderModule
import com.torverex.base.react.view.image.ImageLoaderModule
import com.torverex.base.react.view.image.ReactImageManagerWrapper
import com.torverex.base.react.view.scrollview.FCTReactHorizontalScrollViewManager
import com.torverex.base.react.view.text.FCTReactTextViewManager
import com.torverex.base.react.view.textinput.FixedReactTextInputManager
import com.torverex.base.statusbar.IFStatusBarModule
import com.torverex.base.util.FrescoConfigFactory

class FCTReactPackage @JvmOverloads constructor(delegate: MainPackageConfig? = null)
    : MainReactPackage(delegate) {

    override fun getModule(name: String?, reactContext: ReactApplicationContext?): NativeModule? {
        // Listed names are resolved here before the superclass is consulted; for example
        // "Networking" yields FCTNetworkingModule.
        when(name){
            "FrescoModule" ->{
                // reactContext is asserted non-null here and for PermissionsAndroid, so a null
                // context throws there, while the other cases pass it through as given.
                val config = FrescoConfigFactory.createConfig(reactContext!!)
                return FrescoModule(reactContext, true, config)
            }
            "ImageLoader" ->{
                return ImageLoaderModule(reactContext)
            }
            "PermissionsAndroid" -> return PermissionsModuleWrapper(reactContext!!)
            "IntentAndroid" -> return IntentAndroidModule(reactContext)
            "FileReaderModule" -> return FileReaderModule(reactContext)
            "NativeAnimatedModule" -> return FCTNativeAnimatedModule(reactContext)
            "StatusBarManager" -> return IFStatusBarModule(reactContext)

            "Networking" -> return FCTNetworkingModule(reactContext)
            "BlobModule" -> return FCTBlobModule(reactContext)
        }
        // Any name not matched above, including null, is resolved by the superclass.
        return super.getModule(name, reactContext)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        // The superclass list is extended in place and returned, so the stock managers remain and
        // these five are added after them.
        val list = super.createViewManagers(reactContext)
        list.addAll(
                listOf(
                        ReactScrollViewManagerWrapper(),
                        FCTReactTextViewManager(),
                        ReactImageManagerWrapper(),
                        FixedReactTextInputManager(),
                        FCTReactHorizontalScrollViewManager()
                        )
        )
        return list
    }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        // Keyed by annotation name; if two listed classes share a name, the later one in the list
        // replaces the earlier entry.
        val reactModuleInfoMap: HashMap<String, ReactModuleInfo> = HashMap()
        // Every class here must carry @ReactModule, because getAnnotation returns null otherwise
        // and the !! below then throws.
        listOf(
                AccessibilityInfoModule::class.java,
                AppearanceModule::class.java,
                AppStateModule::class.java,
                FileReaderModule::class.java,
                ClipboardModule::class.java,
                DatePickerDialogModule::class.java,
                DialogModule::class.java,
                I18nManagerModule::class.java,
                ImageStoreManager::class.java,
                FCTNativeAnimatedModule::class.java,
                ShareModule::class.java,
                IFStatusBarModule::class.java,
                SoundManagerModule::class.java,
                ToastModule::class.java,
                VibrationModule::class.java,
                WebSocketModule::class.java,
                IntentAndroidModule::class.java,
                PermissionsModuleWrapper::class.java,
                FrescoModule::class.java,
                ImageLoaderModule::class.java,
                FCTNetworkingModule::class.java,
                FCTBlobModule::class.java)
                .forEach { moduleClass: Class<*> ->
                    val annotation: ReactModule = moduleClass.getAnnotation(ReactModule::class.java)!!
                    // All flags come from the annotation except the TurboModule flag, which is
                    // derived from whether the class implements the TurboModule interface.
                    reactModuleInfoMap[annotation.name] = ReactModuleInfo(
                            annotation.name,
                            moduleClass.name,
                            annotation.canOverrideExistingModule,
                            annotation.needsEagerInit,
                            annotation.hasConstants,
                            annotation.isCxxModule,
                            TurboModule::class.java.isAssignableFrom(moduleClass))
                }
        // The provider wraps this map directly, without a copy.
        return ModuleInfoProvider(reactModuleInfoMap)
    }

    /**
     * Returns the same HashMap instance on every call, so changes made through the returned map
     * are seen by later callers.
     */
    class ModuleInfoProvider constructor(private val moduleInfos: HashMap<String, ReactModuleInfo>) : ReactModuleInfoProvider {

        override fun getReactModuleInfos(): MutableMap<String, ReactModuleInfo> {
            return moduleInfos
        }

    }

}
