package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cm.sjy.service.DeviceSearchService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.sjy.ui.datamigration.DataMigrationActivity;
import com.cm.sjy.ui.datamigration.MigrationConfirmactionFm2;
import com.cm.sjy.utils.UDPHelper;
import com.cm.weixiangji.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The owner, on the device's LAN, picks the new device that answered the LAN search and gets
 * to the migration's confirm page (the copy itself then runs on the devices).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class MigrationTest {

    private static final String DISKS = "{\"capacity\":2000000000,\"userSize\":1000,\"diskInfo\":[{\"diskSn\":\"%s\",\"name\":\"Disk\",\"capacity\":2000000000}]}";

    private FakeServer cloud;
    private FakeServer device;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        device = FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DevicePage.ownedDevice();
    }

    @Test
    public void awayFromTheDevicesLanMigrationIsNotOffered() {
        assertTrue(Session.online(cloud));
        Activity page = DevicePage.open();
        Screen.click(page, page.getString(R.string.migration_title));
        assertTrue(Session.waitFor(() -> page.getString(R.string.migration_fun_tips).equals(Screen.toast())));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void onTheLanTheNewDeviceFoundByTheSearchLeadsToTheConfirmPage() throws Exception {
        assertTrue(Session.near(device));
        // both devices answer on the LAN: the current one as the source, the new one as the target
        device.answer("device/directTransfer.json", request -> "getTransferDiskInfo".equals(request.cmdName())
                ? Screen.ok(String.format(DISKS, request.body.contains("\"isSourceDevice\":true") ? "OLD" : "NEW")) : null);
        // the LAN search's receiver runs in the service the app starts for it
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !DeviceSearchService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(DeviceSearchService.class, service).create().startCommand(0, 1);
        assertTrue(Session.waitFor(() -> UDPHelper.getInstance().isRunning()));
        Activity page = DevicePage.open();
        Activity migration = DevicePage.item(page, R.string.migration_title, DataMigrationActivity.class);
        Screen.press(migration.findViewById(R.id.step_next));
        String searching = migration.getString(R.string.migration_device_search_title);
        assertTrue(Session.waitFor(() -> Screen.text(migration.getWindow().getDecorView(), searching) != null));
        // the new device answers the page's search (within its 10 s), in the plain-http answer form
        // (a newer answer's device is asked over https, which the test's device server doesn't speak)
        byte[] answer = "{\"deviceId\":\"d2\",\"deviceSn\":\"CM200000002\",\"deviceName\":\"New Box\",\"isOwner\":true,\"ip\":\"127.0.0.1\",\"cmdPort\":8080}"
                .getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket box = new DatagramSocket()) {
            box.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), UDPHelper.getInstance().getUDPSocket().getLocalPort()));
        }
        assertTrue(Session.waitFor(() -> Screen.row(migration, "New Box") != null));
        Screen.press(Screen.row(migration, "New Box").findViewById(R.id.card_bg));
        // the search page's own "next" shows once a device is chosen
        assertTrue(Session.waitFor(() -> Screen.shown(migration, R.id.step_next) != null));
        Screen.press(Screen.shown(migration, R.id.step_next));
        Activity confirm = DevicePage.follow(migration, DataMigrationActivity.class);
        assertTrue(confirm.getIntent().getBooleanExtra("toConfirmPage", false));
        assertEquals("d2", MigrationConfirmactionFm2.toDevModel.getDeviceId());
        assertEquals("NEW", MigrationConfirmactionFm2.toInfoResp.getDiskInfo().get(0).getDiskSn());
        assertEquals("OLD", MigrationConfirmactionFm2.fromInfoResp.getDiskInfo().get(0).getDiskSn());
        UDPHelper.getInstance().close();
    }
}
