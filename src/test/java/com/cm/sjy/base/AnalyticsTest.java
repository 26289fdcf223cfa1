/*
 * Replaces MobclickAgent's static methods with Recorder, which logs each call as a string in one
 * static list. The tests then drive BtMainActivity through its lifecycle and a delete action, and
 * read that log. setUp resets the session and clears the list before each test, then brings a fake
 * cloud device online and queues a task list for the screen to show.
 */
package com.cm.sjy.base;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.bt.BtMainActivity;
import com.cm.weixiangji.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Usage analytics: screens report page start/end and resume/pause in pairs; user actions report their event ids. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.Recorder.class, instrumentedPackages = "com.umeng.analytics")
public class AnalyticsTest {

    /** What the app hands to umeng's MobclickAgent, in order. */
    @Implements(MobclickAgent.class)
    public static class Recorder {
        /**
         * Static because the shadowed methods are static, so it outlives each test unless setUp
         * clears it. Entries read like "pageStart BtMainActivity" or "event EVENT_349".
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onPageStart(String page) {
            calls.add("pageStart " + page);
        }

        @Implementation
        protected static void onPageEnd(String page) {
            calls.add("pageEnd " + page);
        }

        @Implementation
        protected static void onResume(Context context) {
            calls.add("resume");
        }

        @Implementation
        protected static void onPause(Context context) {
            calls.add("pause");
        }

        @Implementation
        protected static void onEvent(Context context, String event) {
            calls.add("event " + event);
        }
    }

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // Clearing here keeps calls logged by an earlier test out of this test's checks.
        Recorder.calls.clear();
        cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "dev1", "SN1");
        // The screens below are built only once the fake cloud device is reachable.
        assertTrue(Session.online(cloud));
        // A one-entry task list, so the screen has a movie.mkv row to long-press.
        cloud.command("bt_GetTaskList", ok("{\"totalNum\":1,\"totalPages\":1,\"list\":[{\"downId\":\"d1\",\"fileName\":\"movie.mkv\",\"status\":2,\"isFile\":1}]}"));
    }

    @Test
    public void aScreenEndsThePageItStarted() {
        ActivityController<BtMainActivity> screen = Robolectric.buildActivity(BtMainActivity.class).setup();
        assertTrue(Recorder.calls.contains("pageStart BtMainActivity"));
        // Clearing after setup leaves only the calls made by the pause that follows.
        Recorder.calls.clear();
        screen.pause();
        assertTrue(Recorder.calls.toString(), Recorder.calls.contains("pageEnd BtMainActivity"));
        assertTrue(Recorder.calls.contains("pause"));
        Recorder.calls.clear();
        screen.resume();
        // Counting, rather than only checking for the entry, shows that one resume starts the page
        // exactly once.
        assertEquals(1, Recorder.calls.stream().filter("pageStart BtMainActivity"::equals).count());
    }

    @Test
    public void aBottomBarActionReportsItsEvent() {
        BtMainActivity page = Robolectric.buildActivity(BtMainActivity.class).setup().get();
        // The task list arrives asynchronously, so the test waits for the row before pressing it.
        assertTrue(Session.waitFor(() -> Screen.row(page, "movie.mkv") != null));
        // The long press selects the row, and the bottom bar's delete action then reports its
        // event id.
        Screen.longPress(page, "movie.mkv");
        Screen.pressBottom(page, R.id.cmbottombar_delete);
        assertTrue(Recorder.calls.toString(), Recorder.calls.contains("event EVENT_349"));
    }
}
