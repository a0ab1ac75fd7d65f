/*
 * Collects native modules and view managers from ReactPackage classes named in a string resource.
 * The classes are instantiated once, on the first call to either create method, and kept in the
 * object's shared list. Each create method then flattens the stored packages' results into one
 * list.
 */
package com.torverex.platform

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.torverex.base.IFLogger

object OptionalPackageLoader : ReactPackage {

    private lateinit var modules : MutableList<ReactPackage>

    // Instantiates the packages listed, comma separated, in the optional modules resource
    private fun loadOptionalModules(context: ReactApplicationContext) {
       if (::modules.isInitialized) {
           return
       }
        // The list is assigned before loading, so a failed resource read still counts as loaded
        // and is not retried.
        modules = mutableListOf()
        try {
            val packageConfig = context.getString(R.string.fr_optional_modules)
            // Names are not trimmed: "a, b" yields " b", whose lookup fails and is only logged. A
            // trailing comma gives a blank name, which is skipped.
            val packageNames = packageConfig.split(",")
            for( name in packageNames) {
                if (name.isBlank()) {
                    continue
                }
                try {
                    // A failing class is logged and skipped, and the remaining names are still
                    // tried.
                    val reactPackage = Class.forName(name).newInstance() as ReactPackage
                    modules.add(reactPackage)
                } catch(e: Exception) {
                    IFLogger.info("can not load module $name", e)
                }
            }
        } catch (e: Exception) {
           IFLogger.error("error in load optional modules")
        }
    }



    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        loadOptionalModules(reactContext)
        val allNativeModules = mutableListOf<NativeModule>()
        modules.forEach{ m ->
            val nativeModules =  m.createNativeModules(reactContext)
            allNativeModules.addAll(nativeModules)
        }
        return allNativeModules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        loadOptionalModules(reactContext)
        val viewManagers = modules.map { m ->
            m.createViewManagers(reactContext)
        }
        val allViewManagers = mutableListOf<ViewManager<*, *>>()
        viewManagers.forEach { viewManager -> allViewManagers.addAll(viewManager) }
        return allViewManagers
    }

}
