/*
 * Feeds the system connectivity broadcast to the app and reads the network state it posts on
 * EventBus. setUp clears Robolectric's network list and registers Listener, which records the
 * state of each NetWorkChangeEvent. network adds one network of a given type and connection state,
 * and broadcast sends CONNECTIVITY_ACTION and returns the last state heard. Each test lists a
 * different set of networks and compares that state.
 */
package com.cm.sjy.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cm.sjy.testing.Session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The system's connectivity broadcast tells the app which network it is on (Wi-Fi, mobile, none). */
@RunWith(RobolectricTestRunner.class)
public class NetWorkChangeReceiverTest {

    public static class Listener {
        /**
         * Every state in arrival order; broadcast clears the list before sending.
         */
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onNetWorkChangeEvent(NetWorkChangeEvent event) {
            states.add(event.netWorkState);
        }
    }

    private Application app;
    private ShadowConnectivityManager networks;
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        app = RuntimeEnvironment.getApplication();
        Session.agreed();
        networks = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Each test starts with no networks, which noNetwork relies on.
        networks.clearAllNetworks();
        EventBus.getDefault().register(listener);
    }

    private void network(int id, int type, boolean connected) {
        // The detailed and the coarse state are kept in step, so either check sees the same
        // answer.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance is given no type name here, so "WIFI" or "MOBILE" is set by reflection
        // according to the type.
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        networks.addNetwork(ShadowNetwork.newInstance(id), info);
    }

    /** What the app last heard from the system's broadcast (manifest receiver and the one WorkApp registers). */
    private int broadcast() {
        listener.states.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // This wait's result is ignored; if nothing arrives, the get below fails on the empty
        // list.
        Session.waitFor(() -> !listener.states.isEmpty());
        // The last value is taken because more than one receiver can post for a single broadcast.
        return listener.states.get(listener.states.size() - 1);
    }

    @Test
    public void wifiOnly() {
        network(1, ConnectivityManager.TYPE_WIFI, true);
        // Wi-Fi alone reports 1.
        assertEquals(1, broadcast());
    }

    @Test
    public void wifiDroppedLeavesMobileData() {
        network(1, ConnectivityManager.TYPE_WIFI, false);
        network(2, ConnectivityManager.TYPE_MOBILE, true);
        // The disconnected Wi-Fi entry does not count, and connected mobile alone gives WAP.
        assertEquals(NetWorkChangeReceiver.NetWorkState.WAP, broadcast());
    }

    @Test
    public void wifiAndMobileStayBothWhenAnotherNetworkIsListed() {
        network(1, ConnectivityManager.TYPE_WIFI, true);
        network(2, ConnectivityManager.TYPE_MOBILE, true);
        network(3, ConnectivityManager.TYPE_MOBILE, true);
        // A second mobile entry leaves the state at 3, the same as Wi-Fi and mobile together.
        assertEquals(3, broadcast());
    }

    @Test
    public void noNetwork() {
        // The empty list left by setUp gives NONE.
        assertEquals(NetWorkChangeReceiver.NetWorkState.NONE, broadcast());
    }
}
