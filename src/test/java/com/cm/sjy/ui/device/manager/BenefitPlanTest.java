/*
 * Opens the device info page through MoreActivity, follows its device-settings row into
 * DMBaseBottomActivity, and tests leaving the benefit plan from there. setUp makes dev1 a type-2
 * device with permission 1, brings the session online, and answers getDeviceCPInfo with
 * cooperationId 5 and is_stop false; deviceSettings waits for the exit row that this produces. One
 * test expects the id and deviceId in the leave request and the row gone afterwards. The other
 * expects code 7004 to give the no_permissions toast and keep the row, then code 3 to give the
 * generic failure toast.
 */
package com.cm.sjy.ui.device.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.more.MoreActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The owner leaves the device's benefit plan from the device settings page. */
@RunWith(RobolectricTestRunner.class)
public class BenefitPlanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("dev1");
        device.deviceSN = "CM20001";
        device.setType(2);
        device.setDevicePermission(1);
        // Going online is asserted, so setup fails here rather than later in a page wait.
        assertTrue(Session.online(cloud));
        // This answer is registered after going online and before any page opens, so the settings
        // page's first fetch receives it.
        cloud.answer("device/getDeviceCPInfo", Screen.ok("{\"cooperationId\":5,\"is_stop\":false}"));
    }

    /** Device info page (as the More tab's device card opens it) → Device settings. */
    private Activity deviceSettings() {
        // The pageTag extra carries the fragment class name the More page is to show, here the
        // device info fragment.
        Activity info = Robolectric.buildActivity(MoreActivity.class,
                new Intent(app, MoreActivity.class).putExtra("pageTag", com.cm.sjy.ui.more.MoreDeviceInfoMainFragment.class.getName()))
                .setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(info, app.getString(R.string.device_setting)) != null));
        Screen.click(info, app.getString(R.string.device_setting));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DMBaseBottomActivity.class.getName(), next.getComponent().getClassName());
        // The settings page is built from the intent the info page started, so it receives the
        // same extras.
        Activity page = Robolectric.buildActivity(DMBaseBottomActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, app.getString(R.string.exit_benefit_plan)) != null));
        return page;
    }

    @Test
    public void leavingThePlanSendsItsIdAndHidesTheRow() {
        cloud.answer("device/leftCooperationProjects", Screen.ok("{}"));
        Activity page = deviceSettings();
        // The plan info was already requested for dev1 when the page loaded, before any tap.
        assertTrue(cloud.requests("device/getDeviceCPInfo").get(0).body.contains("\"deviceId\":\"dev1\""));
        Screen.click(page, app.getString(R.string.exit_benefit_plan));
        assertTrue(Session.waitFor(() -> Screen.dialog(app.getString(R.string.string_ok)) != null));
        Screen.pressInDialog(app.getString(R.string.string_ok));
        assertTrue(Session.waitFor(() -> app.getString(R.string.benefit_plan_exit_success).equals(Screen.toast())));
        String sent = cloud.requests("device/leftCooperationProjects").get(0).body;
        // The request body is also the assertion message, so a failure shows what was sent.
        assertTrue(sent, sent.contains("\"cooperationId\":5") && sent.contains("\"deviceId\":\"dev1\""));
        // After a successful leave the row is gone, not just disabled.
        assertNull(Screen.row(page, app.getString(R.string.exit_benefit_plan)));
    }

    @Test
    public void refusalsKeepThePlanAndSayWhy() throws Exception {
        // The raw answer carries code 7004 instead of the ok wrapper, and the app maps that code
        // to the no_permissions toast.
        cloud.answer("device/leftCooperationProjects", "{\"code\":7004,\"info\":\"x\",\"data\":{}}");
        Activity page = deviceSettings();
        Screen.click(page, app.getString(R.string.exit_benefit_plan));
        assertTrue(Session.waitFor(() -> Screen.dialog(app.getString(R.string.string_ok)) != null));
        Screen.pressInDialog(app.getString(R.string.string_ok));
        assertTrue(Session.waitFor(() -> app.getString(R.string.no_permissions).equals(Screen.toast())));
        assertNotNull(Screen.row(page, app.getString(R.string.exit_benefit_plan)));

        // a second tap on the same row within a second counts as a double tap
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // Code 3 takes the generic path, which gives the benefit_plan_exit_fail toast.
        cloud.answer("device/leftCooperationProjects", "{\"code\":3,\"info\":\"x\",\"data\":{}}");
        Screen.click(page, app.getString(R.string.exit_benefit_plan));
        assertTrue(Session.waitFor(() -> Screen.dialog(app.getString(R.string.string_ok)) != null));
        Screen.pressInDialog(app.getString(R.string.string_ok));
        assertTrue(Session.waitFor(() -> app.getString(R.string.benefit_plan_exit_fail).equals(Screen.toast())));
    }
}
