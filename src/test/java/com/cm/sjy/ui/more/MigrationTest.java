/*
 * Covers data migration between two devices: the owner reaching the confirm page by picking a
 * device found by the LAN search, and the progress pages' repeating polls. The device fake server
 * answers the requests for both the source and the target device, and a UDP packet sent to the
 * app's search socket plays the new device's answer. progressPage builds the running-migration
 * activity with a canned progress reply. pollWaiting reads the main looper's queue by reflection
 * to tell whether a progress page still has a poll scheduled, which the tests check after the page
 * is destroyed or done. The locale tests switch the JVM-wide default locale and restore it in
 * finally.
 */
package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.service.DeviceSearchService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.sjy.ui.datamigration.DataMigrationActivity;
import com.cm.sjy.ui.datamigration.MigrationConfirmactionFm2;
import com.cm.sjy.ui.datamigration.MigrationRunProgressFrm;
import com.cm.sjy.ui.datamigration.MigrationRunProgressFrm2;
import com.cm.sjy.ui.datamigration.service.ProgressInfoResp;
import com.cm.sjy.utils.UDPHelper;
import com.cm.weixiangji.R;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The owner, on the device's LAN, picks the new device that answered the LAN search and gets
 * to the migration's confirm page (the copy itself then runs on the devices).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class MigrationTest {

    /**
     * Disk-info reply template: %s becomes the disk serial, OLD for the request flagged
     * isSourceDevice and NEW for the other, so the confirm page's assertions can tell which reply
     * went to which side.
     */
    private static final String DISKS = "{\"capacity\":2000000000,\"userSize\":1000,\"diskInfo\":[{\"diskSn\":\"%s\",\"name\":\"Disk\",\"capacity\":2000000000}]}";

    /**
     * cloud serves the online check, while device answers the LAN, transfer and progress commands.
     */
    private FakeServer cloud;
    private FakeServer device;

    /**
     * No test is online or near yet at this point: each test picks Session.online(cloud) or
     * Session.near(device) itself, because being on the device's LAN or away from it decides
     * whether migration is offered.
     */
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
        // Reachable only through the cloud, so the migration item must show the migration_fun_tips
        // toast and start no activity.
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
        // The app may have started other services first; the loop skips to the DeviceSearchService
        // intent, because Robolectric only records service starts and the test must run this one
        // itself.
        while (service != null && !DeviceSearchService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Creating and starting the service brings up the UDP receiver, and the wait below
        // confirms it is running before the search page expects answers.
        Robolectric.buildService(DeviceSearchService.class, service).create().startCommand(0, 1);
        assertTrue(Session.waitFor(() -> UDPHelper.getInstance().isRunning()));
        Activity page = DevicePage.open();
        Activity migration = DevicePage.item(page, R.string.migration_title, DataMigrationActivity.class);
        // next leads to the search step. Waiting for its title makes sure the page is searching
        // before the answer packet is sent.
        Screen.press(migration.findViewById(R.id.step_next));
        String searching = migration.getString(R.string.migration_device_search_title);
        assertTrue(Session.waitFor(() -> Screen.text(migration.getWindow().getDecorView(), searching) != null));
        // the new device answers the page's search (within its 10 s), in the plain-http answer form
        // (a newer answer's device is asked over https, which the test's device server doesn't speak)
        byte[] answer = "{\"deviceId\":\"d2\",\"deviceSn\":\"CM200000002\",\"deviceName\":\"New Box\",\"isOwner\":true,\"ip\":\"127.0.0.1\",\"cmdPort\":8080}"
                .getBytes(StandardCharsets.UTF_8);
        // The answer goes from a throwaway socket to the loopback port that the app's UDP socket
        // is bound to; try-with-resources closes the sender.
        try (DatagramSocket box = new DatagramSocket()) {
            box.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), UDPHelper.getInstance().getUDPSocket().getLocalPort()));
        }
        assertTrue(Session.waitFor(() -> Screen.row(migration, "New Box") != null));
        // Pressing the card selects New Box as the target.
        Screen.press(Screen.row(migration, "New Box").findViewById(R.id.card_bg));
        // the search page's own "next" shows once a device is chosen
        assertTrue(Session.waitFor(() -> Screen.shown(migration, R.id.step_next) != null));
        Screen.press(Screen.shown(migration, R.id.step_next));
        // The search page's next restarts DataMigrationActivity with toConfirmPage set. The static
        // fields of MigrationConfirmactionFm2 then hold the chosen device d2, the target's disk
        // reply NEW and the source's OLD.
        Activity confirm = DevicePage.follow(migration, DataMigrationActivity.class);
        assertTrue(confirm.getIntent().getBooleanExtra("toConfirmPage", false));
        assertEquals("d2", MigrationConfirmactionFm2.toDevModel.getDeviceId());
        assertEquals("NEW", MigrationConfirmactionFm2.toInfoResp.getDiskInfo().get(0).getDiskSn());
        assertEquals("OLD", MigrationConfirmactionFm2.fromInfoResp.getDiskInfo().get(0).getDiskSn());
        // Closing the shared UDP helper keeps its socket from carrying over into later tests.
        UDPHelper.getInstance().close();
    }

    @Test
    public void closedProgressPageStopsPolling() throws Exception {
        // Two recorded polls plus a queued callback prove that polling repeats. After destroy,
        // idling 6 seconds runs whatever was due in that span, so no callback of the page left in
        // the queue means it stopped rescheduling.
        ActivityController<DataMigrationActivity> page = progressPage(3);
        assertTrue(Session.waitFor(() -> device.commands("transferProgressInfo").size() >= 2 && pollWaiting(MigrationRunProgressFrm2.class)));
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(pollWaiting(MigrationRunProgressFrm2.class));
    }

    @Test
    public void closedFirstProgressPageStopsPollingToo() throws Exception {
        ActivityController<DataMigrationActivity> page = progressPage(3);
        // The first progress page is started on top of the activity, so its own polling is the one
        // that must stop when the activity is destroyed.
        page.get().start(MigrationRunProgressFrm.newInstance(new DeviceModel(), task(), 1));
        assertTrue(Session.waitFor(() -> device.commands("transferProgressInfo").size() >= 2 && pollWaiting(MigrationRunProgressFrm.class)));
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(pollWaiting(MigrationRunProgressFrm.class));
    }

    @Test
    public void progressPageStopsPollingWhenTheMigrationIsDone() throws Exception {
        // With task_start 6 the test expects the success button, and after 6 more seconds no
        // progress poll may remain queued.
        ActivityController<DataMigrationActivity> page = progressPage(6);
        assertTrue(Session.waitFor(() -> Screen.shown(page.get(), R.id.migration_successful_btn) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(pollWaiting(MigrationRunProgressFrm2.class));
    }

    @Test
    public void progressShowsUnderACommaLocale() throws Exception {
        // German formats decimals with a comma. The reply's completeSize 5 of allSize 10 gives 5 /
        // 10 = 0.5, which the page must still show as 50.0% with a point.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityController<DataMigrationActivity> page = progressPage(3);
            assertTrue(Session.waitFor(() -> Screen.text(page.get().getWindow().getDecorView(), "50.0%") != null));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void firstProgressPageShowsAnErrorUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityController<DataMigrationActivity> page = progressPage(3);
            // The reply switches to status 3 before the first page starts, and the test expects
            // that page to show step_restart even under the comma locale.
            device.command("transferProgressInfo", Screen.ok("{\"taskId\":\"t1\",\"status\":3,\"task_start\":3,\"completeSize\":5,\"allSize\":10}"));
            MigrationRunProgressFrm first = MigrationRunProgressFrm.newInstance(new DeviceModel(), task(), 1);
            page.get().start(first);
            assertTrue(Session.waitFor(() -> first.getView() != null && first.getView().findViewById(R.id.step_restart).getVisibility() == View.VISIBLE));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The running migration's page, its device answering each progress poll with the stage. */
    private ActivityController<DataMigrationActivity> progressPage(int stage) {
        // Each progress page needs the LAN link first. The stubbed reply reports 5 of 10 done at
        // the given stage, and the extras describe a migration already under way: target serial
        // CM200000002, task t1 and transDeviceType 1.
        assertTrue(Session.near(device));
        device.command("transferProgressInfo", Screen.ok("{\"taskId\":\"t1\",\"status\":1,\"task_start\":" + stage + ",\"completeSize\":5,\"allSize\":10}"));
        DeviceModel target = new DeviceModel();
        target.deviceSN = "CM200000002";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataMigrationActivity.class)
                .putExtra("toDeviceModel", target).putExtra("progressInfoResp", task()).putExtra("transDeviceType", 1);
        // setup() runs create, start and resume, so the page is already polling when it is
        // returned.
        return Robolectric.buildActivity(DataMigrationActivity.class, intent).setup();
    }

    /**
     * A fresh task holding only the id t1, which matches the taskId of every stubbed progress
     * reply.
     */
    private static ProgressInfoResp task() {
        ProgressInfoResp task = new ProgressInfoResp();
        task.setTaskId("t1");
        return task;
    }

    /** Whether a progress poll of that page waits in the main thread's queue. */
    static boolean pollWaiting(Class<?> page) {
        // The public API cannot list pending messages, so this walks MessageQueue's private list
        // from mMessages through each Message's next. A poll counts when its Runnable's class name
        // starts with the page's name plus $, that is, a class nested in that page. The queue's
        // lock is held so the list does not change during the walk.
        try {
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            MessageQueue queue = Looper.getMainLooper().getQueue();
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(page.getName() + "$")) return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            // A missing private field fails the test as an assertion instead of passing silently.
            throw new AssertionError(e);
        }
    }
}
