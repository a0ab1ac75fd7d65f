/*
 * Checks that the network module reports the active network of the shadow connectivity manager
 * each time it is asked, with no app host. The test swaps the active network between calls and
 * turns each callback's map into an "isConnected type" string, so three calls give three entries
 * in order.
 */
package com.torverex.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.ReadableMap;
import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The network is Robolectric's ShadowConnectivityManager. */
@RunWith(RobolectricTestRunner.class)
public class FCTNetworkModuleTest {
    @Test
    public void reachabilityFollowsTheActiveNetwork() {
        ProxyReactContext react = new ProxyReactContext();
        FCTNetworkModule module = new FCTNetworkModule(react.context);
        ConnectivityManager manager = (ConnectivityManager) react.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> states = new ArrayList<>();

        // A connected Wi-Fi network maps to true wifi, while a mobile network still connecting
        // maps to false cellular.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        module.getNetworkState(args -> states.add(state(args)));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        module.getNetworkState(args -> states.add(state(args)));
        // With no active network at all, the answer is not connected with type none.
        shadowOf(manager).setActiveNetworkInfo(null);
        module.getNetworkState(args -> states.add(state(args)));

        assertEquals("[true wifi, false cellular, false none]", states.toString());
    }

    /**
     * The callback's first argument is the state map, and only its isConnected and type keys are
     * read.
     */
    private static String state(Object[] args) {
        ReadableMap map = (ReadableMap) args[0];
        return map.getBoolean("isConnected") + " " + map.getString("type");
    }
}
