package com.torverex.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCTLocationModuleTest {
    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTLocationModule location = new FCTLocationModule(react.context);
    private final List<String> results = new ArrayList<>();

    @Test
    public void aFreshCachedGpsFixIsReturnedWithoutANewRequest() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() - 30000);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        location.getCurrentPosition(JavaOnlyMap.of("maximumAge", 60000), args -> results.add("ok " + args[0]), args -> results.add("error " + args[0]));

        assertEquals("[ok {coords={provider=gps, latitude=31.23, longitude=121.47, altitude=0.0, accuracy=5.0, heading=0.0, speed=0.0}, timestamp="
                + (double) fix.getTime() + ", mocked=false}]", results.toString());
    }

    @Test
    public void withNoCachedFixARequestTheSdkCannotStartFailsAtOnceAsUnavailable() {
        location.getCurrentPosition(JavaOnlyMap.of("timeout", 1000, "maximumAge", 0), args -> results.add("ok " + args[0]), args -> results.add("error " + args[0]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals("[error {code=2.0, message=Location request failed}]", results.toString());
    }
}
