/*
 * Tests that tapping a transfer-finished notification, posted while MainActivity is stopped,
 * brings MainActivity back and starts TransferActivity. The sticky ShowTransferEvent picks the
 * tab: index 3 for an upload and 4 for a download. setUp builds the session, starts MainActivity,
 * lets it settle and then stops it. notifyAndTap posts through NotifaicationUtil and takes the
 * intent wrapped in the notification's PendingIntent. It delivers that intent to the same
 * controller and waits for TransferActivity.
 */
package com.cm.sjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cm.sjy.event.ShowTransferEvent;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.transfers.TransferActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.NotifaicationUtil;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A "transfer finished" notification, posted while the app is in the background, brings MainActivity back on the right page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    private Application app;
    /**
     * Holds one activity across setUp, the helper and leave, so the tap reaches the existing
     * instance as a new intent.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so any storage permission check MainActivity makes during setup passes
        // without a prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The condition never holds, so the main looper runs for the whole wait and start-up
        // requests finish before the activity is stopped.
        Session.waitFor(() -> false);
        main.pause().stop(); // the user leaves the app; the transfer goes on
    }

    @After
    public void leave() {
        // notifyAndTap leaves the activity resumed, so it is stopped again here before the app
        // ends.
        main.pause().stop(); // back in the background, as each test starts
    }

    /**
     * Posts the notification as UploadTasks/DownloadManager do when a transfer ends, taps it, and
     * returns the transfer page it opens (null if none within the wait).
     */
    private Intent notifyAndTap(int messageType) {
        // The pre-increment gives each post a fresh id, and that same id is then read back from
        // NotificationManager.
        NotifaicationUtil.showNotification(app, MethodUtils.getString(R.string.app_name), "done", ++NotifaicationUtil.id, messageType);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(NotifaicationUtil.id);
        assertNotNull("posted while no page is shown", shown);
        // This is the intent the system would send on a tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // newIntent, then restart and resume, mirrors the system bringing a stopped activity to
        // the front.
        main.newIntent(tap).restart().resume();
        // started skips any activities MainActivity launched earlier, such as during setup.
        return Session.started(main.get(), TransferActivity.class);
    }

    @Test
    public void anUploadFinishedOpensTheUploadTab() {
        Intent next = notifyAndTap(NotifaicationUtil.UPLOAD_TYPE);
        assertNotNull(next);
        assertEquals(TransferActivity.class.getName(), next.getComponent().getClassName());
        // The event is sticky, so TransferActivity can read the tab index after it is created.
        assertEquals(3, EventBus.getDefault().getStickyEvent(ShowTransferEvent.class).getIndex());
    }

    @Test
    public void aDownloadFinishedOpensTheDownloadTab() {
        Intent next = notifyAndTap(NotifaicationUtil.DOWNLOAD_TYPE);
        assertNotNull(next);
        assertEquals(TransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, EventBus.getDefault().getStickyEvent(ShowTransferEvent.class).getIndex());
    }
}
