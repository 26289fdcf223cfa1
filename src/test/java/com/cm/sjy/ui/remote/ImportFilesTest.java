/*
 * Walks the copy-from-USB flow end to end: the Files tab opens the USB disk through its disk
 * picker, a long press on a file leads through copy-to into the folder picker activity, and
 * confirming there must make the app send copyPeripheralToDevice with the chosen device folder and
 * the file's USB path. The fake server answers every listing; getFileDirPath feeds the picker and
 * is answered anew mid-test to change what the next folder holds.
 */
package com.cm.sjy.ui.remote;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.MainFragment;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A file of the USB disk plugged into the device is copied into a folder of the device. */
@RunWith(RobolectricTestRunner.class)
public class ImportFilesTest {

    @Test
    public void importFromUsbCopiesIntoTheChosenDeviceFolder() throws Throwable {
        FakeServer cloud = FakeServer.cloud()
                .command("getDeviceInfo", ok("{\"appCode\":4040}"))
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getOutsideDir", ok("{\"listPath\":[{\"name\":\"My USB\",\"type\":1,\"filePath\":\"/mnt/usb1\",\"totalCapacity\":9}]}"))
                .command("getUDiskPath", ok("{\"listPath\":[{\"name\":\"photo.jpg\",\"filePath\":\"/mnt/usb1/photo.jpg\",\"isFile\":true,\"url$LAN\":\"\"}]}"))
                .command("getDirPath", ok("{\"fileNum\":1,\"listPath\":[{\"id\":6,\"name\":\"a.txt\",\"fileLen\":10}]}"))
                .command("getFileDirPath", ok("{\"fileNum\":1,\"listPath\":[{\"id\":5,\"name\":\"Docs\",\"isFile\":false}]}"))
                .command("copyPeripheralToDevice", ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        // a released (type 0) CM2 on firmware 4040, as the device list and its info give it
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the online state and firmware code 4040 from getDeviceInfo before opening
        // the tab.
        Session.waitFor(() -> com.cm.sjy.utils.CMDeviceUtils.isOnline() && com.cm.sjy.utils.CMDeviceUtils.getAppCode() == 4040);
        Screen.press(main.findViewById(R.id.navigation_file));
        assertTrue(Session.waitFor(() -> Screen.row(main, "a.txt") != null));

        // the USB disk, from the Files tab's disk picker
        RemoteFileFragment files = (RemoteFileFragment) ((MainFragment) main.getmMainFragment()).getCurrFragment();
        Screen.press(files.getView().findViewById(R.id.layout_title));
        // Takes the first list in the popup; it has no rows until it is measured and laid out by
        // hand.
        RecyclerView disks = Screen.all(files.logic.selectDiskPop.getContentView(), RecyclerView.class).get(0);
        disks.measure(0, 0);
        disks.layout(0, 0, 1080, 2000);
        for (int i = 0; i < disks.getChildCount(); i++) {
            if (Screen.text(disks.getChildAt(i), "My USB") != null) Screen.press(disks.getChildAt(i));
        }
        assertTrue(Session.waitFor(() -> Screen.row(main, "photo.jpg") != null));

        Screen.longPress(main, "photo.jpg");
        Screen.pressBottom(main, R.id.cmbottombar_copy_to);
        Screen.pressInDialog(main.getString(R.string.copy_to_userfile));
        // The copy-to choice may start other activities first; the loop skips intents without a
        // component or for another class until the picker's intent turns up, and ends at null if
        // none was started.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(BottomSheetActivity.class.getName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the target picker opens", next);
        // Robolectric only records started activities, so the picker is built from the captured
        // intent.
        BottomSheetActivity picker = Robolectric.buildActivity(BottomSheetActivity.class, next).setup().get();
        String device = picker.getString(R.string.string_disk);
        // The picker first offers the device disk under its string_disk label; tapping it lists
        // Docs (id 5) from getFileDirPath.
        assertTrue(Session.waitFor(() -> Screen.row(picker, device) != null));
        Screen.click(picker, device);
        assertTrue(Session.waitFor(() -> Screen.row(picker, "Docs") != null));
        // Set before the tap so the opened Docs folder lists nothing; the wait below then sees the
        // Docs row gone and the confirm button shown, meaning the picker is inside Docs.
        cloud.command("getFileDirPath", ok("{\"fileNum\":0,\"listPath\":[]}"));
        Screen.click(picker, "Docs");
        assertTrue(Session.waitFor(() -> Screen.row(picker, "Docs") == null && Screen.shown(picker, R.id.btn_confirm) != null));
        Screen.press(Screen.shown(picker, R.id.btn_confirm));
        assertTrue(picker.isFinishing());

        assertTrue(Session.waitFor(() -> !cloud.commands("copyPeripheralToDevice").isEmpty()));
        String body = cloud.commands("copyPeripheralToDevice").get(0).body;
        // The copy targets the folder the picker was in, saveDirId 5, and names the file by its
        // USB path.
        assertTrue(body, body.contains("\"saveDirId\":5") && body.contains("/mnt/usb1/photo.jpg"));
    }
}
