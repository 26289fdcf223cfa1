/*
 * Tests how pushed messages change the app's state. push builds a raw message as the push SDK
 * delivers it: msgId, msgType, code, date and deviceId in a JSON string under extra, title and
 * text in one under body. deliver hands it to UPushMsgHandler and lets pending work run. setUp
 * leaves user u1 logged in on device dev1 with storage granted. The tests cover type 5 for the
 * current and another device, type 11 dated before and after the login, and type 3 tapped while
 * logged in and while logged out.
 */
package com.cm.sjy.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.SystemEvent;
import com.cm.sjy.event.UmengLogoutEvent;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.message.NewMessageActivity;
import com.cm.sjy.recevice.MyUmengNotifyClickActivity;
import com.cm.weixiangji.R;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages (UPushMsgHandler by msgType, duplicates, stale forced logouts) and the vendor-channel notification tap. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        app = RuntimeEnvironment.getApplication();
        // storage granted, so the main page asks for nothing over the push's popups
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1");
    }

    /**
     * extra and body are nested as JSON strings, not objects, and msg_id is the id prefixed with
     * um, e.g. 501 gives um501.
     */
    private static JSONObject push(int msgId, int msgType, int code, long date, String text) throws Exception {
        JSONObject extra = new JSONObject().put("msgId", msgId).put("msgType", msgType).put("code", code)
                .put("date", date).put("deviceId", "dev1");
        JSONObject body = new JSONObject().put("title", "Notice").put("text", text);
        return new JSONObject().put("msg_id", "um" + msgId).put("extra", extra.toString()).put("body", body.toString());
    }

    /** As the push SDK hands a notification message to the handler AppConfigUmInit registered. */
    private void deliver(JSONObject raw) {
        // A new handler each call, so the duplicate check in the first test must rest on state
        // outside the handler instance.
        new UPushMsgHandler().dealWithNotificationMessage(app, new UMessage(raw));
        // The condition never holds, so this waits Session.waitFor's whole span for the handler's
        // posted work to finish.
        Session.waitFor(() -> false);
    }

    private PopupWindow popup() {
        // The application's latest popup, showing or dismissed; the duplicate check compares it by
        // identity.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void becomingTheOwnerUpdatesTheDeviceAndTellsTheUserOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        deliver(push(501, 5, 0, System.currentTimeMillis(), "You are now the owner"));
        // Type 5 for dev1 is expected to set the current device's permission to 1 and show the
        // push text in txt_content.
        assertEquals(1, WorkApp.getDeviceModel().getDevicePermission());
        PopupWindow shown = popup();
        assertNotNull(shown);
        assertEquals("You are now the owner", ((TextView) shown.getContentView().findViewById(R.id.txt_content)).getText().toString());

        shown.dismiss();
        // The same msgId 501 again; a handled message would leave a new popup as the latest, so
        // identity with the old one shows it was dropped.
        deliver(push(501, 5, 0, System.currentTimeMillis(), "You are now the owner"));
        assertTrue("the same message id is not handled twice", popup() == shown);
    }

    @Test
    public void becomingTheOwnerOfAnotherDeviceLeavesTheCurrentOneAlone() throws Exception {
        WorkApp.getDeviceModel().setDevicePermission(0);
        // Replacing dev1 in the whole JSON changes only deviceId, since dev1 appears nowhere else
        // in this message.
        deliver(new JSONObject(push(502, 5, 0, System.currentTimeMillis(), "You are now the owner").toString().replace("dev1", "dev2")));
        assertEquals(0, WorkApp.getDeviceModel().getDevicePermission());
    }

    @Test
    public void aForcedLogoutDatedBeforeThisLoginIsIgnored() throws Exception {
        // Cleared first so a logout event left by an earlier post cannot spoil the null check.
        EventBus.getDefault().removeStickyEvent(UmengLogoutEvent.class);
        long loggedInAt = WorkApp.getShare().getLong("is_Login_Action_Time");
        // The pushes are dated one minute, 60 000 ms, either side of the stored login time.
        deliver(push(1101, 11, 0, loggedInAt - 60_000, "Logged in elsewhere"));
        assertNull(EventBus.getDefault().getStickyEvent(UmengLogoutEvent.class));
        // A different msgId, 1102, so this one is not dropped as a duplicate of 1101.
        deliver(push(1102, 11, 0, loggedInAt + 60_000, "Logged in elsewhere"));
        assertNotNull(EventBus.getDefault().getStickyEvent(UmengLogoutEvent.class));
    }

    @Test
    public void aVendorChannelTapOpensTheMessageCentre() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent tap = new Intent(app, MyUmengNotifyClickActivity.class)
                .putExtra("body", push(1201, 3, 0, System.currentTimeMillis(), "New file shared").toString());
        MyUmengNotifyClickActivity click = Robolectric.buildActivity(MyUmengNotifyClickActivity.class, tap).setup().get();
        Session.waitFor(click::isFinishing);
        assertTrue(click.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Skips other started activities until NewMessageActivity; an intent with no component
        // counts as no match.
        while (next != null && !NewMessageActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the message centre opens", next);
        assertTrue(next.getBooleanExtra("CLOSE_PAGE", false));
    }

    @Test
    public void aTapWhileLoggedOutRestartsTheAppWithThePush() throws Exception {
        // is_NoLogin set to true puts the app in the logged-out state for this tap.
        WorkApp.getShare().put("is_NoLogin", true);
        String raw = push(1301, 3, 0, 0, "New file shared").toString();
        // Called directly, as for a tap on a notification; the push is expected to be kept as a
        // sticky SystemEvent while the app restarts at SplashActivity.
        new NotificationClickHandler().handleMessage(app, new UMessage(new JSONObject(raw)));
        SystemEvent kept = EventBus.getDefault().getStickyEvent(SystemEvent.class);
        assertNotNull("the push waits for the restarted app", kept);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(com.cm.sjy.ui.SplashActivity.class.getName(), restart.getComponent().getClassName());
    }
}
