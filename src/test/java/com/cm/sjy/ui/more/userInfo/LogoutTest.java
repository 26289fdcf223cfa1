/*
 * Covers the two ways a session ends: the profile's logout button, and a push saying the account
 * logged in on another phone. Both are expected to clear the stored access id and start the login
 * page. A push dated before the current login must change nothing. Pushes are fed straight into
 * UPushMsgHandler.dealPushMsg with a MoreActivity as context and CoreService started.
 */
package com.cm.sjy.ui.more.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.MoreActivity;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log out from the profile page, or be logged out when the account logs in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        cloud = FakeServer.cloud();
        // Logging out sends updateDeviceToken once; the answer lets that request succeed.
        cloud.answer("updateDeviceToken", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
    }

    /** Whether the login page gets started (other pages started on the way are passed over). */
    private static boolean loginPageOpens() {
        // Each poll removes one started intent, so pages started before the login page are dropped
        // until LoginActivity appears.
        return Session.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void logoutButtonEndsTheSession() {
        AppUserInfoActivity profile = ProfileTest.open();
        // R.id.button on the profile is the logout button, which asks for confirmation first.
        Screen.press(profile.findViewById(R.id.button));
        assertTrue(Session.waitFor(() -> Screen.dialog(profile.getString(R.string.ok_string)) != null));
        Screen.pressInDialog(profile.getString(R.string.ok_string));
        assertTrue(loginPageOpens());
        assertFalse(CMDeviceUtils.isLoginNoToast());
        assertTrue(StringUtils.isEmptyOrNull(WorkApp.getUserMe().getAccessId()));
        assertTrue(profile.isFinishing());
        // The device-token update may arrive after the login page has started, so it is waited
        // for, not checked at once.
        assertTrue(Session.waitFor(() -> cloud.requests("updateDeviceToken").size() == 1));
    }

    /** The push the cloud sends when the account logs in on another phone. */
    private static JSONObject otherLoginPush(int msgId, long date) throws Exception {
        // extra holds msgType 11 with the given msgId and date in milliseconds, as a JSON string
        // inside the JSON object, which is how the handler receives it.
        return new JSONObject().put("extra", "{\"msgType\":11,\"msgId\":" + msgId + ",\"date\":" + date + "}")
                .put("body", "{\"text\":\"logged in elsewhere\"}");
    }

    @Test
    public void loginElsewhereAsksToLogInAgain() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // CoreService is started before the push is handled, as the app runs with it.
        Session.service(CoreService.class);
        // Dated one second in the future, so the push counts as newer than this login and must end
        // the session.
        UPushMsgHandler.dealPushMsg(more, otherLoginPush(71, System.currentTimeMillis() + 1000), false);
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                more.getString(R.string.info_other_device_login_new)) != null);
        // The access id is already cleared while the dialog is showing, before the user presses
        // anything.
        assertTrue(StringUtils.isEmptyOrNull(WorkApp.getUserMe().getAccessId()));
        Screen.pressInDialog(more.getString(R.string.reset_login));
        assertTrue(loginPageOpens());
        assertFalse(CMDeviceUtils.isLoginNoToast());
    }

    @Test
    public void pushFromBeforeThisLoginIsIgnored() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Session.service(CoreService.class);
        // Dated one hour earlier, so the push predates this session's login and must be ignored.
        UPushMsgHandler.dealPushMsg(more, otherLoginPush(72, System.currentTimeMillis() - 3_600_000), false);
        // Runs everything queued on the main looper, so a dialog the push might post would already
        // be showing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("u1", WorkApp.accessId);
        assertTrue(CMDeviceUtils.isLoginNoToast());
    }
}
