/*
 * Tests leaving or wiping a device from the device page against a fake cloud. setUp logs in u1 and
 * makes the owned device the only entry in WorkApp.deviceLists, so each test can tell success from
 * refusal by whether that list empties. On the member path, a dialog choice sends userActiviExit
 * directly. On the owner path, a separate code activity opens for result, and the test hands that
 * activity's result back to the device page by hand before clearDeviceData goes out.
 */
package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** A member leaves the device (keeping the files); the owner wipes all its data with the operation code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class LeaveDeviceTest {

    /**
     * Fake cloud that holds the stubbed replies and records the commands sent, read back by the
     * assertions.
     */
    private FakeServer cloud;

    /**
     * Clearing the device list and refilling it with exactly the owned device means a successful
     * leave or wipe shows as an empty list and a refused one keeps size 1.
     */
    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        WorkApp.deviceLists.clear();
        WorkApp.deviceLists.add(DevicePage.ownedDevice());
        assertTrue(Session.online(cloud));
    }

    @Test
    public void aMemberLeavesKeepingTheFilesAndLandsOnTheDeviceList() {
        // Permission 0 puts u1 in the member role, so the unbind item offers the leave choices
        // rather than the owner's wipe prompt that the other tests see.
        WorkApp.getDeviceModel().setDevicePermission(0);
        cloud.command("userActiviExit", Screen.ok("{}"));
        Activity page = DevicePage.open();
        Screen.click(page, page.getString(R.string.unbind_device));
        assertTrue(DevicePage.dialogShows(page.getString(R.string.unbind_device_type1)));
        Screen.pressInDialog(page.getString(R.string.unbind_device_type1));
        assertTrue(Session.waitFor(() -> !cloud.commands("userActiviExit").isEmpty()));
        // isDelData false is what the unbind_device_type1 choice sends, keeping the files on the
        // device.
        assertTrue(cloud.commands("userActiviExit").get(0).body.contains("\"isDelData\":false"));
        assertTrue(Session.waitFor(() -> WorkApp.deviceLists.isEmpty()));
        // follow returns the activity the page started, which must be DeviceListActivity and must
        // not be finishing.
        Activity list = DevicePage.follow(page, DeviceListActivity.class);
        assertFalse(list.isFinishing());
    }

    @Test
    public void theOwnerWipesTheDeviceWithTheOperationCode() {
        WorkApp.hasOperateCode = true;
        cloud.command("clearDeviceData", Screen.ok("{}"));
        Activity page = DevicePage.open();
        Screen.click(page, page.getString(R.string.unbind_device));
        assertTrue(DevicePage.dialogShows(page.getString(R.string.contiue_unbind_device)));
        Screen.pressInDialog(page.getString(R.string.contiue_unbind_device));
        // The intent of the for-result start is kept so that the code page's result can later be
        // delivered under the same request.
        Intent ask = shadowOf(page).peekNextStartedActivityForResult().intent;
        Activity code = DevicePage.follow(page, DMBaseBottomActivity.class);
        assertTrue(Session.waitFor(() -> code.findViewById(R.id.pswView) != null && code.findViewById(R.id.pswView).isShown()));
        Screen.type(code.findViewById(R.id.pswView), "135790");
        // Entering the six digits finishes the code page at once, before any cloud request; the
        // wipe request later carries SHA1 of those digits.
        assertTrue(code.isFinishing());
        // Robolectric does not route results between activities, so the code page's result code
        // and intent are fed to the device page here; clearDeviceData is sent only after that.
        shadowOf(page).receiveResult(ask, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        assertTrue(Session.waitFor(() -> !cloud.commands("clearDeviceData").isEmpty()));
        assertTrue(cloud.commands("clearDeviceData").get(0).body.contains(CMEncrypUtil.SHA1("135790")));
        assertTrue(DevicePage.dialogShows(page.getString(R.string._clear_wxj_device_data_success_tip)));
        // btn_update in the success dialog moves on. The loop skips other started activities until
        // it finds the DeviceListActivity launch, which must carry LOGIN set to true.
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
        Intent next = shadowOf(page).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !DeviceListActivity.class.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(page).getNextStartedActivity();
        }
        assertTrue(next.getBooleanExtra("LOGIN", false));
        assertTrue(WorkApp.deviceLists.isEmpty());
    }

    @Test
    public void aRefusedWipeKeepsTheDevice() {
        WorkApp.hasOperateCode = true;
        // The refusal's message text must come up as a toast, while the selected device d1 and the
        // one-entry list stay as they were.
        cloud.command("clearDeviceData", Screen.fail(2013, "wrong code"));
        Activity page = DevicePage.open();
        Screen.click(page, page.getString(R.string.unbind_device));
        assertTrue(DevicePage.dialogShows(page.getString(R.string.contiue_unbind_device)));
        Screen.pressInDialog(page.getString(R.string.contiue_unbind_device));
        Intent ask = shadowOf(page).peekNextStartedActivityForResult().intent;
        Activity code = DevicePage.follow(page, DMBaseBottomActivity.class);
        assertTrue(Session.waitFor(() -> code.findViewById(R.id.pswView) != null && code.findViewById(R.id.pswView).isShown()));
        Screen.type(code.findViewById(R.id.pswView), "000000");
        shadowOf(page).receiveResult(ask, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        assertTrue(Session.waitFor(() -> "wrong code".equals(Screen.toast())));
        assertEquals("d1", WorkApp.getDeviceModel().getDeviceId());
        assertEquals(1, WorkApp.deviceLists.size());
    }
}
