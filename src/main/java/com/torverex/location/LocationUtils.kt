@file:JvmName("LocationUtils")

package com.torverex.location

import android.location.Location
import android.os.Build
import android.text.format.DateFormat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.torverex.base.util.AppState
import com.torverex.base.util.log
import com.tencent.map.geolocation.TencentLocation

private val buffer = DoubleArray(2)

/**
 * Does nothing for a null location and writes the log only when AppState.isLogEnabled. The time is
 * formatted as hours:minutes:seconds only, so the date is dropped.
 */
fun logLocation(location: Location?) {
    location?.apply {
        if (AppState.isLogEnabled()) {
            val datetime: CharSequence = DateFormat.format("HH:mm:ss", this.time)
            log("定位结果", "经度=" + longitude + ",维度=" + latitude +
                    ",来源=" + provider + ",精度=" + accuracy +
                    ",时间=" + datetime)
        }
    }
}

/**
 * Same log line as logLocation, built from a TencentLocation.
 */
fun logTencentLocation(location: TencentLocation?) {
    location?.apply {
        if (AppState.isLogEnabled()) {
            val datetime: CharSequence = DateFormat.format("HH:mm:ss", this.time)
            log("定位结果", "经度=" + this.longitude + ",维度=" + this.latitude +
                    ",来源=" + this.provider + ",精度=" + this.accuracy +
                    ",时间=" + datetime)
        }
    }
}

/** Determines whether one Location reading is better than the current Location fix */
fun isBetterLocation(tencentLocation: TencentLocation?, location: Location?): Boolean {
    // A missing new reading is never better, even when the current fix is also null.
    if(tencentLocation == null) {
        return false
    }
    if (location == null) {
        // A new location is always better than no location
        return true
    }

    // Check whether the new location fix is newer or older
    val timeDelta: Long = tencentLocation.time - location.time
    // The window is 1000 * 60 * 2 = 120000 ms. A reading 121 s newer wins whatever its accuracy;
    // one 119 s newer falls through to the accuracy checks.
    val isSignificantlyNewer = timeDelta > 1000 * 60 * 2
    val isSignificantlyOlder = timeDelta < -1000 * 60 * 2
    val isNewer = timeDelta > 0L
    if (isSignificantlyNewer) {
        return true
        // If the new location is more than two minutes older, it must be worse
    } else if (isSignificantlyOlder) {
        return false
    }
    // Check whether the new location fix is more or less accurate
    val accuracyDelta = (tencentLocation.accuracy - location.accuracy).toInt()
    val isLessAccurate = accuracyDelta > 0
    val isMoreAccurate = accuracyDelta < 0
    // A reading more than 200 m worse is rejected even when it is newer and from the same
    // provider.
    val isSignificantlyLessAccurate = accuracyDelta > 200
    // Check if the old and new location are from the same provider
    val isFromSameProvider: Boolean = tencentLocation.provider == location.provider
    // Determine location quality using a combination of timeliness, accuracy and provider
    return if (isMoreAccurate) {
        true
    } else if (isNewer && !isLessAccurate) {
        true
    } else isNewer && !isSignificantlyLessAccurate && isFromSameProvider
}

/**
 * Bearing is exposed as "heading". The timestamp is epoch milliseconds as a double, and "mocked"
 * sits beside "coords", not inside it.
 */
fun Location.locationToMap(): WritableMap {
    val map = Arguments.createMap()
    val coords = Arguments.createMap()
    coords.putString("provider", this.provider)
    coords.putDouble("latitude", this.latitude)
    coords.putDouble("longitude", this.longitude)
    coords.putDouble("altitude", this.altitude)
    coords.putDouble("accuracy", this.accuracy.toDouble())
    coords.putDouble("heading", this.bearing.toDouble())
    coords.putDouble("speed", this.speed.toDouble())
    map.putMap("coords", coords)
    map.putDouble("timestamp", this.time.toDouble())
    // isFromMockProvider exists from API 18; older devices always report false.
    if (Build.VERSION.SDK_INT >= 18) {
        map.putBoolean("mocked", this.isFromMockProvider)
    } else {
        map.putBoolean("mocked", false)
    }
    return map
}

fun TencentLocation.tencentLocationToMap(): WritableMap {
    val map = Arguments.createMap()
    val coords = Arguments.createMap()
    coords.putString("provider", this.provider)
    coords.putDouble("latitude", this.latitude)
    coords.putDouble("longitude", this.longitude)
    coords.putDouble("altitude", this.altitude)
    coords.putDouble("accuracy", this.accuracy.toDouble())
    coords.putDouble("heading", this.bearing.toDouble())
    coords.putDouble("speed", this.speed.toDouble())
    map.putMap("coords", coords)
    map.putDouble("timestamp", this.time.toDouble())
    // Only the value 1 counts as mocked; every other value maps to false.
    val mockGps: Int = this.isMockGps()
    if(mockGps == 1) {
        map.putBoolean("mocked", true)
    } else {
        map.putBoolean("mocked", false)
    }
    return map
}
