/*
 * Follows one download through the transfer list in a single test. The file's first fetch from the
 * fake cloud gets no answer. The transfer screen then lists the download, and after the cloud is
 * given the contents, a click resumes it into a saved file. A second transfer screen then clears
 * the finished record. All stages share the app's download manager, so each depends on the one
 * before it.
 */
package com.cm.sjy.ui.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.weixiangji.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The transfer list shows a failed download, resumes it to the end, and clears the finished record. */
@RunWith(RobolectricTestRunner.class)
public class TransferListTest {

    @Test
    public void aFailedDownloadIsResumedThenItsRecordCleared() throws Throwable {
        // Grants both the older storage permissions and the per-media ones for the whole test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        FakeServer cloud = FakeServer.cloud();
        cloud.command("getDirPath", Screen.files(22, "notes.txt"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));

        // A download that fails: the file server does not answer yet.
        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folder, "notes.txt") != null));
        Screen.longPress(folder, "notes.txt");
        Screen.pressBottom(folder, R.id.cmbottombar_download);
        // btn_ok confirms the download dialog.
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_ok) != null));
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // The first getFile request is recorded but not answered yet.
        assertTrue(Session.waitFor(() -> !cloud.requests("getFile").isEmpty()));
        // The condition never holds, so this waits out the full time and lets the failed download
        // settle before the transfer screen opens.
        Session.waitFor(() -> false);

        TransferActivity.startActivity(folder, false);
        Intent started = shadowOf(folder).getNextStartedActivity();
        // Skips other started screens until TransferActivity's intent.
        while (started != null && !TransferActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(folder).getNextStartedActivity();
        }
        TransferActivity transfers = Robolectric.buildActivity(TransferActivity.class, started).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(transfers, "notes.txt") != null));

        // "some notes" is 10 characters, hence the length of 10 checked below.
        cloud.answer("getFile", "some notes");
        Screen.click(transfers, "notes.txt");
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_ok) != null));
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        File saved = new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD, "notes.txt");
        assertTrue(Session.waitFor(() -> saved.exists() && saved.length() == 10));
        // Two getFile requests: the one that failed and the resumed one.
        assertEquals(2, cloud.requests("getFile").size());

        // Opened again, the list shows the finished download in its "completed" tab, which clears it.
        String clear = transfers.getString(R.string.transfers_tab_complete_clear);
        // A second TransferActivity is built from the same intent to reach the completed tab.
        TransferActivity again = Robolectric.buildActivity(TransferActivity.class, started).setup().get();
        // Page 2 of the pager is the completed tab.
        Screen.all(again.getWindow().getDecorView(), ViewPager.class).get(0).setCurrentItem(2);
        assertTrue(Session.waitFor(() -> Screen.row(again, clear) != null));
        // The clear button sits in the row that shows the clear label; answerDialog(null) confirms
        // without typing anything.
        Screen.press(Screen.row(again, clear).findViewById(R.id.section_task_todo_btn));
        Screen.answerDialog(null);
        // Done once the download manager's finished list is empty.
        assertTrue(Session.waitFor(() -> DownLoadNewManager.getInstance().downloadManager(false).findAllFinish(null, true).isEmpty()));
    }
}
