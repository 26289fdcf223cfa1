/*
 * Drives the add-device flow from the empty device list into DeviceAddActivity and checks three
 * paths: a LAN search that lists a device answering over UDP and opens binding with its serial, a
 * LAN search that finds nothing and restarts when the network changes, and a Bluetooth LE scan
 * that lists only the matching name and moves on to connecting. setUp resets the session, answers
 * device/getDeviceList with an empty list and clears WorkApp.deviceLists, so the list page shows
 * its empty-state buttons. openAddDevice then walks from that page to the add page, and top reads
 * which fragment the add page shows. Each LAN test closes the UDPHelper singleton at its end.
 */
package com.cm.sjy.ui.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.NetWorkChangeEvent;
import com.cm.sjy.service.DeviceSearchService;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.qrcode.QRCodeResultActiviy;
import com.cm.sjy.utils.UDPHelper;
import com.cm.weixiangji.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;


/**
 * Adding a device with Bluetooth provisioning (the scan and the connect step; the provisioning
 * exchange itself runs over GATT with the device's BLE peripheral and can't run here) and finding
 * a device on the LAN (the device's UDP answer is sent to the app's search socket on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // Robolectric's paused Choreographer runs frame callbacks only as the main looper's clock
        // advances, not at once.
        ShadowChoreographer.setPaused(true);
        // An empty deviceList makes the list page show its empty state, whose Bluetooth button
        // openAddDevice presses.
        com.cm.sjy.testing.FakeServer.cloud().answer("device/getDeviceList", Screen.ok("{\"deviceList\":[]}"));
        Session.agreed();
        Session.loggedIn("u1");
        // The static list is cleared here because devices left from an earlier test would replace
        // the empty state.
        WorkApp.deviceLists.clear();
    }

    /** The empty device list's Bluetooth button opens the add-device tips page. */
    private Activity openAddDevice() {
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, new Intent().putExtra("userIn", true)).setup().get();
        assertTrue(Session.waitFor(() -> list.findViewById(R.id.device_list_empty_btn_ble).isShown()));
        Screen.press(list.findViewById(R.id.device_list_empty_btn_ble));
        // Robolectric only records the started intent, so the add page is built from that intent
        // and receives the same extras the list page put in it.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceAddActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceAddActivity.class, next).setup().get();
    }

    /**
     * Returns the last fragment in the support FragmentManager's list, or null when it holds none.
     * The tests treat that fragment as the one on screen.
     */
    private Object top(Activity activity) {
        java.util.List<androidx.fragment.app.Fragment> shown = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void aDeviceAnsweringTheLanSearchIsListedAndOpensBinding() throws Exception {
        Activity add = openAddDevice();
        Screen.press(add.findViewById(R.id.add_net_btn));
        assertTrue(Session.waitFor(() -> top(add) instanceof UdpSearchDeviceFm));
        // the search's receiver runs in the service the search starts
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may be started first, so the queue is drained until the
        // DeviceSearchService intent appears. If none appears, service ends as null and the next
        // assertion fails.
        while (service != null && !DeviceSearchService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(service);
        // Robolectric does not run a started service by itself. The test therefore creates it and
        // delivers onStartCommand with flags 0 and startId 1, which starts the UDP receiver.
        Robolectric.buildService(DeviceSearchService.class, service).create().startCommand(0, 1);
        assertTrue(Session.waitFor(() -> UDPHelper.getInstance().isRunning()));
        // The app's socket port is read at runtime so that the answer reaches the socket the app
        // is actually listening on.
        DatagramSocket appSocket = UDPHelper.getInstance().getUDPSocket();
        // deviceName becomes the row text the test waits for, and deviceSn is expected back as the
        // DATA extra of the binding intent.
        byte[] answer = ("{\"protocol\":1,\"deviceId\":\"d7\",\"deviceSn\":\"CM300000007\",\"deviceName\":\"Box Seven\","
                + "\"portInfo\":{\"hport\":8080,\"hsport\":8081}}").getBytes(StandardCharsets.UTF_8);
        // A separate socket on an ephemeral port sends the answer. try-with-resources closes it
        // after the single send.
        try (DatagramSocket box = new DatagramSocket()) {
            box.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), appSocket.getLocalPort()));
        }
        assertTrue(Session.waitFor(() -> Screen.row(add, "Box Seven") != null));
        Screen.click(add, "Box Seven");
        Intent bind = shadowOf(add).getNextStartedActivity();
        assertEquals(QRCodeResultActiviy.class.getName(), bind.getComponent().getClassName());
        assertEquals("CM300000007", bind.getStringExtra("DATA"));
        // The UDPHelper singleton outlives the activity, so it is closed here to free its socket
        // for later tests.
        UDPHelper.getInstance().close();
    }

    @Test
    public void aNetworkChangeAfterAnEmptyLanSearchSearchesAgain() throws Exception {
        Activity add = openAddDevice();
        Screen.press(add.findViewById(R.id.add_net_btn));
        assertTrue(Session.waitFor(() -> top(add) instanceof UdpSearchDeviceFm));
        // no device answers: the search ends with the "nothing found" sheet
        assertTrue(Session.waitFor(() -> top(add) instanceof NoScanDeviceDialog));
        // the phone joins a Wi-Fi network meanwhile: the sheet goes and the search starts over
        EventBus.getDefault().post(new NetWorkChangeEvent(1));
        // Advancing the main looper by one second lets the posted event be handled and the search
        // restart. The frames stay paused from setUp until then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(add.isFinishing());
        assertTrue(top(add) instanceof UdpSearchDeviceFm);
        UDPHelper.getInstance().close();
    }

    @Test
    public void bluetoothScanListsOnlyTheBoxesAndConnectsToTheOneTapped() throws Exception {
        // Before the page opens, the phone is set up with BLE support, Bluetooth on, location in
        // high-accuracy mode, and the location and Bluetooth scan/connect permissions granted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Activity add = openAddDevice();
        Screen.press(add.findViewById(R.id.add_btn));
        // A registered LeScanCallback on the shadow adapter shows the scan has started.
        assertTrue(Session.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        assertTrue(top(add) instanceof BleScanFragment);
        // Results are fed straight into the first registered callback instead of coming from radio
        // hardware.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        BluetoothDevice box = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(box).setName("CumeBox(CM200000005)");
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(speaker).setName("Speaker");
        // Both devices report the same RSSI and scan record, so only their names differ between
        // the listed and the dropped result.
        scan.onLeScan(box, -40, new byte[]{2, 1, 6});
        scan.onLeScan(speaker, -40, new byte[]{2, 1, 6});
        assertTrue(Session.waitFor(() -> Screen.row(add, "CM200000005") != null));
        // The device named "Speaker" was reported to the same callback but gets no row.
        assertNull(Screen.row(add, "Speaker"));
        Screen.click(add, "CM200000005");
        assertTrue(Session.waitFor(() -> top(add) instanceof DeviceScanConFragment));
        // the GATT connection is asked for; no box answers it here, so it times out and the app
        // says the Bluetooth link was lost
        String lost = add.getString(R.string.device_ble_disconnect_tips_content);
        // Only a dialog that is still showing counts, and its decor view must contain the
        // disconnect text.
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lost) != null));
    }
}
