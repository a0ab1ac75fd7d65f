/*
 * Exposes OEM configuration to JavaScript as a React Native native module. The constructor reads a
 * resource prefix and a JSON string from the app's manifest meta-data. getConstants parses that
 * JSON, adds fixed keys for OEM status, version name and package time, then walks the whole tree
 * so any "@string/name" value becomes the matching prefixed string resource. The other bridge
 * methods answer callbacks from AppState or set a FlagStore flag.
 */
package com.torverex.oem

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.torverex.base.IFLogger
import com.torverex.base.util.AppState
import com.torverex.base.util.FlagStore
import com.torverex.base.util.StringUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

class FCTConfigurationManager(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    private val oemResPrefix: String
    private val oemPackageInfo: String
    private val mResources: Resources
    private val mPackageName: String
    companion object {
        private var TAG: String = "FCTConfigurationManager"
        private var KEY_OEM_PACKAGE_INFO: String = "com.torverex.oemConfig.oemPackageInfo"
        private var KEY_OEM_RES_PREFIX : String = "com.torverex.oemConfig.resPrefix"
    }
    /**
     * Meta-data is read once per module instance, and a missing key yields an empty string, so
     * neither field is null.
     */
    init {
        val metaData = getApplicationMetaData(reactContext)
        oemResPrefix = metaData.getString(KEY_OEM_RES_PREFIX, "")
        oemPackageInfo = metaData.getString(KEY_OEM_PACKAGE_INFO, "")
        mResources = reactContext.resources
        mPackageName = reactContext.packageName
    }

    /**
     * Falls back to Bundle.EMPTY when the package lookup fails or the app has no meta-data, so the
     * init block can read keys without null checks and gets their defaults.
     */
    private fun getApplicationMetaData(context: Context) : Bundle {
        try {
            val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            if (metaData != null) {
                return metaData
            }
        } catch (e: PackageManager.NameNotFoundException) {
            IFLogger.error("error in load meta data for oem")
        }
        return Bundle.EMPTY
    }

    // Resolves "@string/name" references against the OEM resource prefix
    private fun getLocalizedString(response: String): String {
        if (StringUtils.isEmpty(response)) {
            return ""
        }
        val stringPrefix = "@string/"
        if (!response.startsWith(stringPrefix)) {
            return response
        }
        // For example, with prefix "oem_" the value "@string/title" is looked up as the string
        // resource "oem_title".
        val name = oemResPrefix + response.replace(stringPrefix, "")
        val id = mResources.getIdentifier(name, "string", mPackageName)
        // getIdentifier returns 0 when no such resource exists, and the reference text is then
        // returned unchanged.
        return if (id != 0) {
            mResources.getString(id)
        } else {
            response
        }
    }

    private fun getOemInfo() : Map<String, Any> {
        // When JSON.parseObject gives null, a new JSONObject is used so the fixed keys below are still set.
        val oemInfo = JSON.parseObject(oemPackageInfo) ?: JSONObject()
        // These fixed keys overwrite any same-named keys from the meta-data JSON, and isOEM is
        // true only when that meta-data string is not blank.
        oemInfo["isOEM"] = !oemPackageInfo.isBlank()
        oemInfo["currentVersion"] = getVersionName()
        oemInfo["packageTime"] = reactApplicationContext.getString(R.string.packageTime)
        // Localizing after the fixed keys are added means their string values are resolved as well
        // if they start with "@string/".
        localize(oemInfo)
        return oemInfo
    }

    private fun getVersionName(): String {
        val context = reactApplicationContext
        val packageName = context.packageName
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            return packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            IFLogger.error("error in get version", e)
        }
        // Reached only after a failed lookup, so currentVersion is still set, to an empty string.
        return ""
    }

    private fun localize(store: JSONObject?) {
        store ?: return
        // Recurses through nested objects and arrays and replaces string values in place through
        // setValue; nulls and other scalar values stay as they are.
        for (entry in store.entries) {
            val value = entry.value
            if (value == null) {
                continue
            } else if (value is String) {
                entry.setValue(getLocalizedString(value))
            } else if (value is JSONObject) {
                localize(value)
            } else if (value is JSONArray){
                localize(value)
            }
        }
    }

    private fun localize(array: JSONArray?) {
        array ?: return
        val iterator = array.listIterator()
        while(iterator.hasNext()) {
            val i = iterator.next()
            if(i is String) {
                iterator.set(getLocalizedString(i))
            } else if (i is JSONObject) {
                localize(i)
            } else if(i is JSONArray) {
                localize(i)
            }
        }
    }

    /**
     * React Native reads these constants to build the JavaScript module object, and each call
     * parses and localizes the meta-data again.
     */
    override fun getConstants(): Map<String, Any> {
        return getOemInfo()
    }

    override fun getName(): String {
        return TAG
    }

    @ReactMethod
    fun getProductFlavor (callback: Callback) {
        callback(AppState.getBundleName())
    }

    @ReactMethod
    fun isGooglePlayVersion(callback: Callback) {
        callback(AppState.isHotReload())
    }

    @ReactMethod
    fun setNeedClearPassword(b: Boolean?) {
        // A null from JavaScript is ignored and leaves the stored flag unchanged.
        if(b != null) {
            FlagStore.setEnabled(b)
        }
    }
}
