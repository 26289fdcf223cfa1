/*
 * Reaches the device page through the DevicePage helpers and checks the basic information page and
 * renaming the device. setUp pauses the Choreographer, starts the fake cloud and device servers,
 * logs in, and makes d1 an owned device named "Box One" with serial CM200000001 through
 * DevicePage.ownedDevice. Each test scripts the cloud answer it needs before it opens any page.
 */
package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The device page, the device's basic information, and renaming the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DevicePage.ownedDevice();
        assertTrue(Session.online(cloud));
    }

    @Test
    public void theBasicInformationShowsWhatTheDeviceReports() {
        // getDeviceInfo2 supplies the IP address, MAC address and SSID; the serial number shown on
        // the page comes from ownedDevice, not from this answer.
        cloud.command("getDeviceInfo2", Screen.ok("{\"locationIp\":\"192.168.1.20\",\"mac\":\"AA:BB:CC:DD:EE:FF\",\"ssid\":\"Home\"}"));
        Activity info = DevicePage.item(DevicePage.open(), R.string.string_base_info, DMBaseBottomActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(info, "AA:BB:CC:DD:EE:FF") != null));
        assertNotNull(Screen.row(info, "192.168.1.20"));
        // CM200000001 is the serial number that ownedDevice set.
        assertNotNull(Screen.row(info, "CM200000001"));
        assertEquals(info.getString(R.string.device_info), ((android.widget.TextView) info.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void renamingTheDeviceSendsTheNameAndShowsIt() {
        cloud.answer("device/setDeviceName", Screen.ok("{}"));
        Activity page = DevicePage.open();
        Activity edit = DevicePage.item(page, R.string._device_name, DMBaseBottomActivity.class);
        EditText name = Screen.all(edit.getWindow().getDecorView(), EditText.class).get(0);
        // The name field starts out holding the current owner name set in ownedDevice.
        assertEquals("Box One", name.getText().toString());
        name.setText("Living room");
        // txt_right submits the new name.
        Screen.press(edit.findViewById(R.id.txt_right));
        assertTrue(Session.waitFor(() -> !cloud.requests("device/setDeviceName").isEmpty()));
        assertTrue(cloud.requests("device/setDeviceName").get(0).body.contains("Living room"));
        assertTrue(Session.waitFor(edit::isFinishing));
        // After success, the app's device model holds the new name, and the device page row shows
        // it.
        assertEquals("Living room", WorkApp.getDeviceModel().getDeviceOwnerName());
        assertTrue(Session.waitFor(() -> Screen.row(page, "Living room") != null));
    }

    @Test
    public void aRenameTheCloudRefusesKeepsTheOldName() {
        // The cloud fails the rename with code 3 and the message "name taken", and the test
        // expects that message to appear as the toast.
        cloud.answer("device/setDeviceName", Screen.fail(3, "name taken"));
        Activity edit = DevicePage.item(DevicePage.open(), R.string._device_name, DMBaseBottomActivity.class);
        Screen.all(edit.getWindow().getDecorView(), EditText.class).get(0).setText("Living room");
        Screen.press(edit.findViewById(R.id.txt_right));
        assertTrue(Session.waitFor(() -> "name taken".equals(Screen.toast())));
        // After the refusal, the device model still holds "Box One" and the edit page stays open.
        assertEquals("Box One", WorkApp.getDeviceModel().getDeviceOwnerName());
        assertTrue(!edit.isFinishing());
    }
}
