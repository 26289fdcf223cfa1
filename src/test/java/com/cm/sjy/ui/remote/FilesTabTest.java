/*
 * Drives the Files tab of MainActivity under Robolectric against a fake cloud server whose canned
 * answers describe one disk, one USB disk and a root folder holding a folder, a file and a Samba
 * share. Each test rebuilds the activity, opens the tab, then checks both the screen (rows, top
 * child fragment, title) and the request bodies the server recorded. The helpers reach into the
 * tab's fragment stack: filesTab casts the main fragment's current page, and topDirId reads the
 * folder id of its top child, 0 at the disk root.
 */
package com.cm.sjy.ui.remote;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.remote.classification.GetDateOfFileListFragment;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Files tab lists the device disk, opens a folder, and the back key walks up again; its
 * disk picker opens the USB disk, a Samba folder opens the share; with no disk an empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    /**
     * Tests read the commands this server received to check what the app asked for.
     */
    FakeServer cloud;
    /**
     * Set by openFilesTab, so filesTab and topDirId only work after it has run.
     */
    MainActivity main;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // the disks an earlier test of this class left in the app's device cache
        com.cm.sjy.utils.CMDeviceUtils.setDeviceInfo2(null);
        com.cm.sjy.utils.CMDeviceUtils.setUDiskRootPathResp(null);
        // The root listing holds Docs (id 5), a.txt (id 6) and PC share (id 7, a Samba folder at
        // /smb/pc); the tests tap these by name and expect their ids and paths back in later
        // requests.
        cloud = FakeServer.cloud()
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getOutsideDir", ok("{\"listPath\":[{\"name\":\"My USB\",\"type\":1,\"filePath\":\"/mnt/usb1\",\"totalCapacity\":9}]}"))
                .command("getUDiskPath", ok("{\"listPath\":[{\"name\":\"photo.jpg\",\"filePath\":\"/mnt/usb1/photo.jpg\",\"isFile\":true}]}"))
                .command("getSambPath", ok("{\"listPath\":[{\"name\":\"movie.mkv\",\"filePath\":\"/smb/pc/movie.mkv\",\"isFile\":true}]}"))
                .command("getDirPath", ok("{\"fileNum\":2,\"listPath\":[{\"id\":5,\"name\":\"Docs\",\"isFile\":false},{\"id\":6,\"name\":\"a.txt\",\"fileLen\":10},{\"id\":7,\"name\":\"PC share\",\"isFile\":false,\"isSamba\":true,\"filePath\":\"/smb/pc\"}]}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
    }

    void openFilesTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result of this wait is not asserted, so a device that never comes online shows up as
        // a failing row check later.
        Session.waitFor(com.cm.sjy.utils.CMDeviceUtils::isOnline);
        Screen.press(main.findViewById(R.id.navigation_file));
    }

    RemoteFileFragment filesTab() {
        // Holds only while the Files tab is the current page; on any other page the cast throws
        // ClassCastException.
        return (RemoteFileFragment) ((MainFragment) main.getmMainFragment()).getCurrFragment();
    }

    int topDirId() {
        // The top child must be a folder listing; dirId is 0 at the disk root and 5 once Docs is
        // open.
        return ((GetDateOfFileListFragment) filesTab().getTopChildFragment()).getClassBean().dirId;
    }

    @Test
    public void browsesTheDiskAndAFolderAndBackKeyGoesUp() {
        openFilesTab();
        assertTrue(Session.waitFor(() -> Screen.row(main, "Docs") != null));
        // The first listing asks for the root of the disk from getDiskListInfo: diskSerial S1 and
        // fileId 0.
        assertEquals("S1", json(cloud.commands("getDirPath").get(0).body, "diskSerial"));
        assertEquals("0", json(cloud.commands("getDirPath").get(0).body, "fileId"));
        assertNotNull(Screen.row(main, "a.txt"));

        Screen.click(main, "Docs");
        // Opening Docs sends a second getDirPath carrying the folder's id, 5, as fileId.
        assertTrue(Session.waitFor(() -> cloud.commands("getDirPath").size() == 2));
        assertEquals("5", json(cloud.commands("getDirPath").get(1).body, "fileId"));
        assertTrue(Session.waitFor(() -> topDirId() == 5));

        // One back press from Docs returns to the root listing (dirId 0) instead of leaving the
        // app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Session.waitFor(() -> topDirId() == 0));
        assertTrue(!main.isFinishing());

        // at the disk's root the back key no longer walks up: it asks for a second press to exit
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Session.waitFor(() -> main.getString(R.string.retry_exit_app).equals(Screen.toast())));
        assertEquals(0, topDirId());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void diskPickerOpensTheUsbDisk() {
        openFilesTab();
        assertTrue(Session.waitFor(() -> Screen.row(main, "Docs") != null));
        Screen.press(filesTab().getView().findViewById(R.id.layout_title));
        android.view.View popup = filesTab().logic.selectDiskPop.getContentView();
        android.view.View usb = null;
        for (androidx.recyclerview.widget.RecyclerView list : Screen.all(popup, androidx.recyclerview.widget.RecyclerView.class)) {
            // A RecyclerView creates no row views until it is measured and laid out, and this
            // popup is never drawn, so each list is laid out by hand on a 1080×2000 area before
            // its rows are scanned.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screen.text(list.getChildAt(i), "My USB") != null) usb = list.getChildAt(i);
            }
        }
        assertNotNull("the USB disk is offered", usb);
        Screen.press(usb);
        assertTrue(Session.waitFor(() -> Screen.row(main, "photo.jpg") != null));
        assertTrue(filesTab().getTopChildFragment() instanceof com.cm.sjy.ui.remote.external.USBFragment);
        // The USB listing is requested with the disk's filePath from getOutsideDir as pathName.
        assertEquals("/mnt/usb1", json(cloud.commands("getUDiskPath").get(0).body, "pathName"));
    }

    @Test
    public void sambaFolderOpensTheShare() {
        openFilesTab();
        assertTrue(Session.waitFor(() -> Screen.row(main, "PC share") != null));
        Screen.click(main, "PC share");
        assertTrue(Session.waitFor(() -> Screen.row(main, "movie.mkv") != null));
        assertTrue(filesTab().getTopChildFragment() instanceof com.cm.sjy.ui.remote.external.SambaFileFragment);
        // The share is listed through getSambPath with the folder's filePath as pathName.
        assertEquals("/smb/pc", json(cloud.commands("getSambPath").get(0).body, "pathName"));
    }

    @Test
    public void noDiskShowsAnEmptyFilesPage() {
        // Both disk sources answer empty lists for this test, set before the activity starts.
        cloud.command("getDiskListInfo", ok("{\"list\":[]}")).command("getOutsideDir", ok("{\"listPath\":[]}"));
        openFilesTab();
        assertTrue(Session.waitFor(() -> filesTab().getTopChildFragment() instanceof com.cm.sjy.base.FileEmptyFragment));
        assertEquals(main.getString(R.string.string_file), ((android.widget.TextView) filesTab().getView().findViewById(R.id.txt_title)).getText().toString());
        assertTrue(cloud.commands("getDirPath").isEmpty());
    }

    @Test
    public void closedFilesTabNoLongerHearsDiskListEvents() {
        org.robolectric.android.controller.ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
        main = page.get();
        Session.waitFor(com.cm.sjy.utils.CMDeviceUtils::isOnline);
        Screen.press(main.findViewById(R.id.navigation_file));
        assertTrue(Session.waitFor(() -> Screen.row(main, "Docs") != null));
        HomeTabFilePageMenuLogic logic = filesTab().logic;
        // The tab's menu logic listens on the default EventBus while the page is shown; after
        // destroy it must no longer be registered.
        assertTrue(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(logic));
        page.pause().stop().destroy();
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(logic));
    }

    /**
     * Pulls a flat value out of a JSON body with a regex, dropping an opening quote: in
     * {"diskSerial":"S1","fileId":0}, key fileId gives "0" and diskSerial gives "S1". A value
     * stops at the first comma, quote or closing brace, only the first match counts, and an absent
     * key gives null.
     */
    static String json(String body, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\":\"?([^,\"}]*)").matcher(body);
        return m.find() ? m.group(1) : null;
    }
}
