// Part of the React Native host stand-in: the Tencent location SDK's location engine, which cannot run on this JVM.
// The SDK stays the real library; its TencentLocationManager's called members serve the fixes of Android's
// LocationManager as Robolectric holds it (the console's "location" gives the device's GPS a fix), each fix turned
// into a TencentLocation by a proxy.
package rnhost;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = TencentLocationManager.class, isInAndroidSdk = false)
public class ShadowTencentLocationManager {
    private static TencentLocationManager instance;
    private final Map<TencentLocationListener, LocationListener> listeners = new ConcurrentHashMap<>();

    /** The SDK's own constructor starts its engine: it does nothing here. */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(TencentLocationManager.class, ClassParameter.from(Context.class, context));
        }
        return instance;
    }

    @Implementation
    protected int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return listen(request, listener, looper, false);
    }

    @Implementation
    protected int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return listen(request, listener, looper, true);
    }

    @Implementation
    protected void removeUpdates(TencentLocationListener listener) {
        LocationListener fixes = listeners.remove(listener);
        if (fixes != null) {
            device().removeUpdates(fixes);
        }
    }

    /** The newest fix the device has had from any of its sources. */
    @Implementation
    protected TencentLocation getLastKnownLocation() {
        Location fix = device().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        return fix == null ? null : toTencentLocation(fix);
    }

    /** The engine listens to the device: every source when the request allows GPS, else the network's; once or until removed. */
    private int listen(TencentLocationRequest request, TencentLocationListener listener, Looper looper, boolean once) {
        removeUpdates(listener);
        LocationListener fixes = fix -> {
            if (once) {
                removeUpdates(listener);
            }
            listener.onLocationChanged(toTencentLocation(fix), TencentLocation.ERROR_OK, "OK");
        };
        listeners.put(listener, fixes);
        device().requestLocationUpdates(request.isAllowGPS() ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER,
                0, 0, fixes, looper);
        return 0;
    }

    private static LocationManager device() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The SDK's view of a device fix: the getters Location also has read the fix; address, POIs and the like stay empty. */
    static TencentLocation toTencentLocation(Location fix) {
        return (TencentLocation) Proxy.newProxyInstance(TencentLocation.class.getClassLoader(), new Class<?>[] {TencentLocation.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isMockGps":
                            return fix.isMock() ? 1 : 0;
                        case "getElapsedRealtime":
                            return fix.getElapsedRealtimeNanos() / 1_000_000;
                        case "getCoordinateType":
                            return TencentLocationManager.COORDINATE_TYPE_WGS84;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "TencentLocation[" + fix + "]";
                        default:
                            try {
                                return Location.class.getMethod(method.getName()).invoke(fix);
                            } catch (NoSuchMethodException notAFixValue) {
                                Class<?> type = method.getReturnType();
                                return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
                            }
                    }
                });
    }
}
