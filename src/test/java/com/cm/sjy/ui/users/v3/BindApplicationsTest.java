/*
 * Checks how the device owner answers a pending request to join the device, under Robolectric with
 * a fake cloud. setUp answers device/getApplyBindList with one application from Bob (a7) for
 * device d1, and gives the owner a member list that holds only themself. openApplications opens
 * the users page, waits for the one-avatar banner, presses it and returns the popup's content.
 * laidOut and rowOf then let a test find Bob's row and press its agree or refuse button. Each test
 * checks the confirmBind body and what the popup does with the cloud's answer.
 */
package com.cm.sjy.ui.users.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.users.UsersManagerActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The owner approves or refuses the applications to join the device (banner in the users page). */
@RunWith(RobolectricTestRunner.class)
public class BindApplicationsTest {

    private static final String APPLICATIONS = Screen.ok("{\"list\":["
            + "{\"accessId\":\"a7\",\"applyUserName\":\"Bob\",\"deviceId\":\"d1\",\"deviceOwnerName\":\"Box One\",\"deviceSN\":\"CM200000001\",\"reqDate\":1700000000000}]}");

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud().answer("device/getApplyBindList", APPLICATIONS);
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel box = Session.device("d1");
        box.deviceSN = "CM200000001";
        box.setType(2);
        box.setDevicePermission(1);
        cloud.command("getV2UserList", Screen.ok("{\"list\":[{\"accessId\":\"u1\",\"markName\":\"Me\",\"permission\":true,\"isAuth\":true}]}"));
    }

    /** The users page with its applications banner, pressed: the list of applications. */
    private View openApplications() {
        // The wait below treats a gone second icon slot as the banner showing exactly one avatar,
        // matching the single application.
        Activity users = Robolectric.buildActivity(UsersManagerActivity.class).setup().get();
        // one application: the banner shows its one avatar
        assertTrue(Session.waitFor(() -> users.findViewById(R.id.user_icons_layout) != null && users.findViewById(R.id.user_icons_layout).isShown()
                && users.findViewById(R.id.user_icons2).getVisibility() == View.GONE));
        // The popup is held in a static field, so it is cleared before the press and the wait only
        // succeeds on the popup this press opens, not one left from an earlier test.
        UPushMsgHandler.applyListPopWin = null;
        Screen.press(users.findViewById(R.id.user_icons_layout));
        assertTrue(Session.waitFor(() -> UPushMsgHandler.applyListPopWin != null
                && Screen.text(laidOut(UPushMsgHandler.applyListPopWin.getContentView()), "Bob") != null));
        return UPushMsgHandler.applyListPopWin.getContentView();
    }

    /** The popup's view with its list's rows laid out. */
    private static View laidOut(View popup) {
        for (androidx.recyclerview.widget.RecyclerView list : Screen.all(popup, androidx.recyclerview.widget.RecyclerView.class)) {
            // Each list is given an exact 1080-pixel width and at most 2000 pixels of height, then
            // laid out by hand, so its rows get bound and their texts can be found.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 2000);
        }
        return popup;
    }

    private View rowOf(View popup, String name) {
        // From the name's text view, the loop below climbs to the RecyclerView's direct child, so
        // the buttons are looked up inside that applicant's row only.
        View view = Screen.text(popup, name);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void approvingSendsTheConsentAndClosesTheEmptiedList() throws Throwable {
        cloud.answer("device/confirmBind", Screen.ok("{}"));
        View popup = openApplications();
        // Kept before the press because the test later checks that this very popup closes,
        // whatever the static field holds by then.
        ApplyListPopWin shown = UPushMsgHandler.applyListPopWin;
        Screen.press(rowOf(popup, "Bob").findViewById(R.id.btn_agree));
        assertTrue(Session.waitFor(() -> !cloud.requests("device/confirmBind").isEmpty()));
        String body = cloud.requests("device/confirmBind").get(0).body;
        // a7 and d1 come from the application set up in setUp; isAllow true marks the approval.
        assertTrue(body, body.contains("\"otherAccessId\":\"a7\"") && body.contains("\"isAllow\":true") && body.contains("\"deviceId\":\"d1\""));
        // With its only application handled, the list is empty and the popup closes.
        assertTrue(Session.waitFor(() -> !shown.isShowing()));
    }

    @Test
    public void aRefusalTheCloudRejectsKeepsTheApplication() throws Throwable {
        // The failure answer carries a message that the page is expected to show as a toast.
        cloud.answer("device/confirmBind", Screen.fail(5, "try later"));
        View popup = openApplications();
        Screen.press(rowOf(popup, "Bob").findViewById(R.id.btn_refuse));
        assertTrue(Session.waitFor(() -> !cloud.requests("device/confirmBind").isEmpty()));
        assertTrue(cloud.requests("device/confirmBind").get(0).body.contains("\"isAllow\":false"));
        assertTrue(Session.waitFor(() -> "try later".equals(Screen.toast())));
        // A refusal the cloud rejects leaves the popup open, and after another layout pass Bob's
        // row is still in it.
        assertTrue(UPushMsgHandler.applyListPopWin.isShowing());
        assertNotNull(Screen.text(laidOut(popup), "Bob"));
    }
}
