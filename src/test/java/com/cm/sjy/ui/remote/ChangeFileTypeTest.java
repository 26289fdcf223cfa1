/*
 * Sets up a logged-in online device of type 2 with appCode 5020 and opens a device folder listing
 * a.jpg (id 21) and clip.dat (id 22). It then changes clip.dat's class through the bottom bar.
 * Choosing video must send a changeFileType request that names only id 22 and carries fileType 3.
 */
package com.cm.sjy.ui.remote;

import static org.junit.Assert.assertTrue;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A device file is changed from one file class to another from the bottom bar of its folder. */
@RunWith(RobolectricTestRunner.class)
public class ChangeFileTypeTest {

    @Test
    public void choosingVideoSendsTheVideoTypeCode() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        cloud.command("getDirPath", Screen.files(21, "a.jpg", 22, "clip.dat"));
        cloud.command("changeFileType", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        // appCode is written straight into the shared device-info response before going online,
        // not taken from a getDeviceInfo reply.
        WorkApp.getGetDeviceInfoResponse().appCode = 5020;
        assertTrue(Session.online(cloud));

        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folder, "clip.dat") != null));
        // The long press selects only this row, which is why fileIds must hold 22 and not 21.
        Screen.longPress(folder, "clip.dat");
        Screen.pressBottom(folder, R.id.cmbottombar_changefiletype);
        Screen.pressInDialog(folder.getString(R.string.string_video));
        assertTrue(Session.waitFor(() -> !cloud.commands("changeFileType").isEmpty()));
        String body = cloud.commands("changeFileType").get(0).body;
        assertTrue(body, body.contains("\"fileType\":3") && body.contains("\"fileIds\":[22]"));
    }
}
