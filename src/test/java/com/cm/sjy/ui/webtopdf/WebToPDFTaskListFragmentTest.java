/*
 * Exercises the list of tasks that convert web pages to PDF on the remote device, under
 * Robolectric with a fake cloud and a device online. tasks and task build getUrlToPdfList answers,
 * and openList hosts the list fragment in a NormalBaseActivity. Each test then changes the cloud's
 * answer and advances the main looper's clock to drive the list's timed polling. A status 2 row
 * shows the converting label and keeps the poll going, while status 1 shows the success label,
 * after which no further poll is sent. The other tests cover the creation form, rebuilding on
 * rotation and opening a finished file.
 */
package com.cm.sjy.ui.webtopdf;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Web page → PDF on the device: task list polling, create a task, open a finished PDF. */
@RunWith(RobolectricTestRunner.class)
public class WebToPDFTaskListFragmentTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "dev1", "SN1");
        // Each test assumes the device is reported online; failing here stops a test before any
        // page is built.
        assertTrue(Session.online(cloud));
    }

    private static String tasks(String... rows) {
        // The rows go under a capital List key; tasks() with no rows gives an empty array, which
        // the empty-list test uses.
        return ok("{\"List\":[" + String.join(",", rows) + "]}");
    }

    private static String task(int id, String title, int status) {
        // fileId is 100 plus id, so task 1 points at file 101, the id the open-file test expects
        // in getFileInfoForId.
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"url\":\"https://example.org/" + id + "\",\"status\":" + status + ",\"fileId\":" + (100 + id) + "}";
    }

    /** Home service 52 opens the task list in a NormalBaseActivity. */
    private NormalBaseActivity openList() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // startActivity only starts an intent from home; Robolectric does not launch it, so the
        // page is built by hand from that intent.
        NormalBaseActivity.startActivity(home, WebToPDFTaskListFragment.newInstance(), false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        NormalBaseActivity page = Robolectric.buildActivity(NormalBaseActivity.class, intent).setup().get();
        // The wait's result is not asserted here; tests that depend on the row check it
        // themselves.
        Session.waitFor(() -> Screen.row(page, "News") != null);
        return page;
    }

    @Test
    public void aRunningTaskIsPolledUntilItIsDone() {
        cloud.command("getUrlToPdfList", tasks(task(1, "News", 2)));
        NormalBaseActivity page = openList();
        // Status 2 shows the converting label in the row.
        assertNotNull(Screen.text(Screen.row(page, "News"), "转化中"));

        // The answer changes before the clock moves, so the next poll reads the task as done
        // (status 1).
        cloud.command("getUrlToPdfList", tasks(task(1, "News", 1)));
        // The poll's request will sit at this index in the recorded list.
        int asked = cloud.commands("getUrlToPdfList").size();
        // Five seconds on the main looper's clock is enough for one poll to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Session.waitFor(() -> Screen.text(Screen.row(page, "News"), "成功") != null));
        // The poll asks for pageSize 60.
        assertTrue(cloud.commands("getUrlToPdfList").get(asked).body.contains("\"pageSize\":60"));

        // nothing runs any more: no further poll
        int polled = cloud.commands("getUrlToPdfList").size();
        // Six more seconds with no task converting must send no request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // waitFor with a condition that is never met just waits out its time so queued work can
        // run; its result is ignored.
        Session.waitFor(() -> false);
        assertEquals(polled, cloud.commands("getUrlToPdfList").size());
    }

    @Test
    public void aNewRunningTaskIsPolledAfterTheListWasEmpty() {
        cloud.command("getUrlToPdfList", tasks(task(1, "News", 2)));
        NormalBaseActivity page = openList();
        WebToPDFTaskListFragment list = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebToPDFTaskListFragment) list = (WebToPDFTaskListFragment) fragment;
        }
        assertNotNull(list);

        // the task is deleted elsewhere: a refresh shows the list empty before the poll runs
        cloud.command("getUrlToPdfList", tasks());
        // This refresh empties the list before any poll runs, setting up the case where polling
        // must still resume for a later task.
        list.onRefresh();
        assertTrue(Session.waitFor(() -> Screen.row(page, "News") == null));
        // Time passes with an empty list, where no poll is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Session.waitFor(() -> false);

        // a new task, still converting, then done: the poll shows it done
        cloud.command("getUrlToPdfList", tasks(task(2, "Weather", 2)));
        // A new status 2 task brought by a refresh must start polling again: after five seconds
        // the poll brings status 1.
        list.onRefresh();
        assertTrue(Session.waitFor(() -> Screen.text(Screen.row(page, "Weather"), "转化中") != null));
        cloud.command("getUrlToPdfList", tasks(task(2, "Weather", 1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Session.waitFor(() -> Screen.text(Screen.row(page, "Weather"), "成功") != null));
    }

    @Test
    public void creatingATaskSendsTitleUrlAndJsOption() throws Exception {
        cloud.command("getUrlToPdfList", tasks(task(1, "News", 1)));
        NormalBaseActivity page = openList();
        Screen.guardsOpen();
        // The toolbar's add item starts the creation form, a DMBaseBottomActivity, whose intent is
        // taken and built by hand.
        shadowOf(page).clickMenuItem(R.id.cmtoolbar_type_add);
        Intent create = shadowOf(page).getNextStartedActivity();
        assertEquals(DMBaseBottomActivity.class.getName(), create.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(DMBaseBottomActivity.class, create).setup().get();
        Session.waitFor(() -> form.findViewById(R.id.et_url) != null);

        ((EditText) form.findViewById(R.id.et_name)).setText("Weather");
        ((EditText) form.findViewById(R.id.et_url)).setText("not a url");
        // An invalid URL is refused with a toast and no createUrlToPdfTask request; the toast
        // string is used under its resource name as it stands.
        Screen.press(form.findViewById(R.id.txt_edit_right));
        assertEquals(form.getString(R.string.string_webtopdt_url_success), Screen.toast());
        assertTrue(cloud.commands("createUrlToPdfTask").isEmpty());

        // The create answer is registered only now, since the refusal above never reaches the
        // cloud.
        cloud.command("createUrlToPdfTask", ok("{}"));
        ((EditText) form.findViewById(R.id.et_url)).setText("https://example.org/weather");
        Screen.press(form.findViewById(R.id.txt_edit_right));
        // A task that is sent closes the form.
        assertTrue(Session.waitFor(form::isFinishing));
        // The test never touches the JS option, so isSupportJS true is what the form sends by
        // default.
        String body = cloud.commands("createUrlToPdfTask").get(0).body;
        assertTrue(body, body.contains("\"title\":\"Weather\"") && body.contains("https://example.org/weather")
                && body.contains("\"isSupportJS\":true"));
    }

    /** The phone is turned while the list shows: the page is built again and still shows the list. */
    @Test
    public void theListStaysWhenThePhoneIsTurned() {
        cloud.command("getUrlToPdfList", tasks(task(1, "News", 1)));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NormalBaseActivity.startActivity(home, WebToPDFTaskListFragment.newInstance(), false);
        org.robolectric.android.controller.ActivityController<NormalBaseActivity> controller =
                Robolectric.buildActivity(NormalBaseActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(Session.waitFor(() -> Screen.row(controller.get(), "News") != null));
        // recreate() destroys and rebuilds the activity in the same controller, so get() below
        // returns the new instance, which must show the rows again without finishing.
        controller.recreate();
        NormalBaseActivity page = controller.get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "News") != null));
        assertTrue(!page.isFinishing());
    }

    @Test
    public void aFinishedTaskOpensItsPdfInTheBrowser() {
        cloud.command("getUrlToPdfList", tasks(task(1, "News", 1)));
        cloud.command("getFileInfoForId", ok("{\"fileInfo\":{\"id\":101,\"name\":\"News.pdf\",\"isFile\":true,\"fileLen\":10}}"));
        NormalBaseActivity page = openList();
        // Clicking a done task asks for its file info with fileId 101 (100 plus id 1) and then
        // starts the file browser.
        Screen.click(page, "News");
        assertTrue(Session.waitFor(() -> !cloud.commands("getFileInfoForId").isEmpty()));
        assertTrue(cloud.commands("getFileInfoForId").get(0).body.contains("\"fileId\":101"));
        // peek waits for the start without consuming it, so getNextStartedActivity below still
        // finds it.
        assertTrue(Session.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(FileBrowserActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
