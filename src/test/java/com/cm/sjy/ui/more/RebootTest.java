/*
 * Checks three device restart paths under Robolectric against a fake cloud: from the device page,
 * from the home page's post-update prompt, and from the update dialog. setUp logs in as the owner
 * of an online device and registers a canned reboot reply. Each test therefore only has to reach
 * the confirming button and then read which reboot commands the fake cloud received. The first
 * test also advances the main looper past a minute to see the app's follow-up online check.
 */
package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.NoWebRtc;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import io.rtc.MainTaskManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The owner restarts the device (and is told when it is back), and the prompt after a firmware update. */
@RunWith(RobolectricTestRunner.class)
public class RebootTest {

    /**
     * Built anew for each test in setUp.
     */
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DevicePage.ownedDevice();
        assertTrue(Session.online(cloud));
        // Registered for every test, so any path that sends reboot gets an empty success reply.
        cloud.command("reboot", Screen.ok("{}"));
    }

    @Test
    public void restartingAsksFirstThenTellsWhenTheDeviceIsBack() {
        Activity page = DevicePage.open();
        assertTrue(Session.waitFor(() -> Screen.row(page, page.getString(R.string.reboot_device)) != null));
        Screen.click(page, page.getString(R.string.reboot_device));
        assertTrue(DevicePage.dialogShows(page.getString(R.string.confirm_reboot)));
        // The confirmation dialog alone sends nothing; the command goes out only after its button
        // is pressed.
        assertTrue(cloud.commands("reboot").isEmpty());
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
        assertTrue(Session.waitFor(() -> !cloud.commands("reboot").isEmpty()));
        assertTrue(Session.waitFor(() -> page.getString(R.string.reboot_tip).equals(Screen.toast())));
        // Number of isOnline requests so far, so the later wait needs a new request made after the
        // restart.
        int checks = cloud.requests("device/isOnline").size();
        // a minute later the app checks whether the device is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(Session.waitFor(() -> cloud.requests("device/isOnline").size() > checks));
        assertTrue(Session.waitFor(() -> page.getString(R.string.reboot_success_tip).equals(Screen.toast())));
    }

    @Test
    public void afterAFirmwareUpdateHomeOffersTheOwnerARestart() {
        // setup takes the home activity to resumed; the prompt must then appear without any tap.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait needs the latest dialog to be showing and to contain the
        // device_root_update_admin_tips text, so an unrelated dialog does not end it.
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.device_root_update_admin_tips)) != null));
        Dialog prompt = ShadowDialog.getLatestDialog();
        Screen.press(prompt.findViewById(R.id.btn_ok));
        assertTrue(Session.waitFor(() -> !cloud.commands("reboot").isEmpty()));
        // One press gives exactly one reboot command, and the prompt is closed afterwards.
        assertEquals(1, cloud.commands("reboot").size());
        assertTrue(!prompt.isShowing());
    }

    @Test
    @Config(shadows = NoWebRtc.class, instrumentedPackages = "org.webrtc")
    public void restartingFromTheUpdatePromptDropsTheConnectionToThatDevice() {
        // The annotation applies the NoWebRtc shadow to the instrumented org.webrtc package, for
        // this test only.
        Activity page = DevicePage.open();
        MainTaskManager tasks = MainTaskManager.getInstance();
        // The task key is the comm id followed by the device id d1; an entry is planted under it
        // here and must be removed later.
        String link = WorkApp.getCommId() + "d1";
        // tasks.new is needed because UserTaskInfo is an inner class of MainTaskManager.
        tasks.getUserTaskInfos().put(link, tasks.new UserTaskInfo());
        WorkApp.getShare().saveDao("WXJ_DEVICE", null); // the app keeps the current device in memory only
        // Raises the update dialog; its btn_update leads to the reboot confirmation.
        CMDeviceUtils.deviceNeedUpdate(page);
        assertTrue(DevicePage.dialogShows(page.getString(R.string.update_device_tip)));
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
        assertTrue(DevicePage.dialogShows(page.getString(R.string.confirm_reboot)));
        // Two dialogs in turn, each confirmed with btn_update: first the update tip, then the
        // reboot confirmation.
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
        assertTrue(Session.waitFor(() -> !cloud.commands("reboot").isEmpty()));
        // After the reboot command, the planted entry must leave the task map.
        assertTrue("the link to d1 is released", Session.waitFor(() -> !tasks.getUserTaskInfos().containsKey(link)));
    }
}
