/*
 * Walks the safety box's add flow from an empty box. Because getSafetyBoxList returns no files,
 * the box page shows its add text, and pressing that text starts a RemoteFileActivity picker for
 * disk S1. A file chosen in the picker is sent with addToSafetyBox. The device state is set
 * directly: a box password exists and one disk is present. The test checks the picker's extras,
 * the getDirPath body and the add request body.
 */
package com.cm.sjy.ui.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Files of the device are put into the safety box from the box's own "add" picker. */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxAddTest {

    @Test
    public void theFilesChosenOnTheDiskGoIntoTheBox() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        // With no files, the box shows its empty page, which carries the add text the test
        // presses.
        cloud.command("getSafetyBoxList", Screen.files());
        // The ids go with the names in order: 51 is c.jpg and 52 is d.mp4.
        cloud.command("getDirPath", Screen.files(51, "c.jpg", 52, "d.mp4"));
        cloud.command("addToSafetyBox", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        // The box is marked as having a password, and the device as having one disk, before any
        // page opens.
        CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode = true;
        CMDeviceUtils.getDeviceInfo2().diskNum = 1;
        ArrayList<DiskInfoBean> disks = new ArrayList<>();
        disks.add(new Gson().fromJson("{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskSn\":\"SN1\"}", DiskInfoBean.class));
        CMDeviceUtils.getDeviceInfo2().setDiskInfo(disks);
        assertTrue(Session.online(cloud));

        // The box page starts from the intent that SafetyBoxOpenTest.boxList() builds, which the
        // other safety-box tests share.
        RemoteFileActivity box = Robolectric.buildActivity(RemoteFileActivity.class, SafetyBoxOpenTest.boxList()).setup().get();
        String addText = box.getString(R.string.SB_page_empty_add);
        assertTrue(Session.waitFor(() -> Screen.text(box.getWindow().getDecorView(), addText) != null));
        Screen.press(Screen.text(box.getWindow().getDecorView(), addText));
        // Under Robolectric the press only records the started intent, so the test builds the
        // picker from that intent itself.
        Intent picker = shadowOf(box).getNextStartedActivity();
        assertEquals(RemoteFileActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must be bound to the only disk's serial.
        assertEquals("S1", picker.getStringExtra("diskSerial"));

        RemoteFileActivity disk = Robolectric.buildActivity(RemoteFileActivity.class, picker).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(disk, "d.mp4") != null));
        String listed = cloud.commands("getDirPath").get(0).body;
        // The listing must be of disk S1 on the device itself, with samba false.
        assertTrue(listed, listed.contains("\"samba\":false") && listed.contains("\"diskSerial\":\"S1\""));
        Screen.longPress(disk, "d.mp4");
        Screen.pressBottom(disk, R.id.cmbottombar_to_safetybox);
        Screen.pressInDialog(disk.getString(R.string.SB_dialog_btn_ok));
        assertTrue(Session.waitFor(() -> !cloud.commands("addToSafetyBox").isEmpty()));
        String body = cloud.commands("addToSafetyBox").get(0).body;
        // Only d.mp4's id 52 is sent; c.jpg (51) was never selected.
        assertTrue(body, body.contains("\"fileIds\":[52]"));
    }
}
