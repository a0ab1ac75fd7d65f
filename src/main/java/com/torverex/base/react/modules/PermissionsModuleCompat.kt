/*
 * Extends React Native's permission module with extra checks below Android M and for the camera on
 * Vivo devices. From M on, calls go to PermissionsModule, except camera checks and requests on
 * Vivo, which open the back camera and read a hidden Camera field. Below M, permissions mapped to
 * an app op are judged by that op through reflected AppOpsManager methods, and single camera
 * checks and requests also try to open the camera. The reflected methods, the field and the
 * op-count bound are loaded lazily once in the companion, and when any is missing the op is
 * treated as allowed.
 */
package com.torverex.base.react.modules

import android.Manifest.permission
import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Build
import android.os.Process
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.permissions.PermissionsModule
import com.torverex.base.IFLogger
import com.torverex.base.util.RomUtils
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Registers under the JavaScript name PermissionsAndroid, the name React Native's own permission
 * module uses.
 */
@ReactModule(name = "PermissionsAndroid")
open class PermissionsModuleCompat(
    reactContext: ReactApplicationContext) : PermissionsModule(reactContext) {
    /**
     * A denied runtime permission answers false at once; otherwise the back camera is opened so
     * the hidden field can be read. A null Camera answers false. If opening throws, or the field
     * is missing so the null-to-Boolean cast throws, the exception is logged and the method
     * answers true. The opened camera is released in finally on every path.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun hasCameraPermission4Vivo(): Boolean {
        if (reactApplicationContext.baseContext
                .checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        var camera: Camera? = null
        try {
            camera = Camera.open(BACK_CAMERA)
            // the real permission state is read from Camera's hidden mHasPermission field
            return if (camera == null) {
                false
            } else hasCameraPermission4Vivo?.get(camera) as Boolean
        } catch (e: Exception) {
            IFLogger.error("error in check vivo camera permission", e)
        } finally {
            camera?.release()
        }
        return true
    }

    /**
     * If the system already reports the permission granted, the promise gets the camera probe's
     * boolean instead of a new request; otherwise PermissionsModule's request flow runs.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestCameraPermission4Vivo(permission: String, promise: Promise) {
        if (reactApplicationContext.baseContext.checkSelfPermission(permission)
            == PackageManager.PERMISSION_GRANTED) {
            promise.resolve(hasCameraPermission4Vivo())
        } else {
            super.requestPermission(permission, promise)
        }
    }

    /**
     * Asks checkOpNoThrow about this app's uid and package. Any non-null mode other than
     * MODE_ALLOWED, e.g. MODE_IGNORED (1), gives PERMISSION_DENIED_APP_OP (-2). A missing method,
     * an exception or an SDK below KITKAT all give PERMISSION_GRANTED.
     */
    private fun checkOp(op: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val manager = reactApplicationContext
                    .getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val ret = checkOpFunc?.invoke(manager, op,
                    Process.myUid(), reactApplicationContext.packageName)
                if (ret != null && ret != AppOpsManager.MODE_ALLOWED) {
                    return PERMISSION_DENIED_APP_OP
                }
            } catch (e: Exception) {
                IFLogger.error("error in check op", e)
            }
        }
        return PERMISSION_GRANTED
    }

    /**
     * Works like checkOp but uses noteOpNoThrow and returns the raw mode; a missing method, a
     * non-Int result, an exception or an SDK below KITKAT all count as MODE_ALLOWED.
     */
    private fun requestOp(op: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val manager = reactApplicationContext
                    .getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val ret = noteOpFunc?.invoke(manager, op,
                    Process.myUid(), reactApplicationContext.packageName) as? Int
                return ret ?: AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                IFLogger.error("error in requestOp", e)
            }
        }
        return AppOpsManager.MODE_ALLOWED
    }

    /**
     * Probes camera access by opening the back camera. It answers false when there is no camera or
     * when any step throws, and the camera is released in finally.
     */
    private fun canOpenCamera(): Boolean {
        var camera: Camera? = null
        try {
            camera = Camera.open(BACK_CAMERA)
            if (camera == null) {
                return false
            }
            // Writing the parameters back exercises the opened camera, so a failure here also
            // counts as no access.
            val param = camera.parameters
            camera.parameters = param
            return true
        } catch (e: Exception) {
            IFLogger.error("error in check camera permission", e)
        } finally {
            camera?.release()
        }
        return false
    }

    /**
     * Check if a permission has been granted.
     *
     * @param permission the permission to check
     * @param promise    a promise with checked permission
     */
    @ReactMethod
    override fun checkPermission(permission: String, promise: Promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permission == "android.permission.CAMERA" && RomUtils.isVivo()) {
                promise.resolve(hasCameraPermission4Vivo())
                return
            }
            super.checkPermission(permission, promise)
        } else {
            // Below M this check reflects only install-time grants, so a pass still goes on to the
            // app-op check.
            if (reactApplicationContext.baseContext
                    .checkPermission(permission, Process.myPid(), Process.myUid())
                == PERMISSION_DENIED) {
                promise.resolve(false)
                return
            }
            // Unmapped permissions, and ops at or above numOp, resolve true without an op check;
            // e.g. ACCESS_FINE_LOCATION maps to op 1 and is checked only when numOp > 1.
            val op = getOpForPermission(permission)
            if (op == -1) {
                promise.resolve(true)
                return
            }
            var hasPermission = checkOp(op) == PERMISSION_GRANTED
            if (hasPermission && permission == "android.permission.CAMERA") {
                // op is allowed, but camera permission should check more carefully
                hasPermission = canOpenCamera()
            }
            promise.resolve(hasPermission)
        }
    }

    /**
     * Delegates unchanged to PermissionsModule on every API level.
     */
    @ReactMethod
    override fun shouldShowRequestPermissionRationale(permission: String, promise: Promise) {
        super.shouldShowRequestPermissionRationale(permission, promise)
    }

    /**
     * Request multiple permissions at once.
     *
     * @param permissions the permissions to request
     * @param promise     a promise with requested permissions result
     */
    @ReactMethod
    override fun requestMultiplePermissions(permissions: ReadableArray, promise: Promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.requestMultiplePermissions(permissions, promise)
            return
        }
        // Below M each permission is resolved to "granted" or "denied" in one map keyed by name; a
        // duplicate name overwrites its own entry and an empty array resolves an empty map.
        val baseContext = reactApplicationContext.baseContext
        val resultMap: WritableMap = WritableNativeMap()
        val my_pid = Process.myPid()
        val my_uid = Process.myUid()
        for (i in 0 until permissions.size()) {
            val permission = permissions.getString(i)!!
            val permissionRes = baseContext.checkPermission(permission, my_pid, my_uid)
            if (permissionRes == PERMISSION_DENIED) {
                resultMap.putString(permission, DENIED)
            } else {
                val op = getOpForPermission(permission)
                if (op == -1) {
                    resultMap.putString(permission, GRANTED)
                } else {
                    // The op is noted via requestOp, and unlike requestPermission no camera-open
                    // probe follows.
                    resultMap.putString(permission,
                        if (requestOp(op) == AppOpsManager.MODE_ALLOWED) GRANTED else DENIED)
                }
            }
        }
        promise.resolve(resultMap)
    }

    /**
     * Try to request a permission from the user.
     *
     * @param permission the permission to ask for
     * @param promise    a promise resolved with the request result
     */
    @ReactMethod
    override fun requestPermission(permission: String, promise: Promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permission == "android.permission.CAMERA" && RomUtils.isVivo()) {
                requestCameraPermission4Vivo(permission, promise)
            } else {
                super.requestPermission(permission, promise)
            }
            return
        }
        // Below M this path skips the package permission check and goes straight to the op;
        // unmapped or out-of-range permissions resolve GRANTED.
        val op = getOpForPermission(permission)
        if (op == -1) {
            promise.resolve(GRANTED)
            return
        }
        var hasPermission = requestOp(op) == AppOpsManager.MODE_ALLOWED
        if (hasPermission && permission == "android.permission.CAMERA") {
            // op is allowed, but camera permission should check more carefully
            hasPermission = canOpenCamera()
        }
        promise.resolve(if (hasPermission) GRANTED else DENIED)
    }

    companion object {
        /**
         * App-op codes stored in sPermToOp and handed to the reflected AppOpsManager methods.
         */
        private const val OP_COARSE_LOCATION = 0
        private const val OP_FINE_LOCATION = 1
        private const val OP_CAMERA = 26
        const val BACK_CAMERA = 0
        const val DENIED = "denied"
        const val GRANTED = "granted"
        const val NEVER_ASK_AGAIN = "never_ask_again"
        /**
         * The MODE_ values equal AppOpsManager's and PERMISSION_GRANTED/DENIED equal
         * PackageManager's, so results from either API compare directly against them.
         */
        const val MODE_ALLOWED = 0
        const val MODE_IGNORED = 1
        const val MODE_DEFAULT = 3
        const val PERMISSION_DENIED = -1
        const val PERMISSION_DENIED_APP_OP = -2
        const val PERMISSION_GRANTED = 0
        private val sPermToOp = HashMap<String, Int>()
        /**
         * Each lazy runs its loader once on first use and caches the result, null or -1 included,
         * so a failed lookup is not retried.
         */
        private val checkOpFunc: Method? by lazy(CheckOpFuncLoader.INSTANCE)
        private val hasCameraPermission4Vivo: Field? by lazy(VivoPermissionFieldLoader.INSTANCE)
        private val noteOpFunc: Method? by lazy(NoteOpFuncLoader.INSTANCE)
        private val numOp: Int by lazy(NumOpLoader.INSTANCE)

        // -1 when the permission has no app op or the op is not known on this device
        private fun getOpForPermission(permission: String): Int {
            val op = sPermToOp[permission]
            // Example: CAMERA maps to 26 and is used only when numOp > 26; with numOp at -1, every
            // lookup returns -1.
            return if (op != null && op < numOp) op else -1
        }

        /**
         * Runs when the companion initializes, after sPermToOp has been created, because
         * initializers run in source order.
         */
        init {
            sPermToOp["android.permission.CAMERA"] = OP_CAMERA
            sPermToOp["android.permission.ACCESS_COARSE_LOCATION"] = OP_COARSE_LOCATION
            sPermToOp["android.permission.ACCESS_FINE_LOCATION"] = OP_FINE_LOCATION
        }
    }
}
