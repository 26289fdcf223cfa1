/*
 * Runs a WebSocketServer on a free loopback port that plays the device end, and points the test
 * device at it through locationIp and the wsPort in portInfo. It then checks the HDMI tile's two
 * refusals, the remote's login, the key and volume commands, and the logout. Every message the
 * server receives is kept in received and searched by sent. The started latch opens once the
 * server listens. tearDown closes NewSocketManager's connection and stops the server, allowing up
 * to 1000 ms.
 */
package com.cm.sjy.ui.device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ProgressBar;

import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.home.views.ViewHomeUsbHdmiLayout;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HDMI remote control logs in over the device's WebSocket and sends key codes and volume steps. */
@RunWith(RobolectricTestRunner.class)
public class RemoterTest {

    /**
     * The server thread adds to this list while the test thread streams over it, which is why a
     * CopyOnWriteArrayList is used.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Counted down once in onStart. The test waits on it for up to 10 seconds before it connects,
     * so the port is bound first.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    /** The device's WebSocket end, on a free port of 127.0.0.1: answers userLogin with the volume range. */
    private final WebSocketServer box = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // Each message is recorded before any reply, so the login request is checkable even if
            // the reply is delayed.
            received.add(message);
            if (message.contains("\"cmdName\":\"userLogin\"")) {
                // a box answers after a moment, by when the page listens
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Catching the exception cleared the thread's interrupt flag, so the flag is
                    // set again.
                    Thread.currentThread().interrupt();
                }
                // The range of 0 to 15 with a current value of 14 is what the test asserts on: the
                // bar first reads 14, then stops at 15 after two increases.
                conn.send("{\"cmdName\":\"userLogin\",\"code\":1,\"info\":\"\",\"data\":{\"maxVolume\":15,\"minVolume\":0,\"curVolume\":14}}");
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    };

    @After
    public void tearDown() throws Exception {
        NewSocketManager.getInstance().close();
        box.stop(1000);
    }

    /**
     * This is a plain substring test on the raw messages. The fragments the test passes depend on
     * the exact key order and spacing of the JSON the app sends.
     */
    private boolean sent(String part) {
        return received.stream().anyMatch(m -> m.contains(part));
    }

    @Test
    public void remoteLogsInAndSendsKeys() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        // Set before start, so the bind can reuse an address left over from an earlier server.
        box.setReuseAddr(true);
        box.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        DeviceModel device = Session.device("dev1");
        device.deviceSN = "CM20001";
        device.setLocationIp("127.0.0.1");
        // wsPort is the only key in portInfo, set to the server's chosen port.
        device.portInfo = "{\"wsPort\":" + box.getPort() + "}";

        // The home tile in HDMI mode refuses while the device reports HDMI off, and while the phone is not near.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ViewHomeUsbHdmiLayout tile = new ViewHomeUsbHdmiLayout(home, null);
        tile.checkViewState(false);
        // With HDMI at 0, pressing the tile gives the hdmi_close toast. At 1 that check passes,
        // and the next press gets the network tip instead.
        CMDeviceUtils.getExternalDevice().HDMI = 0;
        Screen.press(tile.findViewById(R.id.root));
        assertEquals(app.getString(R.string.hdmi_close), Screen.toast());
        CMDeviceUtils.getExternalDevice().HDMI = 1;
        Screen.press(tile.findViewById(R.id.root));
        assertEquals(app.getString(R.string.connet_remoter_network_tip), Screen.toast());

        // The home page opens the device's socket; the remote logs in through it.
        NewSocketManager.getInstance().switchWebsocket();
        assertTrue(Session.waitFor(() -> NewSocketManager.getInstance().isConnect()));
        Activity remote = Robolectric.buildActivity(WXJRemoterActivity.class).setup().get();
        ProgressBar volume = remote.findViewById(R.id.pb_volume);
        // Reading 14 shows the delayed userLogin reply was received and applied to the bar.
        assertTrue(Session.waitFor(() -> volume.getProgress() == 14));
        assertTrue(sent("\"cmdName\":\"userLogin\",\"deviceId\":\"dev1\""));

        Screen.press(remote.findViewById(R.id.btn_remoter_up));
        // The up button sends key value 19 with the setKey command.
        assertTrue(Session.waitFor(() -> sent("\"keyValue\":19,\"cmdName\":\"setKey\"")));
        for (int i = 0; i < 2; i++) {
            Screen.press(remote.findViewById(R.id.layout_volume_increase));
        }
        // Counting the matches, rather than only checking for one, shows that each of the two
        // presses sent its own keyValue 24 message.
        assertTrue(Session.waitFor(() -> received.stream().filter(m -> m.contains("\"keyValue\":24")).count() == 2));
        // the bar stops at the top of the 0..15 range
        assertEquals(15, volume.getProgress());

        // Finishing the page is what sends userLogout over the socket that is still open.
        remote.finish();
        assertTrue(Session.waitFor(() -> sent("\"cmdName\":\"userLogout\"")));
    }
}
