/*
 * React Native geolocation module built on TencentLocationManager, with the platform
 * LocationManager used for cached GPS fixes and provider checks. getCurrentPosition answers from
 * the platform's last GPS fix or the Tencent manager's last location if either is younger than
 * maximumAge. Otherwise it starts a SingleLocationRequest, which reports one success or error
 * through the JavaScript callbacks and is guarded by a timeout posted on a Handler. startObserving
 * and stopObserving add and remove one shared listener that emits geolocationDidChange and
 * geolocationError device events.
 */
package com.torverex.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.torverex.base.IFLogger
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

@com.facebook.react.module.annotations.ReactModule(name = "FCTLocationModule")
class FCTLocationModule internal constructor(reactContext: ReactApplicationContext) :
    NativeLocationAndroidSpec(reactContext) {
    /**
     * The listener and the timeout runnable both check and set timedOut under this instance's
     * lock, so whichever runs first reports and the other returns without calling back.
     */
    private class SingleLocationRequest(
        private val mTencentLocationManager: TencentLocationManager,
        private val request: TencentLocationRequest,
        private val timeoutMs: Long,
        private val mSuccess: Callback,
        private val mError: Callback,
    ) {
        /**
         * Bound to the looper of the thread that builds the request, so the timeout runs there
         * while fixes arrive on the main looper; hence both paths synchronize.
         */
        private val handler = Handler()
        private val timeoutRunnable: Runnable = object : Runnable {
            override fun run() {
                synchronized(this@SingleLocationRequest) {
                    if (!timedOut) {
                        mError.invoke(
                            buildError(
                                TIMEOUT, "Location request timed out"
                            )
                        )
                        // Unregistering also stops the manager's pending work; the flag alone
                        // would already block a late callback.
                        mTencentLocationManager.removeUpdates(locationListener)
                        timedOut = true
                    }
                }
            }
        }
        /**
         * Set by whichever of the listener or the timeout runs first, so it also marks a delivered
         * result.
         */
        private var timedOut = false
        private var lastLocation: Location? = null
        private val locationListener: TencentLocationListener =
            object : TencentLocationListener {
                override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                    synchronized(this@SingleLocationRequest) {
                        if (timedOut) {
                            return
                        }
                        // Set before the callbacks run, outside the lock, so a timeout firing
                        // meanwhile finds it true and stays silent.
                        timedOut = true
                    }
                    if (location != null && error == 0) {
                        // When isBetterLocation(location, lastLocation) returns false, the stored
                        // platform fix is reported instead of the fresh one.
                        if (lastLocation != null && !isBetterLocation(location, lastLocation)) {
                            mSuccess.invoke(lastLocation!!.locationToMap())
                            logLocation(lastLocation)
                        } else {
                            mSuccess.invoke(location.tencentLocationToMap())
                            logTencentLocation(location)
                        }
                    } else {
                        mError.invoke(buildError(UNAVAILABLE, reason))
                    }
                    // Cancels the pending timeout; if it had already been queued it would return
                    // anyway because the flag is set.
                    handler.removeCallbacks(timeoutRunnable)
                }

                override fun onStatusUpdate(name: String?, status: Int, desc: String?) {}
            }

        fun requestLocation(lastLocation: Location?) {
            this.lastLocation = lastLocation
            val status = mTencentLocationManager.requestSingleFreshLocation(
                request, locationListener, Looper.getMainLooper()
            )
            // A nonzero status means the request was refused, so the error is reported at once and
            // no timeout is posted.
            if (status != 0) {
                mError.invoke(buildError(UNAVAILABLE, "Location request failed"))
            } else {
                // Capped so uptime plus the delay cannot overflow, as with no timeout (Long.MAX_VALUE).
                handler.postDelayed(timeoutRunnable, minOf(timeoutMs, Long.MAX_VALUE / 2))
            }
        }
    }

    private class LocationOptions(
        private val mTimeout: Long,
        private val mMaximumAge: Double,
        private val mEnableHighAccuracy: Boolean,
        private val mDistanceFilter: Float,
    ) {
        fun isHighAccuracy(): Boolean {
            return mEnableHighAccuracy
        }

        fun getMaximumAge(): Double {
            return mMaximumAge
        }

        fun getTimeout(): Long {
            return mTimeout
        }

        companion object {
            /**
             * JavaScript numbers arrive as doubles: timeout 1500.7 becomes 1500 ms. A missing
             * timeout becomes Long.MAX_VALUE, which requestLocation caps, so it never fires in
             * practice. A missing maximumAge becomes Double.MAX_VALUE, so any cached fix
             * qualifies. A missing enableHighAccuracy counts as false.
             */
            fun fromReadableMap(map: ReadableMap): LocationOptions {
                val timeout: Long = if (map.hasKey("timeout")) {
                    map.getDouble("timeout").toLong()
                } else {
                    Long.MAX_VALUE
                }
                val maximumAge = if (map.hasKey("maximumAge")) {
                    map.getDouble("maximumAge")
                } else Double.MAX_VALUE
                val enableHighAccuracy =
                    map.hasKey("enableHighAccuracy") && map.getBoolean("enableHighAccuracy")
                val distanceFilter: Float = if (map.hasKey("distanceFilter")) {
                    map.getDouble("distanceFilter").toFloat()
                } else {
                    RCT_DEFAULT_LOCATION_ACCURACY
                }
                return LocationOptions(
                    timeout, maximumAge, enableHighAccuracy, distanceFilter
                )
            }
        }
    }

    /**
     * One instance shared by every observer; only fixes with error 0 are emitted, and failed fixes
     * are dropped without an event.
     */
    private val mLocationListener: TencentLocationListener = object : TencentLocationListener {
        override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
            if (location != null && error == 0) {
                val emitter = reactApplicationContext.getJSModule<DeviceEventManagerModule.RCTDeviceEventEmitter>(
                    DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                )
                val locationMap = location.tencentLocationToMap()
                emitter.emit("geolocationDidChange", locationMap)
            }
        }

        override fun onStatusUpdate(name: String, status: Int, desc: String?) {
            // Statuses 0, 5 and 2 emit UNAVAILABLE and 4 emits TIMEOUT; any other status emits
            // nothing.
            if (status == 0 || status == 5 || status == 2) {
                emitError(UNAVAILABLE, "Provider $name is out of service.")
            } else if (status == 4) {
                emitError(TIMEOUT, "Provider $name is temporarily unavailable.")
            }
        }
    }


    private fun emitError(errorCode: Int, errorMsg: String) {
        val emitter =
            reactApplicationContext.getJSModule<DeviceEventManagerModule.RCTDeviceEventEmitter>(
                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )
        emitter.emit("geolocationError", buildError(errorCode, errorMsg))
    }

    /**
     * Tries GPS first for high accuracy and network otherwise, then falls back to the other; with
     * high accuracy on, GPS off and network on, the result is NETWORK_PROVIDER. Callers only
     * compare the result with GPS_PROVIDER, so null acts like network.
     */
    private fun getValidProvider(enableHighAccuracy: Boolean): String? {
        val locationManager =
            reactApplicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var provider =
            if (enableHighAccuracy) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        if (!locationManager.isProviderEnabled(provider)) {
            provider = if (provider == LocationManager.GPS_PROVIDER) {
                LocationManager.NETWORK_PROVIDER
            } else {
                LocationManager.GPS_PROVIDER
            }
            if (!locationManager.isProviderEnabled(provider)) {
                return null
            }
        }
        return provider
    }

    @ReactMethod
    override fun getCurrentPosition(options: ReadableMap, success: Callback, error: Callback) {
        val locationOptions = LocationOptions.fromReadableMap(options)
        try {
            val currentTime = System.currentTimeMillis()
            val locationManager = TencentLocationManager.getInstance(reactApplicationContext)
            val locationProvider =
                reactApplicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Throws SecurityException without location permission; the catch below turns that
            // into an UNAVAILABLE error.
            val lastKnownGpsLocation =
                locationProvider.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            // The age test is strict: a fix 4000 ms old passes with maximumAge 5000 but never with
            // maximumAge 0.
            if (lastKnownGpsLocation != null
                && currentTime - lastKnownGpsLocation.time < locationOptions.getMaximumAge()
            ) {
                success.invoke(lastKnownGpsLocation.locationToMap())
                logLocation(lastKnownGpsLocation)
                return
            }
            val lastKnownLocation = locationManager.lastKnownLocation
            if (lastKnownLocation != null && currentTime - lastKnownLocation.time < locationOptions.getMaximumAge()) {
                success.invoke(lastKnownLocation.tencentLocationToMap())
                logTencentLocation(lastKnownLocation)
                return
            }

            // If GPS provider is enabled, request location using GPS provider
            val request = TencentLocationRequest.create()
            val validProvider = getValidProvider(locationOptions.isHighAccuracy())
            // GPS is allowed only when getValidProvider chose it.
            request.isAllowGPS = LocationManager.GPS_PROVIDER == validProvider
            request.requestLevel = 0

            // Request single fresh location
            val singleLocationRequest = SingleLocationRequest(
                locationManager, request, locationOptions.getTimeout(), success, error
            )
            // The platform GPS fix is passed on even when stale or null, as the fallback compared
            // against the fresh result.
            singleLocationRequest.requestLocation(lastKnownGpsLocation)
        } catch (ex: Exception) {
            // Exceptions are logged and reported through the error callback.
            IFLogger.error("error in getCurrentPosition", ex)
            error.invoke(buildError(UNAVAILABLE, ex.message))
        }
    }

    @ReactMethod
    override fun startObserving(options: ReadableMap) {
        val locationManager = TencentLocationManager.getInstance(reactApplicationContext)
        val locationOptions = LocationOptions.fromReadableMap(options)
        try {
            val validProvider = getValidProvider(locationOptions.isHighAccuracy())
            // Removing first means repeated startObserving calls leave a single registration with
            // the newest options.
            locationManager.removeUpdates(mLocationListener)
            val request = TencentLocationRequest.create()
            request.isAllowGPS = LocationManager.GPS_PROVIDER == validProvider
            request.requestLevel = 0
            locationManager.requestLocationUpdates(
                request, mLocationListener, Looper.getMainLooper()
            )
        } catch (ex: Exception) {
            IFLogger.error("error in startObserving", ex)
            emitError(UNAVAILABLE, ex.message ?: "Location request failed")
        }
    }

    @ReactMethod
    override fun stopObserving() {
        val locationManager = TencentLocationManager.getInstance(reactApplicationContext)
        // Only the shared listener is removed; a pending SingleLocationRequest keeps its own
        // listener and timeout.
        locationManager.removeUpdates(mLocationListener)
    }

    companion object {
        /**
         * Used as distanceFilter when the options omit it.
         */
        private const val RCT_DEFAULT_LOCATION_ACCURACY = 100.0f
    }
}
