/*
 * Makes every getDirPath listing on the fake cloud fail, and stores device info with zero disks
 * through CMDeviceUtils. It then opens a device folder and waits until the listing has been
 * requested. Finally it checks that the page's first MultiStateView is in the EMPTY state and that
 * the no-disk text is on screen.
 */
package com.cm.sjy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.response.GetDeviceInfo2Resp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A device folder whose listing fails on a device without a disk tells that no disk is in it, not a bare error. */
@RunWith(RobolectricTestRunner.class)
public class NoDiskPageTest {

    @Test
    public void aFailedListingOnADeviceWithoutDiskSaysSo() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        cloud.command("getDirPath", Screen.fail(5, "failed"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));
        GetDeviceInfo2Resp info = new GetDeviceInfo2Resp();
        // A disk count of zero is stored before the activity is built, so the folder already has
        // it when its listing fails.
        info.diskNum = 0;
        CMDeviceUtils.setDeviceInfo2(info);
        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        // No rows will ever appear, so the wait is for the request being sent.
        assertTrue(Session.waitFor(() -> !cloud.commands("getDirPath").isEmpty()));
        // A wait that never succeeds gives the failed reply time to reach the page.
        Session.waitFor(() -> false);
        // Only the first MultiStateView found under the decor view is checked.
        MultiStateView state = Screen.all(folder.getWindow().getDecorView(), MultiStateView.class).get(0);
        assertEquals(MultiStateView.ViewState.EMPTY, state.getViewState());
        // The text is matched through the string resource, so the check follows whatever wording
        // that resource holds.
        assertTrue(Screen.text(folder.getWindow().getDecorView(), MethodUtils.getString(R.string.no_disk_empty_content)) != null);
    }
}
