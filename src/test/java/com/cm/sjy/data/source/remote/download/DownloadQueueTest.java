/*
 * Calls DownLoadNewManager directly with hand-built device file items to check its queue rules
 * against a fake cloud. setUp grants storage permissions, logs in with device d1 online and makes
 * sure the download folder exists. deviceFile builds an item whose length and MD5 match what the
 * server will return, and read loads a saved file back as UTF-8. One test slows each fetch by a
 * second to show that the second file waits and that an existing a.txt is kept while the download
 * goes to a(1).txt. The other finishes a download, waits for its FINISHED row, offers the same
 * file again and expects no second fetch.
 */
package com.cm.sjy.data.source.remote.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.util.MD5;

/** The download queue's rules: one file at a time, a phone file of the same name kept, a finished download not fetched twice. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));
        // The folder has to exist before a test writes its own a.txt into it.
        new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD).mkdirs();
    }

    /**
     * fileLen and fileMd5 are taken from the content, so they agree with what the server returns;
     * for example, "first file" gives a length of 10.
     */
    private static BaseFileItem deviceFile(int id, String name, String content) {
        BaseFileItem item = new BaseFileItem();
        item.id = id;
        item.name = name;
        item.isFile = true;
        item.fileLen = content.length();
        item.fileMd5 = MD5.md5(content);
        // Every item sits on disk serial S1.
        item.diskSerial = "S1";
        return item;
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void filesComeOneAtATimeAndAPhoneFileOfTheSameNameIsKept() throws Exception {
        // A phone file with the same name as the first download, used to see that it is not
        // overwritten.
        Files.write(new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD, "a.txt").toPath(), "mine".getBytes());
        // Each fetch is held for a second so that a concurrent second request would show up while
        // the first is still open. The body is chosen by which name the query carries.
        cloud.answer("getFile", request -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return request.query.contains("a.txt") ? "first file" : "second";
        });
        DownLoadNewManager.getInstance().download(List.of(deviceFile(1, "a.txt", "first file"), deviceFile(2, "b.txt", "second")), NetworkStrategy.ALL);
        assertTrue(Session.waitFor(() -> cloud.requests("getFile").size() == 1));
        // Waits until the first file is saved or a second request appears, whichever comes first;
        // the next line checks the outcome.
        Session.waitFor(() -> new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD, "a(1).txt").exists() || cloud.requests("getFile").size() > 1);
        assertEquals("the second waits for the first", 1, cloud.requests("getFile").size());

        // b.txt at 6 bytes ("second") means both downloads have completed.
        assertTrue(Session.waitFor(() -> new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD, "b.txt").length() == 6));
        assertEquals("first file", read("a(1).txt"));
        assertEquals("mine", read("a.txt"));
        assertEquals("second", read("b.txt"));
    }

    @Test
    public void anUnchangedFinishedDownloadIsNotFetchedAgain() throws Exception {
        Robolectric.buildActivity(Activity.class).setup(); // the app is in front: its toasts show only then
        cloud.answer("getFile", "some notes");
        BaseFileItem notes = deviceFile(3, "notes.txt", "some notes");
        DownLoadNewManager.getInstance().download(List.of(notes), NetworkStrategy.ALL);
        assertTrue(Session.waitFor(() -> new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD, "notes.txt").length() == 10));
        assertTrue(Session.waitFor(() -> {
            // The task is looked up by the item's WAN URL, which is the key passed to the database
            // lookup.
            DownloadInfo stored = DownLoadNewManager.getInstance().downloadManager().getDownloadInfoInDb(notes.getFileUrl$Wan());
            return stored != null && stored.state == TaskState.FINISHED;
        }));

        // A fresh item with the same id, name, length and MD5, not the same object, so any match
        // has to come from the stored row.
        DownLoadNewManager.getInstance().download(List.of(deviceFile(3, "notes.txt", "some notes")), NetworkStrategy.ALL);
        String done = RuntimeEnvironment.getApplication().getString(R.string.all_task_finish);
        // The all-tasks-finished toast is the queue's answer when nothing is left to fetch.
        assertTrue(Session.waitFor(() -> done.equals(Screen.toast())));
        // The total is still one fetch.
        assertEquals(1, cloud.requests("getFile").size());
        // No numbered copy was created either.
        assertTrue(!new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD, "notes(1).txt").exists());
    }
}
