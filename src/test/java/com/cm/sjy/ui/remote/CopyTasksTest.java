/*
 * Builds a fake cloud whose copyFileLists reply carries one failed task, opens the main page on
 * its Files tab and waits for the error card. The first test follows the copy error card into the
 * failed-task list and retries one task, then all tasks. It checks each retryCopyTask body and
 * that a retry reloads the list. The second test gives a failed move instead and expects the move
 * error card, not the running card. cloudWithCopyList and filesTab hold the setup both tests
 * share.
 */
package com.cm.sjy.ui.remote;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Files tab's copy-task card shows a failed copy; its list retries one task and then all. */
@RunWith(RobolectricTestRunner.class)
public class CopyTasksTest {

    @Test
    public void failedCopyCardOpensTheListWhereTasksAreRetried() throws Throwable {
        // The one copy entry with status 2 should raise the copy error card, while the fail list
        // offers two tasks, curOperIds 71 and 72.
        FakeServer cloud = cloudWithCopyList("{\"fileNum\":2,\"mvfileNum\":0,\"listPath\":[{\"name\":\"big.iso\",\"operationType\":0,\"status\":2}]}")
                .command("copyFileFailLists", ok("{\"fileNum\":2,\"totalPages\":1,\"listPath\":["
                        + "{\"name\":\"big.iso\",\"curOperId\":71,\"num\":1,\"type\":1,\"failcode\":1},"
                        + "{\"name\":\"movie.mkv\",\"curOperId\":72,\"num\":1,\"type\":1,\"failcode\":1}]}"))
                .command("retryCopyTask", ok("{}"));
        MainActivity main = filesTab(cloud);

        assertTrue("the failed copy shows on the Files tab",
                Session.waitFor(() -> Screen.shown(main, R.id.layout_copy_error) != null));
        Screen.press(Screen.shown(main, R.id.toErrorListTip));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other started activities are skipped until the RemoteFileActivity intent, or null if the
        // tip started none.
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(RemoteFileActivity.class.getName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the failed-task list opens", next);
        RemoteFileActivity list = Robolectric.buildActivity(RemoteFileActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(list, "big.iso") != null && Screen.row(list, "movie.mkv") != null));

        // view_right on the movie.mkv row retries only that task, so the body must carry its
        // curOperId 72 and isAll false.
        Screen.press(Screen.row(list, "movie.mkv").findViewById(R.id.view_right));
        assertTrue(Session.waitFor(() -> cloud.commands("retryCopyTask").size() == 1));
        String one = cloud.commands("retryCopyTask").get(0).body;
        assertTrue(one, one.contains("\"curOperIds\":[72]") && one.contains("\"isAll\":false"));
        // The first copyFileFailLists request came when the list opened, so a second one shows the
        // retry reloaded it.
        assertTrue("the list reloads", Session.waitFor(() -> cloud.commands("copyFileFailLists").size() == 2));

        // section_task_todo_btn retries every task, sent as isAll true in the second retry
        // request.
        View retryAll = Screen.shown(list, R.id.section_task_todo_btn);
        Screen.press(retryAll);
        assertTrue(Session.waitFor(() -> cloud.commands("retryCopyTask").size() == 2));
        assertTrue(cloud.commands("retryCopyTask").get(1).body.contains("\"isAll\":true"));
    }

    @Test
    public void aFailedMoveShowsTheMoveErrorCard() throws Throwable {
        MainActivity main = filesTab(cloudWithCopyList("{\"fileNum\":0,\"mvfileNum\":1,\"listPath\":[{\"name\":\"big.iso\",\"operationType\":1,\"status\":2}]}"));

        assertTrue("the failed move shows its error card on the Files tab",
                Session.waitFor(() -> Screen.shown(main, R.id.layout_move_error) != null));
        // Screen.shown gives null for a view that is not shown, so the running-move card must stay
        // hidden.
        assertTrue("not the running card", Screen.shown(main, R.id.layout_move) == null);
    }

    /** The cloud of a device with one disk and one file, whose copy and move tasks are copyFileLists. */
    private static FakeServer cloudWithCopyList(String copyFileLists) throws Throwable {
        // Every command gets an ok reply, and only the copyFileLists payload differs between the
        // two tests.
        return FakeServer.cloud()
                .command("getDeviceInfo", ok("{\"appCode\":4040}"))
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getDirPath", ok("{\"fileNum\":1,\"listPath\":[{\"id\":6,\"name\":\"a.txt\",\"fileLen\":10}]}"))
                .command("copyFileLists", ok(copyFileLists));
    }

    /** Logged in, the main page on its Files tab. */
    private static MainActivity filesTab(FakeServer cloud) throws Throwable {
        Session.agreed();
        Session.loggedIn("u1");
        // a released (type 0) CM2 on firmware 4040, as the device list and its info give it
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Files tab is pressed only once the device is online with appCode 4040, matching the
        // getDeviceInfo reply.
        Session.waitFor(() -> com.cm.sjy.utils.CMDeviceUtils.isOnline() && com.cm.sjy.utils.CMDeviceUtils.getAppCode() == 4040);
        Screen.press(main.findViewById(R.id.navigation_file));
        return main;
    }
}
