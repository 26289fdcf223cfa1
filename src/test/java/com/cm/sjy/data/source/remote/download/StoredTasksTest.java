/*
 * Writes DownloadInfo rows in four states straight into the download database and checks how
 * DownloadManager reports them when reloaded. store fills the fields a row needs for the current
 * access id and device d1, then saves it through the manager's DbManager. The test first waits for
 * the manager's own initial load through the callback and clears it. It then inserts the rows and
 * refreshes and reloads, so the callback carries exactly those four.
 */
package com.cm.sjy.data.source.remote.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Download tasks stored by an earlier run, as the transfer list loads them back from the task table. */
@RunWith(RobolectricTestRunner.class)
public class StoredTasksTest {

    /**
     * The URL carries the name, so each row's URL differs.
     */
    private static void store(String name, TaskState state) throws Throwable {
        DownloadInfo info = new DownloadInfo();
        // Rows are tied to the logged-in access id, so store has to run after loggedIn.
        info.accessId = WorkApp.accessId;
        info.deviceId = "d1";
        info.filename = name;
        info.isFile = true;
        info.urlWan = "http://127.0.0.1/getFile?_realName=" + name;
        info.state = state;
        DownLoadNewManager.getInstance().getmDbManager().save(info);
    }

    @Test
    public void interruptedTasksStopAndFailedOnesStayFailed() throws Throwable {
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("d1");
        DownloadManager manager = DownLoadNewManager.getInstance().downloadManager();
        AtomicReference<List<DownloadInfo>> loaded = new AtomicReference<>();
        // The callback receives each loaded list, and the reference keeps the latest one.
        manager.setCallback(loaded::set);
        assertTrue("the manager's first load", Session.waitFor(() -> loaded.get() != null));
        // Cleared so that the wait below accepts only the load made after the rows are stored.
        loaded.set(null);
        store("running.txt", TaskState.STARTED);
        store("queued.txt", TaskState.WAITING);
        store("failed.txt", TaskState.ERROR);
        store("done.txt", TaskState.FINISHED);

        // refreshTasks runs before findAll, whose result reaches the callback.
        manager.refreshTasks();
        manager.findAll();
        assertTrue(Session.waitFor(() -> loaded.get() != null && loaded.get().size() == 4));

        Map<String, TaskState> states = new HashMap<>();
        for (DownloadInfo info : loaded.get()) states.put(info.filename, info.state);
        // A task left STARTED or WAITING by an earlier run comes back as STOPPED, not running.
        assertEquals(TaskState.STOPPED, states.get("running.txt"));
        assertEquals(TaskState.STOPPED, states.get("queued.txt"));
        assertEquals("a failure is still shown as one", TaskState.ERROR, states.get("failed.txt"));
        assertEquals(TaskState.FINISHED, states.get("done.txt"));
        // Of the four rows, findAllFinish returns only done.txt.
        assertEquals(1, manager.findAllFinish(null, false).size());
    }
}
