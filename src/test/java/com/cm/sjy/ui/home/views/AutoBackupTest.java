/*
 * Runs one backup end to end. The cloud fake supplies a disk, device info, folder ids and an
 * upload task, and the device fake accepts uploadFileV2. A one-file DCIM folder is saved as a
 * chosen backup folder, and the folder watcher service scans it before Home starts, so the backup
 * card has a photo pending. Pressing the card and accepting the mobile-data prompt must send the
 * file to the device, name it in the task request, and add its path to the sync list.
 */
package com.cm.sjy.ui.home.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.WXJLocalMediaBean;
import com.cm.sjy.database.BucketBeanHelper;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home backup card's "start" uploads the phone's photo that is not on the device yet and marks it backed up. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {

    @Test
    public void startUploadsTheNotBackedUpPhoto() throws Throwable {
        // Grants both the older storage permissions and the newer per-media ones, so the scan can
        // read the folder whatever SDK level the run uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        FakeServer cloud = FakeServer.cloud()
                .command("getDiskListInfo", Screen.ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"status\":1,\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", Screen.ok("{\"capacity\":1099511627776,\"userdCapacity\":10}"))
                .command("createDir", Screen.ok("{\"dirId\":70}"))
                .command("createDirs", Screen.ok("{\"dirId\":71}"))
                .command("createUploadTaskV2", Screen.ok("{\"taskId\":\"T1\",\"file_start\":0,\"fileSize\":3}"));
        FakeServer device = FakeServer.device().answer("uploadFileV2", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel model = Session.remoteDevice(cloud, "d1", "CM3000001");
        model.setType(2);
        com.cm.sjy.http.GetDiskListWXJHttpBaseInter.saveDeviceDisk("d1", "S1", "Disk A", "SN1");
        // Matches the capacity in the canned getDeviceInfo2 reply: 1L << 40 is 1099511627776.
        CMDeviceUtils.getDeviceInfo2().capacity = 1L << 40;

        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/sea.jpg");
        photo.getParentFile().mkdirs();
        // The photo is three bytes, matching fileSize 3 in the upload task reply.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // the folder is one the user chose for backup; the folder watcher lists its files
        BucketBean folder = new BucketBean();
        folder.display_name = "DCIM";
        folder.cover_path = "selectFolder";
        folder.path = photo.getParent();
        // The bucket id is the folder path's hash code as a decimal string.
        folder.bucket_id = folder.path.hashCode() + "";
        folder.status = 1;
        BucketBeanHelper.getInstance().save(folder);
        Session.service(com.cm.sjy.data.source.local.CMMultiFileObserverService.class);
        com.cm.sjy.data.source.local.CMMultiFileObserverService.onStartWatchingEvent();
        // Home is only built after the watcher's list is non-empty.
        assertTrue(Session.waitFor(() -> !com.cm.sjy.data.source.local.CMMultiFileObserverService.loadDirFileXphot().isEmpty()));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Session.waitFor(CMDeviceUtils::isOnline));
        assertTrue(Session.waitFor(() -> Screen.shown(main, R.id.layout_bottom) != null));
        Screen.press(Screen.shown(main, R.id.layout_bottom));
        // on mobile data the app asks first whether to transfer without Wi-Fi
        assertTrue(Session.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        Screen.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));

        assertTrue(Session.waitFor(() -> !device.requests("uploadFileV2").isEmpty()));
        String task = cloud.commands("createUploadTaskV2").get(0).body;
        // The prefix "dirId":7 matches both 70 and 71, so the task may name the folder from either
        // the createDir or the createDirs reply.
        assertTrue(task, task.contains("\"fileName\":\"sea.jpg\"") && task.contains("\"dirId\":7"));
        // Backed-up files are tracked by absolute path in the app's sync list.
        assertTrue(Session.waitFor(() -> WorkApp.workApp.getSyncList().contains(photo.getAbsolutePath())));
    }
}
