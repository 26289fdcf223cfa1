/*
 * Runs the user path for downloading one file from a device folder. It grants storage and media
 * permissions, scripts the cloud's folder listing and file body, and logs in with a device that is
 * online. It then opens the folder, long-presses the file, presses the bottom bar's download, and
 * confirms the mobile-data prompt. Finally it checks the saved file's bytes and the request that
 * fetched it.
 */
package com.cm.sjy.data.source.remote.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A device file chosen in its folder is downloaded into the phone's download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFilesTest {

    @Test
    public void aChosenFileLandsInTheDownloadFolder() throws Throwable {
        // Both the older storage permissions and the per-media ones are granted, so the save
        // proceeds whichever set the SDK level checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        FakeServer cloud = FakeServer.cloud();
        // The listing holds two entries with ids 21 and 22, and only notes.txt is chosen.
        cloud.command("getDirPath", Screen.files(21, "a.jpg", 22, "notes.txt"));
        // Ten bytes of text, which is the length the saved file is awaited at below.
        cloud.answer("getFile", "some notes");
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));

        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folder, "notes.txt") != null));
        // Long-pressing selects notes.txt as the target of the bottom bar's download action.
        Screen.longPress(folder, "notes.txt");
        Screen.pressBottom(folder, R.id.cmbottombar_download);
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_ok) != null));
        // On mobile data the app asks first whether to transfer without Wi-Fi.
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));

        File saved = new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD, "notes.txt");
        // Waits for length 10 as well as existence, so the read below does not see a partly
        // written file.
        assertTrue(Session.waitFor(() -> saved.exists() && saved.length() == 10));
        assertEquals("some notes", new String(Files.readAllBytes(saved.toPath())));
        String query = cloud.requests("getFile").get(0).query;
        // The fetch query must name both the file and device d1; the query itself is the failure
        // message.
        assertTrue(query, query.contains("notes.txt") && query.contains("d1"));
    }
}
