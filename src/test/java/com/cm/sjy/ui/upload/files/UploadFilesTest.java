/*
 * Uploads a phone file into folder 5 of disk S1 on a device, using two fakes: the cloud answers
 * createUploadTaskV2 and the device answers uploadFileV2. Each test calls upload, which opens
 * FilesActivity on the phone's files, selects one by name and confirms. The assertions then check
 * the task request, the bytes the device received and the upload manager's finished list. Sorting
 * by name runs the full upload first, then the disk without room, then the file the device already
 * holds.
 */
package com.cm.sjy.ui.upload.files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A file of the phone is uploaded into a folder of the device (the task is made through the
 * cloud relay, the bytes go to the device's upload address).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the upload queue is a static of the app: the full upload goes first
public class UploadFilesTest {

    /**
     * Both fakes are rebuilt in every setUp.
     */
    FakeServer cloud;
    FakeServer device;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // Each file gets the 12 bytes of "hello upload", matching fileSize 12 in the task answer.
        for (String name : new String[]{"report.txt", "known.txt", "big.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
                out.write("hello upload".getBytes(StandardCharsets.UTF_8));
            }
        }
        cloud = FakeServer.cloud();
        device = FakeServer.device();
        // S1 is the only disk and the target of every upload.
        cloud.command("getDiskListInfo", Screen.ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"status\":1}]}"));
        // The task answer starts at byte 0 and carries task id T1, which the device request must
        // also carry.
        cloud.command("createUploadTaskV2", Screen.ok("{\"taskId\":\"T1\",\"file_start\":0,\"fileSize\":12}"));
        device.answer("uploadFileV2", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel model = Session.device("d1");
        model.setType(2);
        model.deviceSN = "CM3000001";
        // Records disk S1 for device d1 under the name "Disk A" and "SN1".
        GetDiskListWXJHttpBaseInter.saveDeviceDisk("d1", "S1", "Disk A", "SN1");
        // 1L << 40 bytes, over a trillion, leaves room for any test file; the full-disk test
        // lowers it.
        CMDeviceUtils.getDeviceInfo2().capacity = 1L << 40;
        assertTrue(Session.online(cloud));
    }

    /** Picks the file among the phone's files and presses upload, into folder 5 of disk S1. */
    void upload(String name) {
        // The bean carries the target folder and disk that the screen receives as its extra.
        ClassficationBean phoneFiles = new ClassficationBean(25);
        phoneFiles.dirId = 5;
        phoneFiles.diskSerial = "S1";
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilesActivity.class).putExtra("getFileListFromClassType", phoneFiles)).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(files, name) != null));
        Screen.click(files, name);
        // btn_main starts the upload of the selected file.
        Screen.press(files.findViewById(R.id.btn_main));
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_ok) != null));
        // On mobile data the app asks first whether to transfer without Wi-Fi.
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
    }

    @Test
    public void aChosenPhoneFileIsSentToTheChosenFolder() {
        upload("report");
        assertTrue(Session.waitFor(() -> !device.requests("uploadFileV2").isEmpty()));
        // Picks the task whose body names report.txt; the "none" fallback makes the failure
        // message show that no such task was sent.
        String task = cloud.commands("createUploadTaskV2").stream().map(r -> r.body)
                .filter(body -> body.contains("\"fileName\":\"report.txt\"")).findFirst().orElse("none");
        assertTrue(task, task.contains("\"dirId\":5") && task.contains("\"diskSerial\":\"S1\""));
        String upload = device.requests("uploadFileV2").get(0).body;
        // The device body must hold the file contents and the cloud's task id T1.
        assertTrue(upload, upload.contains("hello upload") && upload.contains("T1"));
        // The upload counts as done once the manager's finished list holds the file.
        assertTrue(Session.waitFor(() -> UploadManager.getInstance().finalAllFinish("").stream().anyMatch(i -> i.filePath.endsWith("report.txt"))));
    }

    @Test
    public void aFileTheDeviceAlreadyHoldsIsDoneWithoutSendingIt() {
        // Replaces the answer with code 2011 and info "exists", sent raw rather than through
        // Screen.ok. The upload must still end finished, with no request to the device.
        cloud.command("createUploadTaskV2", "{\"code\":2011,\"info\":\"exists\",\"data\":{}}");
        upload("known");
        assertTrue(Session.waitFor(() -> UploadManager.getInstance().finalAllFinish("").stream().anyMatch(i -> i.filePath.endsWith("known.txt"))));
        assertTrue(device.requests("uploadFileV2").isEmpty());
    }

    @Test
    public void aDiskWithoutRoomRefusesTheUpload() {
        // 4 bytes is less than the 12-byte file, so the storage-full dialog must show.
        CMDeviceUtils.getDeviceInfo2().capacity = 4;
        upload("big");
        String full = RuntimeEnvironment.getApplication().getString(R.string.stroage_space_no_enough);
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), full) != null));
        // No task may be created for big.txt.
        assertTrue(cloud.commands("createUploadTaskV2").stream().noneMatch(r -> r.body.contains("big.txt")));
    }
}
