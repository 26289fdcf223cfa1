/*
 * Copies a file from the device's Files tab to a folder on a USB disk. It long-presses a.txt,
 * picks copy to external in the bottom bar, then chooses storage and folder in
 * BottomSheetActivity. The fake cloud lists one external storage, My USB, and one folder inside
 * it, backup. The copyDeviceToPeripheral request must name that folder's path and file id 6.
 */
package com.cm.sjy.ui.remote;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A device file is copied to a folder of the USB disk plugged into the device. */
@RunWith(RobolectricTestRunner.class)
public class ExportFilesTest {

    @Test
    public void exportToExternalStorageCopiesIntoTheChosenUsbFolder() throws Throwable {
        FakeServer cloud = FakeServer.cloud()
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getOutsideDir", ok("{\"listPath\":[{\"name\":\"My USB\",\"type\":1,\"filePath\":\"/mnt/usb1\",\"totalCapacity\":9}]}"))
                .command("getUDiskPath", ok("{\"listPath\":[{\"name\":\"backup\",\"filePath\":\"/mnt/usb1/backup\",\"isFile\":false}]}"))
                .command("getDirPath", ok("{\"fileNum\":1,\"listPath\":[{\"id\":6,\"name\":\"a.txt\",\"fileLen\":10}]}"))
                .command("copyDeviceToPeripheral", ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.waitFor(com.cm.sjy.utils.CMDeviceUtils::isOnline);
        Screen.press(main.findViewById(R.id.navigation_file));
        // Selection starts only after a.txt is listed and CMDeviceUtils holds a USB root path
        // response.
        assertTrue(Session.waitFor(() -> Screen.row(main, "a.txt") != null && com.cm.sjy.utils.CMDeviceUtils.getUDiskRootPathResp() != null));

        Screen.longPress(main, "a.txt");
        Screen.pressBottom(main, R.id.cmbottombar_copy_to);
        Screen.pressInDialog(main.getString(R.string.move_to_external));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Started activities other than BottomSheetActivity are skipped; null means the picker
        // never opened.
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(BottomSheetActivity.class.getName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the target picker opens", next);
        BottomSheetActivity picker = Robolectric.buildActivity(BottomSheetActivity.class, next).setup().get();
        assertTrue("the plugged-in storages are offered", Session.waitFor(() -> Screen.row(picker, "My USB") != null));
        // Opening My USB lists its folders through getUDiskPath, and opening backup asks again,
        // hence the wait for two calls before confirm.
        Screen.click(picker, "My USB");
        assertTrue(Session.waitFor(() -> Screen.row(picker, "backup") != null));
        Screen.click(picker, "backup");
        assertTrue(Session.waitFor(() -> cloud.commands("getUDiskPath").size() == 2 && Screen.shown(picker, R.id.btn_confirm) != null));
        Screen.press(Screen.shown(picker, R.id.btn_confirm));
        // Pressing the copy confirmation must also finish the picker.
        Screen.pressInDialog(main.getString(R.string.copy_file_confirm2));
        assertTrue(picker.isFinishing());

        assertTrue(Session.waitFor(() -> !cloud.commands("copyDeviceToPeripheral").isEmpty()));
        String body = cloud.commands("copyDeviceToPeripheral").get(0).body;
        // path is backup's filePath from getUDiskPath, and movieFileIds holds the selected file's
        // id.
        assertTrue(body, body.contains("\"path\":\"/mnt/usb1/backup\"") && body.contains("\"movieFileIds\":[6]"));
    }
}
