/*
 * Drives the in-app update flow under Robolectric against a FakeServer that answers the version
 * check and serves the package. setUp resets the session and builds a fresh fake cloud before each
 * test, and serverHasVersion scripts the v2GetVersion reply whose version code decides whether an
 * update is offered. The two download tests open the login page, wait for the update dialog and
 * press its update button. They then wait on an EventBus subscriber that flags when the main
 * thread receives the final progress event: 100 for completion, -1 for failure. The about-page
 * test takes the other branch, where an old version code yields the up-to-date toast.
 */
package com.cm.sjy.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.UpdateDownloadDialogEvent;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.about.AboutActivityV2;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The app checks for a newer version, downloads it, and installs only a package signed like itself. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Fake cloud for the current test, replaced in setUp so that answers scripted in one test do
     * not carry into the next.
     */
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        // The session is reset before the agreement flag and the fake cloud are set up for this
        // test.
        Session.reset();
        Session.agreed();
        cloud = FakeServer.cloud();
    }

    /**
     * Scripts the version-check reply. The given code goes into version_code, and update_url
     * points back at this fake server's /apk/new.apk, so pressing update downloads from the same
     * cloud. "999999" makes the check offer an update, while "1" makes it report the app as
     * current.
     */
    private void serverHasVersion(String code) {
        cloud.answer("v2GetVersion", "{\"code\":1,\"info\":\"\",\"data\":{\"version_code\":\"" + code
                + "\",\"version_name\":\"9.9\",\"update_url\":\"" + cloud.url() + "/apk/new.apk\"}}");
    }

    /** The download's end as the main thread handles it (the download thread posts its progress too). */
    public static class DownloadHandled {
        /**
         * volatile so that a write from the delivering thread is seen by the polling check.
         */
        volatile boolean handled;

        @Subscribe
        public void onProgress(UpdateDownloadDialogEvent event) {
            // Only the 100 delivered on the main looper counts, since that is where the install
            // attempt follows.
            if (event.progress == 100 && Looper.myLooper() == Looper.getMainLooper()) handled = true;
        }
    }

    /**
     * Used by the first test only, which registers it at its start and unregisters it once the
     * flag is seen.
     */
    private final DownloadHandled done = new DownloadHandled();

    @Test
    public void newerVersionIsDownloadedButAForeignPackageIsNotInstalled() {
        EventBus.getDefault().register(done);
        serverHasVersion("999999");
        // The package body is plain text, not a signed package, so the install step has to refuse
        // it.
        cloud.answer("apk/new.apk", "NOT-REALLY-AN-APK");
        // Marks external storage as mounted so the download has a place to write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // phoneLogin=true opens the login page in its phone-login form, and no login is performed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneLogin", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // the check runs by itself a few seconds after the login page opens
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // After the check, isupdate in shared preferences reads true because the server's version
        // is newer.
        assertTrue(WorkApp.getShare().getBoolean("isupdate"));
        // The check's request body names its version_type as android.
        assertTrue(cloud.requests("v2GetVersion").get(0).body.contains("\"version_type\":\"android\""));
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
        // Exactly one fetch of the package shows that the update button started the download.
        assertTrue(Session.waitFor(() -> cloud.requests("apk/new.apk").size() == 1));
        // The path where a saved download would sit: /download on external storage, with the
        // version name 9.9 from the reply in the file name.
        File apk = new File(Environment.getExternalStorageDirectory() + "/download", "cumbox_9.9.apk");
        // the finished download is handled on the main thread: its 100 posted, then the install tried
        assertTrue(Session.waitFor(() -> done.handled));
        // Unregistered before the file and intent checks, so the subscriber does not outlive this
        // test.
        EventBus.getDefault().unregister(done);
        // The rejected package is not left on disk.
        assertFalse(apk.exists());
        Intent started;
        // Drains every activity start recorded so far; none may be an ACTION_VIEW, so nothing was
        // opened for the downloaded package.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    /** A failed download as the main thread handles it. */
    public static class DownloadFailed {
        volatile boolean handled;

        @Subscribe
        public void onProgress(UpdateDownloadDialogEvent event) {
            // -1 is the progress value a failed download posts, and again only the main-thread
            // delivery counts.
            if (event.progress == -1 && Looper.myLooper() == Looper.getMainLooper()) handled = true;
        }
    }

    @Test
    public void aDownloadThatFailsIsReportedAsFailed() {
        // the check runs once a process (the other cases open the login page too)
        com.cm.sjy.ui.MainActivity.isCheckUpdate = false;
        DownloadFailed failed = new DownloadFailed();
        EventBus.getDefault().register(failed);
        serverHasVersion("999999");
        // the package is not served: the download gets a 404
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneLogin", true);
        // The controller is not kept, because only the dialog it shows is needed.
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // try/finally undoes the subscriber and the once-per-process flag even when a wait fails,
        // so the other tests start unaffected.
        try {
            assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
            assertTrue(Session.waitFor(() -> failed.handled));
        } finally {
            EventBus.getDefault().unregister(failed);
            com.cm.sjy.ui.MainActivity.isCheckUpdate = false;
        }
    }

    @Test
    public void aboutPageSaysTheAppIsUpToDate() {
        // Version code 1 is not newer, so the check answers with the up-to-date toast instead of a
        // dialog.
        serverHasVersion("1");
        AboutActivityV2 about = Robolectric.buildActivity(AboutActivityV2.class).setup().get();
        // Waits for the update row to appear before clicking it; this wait's result is not
        // asserted.
        Session.waitFor(() -> Screen.row(about, about.getString(R.string.app_update)) != null);
        Screen.click(about, about.getString(R.string.app_update));
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(about.getString(R.string.is_latest_version))));
        // isupdate reads false when no update is offered.
        assertFalse(WorkApp.getShare().getBoolean("isupdate"));
        // Exactly one version request reached the server during this test.
        assertEquals(1, cloud.requests("v2GetVersion").size());
    }
}
