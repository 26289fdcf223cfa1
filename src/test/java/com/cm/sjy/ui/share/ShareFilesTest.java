/*
 * Checks file sharing in both directions through the bottom bar's share button, against a fake
 * cloud. selectOn opens the main screen on a tab and long-presses a row to select it. On the file
 * tab, the share button opens a pop-up of groups and users, and the test checks the
 * shareFileToUsers body. On the Share tab, the same button sends shareFileToCancel and no new
 * share.
 */
package com.cm.sjy.ui.share;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share my files with a user (the share pop-up lists users and groups); stop sharing from the Share tab. */
@RunWith(RobolectricTestRunner.class)
public class ShareFilesTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // getShareUserAndGroupList offers group Family and the users u1 (Me) and u2 (Bob); the
        // pop-up test expects Me to be left out because u1 is the logged-in account.
        cloud = FakeServer.cloud()
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getDirPath", Screen.files(5, "report.pdf"))
                .command("getShareUserAndGroupList", ok("{\"groupList\":[{\"gId\":3,\"gName\":\"Family\",\"members\":[\"u2\"]}],"
                        + "\"userList\":[{\"accessId\":\"u1\",\"markName\":\"Me\"},{\"accessId\":\"u2\",\"markName\":\"Bob\"}]}"))
                .command("shareFileToUsers", ok("{}"))
                .command("getShareUserList", ok("{\"totalNum\":1,\"list\":[{\"accessId\":\"u1\",\"markName\":\"Me\",\"shareNum\":1}]}"))
                .command("getShareFile", ok("{\"fileList\":[{\"id\":7,\"name\":\"holiday.jpg\",\"ower\":\"u1\",\"isFile\":true}],"
                        + "\"userList\":[{\"accessId\":\"u1\",\"markName\":\"Me\"}]}"))
                .command("shareFileToCancel", ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
    }

    /** The main screen on that tab with the row of that text selected. */
    private Activity selectOn(int tabId, String row) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the device to be online before switching tabs; the row wait after it is
        // asserted, so a missing row fails here.
        assertTrue(Session.waitFor(CMDeviceUtils::isOnline));
        Screen.press(main.findViewById(tabId));
        assertTrue(Session.waitFor(() -> Screen.row(main, row) != null));
        // The long press selects the row, and the bottom bar acts on that selection.
        Screen.longPress(main, row);
        return main;
    }

    private static View popup() {
        // Takes the most recent pop-up window recorded by the application's shadow; the helper
        // returns null until one has been shown, so callers can poll it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    @Test
    public void shareAFileWithOneUser() {
        Activity main = selectOn(R.id.navigation_file, "report.pdf");
        Screen.pressBottom(main, R.id.cmbottombar_share);
        assertTrue(Session.waitFor(() -> popup() != null && Screen.text(popup(), "Bob") != null));
        // everyone, the group and the other users are offered; I am not
        assertNotNull(Screen.text(popup(), "Family"));
        assertNull(Screen.text(popup(), "Me"));
        // Bob's label sits inside a pressable parent row.
        Screen.press(((View) Screen.text(popup(), "Bob").getParent()));
        Screen.press(popup().findViewById(R.id.btn_ok));
        assertTrue(Session.waitFor(() -> !cloud.commands("shareFileToUsers").isEmpty()));
        // Spaces are stripped so the array checks do not depend on JSON spacing.
        String body = cloud.commands("shareFileToUsers").get(0).body.replace(" ", "");
        assertTrue(body, body.contains("\"accessIds\":[\"u2\"]"));
        // The share must carry the selected file's id, the 5 given to Screen.files together with
        // report.pdf.
        assertTrue(body, body.contains("[5]"));
    }

    @Test
    public void stopSharingFromTheShareTab() {
        Activity main = selectOn(R.id.navigation_share, "holiday.jpg");
        Screen.pressBottom(main, R.id.cmbottombar_share);
        assertTrue(Session.waitFor(() -> !cloud.commands("shareFileToCancel").isEmpty()));
        // 7 is the id of holiday.jpg in the getShareFile answer.
        assertTrue(cloud.commands("shareFileToCancel").get(0).body.replace(" ", "").contains("[7]"));
        // Pressing share on the Share tab must not send a new share.
        assertEquals(0, cloud.commands("shareFileToUsers").size());
    }
}
