/*
 * Covers the device list page against a fake cloud listing two devices, d1 (Box One) and d2 (Box
 * Two), each built by device(). setUp clears the static state an earlier test of the class leaves
 * and stores a session cookie. openList() opens the page and waits through its fetch and online
 * checks until the rows show. Each test then presses a row. An online device is logged into and
 * the main page reopens, while an offline one is refused. The right-hand button removes a device
 * after a confirm, but the row stays when the cloud refuses.
 */
package com.cm.sjy.ui.home.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The device list: switch the current device, and remove an offline device from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class DeviceListTest {

    /**
     * Builds one device entry: the serial is CM20000000 followed by the id without its first
     * letter, so d2 gives CM200000002. portInfo is a JSON string nested inside the JSON, hence the
     * double escaping.
     */
    static String device(String id, String name) {
        return "{\"accessId\":\"u1\",\"deviceId\":\"" + id + "\",\"deviceSN\":\"CM20000000" + id.substring(1)
                + "\",\"deviceOwnerName\":\"" + name + "\",\"devicePermission\":1,\"portInfo\":\"{\\\"hsport\\\":8081}\"}";
    }

    /**
     * Both devices wrapped as a successful list answer.
     */
    static final String LIST = Screen.ok("{\"deviceList\":[" + device("d1", "Box One") + "," + device("d2", "Box Two") + "]}");

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true); // the rows' online dots pulse for ever
        // what an earlier test of this class left: the device list, the current device, the list's counters
        WorkApp.deviceLists.clear();
        WorkApp.setDeviceModel(null);
        // Setting the static instance to null makes the next use build a new manager.
        org.robolectric.util.ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        // Each test adds its own answer for the online check on top of this list.
        cloud = FakeServer.cloud().answer("device/getDeviceList", LIST);
        Session.agreed();
        Session.loggedIn("u1");
        // the session cookie a login leaves: the device login sends it
        WorkApp.getContext().getSharedPreferences("cookie_share", 0).edit()
                .putInt("cookie_size", 1).putString("cookie_key1", "sid=s%3Aabc.def").commit();
    }

    /**
     * Counts the requests made so far so the waits below see only new ones from this page.
     */
    private Activity openList(Intent intent) {
        int lists = cloud.requests("device/getDeviceList").size();
        int checks = cloud.requests("device/isOnline").size();
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        // the list is fetched afresh, and its rows show once every device's online check is
        // answered: each step of the app's chain (which has delays of its own) awaited in turn
        assertTrue(Session.waitFor(() -> cloud.requests("device/getDeviceList").size() > lists));
        // At least two new online checks, one for each listed device.
        assertTrue(Session.waitFor(() -> cloud.requests("device/isOnline").size() >= checks + 2));
        assertTrue(Session.waitFor(() -> Screen.row(list, "Box Two") != null));
        // The result is ignored; the rest of the chain settles before the test presses anything.
        Session.waitFor(() -> false);
        return list;
    }

    @Test
    public void choosingAnotherDeviceLogsInToItAndReopensHome() throws Throwable {
        // Online answers let the switch go ahead; the device login answer supplies the new device
        // cookie and key.
        cloud.answer("device/isOnline", Screen.ok("{}"))
                .command("userLoginDev", Screen.ok("{\"devCookie\":\"dc2\",\"appKey\":\"k2\"}"));
        // d1 is the current device before the switch.
        Session.device("d1").deviceSN = "CM200000001";
        // Home: the connection text under the title opens the device list
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> Screen.shown(main, R.id.txt_title_des) != null));
        Screen.press(main.findViewById(R.id.txt_title_des));
        Intent toList = Session.started(main, DeviceListActivity.class);
        assertNotNull(toList);

        Activity list = openList(toList);
        // Pressing the row's content area, not its right-hand view, chooses the device.
        Screen.press(Screen.row(list, "Box Two").findViewById(wspeer.R.id.content));
        Intent[] home = new Intent[1];
        // Started intents without a component are skipped until one with a component arrives; the
        // array carries it out of the lambda.
        Session.waitFor(() -> {
            Intent next = shadowOf(list).getNextStartedActivity();
            if (next != null && next.getComponent() != null) home[0] = next;
            return home[0] != null;
        });
        assertNotNull(home[0]);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        // The reopened main page is marked as following a device switch.
        assertTrue(home[0].getBooleanExtra("CHOOSE_DEVICE_TO_MAIN", false));
        assertEquals("d2", WorkApp.getDeviceModel().getDeviceId());
        assertTrue(cloud.commands("userLoginDev").get(0).body.contains("\"deviceId\":\"d2\""));
        // The last-used serial is d2's, CM200000002 as built by device().
        assertEquals("CM200000002", V3DevicesAdapter.getLatelyDevice());
    }

    @Test
    public void anOfflineDeviceIsNotSwitchedTo() throws Throwable {
        // Every online check fails with code 2, so both devices count as offline.
        cloud.answer("device/isOnline", Screen.fail(2, "offline"));
        Session.device("d1");
        Activity list = openList(new Intent().putExtra("userIn", true));
        Screen.press(Screen.row(list, "Box Two").findViewById(wspeer.R.id.content));
        // The choice is refused with the offline toast; the current device stays d1 and no device
        // login is sent.
        assertTrue(Session.waitFor(() -> MethodUtils.getString(R.string._device_is_offline_tip).equals(Screen.toast())));
        assertEquals("d1", WorkApp.getDeviceModel().getDeviceId());
        assertTrue(cloud.commands("userLoginDev").isEmpty());
    }

    @Test
    public void removingAnOfflineDeviceUnbindsItAndDropsItsRow() throws Throwable {
        cloud.answer("device/isOnline", Screen.fail(2, "offline")).answer("device/clearDeviceBind", Screen.ok("{}"));
        Activity list = openList(new Intent().putExtra("userIn", true));
        // The row's right-hand view asks to remove the device, which a dialog then confirms.
        View right = Screen.row(list, "Box Two").findViewById(wspeer.R.id.right);
        Screen.press(right);
        Screen.pressInDialog(MethodUtils.getString(R.string.ok_string));
        assertTrue(Session.waitFor(() -> Screen.row(list, "Box Two") == null));
        // The unbind request names d2, and the success toast follows while Box One stays listed.
        assertTrue(cloud.requests("device/clearDeviceBind").get(0).body.contains("\"d2\""));
        assertEquals(MethodUtils.getString(R.string.operation_success), Screen.toast());
        assertNotNull(Screen.row(list, "Box One"));
    }

    @Test
    public void aRefusedRemovalKeepsTheRow() throws Throwable {
        // Unbind is refused with code 3, so the removal fails.
        cloud.answer("device/isOnline", Screen.fail(2, "offline")).answer("device/clearDeviceBind", Screen.fail(3, "no"));
        Activity list = openList(new Intent().putExtra("userIn", true));
        Screen.press(Screen.row(list, "Box Two").findViewById(wspeer.R.id.right));
        Screen.pressInDialog(MethodUtils.getString(R.string.ok_string));
        assertTrue(Session.waitFor(() -> !cloud.requests("device/clearDeviceBind").isEmpty()));
        // Waits for the failure toast; the next line asserts it.
        Session.waitFor(() -> MethodUtils.getString(R.string.operation_fail).equals(Screen.toast()));
        assertEquals(MethodUtils.getString(R.string.operation_fail), Screen.toast());
        assertNotNull(Screen.row(list, "Box Two"));
    }
}
