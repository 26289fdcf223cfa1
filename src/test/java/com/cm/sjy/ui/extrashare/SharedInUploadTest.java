/*
 * Follows files shared into the app from another app through to the upload page, with fake cloud
 * and device servers answering the network calls. The first test sends an ACTION_SEND intent to
 * the share entry. It uses next() to step through each launch that follows: splash, main,
 * reconnect, main again and the upload page. It then checks the upload task and the bytes the
 * device received. The second delivers the share to an already open main page as a new intent. The
 * third picks a destination folder in a bottom-sheet picker and checks that the folder is shown
 * after its disk's name.
 */
package com.cm.sjy.ui.extrashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.newuser.autologin.AutoDeviceConnectActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A file shared in from another app goes through the start-up to the upload page and is
 * uploaded to the default disk; a folder picked for it shows with its disk's name.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedInUploadTest {

    /**
     * Waits for the next activity started from the given activity or from the application context,
     * since launches can come through either. The one-element array lets the lambda keep the
     * intent it found. The method fails unless that intent targets the expected class.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent[] intent = new Intent[1];
        // The || stops at the first non-null result, so on each try the activity's own queue is
        // read before the application's.
        assertTrue(Session.waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
                || (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    @Test
    public void aSharedFileIsUploaded() throws Throwable {
        // Grants the storage and media read permissions up front so the app can read the shared
        // file without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // The content "shared bytes" is 12 bytes of UTF-8, the fileSize the fake upload task
        // reports.
        File shared = new File(Environment.getExternalStorageDirectory(), "shared.txt");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("shared bytes".getBytes(StandardCharsets.UTF_8));
        }
        FakeServer cloud = FakeServer.cloud();
        FakeServer device = FakeServer.device();
        // Disk S1, named Disk A, is the only disk, so the upload goes to it.
        cloud.command("getDiskListInfo", Screen.ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"status\":1}]}"));
        // The task starts at offset 0 of 12 bytes, so the whole file goes out in the upload
        // request.
        cloud.command("createUploadTaskV2", Screen.ok("{\"taskId\":\"T2\",\"file_start\":0,\"fileSize\":12}"));
        // uploadFileV2 is answered by the device server, not the cloud, and that is where the
        // file's bytes are checked.
        device.answer("uploadFileV2", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel model = Session.device("d1");
        model.setType(2);
        model.deviceSN = "CM3000001";
        // Stores S1 locally as the device's disk, along with its name and serial.
        GetDiskListWXJHttpBaseInter.saveDeviceDisk("d1", "S1", "Disk A", "SN1");
        // 1L << 40 is 1,099,511,627,776 bytes, far beyond the 12-byte file.
        CMDeviceUtils.getDeviceInfo2().capacity = 1L << 40;
        assertTrue(Session.online(cloud));

        // A text/plain ACTION_SEND with the file's URI as EXTRA_STREAM, addressed to the share
        // entry activity.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClassName(RuntimeEnvironment.getApplication(), ExtraShareMainActivity.class.getName());
        Activity entry = Robolectric.buildActivity(ExtraShareMainActivity.class, send).setup().get();
        // On this first launch the entry finishes at once; the next started page is the splash.
        assertTrue(entry.isFinishing());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next(entry, SplashActivity.class)).setup().get();
        Activity main = Robolectric.buildActivity(MainActivity.class, next(splash, MainActivity.class)).setup().get();
        // The first main page after the start sends the user to reconnect the last device;
        // once it is connected again, the main page opens anew and takes the share.
        next(main, AutoDeviceConnectActivity.class);
        // The device is fetched again and given the same type and serial before the reconnect's
        // last step.
        DeviceModel again = Session.device("d1");
        again.setType(2);
        again.deviceSN = "CM3000001";
        // Runs the reconnect's final step directly, which starts the main page again.
        ConnectDevcieLogic.toMainPage(false, main);
        Activity reconnected = Robolectric.buildActivity(MainActivity.class, next(main, MainActivity.class)).setup().get();
        // The reconnected main page sends the pending share to the upload page, with the file
        // paths in the showFile string list.
        Intent upload = next(reconnected, ExtraShareMainActivity.class);
        // The path comes from the file URI, so it ends with the file's name.
        assertTrue(upload.getStringArrayListExtra("showFile").get(0).endsWith("shared.txt"));

        Activity page = Robolectric.buildActivity(ExtraShareMainActivity.class, upload).setup().get();
        assertTrue(Session.waitFor(() -> Screen.text(page.getWindow().getDecorView(), "shared.txt") != null));
        // btn_main starts the upload.
        Screen.press(page.findViewById(R.id.btn_main));
        // The result is ignored; the call only lets pending work run so a confirm dialog, if one
        // appears, can be handled below.
        Session.waitFor(() -> false);
        // The confirm dialog is optional: it is pressed only when the latest dialog holds a
        // btn_ok.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null) {
            Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        }
        assertTrue(Session.waitFor(() -> !device.requests("uploadFileV2").isEmpty()));
        // The upload task names the file and the disk serial S1 as its destination.
        String task = cloud.commands("createUploadTaskV2").get(0).body;
        assertTrue(task, task.contains("\"fileName\":\"shared.txt\"") && task.contains("\"diskSerial\":\"S1\""));
        // The device received the file's content in the upload request body.
        assertTrue(device.requests("uploadFileV2").get(0).body.contains("shared bytes"));
    }

    /** A file shared while the main page is open comes to it as a new intent and goes to the upload page. */
    @Test
    public void aFileSharedToTheOpenMainPageGoesToTheUploadPage() throws Throwable {
        // Grants storage access so the shared file can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shared = new File(Environment.getExternalStorageDirectory(), "later.txt");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("later bytes".getBytes(StandardCharsets.UTF_8));
        }
        FakeServer cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM3000001");
        // The controller is kept, not just the activity, because newIntent is delivered through
        // it.
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Session.waitFor(CMDeviceUtils::isOnline));

        // Delivers the share to the running page through onNewIntent instead of a fresh launch.
        main.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        // The main page must start the upload page, carrying the shared file's path.
        Intent upload = Session.started(main.get(), ExtraShareMainActivity.class);
        assertTrue(upload != null);
        assertTrue(upload.getStringArrayListExtra("showFile").get(0).endsWith("later.txt"));
    }

    @Test
    public void theChosenFolderShowsWithItsDisk() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        // One disk, plus one folder, Letters (id 5), for the picker's first level.
        cloud.command("getDiskListInfo", Screen.ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"status\":1}]}"));
        cloud.command("getFileDirPath", Screen.ok("{\"fileNum\":1,\"listPath\":[{\"id\":5,\"name\":\"Letters\",\"isFile\":false}]}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel model = Session.device("d1");
        model.setType(2);
        model.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));
        // the disks, as a connection to the device loads them
        GetDiskListWXJHttpBaseInter.loadDeviceDiskByShare("d1");
        // Waits until the loaded disk can be had through getOnlyOnePan.
        assertTrue(Session.waitFor(() -> GetDiskListWXJHttpBaseInter.getOnlyOnePan() != null));

        ArrayList<String> files = new ArrayList<>();
        // The file is never created; this test only exercises the folder choice.
        files.add(new File(Environment.getExternalStorageDirectory(), "letter.txt").getAbsolutePath());
        Intent upload = new Intent(RuntimeEnvironment.getApplication(), ExtraShareMainActivity.class).putStringArrayListExtra("showFile", files);
        Activity page = Robolectric.buildActivity(ExtraShareMainActivity.class, upload).setup().get();
        // Tapping the folder selector starts the bottom-sheet picker.
        Screen.press(page.findViewById(R.id.fragment_files_select_folder));
        BottomSheetActivity picker = Robolectric.buildActivity(BottomSheetActivity.class, next(page, BottomSheetActivity.class)).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(picker, "Letters") != null));
        // Re-registered before the click so opening Letters lists an empty folder; the Letters row
        // then goes away and the confirm button shows.
        cloud.command("getFileDirPath", Screen.ok("{\"fileNum\":0,\"listPath\":[]}"));
        Screen.click(picker, "Letters");
        assertTrue(Session.waitFor(() -> Screen.row(picker, "Letters") == null && Screen.shown(picker, R.id.btn_confirm) != null));
        Screen.press(Screen.shown(picker, R.id.btn_confirm));
        TextView folder = page.findViewById(R.id.fragment_files_folder_value);
        assertTrue(Session.waitFor(() -> folder.getText().toString().endsWith("Letters")));
        // The page joins the disk name and the folder name with a slash.
        assertEquals("Disk A/Letters", folder.getText().toString());
    }
}
