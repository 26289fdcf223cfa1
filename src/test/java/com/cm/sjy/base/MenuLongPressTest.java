/*
 * Opens a device folder whose fake cloud listing holds two files, waits until it is shown, and
 * then long-presses the toolbar search item. It compares how many windows Robolectric's window
 * manager holds before and after the press.
 */
package com.cm.sjy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A long press on a toolbar item of a device folder is swallowed (no tooltip window pops up). */
@RunWith(RobolectricTestRunner.class)
public class MenuLongPressTest {

    @Test
    public void aLongPressOnTheSearchItemShowsNoTooltip() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        cloud.command("getDirPath", Screen.files(21, "a.jpg", 22, "notes.txt"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        // The device's type and serial are set before it goes online, the same device setup that
        // the other folder tests use.
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));
        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        // The listing is loaded asynchronously, and its notes.txt row shows that the folder has
        // finished loading.
        assertTrue(Session.waitFor(() -> Screen.row(folder, "notes.txt") != null));
        // A condition that never holds makes the wait run its full length, so pending work settles
        // first. The result is ignored.
        Session.waitFor(() -> false);
        View search = folder.findViewById(R.id.search);
        ShadowWindowManagerImpl windows = Shadow.extract(folder.getWindowManager());
        // Counting just before the press means that only a window added by the long press would
        // change the total.
        int shown = windows.getViews().size();
        search.performLongClick(0, 0);
        assertEquals("no tooltip window", shown, windows.getViews().size());
    }
}
