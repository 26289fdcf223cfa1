/*
 * Setup puts a remote device online on the cloud server and answers bt_GetTaskList with one task,
 * movie.mkv at half progress. open() starts BtMainActivity through its own startActivity helper
 * from a plain host activity and waits for that row. Each test sets a cloud command answer before
 * the action that sends that command, then reads the recorded bodies. Stopping all sends
 * bt_OperateTask with operate 1, a bad link is refused on the form before bt_AddTask, and a valid
 * magnet link is sent as the resource.
 */
package com.cm.sjy.ui.bt;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Offline (BT/magnet/http) downloads on the device: task list, add a task, stop all. */
@RunWith(RobolectricTestRunner.class)
public class BtMainActivityTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "dev1", "SN1");
        assertTrue(Session.online(cloud));
        // status 2 with recvSize 500 of size 1000 and progress 0.5 is the downloading task that
        // open() waits for.
        cloud.command("bt_GetTaskList", ok("{\"totalNum\":1,\"totalPages\":1,\"list\":[{\"downId\":\"d1\",\"fileName\":\"movie.mkv\","
                + "\"status\":2,\"size\":1000,\"recvSize\":500,\"progress\":0.5,\"isFile\":1}]}"));
    }

    /** Home service 24. */
    private BtMainActivity open() {
        // A bare host activity lets the intent that startActivity builds, extras included, be
        // captured and then replayed into BtMainActivity.
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BtMainActivity.startActivity(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        BtMainActivity page = Robolectric.buildActivity(BtMainActivity.class, intent).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "movie.mkv") != null));
        return page;
    }

    @Test
    public void listsTheDownloadingTasksAndStopsThemAll() {
        BtMainActivity page = open();
        // The first list request asks with vType 1, while the stop-all request below uses vType 2.
        assertTrue(cloud.commands("bt_GetTaskList").get(0).body.contains("\"vType\":1"));
        // The answer must be registered before the press that sends the command.
        cloud.command("bt_OperateTask", ok("{}"));
        Screen.press(page.findViewById(R.id.download_top_btn));
        assertTrue(Session.waitFor(() -> !cloud.commands("bt_OperateTask").isEmpty()));
        String body = cloud.commands("bt_OperateTask").get(0).body;
        assertTrue(body, body.contains("\"operate\":1") && body.contains("\"vType\":2"));
    }

    /** A finished task on the device's external disk whose mime type is missing, tapped: the app says it can't preview it. */
    @Test
    public void aFinishedFileWithoutAMimeTypeCannotBePreviewed() {
        BtMainActivity page = open();
        // This answer replaces the list with a finished task: status 6, on the external disk,
        // clickable, with a filePath but no mime type.
        cloud.command("bt_GetTaskList", ok("{\"totalNum\":1,\"totalPages\":1,\"list\":[{\"downId\":\"d2\",\"fileName\":\"notes.bin\","
                + "\"status\":6,\"size\":1000,\"isFile\":1,\"isExternal\":true,\"downloadCanClick\":true,\"filePath\":\"/usb/notes.bin\"}]}"));
        ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.container)).setCurrentItem(1);
        // The second pager page lists the task from the new answer.
        assertTrue(Session.waitFor(() -> Screen.row(page, "notes.bin") != null));
        Screen.click(page, "notes.bin");
        assertEquals(page.getString(R.string._cannot_preview_file), Screen.toast());
    }

    @Test
    public void addingAMagnetLinkSendsItToTheDevice() throws Exception {
        BtMainActivity page = open();
        Screen.press(page.findViewById(R.id.add_bt));
        Intent create = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateBtTaskActivity.class.getName(), create.getComponent().getClassName());
        CreateBtTaskActivity form = Robolectric.buildActivity(CreateBtTaskActivity.class, create).setup().get();
        EditText link = form.findViewById(R.id.et_link);
        assertNotNull(link);

        // "abc" is not a link the form accepts. It toasts a parameter error and sends no
        // bt_AddTask, as the next two lines require.
        link.setText("abc");
        Screen.press(form.findViewById(R.id.btn_create_task));
        assertEquals(form.getString(R.string.add_bt_task_fail_add_params_error), Screen.toast());
        assertTrue(cloud.commands("bt_AddTask").isEmpty());

        // The add answer is registered only now, after the refused attempt has been shown to send
        // nothing.
        cloud.command("bt_AddTask", ok("{}"));
        link.setText("magnet:?xt=urn:btih:0123456789abcdef");
        Screen.press(form.findViewById(R.id.btn_create_task));
        // The form finishes once the device accepts the task, and the body quotes the link exactly
        // as typed.
        assertTrue(Session.waitFor(form::isFinishing));
        assertTrue(cloud.commands("bt_AddTask").get(0).body.contains("\"resource\":\"magnet:?xt=urn:btih:0123456789abcdef\""));
        assertEquals(form.getString(R.string.operation_success), Screen.toast());
    }
}
