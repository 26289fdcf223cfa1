/*
 * Sends requests through HttpBus to a fake cloud that answers with chosen codes, and checks what
 * the app does with each: dialogs, toasts, stored flags and the next activity. setUp logs in with
 * a remote device, starts CoreService and opens the about page as the current screen. command
 * sends a device command with a timeout and records the callback's final code and info.
 * nextActivity returns the class of the next started activity that has a component. A -1000 reply
 * shows the re-login dialog, and 2001 and 2150 toast their messages, with only 2001 leaving for
 * the device list. A slow device hits the client timeout and triggers an online check.
 */
package com.cm.sjy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.more.about.AboutActivityV2;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.weixiangji.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The answer codes every request's callback handles (WXJHttpBaseInter through HttpBus): session expiry, device errors, timeouts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class AnswerCodesTest {

    private FakeServer cloud;
    private Activity screen;
    /**
     * Written by the callback as "code info". It is fresh for each test because JUnit creates a
     * new instance per test method.
     */
    private final AtomicReference<String> finished = new AtomicReference<>();

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CMP0001");
        Session.service(CoreService.class);
        // The about page serves as the open screen and as the source of the string resources
        // compared below.
        screen = Robolectric.buildActivity(AboutActivityV2.class).setup().get();
    }

    /** A device command through the app's bus, its outcome kept as the code and info the callback ends with. */
    private void command(String cmdName, int timeout) {
        // The data argument is null, so only the command name is sent.
        HttpBus.getInstance().startHttpDirectTransfer(HttpJsonData.getWXJBaseReqProtocol(cmdName, null), timeout,
                new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String info, String data) {
                        finished.set(code + " " + info);
                    }
                });
        // Blocks until onFinish has run, so callers can assert on finished right after.
        assertTrue(Session.waitFor(() -> finished.get() != null));
    }

    private String nextActivity() {
        Intent next = shadowOf(WorkApp.workApp).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(WorkApp.workApp).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void anExpiredSessionAsksToLogInAgainAndOpensTheLoginPage() throws Throwable {
        // The message-count request is answered with -1000, which the test expects to end the
        // session.
        cloud.answer("message/msgUnReadCount", Screen.fail(-1000, "not logged in"));
        HttpBus.getInstance().startHttp(WXJDeviceHttpConfigs.URL.msgUnReadCount, HttpJsonData.getWXJBaseReqProtocol("", null),
                new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String info, String data) {
                        finished.set(code + " " + info);
                    }
                });
        String tip = screen.getString(R.string.info_other_device_login_new);
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tip) != null));
        assertEquals("-1000 not logged in", finished.get());
        assertEquals("the session cookies are dropped at once", "", NetParams.cookies());

        Screen.pressInDialog(screen.getString(R.string.reset_login));
        String[] next = new String[1];
        // The lambda stores each polled result in next[0], so the found class is kept.
        assertTrue(Session.waitFor(() -> (next[0] = nextActivity()) != null));
        assertEquals(LoginActivity.class.getName(), next[0]);
        // is_NoLogin reads true after the user chooses to log in again.
        assertTrue(WorkApp.getShare().getBoolean("is_NoLogin", false));
    }

    @Test
    public void aTimedOutDeviceActionLeavesForTheDeviceList() {
        cloud.command("getDiskList", Screen.fail(2001, "The device took too long"));
        command("getDiskList", 5000);
        assertEquals("2001 The device took too long", finished.get());
        // The server's info text itself is shown as the toast.
        assertEquals("The device took too long", Screen.toast());
        assertEquals(DeviceListActivity.class.getName(), nextActivity());
    }

    @Test
    public void aSleepingDeviceIsSaidSo() {
        cloud.command("getDiskList", Screen.fail(2150, "sleeping"));
        command("getDiskList", 5000);
        assertEquals(screen.getString(R.string.device_is_sleep), Screen.toast());
        // No activity is started for 2150.
        assertNull("the device stays chosen", nextActivity());
    }

    @Test
    public void aDeviceThatDoesNotAnswerInTimeFailsAndIsCheckedAgain() {
        // Online checks made so far are counted first, so only checks caused by the timeout are
        // counted below.
        int checks = cloud.requests("device/isOnline").size();
        cloud.command("getDiskList", request -> {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return Screen.ok("{}");
        });
        // An 800 ms timeout against a 2500 ms reply makes the request time out on the client side.
        command("getDiskList", 800);
        // A timeout ends the callback with REQUEST_BAK_CODE and the timeout string.
        assertEquals(ActionWithCodeCallBack.REQUEST_BAK_CODE + " " + screen.getString(R.string.timeout), finished.get());
        assertTrue("the app asks the cloud whether the device is still online",
                Session.waitFor(() -> cloud.requests("device/isOnline").size() > checks));
    }
}
