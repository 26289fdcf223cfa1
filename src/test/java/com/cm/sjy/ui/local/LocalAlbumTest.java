/*
 * Drives the home "not backed up" card into two upload paths and checks that each reaches the fake
 * device's upload endpoint. setUp clears the upload source's cached files and grants storage and
 * media permissions. It scripts the cloud's disk list, directory and upload-task answers and the
 * device's upload answer, saves disk S1 for d1, writes one DCIM photo with its local-media row,
 * and puts a ViewHomeAutoBackUpLayout on a bare FragmentActivity. The run order is by name, so
 * theCardOpens… runs before uploadNow….
 */
package com.cm.sjy.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.WXJLocalMediaBean;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.database.BucketBeanHelper;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.home.views.ViewHomeAutoBackUpLayout;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "not backed up yet" card opens the phone's album, where a chosen photo is uploaded; its "upload now" starts the backup. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING) // the backup's upload queue is a static of the app
public class LocalAlbumTest {

    FakeServer cloud;
    FakeServer device;
    ViewHomeAutoBackUpLayout card;
    FragmentActivity home;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        com.cm.sjy.data.source.local.upload.UploadLocalDataSource.getInstance().refreshFiles(); // an earlier test's phone files
        // Grants both the older storage permissions and the per-media read permissions, so the
        // read check passes whichever set the running SDK asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // The disk list reports a single disk, S1, named "Disk A", which matches the disk saved
        // for d1 below.
        cloud = FakeServer.cloud()
                .command("getDiskListInfo", Screen.ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"status\":1,\"diskMountStatus\":\"2\"}]}"))
                .command("createDir", Screen.ok("{\"dirId\":70}"))
                .command("createDirs", Screen.ok("{\"dirId\":71}"))
                .command("createUploadTaskV2", Screen.ok("{\"taskId\":\"T1\",\"file_start\":0,\"fileSize\":3}"));
        // The device answers uploadFileV2 with success, and both tests detect the upload through
        // the device's recorded requests for it.
        device = FakeServer.device().answer("uploadFileV2", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM3000001").setType(2);
        // Saves disk S1 for device d1, the same serial number the cloud's disk list returns.
        com.cm.sjy.http.GetDiskListWXJHttpBaseInter.saveDeviceDisk("d1", "S1", "Disk A", "SN1");
        CMDeviceUtils.getDeviceInfo2().capacity = 1L << 40;
        assertTrue(Session.online(cloud));
        // a camera photo of the phone, in an album chosen for backup
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/sea.jpg");
        photo.getParentFile().mkdirs();
        // The photo is three bytes long, the same size the upload task reports.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        BucketBean camera = new BucketBean();
        camera.bucket_id = "camera";
        camera.status = 1;
        BucketBeanHelper.getInstance().save(camera);
        WXJLocalMediaBean row = new WXJLocalMediaBean();
        row.setImg_name("sea.jpg");
        row.setImg_path(photo.getAbsolutePath());
        row.setImg_time(1700000000000L);
        row.setMimeType("image/jpeg");
        row.setBucket_id("camera");
        // The row's path is the file's absolute path, and the later sync-list check matches
        // against that exact string.
        WXJLocalMediaTableHelper.getInstance().save(row);

        // A bare FragmentActivity hosts the card, so the test presses card views and reads the
        // intents that home starts.
        home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        card = new ViewHomeAutoBackUpLayout(home, null);
        home.setContentView(card);
        // The tests press the card only after it becomes visible.
        assertTrue(Session.waitFor(() -> card.getVisibility() == View.VISIBLE));
    }

    @Test
    public void theCardOpensTheAlbumWhereAChosenPhotoIsUploaded() {
        // item_layout is the card's body; the intent it starts must name LocalAlbumActivity, and
        // the test then builds that activity.
        Screen.press(card.findViewById(R.id.item_layout));
        assertTrue(Session.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalAlbumActivity.class.getName(), open.getComponent().getClassName());
        Activity album = Robolectric.buildActivity(LocalAlbumActivity.class, open).setup().get();
        // Only sea.jpg is in the local table, so the album shows one cell.
        assertTrue(Session.waitFor(() -> FreeSpaceTest.photos(album).size() == 1));

        // the photo, long-pressed into the selection, is uploaded
        FreeSpaceTest.photos(album).get(0).performLongClick();
        // Presses the first bottom-bar button, then waits for the dialog that has btn_ok and
        // presses it.
        Screen.pressBottom(album, 0);
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null));
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertTrue(Session.waitFor(() -> !device.requests("uploadFileV2").isEmpty()));
        // The upload-task request names the photo by its file name.
        assertTrue(cloud.commands("createUploadTaskV2").get(0).body.contains("\"fileName\":\"sea.jpg\""));
        // finalAllFinish("") is polled until its list contains an item whose filePath ends with
        // sea.jpg.
        assertTrue(Session.waitFor(() -> com.cm.sjy.data.source.remote.upload.UploadManager.getInstance().finalAllFinish("").stream().anyMatch(i -> i.filePath.endsWith("sea.jpg"))));
    }

    @Test
    public void uploadNowStartsTheBackup() {
        // item_train starts the backup directly, without opening the album.
        Screen.press(card.findViewById(R.id.item_train));
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)); // transfer on mobile data
        assertTrue(Session.waitFor(() -> !device.requests("uploadFileV2").isEmpty()));
        assertTrue(cloud.commands("createUploadTaskV2").get(0).body.contains("\"fileName\":\"sea.jpg\""));
        // the app's own look-up of its synced set (the upload thread adds to it meanwhile)
        String path = new File(Environment.getExternalStorageDirectory(), "DCIM/sea.jpg").getAbsolutePath();
        // The path is built the same way as in setUp, so it matches the stored img_path string
        // exactly.
        assertTrue(Session.waitFor(() -> com.cm.sjy.base.WorkApp.workApp.getSyncList().contains(path)));
    }
}
