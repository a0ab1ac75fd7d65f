/*
 * Drives the location module through a started app host, feeding it fixes and time by console
 * commands and reading the JS lines it produces. A request registers a success callback and an
 * error callback by $cb number, and an answer shows as a callback line with that number. Observing
 * sends each fix as a geolocationDidChange event between startObserving and stopObserving. A
 * cached GPS fix young enough can answer a request without waiting.
 */
package com.torverex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTLocationModuleTest {
    private final List<String> js = new CopyOnWriteArrayList<>();
    private AppHost host;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** JSON written with ' for "; the first command starts the app. */
    private void run(String command) throws Exception {
        // The host is started lazily by the first command, so every test must run one before the
        // @After stop.
        if (host == null) host = AppHost.start(js::add, false);
        host.run(command.replace('\'', '"'));
    }

    /**
     * Keeps only lines sent to JS that begin with the given text, so a prefix that ends mid-fix
     * pins both the callback number and the coordinates.
     */
    private List<String> reached(String start) {
        return js.stream().filter(line -> line.startsWith("JS <- " + start)).collect(Collectors.toList());
    }

    @Test
    public void aRequestAnswersTheNextFixAndObservingEmitsEachFixUntilStopped() throws Exception {
        run("['call','FCTLocationModule','getCurrentPosition',{'timeout':5000,'maximumAge':0},{'$cb':1},{'$cb':2}]");
        assertEquals(0, reached("callback").size());
        run("['location',31.23,121.47,8]");
        assertEquals(1, reached("callback 1 [{coords={provider=gps, latitude=31.23, longitude=121.47, altitude=0.0, accuracy=8.0,").size());

        // Without a timeout the request waits for the next fix as well.
        run("['call','FCTLocationModule','getCurrentPosition',{'maximumAge':0},{'$cb':3},{'$cb':4}]");
        // After 10 ms the count is still one, so with maximumAge 0 the earlier fix does not answer
        // this request.
        run("['wait',10]");
        assertEquals(reached("callback").toString(), 1, reached("callback").size());
        run("['location',31.23,121.47,7]");
        assertEquals(1, reached("callback 3 [{coords={provider=gps, latitude=31.23, longitude=121.47, altitude=0.0, accuracy=7.0,").size());

        run("['call','FCTLocationModule','startObserving',{'distanceFilter':10}]");
        run("['location',31.24,121.48,6]");
        run("['location',31.25,121.49,5]");
        run("['call','FCTLocationModule','stopObserving']");
        // This fix comes after stopObserving, so only two change events are expected.
        run("['location',31.26,121.5,5]");
        List<String> changes = reached("RCTDeviceEventEmitter.emit [geolocationDidChange");
        assertEquals(js.toString(), 2, changes.size());
        assertTrue(changes.get(0), changes.get(0).contains("latitude=31.24, longitude=121.48"));
        assertTrue(changes.get(1), changes.get(1).contains("latitude=31.25, longitude=121.49"));
    }

    @Test
    public void aCachedGpsFixYoungerThanMaximumAgeAnswersAtOnceAndWithoutAFixTheRequestTimesOut() throws Exception {
        run("['call','FCTLocationModule','getCurrentPosition',{'timeout':1000,'maximumAge':0},{'$cb':1},{'$cb':2}]");
        // Advancing the main looper 1.5 s passes the 1 s timeout, and the short wait lets the
        // error reach JS on callback 2 with code 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        run("['wait',10]");
        assertEquals("[JS <- callback 2 [{code=3.0, message=Location request timed out}]]", reached("callback").toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() - 30000);
        // The fix is 30 s old, younger than maximumAge 60000, so the next request answers from it
        // at once; get(1) is read because get(0) is the earlier timeout error.
        shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        run("['call','FCTLocationModule','getCurrentPosition',{'maximumAge':60000},{'$cb':3},{'$cb':4}]");
        assertEquals("JS <- callback 3 [{coords={provider=gps, latitude=31.23, longitude=121.47, altitude=0.0, accuracy=5.0, heading=0.0, speed=0.0}, timestamp="
                + (double) fix.getTime() + ", mocked=false}]", reached("callback").get(1));
    }
}
