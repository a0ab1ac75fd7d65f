/*
 * Replaces the library IntentModule under the module name "IntentAndroid", rewriting how the
 * launch URL is reported and how URLs are opened. getInitialURL reads the current activity's
 * intent. For a VIEW intent with data, it merges the extras into the query and then keeps the URL
 * only if every contentKeys parameter is present. For a launch without a scheme from another app,
 * it builds a finereport URL from the extras. openURL starts an ACTION_VIEW intent, adds a
 * new-task flag when needed, and wraps http(s) links in a chooser when more than one app can
 * handle them.
 */
package com.torverex.base.react.modules

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import com.facebook.react.bridge.JSApplicationIllegalArgumentException
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.intent.IntentModule
import com.torverex.base.R
import com.torverex.base.util.StringUtils

@ReactModule(name = "IntentAndroid")
open class IntentAndroidWithExtras(context: ReactApplicationContext?) :
    IntentModule(context) {
    private fun appendQueryFromBundle(builder: Uri.Builder, bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        for (key in bundle.keySet()) {
            builder.appendQueryParameter(key, bundle[key]?.toString())
        }
    }

    /**
     * Returns null when any contentKeys parameter is missing or empty. With an empty contentKeys,
     * the URI passes unchanged.
     */
    private fun filterIntentUri(uri: Uri): Uri? {
        for (key in contentKeys) {
            if (StringUtils.isNullOrEmpty(uri.getQueryParameter(key))) {
                return null
            }
        }
        return uri
    }

    private fun isFromOutApp(intent: Intent): Boolean {
        return isLaunchByActivityClassName(intent) || isLaunchByPackageName(intent)
    }

    private fun isLaunchByActivityClassName(intent: Intent): Boolean {
        return "launchAppByActivityClassName" == intent.type
    }

    /**
     * Only an ACTION_MAIN intent with non-empty extras that contain at least one of paramKeys
     * counts as a launch by package name.
     */
    private fun isLaunchByPackageName(intent: Intent): Boolean {
        if (Intent.ACTION_MAIN == intent.action) {
            val extras = intent.extras
            if (extras != null && !extras.isEmpty) {
                for (paramKey in paramKeys) {
                    if (extras.containsKey(paramKey)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * This and the other methods that only call super are annotated again because Java method
     * annotations are not inherited by overrides.
     */
    @ReactMethod
    override fun canOpenURL(url: String?, promise: Promise?) {
        super.canOpenURL(url, promise)
    }

    @ReactMethod
    override fun getInitialURL(promise: Promise) {
        try {
            var initialURL: String? = null
            // With no current activity, the promise resolves to null.
            val activity = currentActivity
            if (activity != null) {
                val intent = activity.intent
                val action = intent.action
                val extras = intent.extras
                var uri: Uri? = intent.data
                // An ACTION_VIEW intent without data falls through to the else branch.
                if (Intent.ACTION_VIEW == action && uri != null) {
                    if (extras != null) {
                        val builder = uri.buildUpon()
                        // Extras are merged before filtering, so a required contentKeys parameter
                        // can come from the extras instead of the original URL.
                        appendQueryFromBundle(builder, extras)
                        uri = builder.build()
                    }
                    uri = filterIntentUri(uri!!)
                } else {
                    val scheme = intent.scheme
                    // Launched from another app without a URL: carry its extras in a finereport URL
                    if (scheme.isNullOrBlank() && isFromOutApp(intent) && extras != null && !extras.isEmpty) {
                        val builder = Uri.Builder().scheme("finereport").authority("")
                        appendQueryFromBundle(builder, extras)
                        uri = builder.build()
                    }
                }
                initialURL = uri?.toString()
            }
            promise.resolve(initialURL)
        } catch (e: Exception) {
            promise.reject(
                JSApplicationIllegalArgumentException(
                    "Could not get the initial URL : " + e.message
                )
            )
        }
    }

    @ReactMethod
    override fun openSettings(promise: Promise?) {
        super.openSettings(promise)
    }

    @ReactMethod
    override fun openURL(url: String?, promise: Promise) {
        // Null, empty and whitespace-only URLs are rejected before any intent is built.
        if (url.isNullOrBlank()) {
            promise.reject(JSApplicationIllegalArgumentException("Invalid URL: $url"))
        } else {
            try {
                val activity = currentActivity
                val uri = Uri.parse(url)
                var intent = Intent(Intent.ACTION_VIEW, uri)
                val packageName: String = getReactApplicationContext().packageName
                val browserPkg = intent.resolveActivity(
                    getReactApplicationContext().packageManager
                )
                // A new task is added when there is no activity to start from, or when the
                // resolved handler belongs to another package. When nothing resolves, the package
                // is compared with "" and the flag is also added. A link that resolves inside this
                // app from a live activity opens in the current task.
                val shouldAddNewTaskFlag = activity == null ||
                        packageName != if (browserPkg == null) "" else browserPkg.packageName
                if (shouldAddNewTaskFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                val scheme = uri.scheme
                if ("http" == scheme || "https" == scheme) {
                    val apps: List<ResolveInfo> = getReactApplicationContext().packageManager
                        .queryIntentActivities(intent, 0)
                    // With one handler or none, the plain intent is started. If nothing handles
                    // it, startActivity throws and the catch rejects the promise.
                    if (apps.size > 1) {
                        intent = Intent.createChooser(
                            intent,
                            getReactApplicationContext().getString(R.string.fr_base_choose_browser)
                        )
                    }
                }
                if (activity != null) {
                    activity.startActivity(intent)
                } else {
                    getReactApplicationContext().startActivity(intent)
                }
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject(
                    JSApplicationIllegalArgumentException(
                        "Could not open URL '" + url + "': " + e.message
                    )
                )
            }
        }
    }

    @ReactMethod
    override fun sendIntent(action: String?, extras: ReadableArray?, promise: Promise?) {
        super.sendIntent(action, extras, promise)
    }
}
