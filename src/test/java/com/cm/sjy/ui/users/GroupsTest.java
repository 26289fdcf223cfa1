/*
 * Covers sharing groups on the users page's Groups tab. Each test uses owner() to make the
 * logged-in u1 owner of the current device, stubs member and group lists on the fake cloud, and
 * opens the Create group members sheet. One test creates a group, deletes it and checks both
 * request bodies. One pages through the members sheet. One holds the createGroup reply until the
 * screen has been paused and stopped, then checks that the sheet still closes.
 */
package com.cm.sjy.ui.users;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cm.sjy.dialog.usermanager.GroupUserDialog;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.users.v3.GroupManagerActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

/** The owner creates a sharing group from the device's members on the users page's Groups tab, then deletes it. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void groupIsCreatedFromTheChosenMembersAndDeleted() throws Throwable {
        FakeServer cloud = owner();
        // u1, with "permission":true, is the logged-in account and must not be offered; Alice and
        // Bob are.
        String members = "{\"list\":[{\"accessId\":\"u1\",\"markName\":\"Me\",\"permission\":true},"
                + "{\"accessId\":\"a2\",\"markName\":\"Alice\"},{\"accessId\":\"a3\",\"markName\":\"Bob\"}]}";
        cloud.command("getV2UserList", Screen.ok(members));
        cloud.command("getChooseUserList", Screen.ok(members));
        // Empty at first; replaced before the group is created so the reload shows it.
        cloud.command("getGroupList", Screen.ok("{\"list\":[],\"totalPages\":0}"));
        cloud.command("createGroup", Screen.ok("{}"));

        Activity users = Robolectric.buildActivity(UsersManagerActivity.class).setup().get();
        // Page 1 of the pager is the Groups tab.
        Screen.all(users.getWindow().getDecorView(), ViewPager.class).get(0).setCurrentItem(1);
        assertTrue(Session.waitFor(() -> !cloud.commands("getGroupList").isEmpty()));
        // The result is not asserted; the press below needs the button to be there.
        Session.waitFor(() -> Screen.text(users.getWindow().getDecorView(), "Create group") != null);
        Screen.press(Screen.text(users.getWindow().getDecorView(), "Create group"));
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bob") != null));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the user's own account is not offered
        assertNull(Screen.text(dialog, "Me"));
        // Alice, then Bob: the members array must keep this order.
        Screen.pressInDialog("Alice");
        Screen.pressInDialog("Bob");
        // Re-stubbed before pressing create so the list reload after creating shows the new group.
        cloud.command("getGroupList", Screen.ok("{\"list\":[{\"gId\":3,\"gName\":\"Alice,Bob\",\"gmNum\":2,\"members\":[{\"accessId\":\"a2\",\"markName\":\"Alice\"},{\"accessId\":\"a3\",\"markName\":\"Bob\"}]}],\"totalPages\":1}"));
        Screen.pressInDialog("Create group");

        assertTrue(Session.waitFor(() -> !cloud.commands("createGroup").isEmpty()));
        String body = cloud.commands("createGroup").get(0).body;
        // The name is the chosen members' names joined by a comma.
        assertTrue(body, body.contains("\"name\":\"Alice,Bob\"") && body.contains("\"members\":[\"a2\",\"a3\"]"));
        assertTrue(Session.waitFor(() -> Screen.row(users, "Alice,Bob") != null));

        // the group's page deletes it
        cloud.command("delGroup", Screen.ok("{}"));
        Screen.click(users, "Alice,Bob");
        // Takes the group page's intent from the application's record of started activities,
        // skipping any others until GroupManagerActivity.
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (info != null && !GroupManagerActivity.class.getName().equals(info.getComponent().getClassName())) {
            info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity group = Robolectric.buildActivity(GroupManagerActivity.class, info).setup().get();
        Screen.press(group.findViewById(R.id.layout_delete_group));
        // Waits for the "Delete" dialog without asserting; the press below then needs its confirm
        // label.
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete") != null);
        Screen.pressInDialog(RuntimeEnvironment.getApplication().getString(R.string.ok_to_delete));
        assertTrue(Session.waitFor(() -> !cloud.commands("delGroup").isEmpty()));
        // The delete must name the created group's id, 3.
        assertTrue(cloud.commands("delGroup").get(0).body.contains("\"gId\":3"));
    }

    /** The members sheet of "Create group" fetches the second page when scrolled to its end. */
    @Test
    public void theCreateGroupSheetLoadsTheSecondPageOfMembers() throws Throwable {
        Session.reset();
        FakeServer cloud = owner();
        // Builds members a1 to a20, named m1 to m20, each with a leading comma; substring(1) drops
        // the first comma to make a valid JSON array.
        StringBuilder first = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            first.append(",{\"accessId\":\"a").append(i).append("\",\"markName\":\"m").append(i).append("\"}");
        }
        cloud.command("getV2UserList", Screen.ok("{\"list\":[{\"accessId\":\"u1\",\"markName\":\"Me\",\"permission\":true}]}"));
        // Answers by request: a body with pageNo 2 gets the single member a21, and any other body
        // gets the first 20. totalPages 2 tells the sheet that a second page exists.
        cloud.command("getChooseUserList", r -> Screen.ok(r.body.contains("\"pageNo\":2")
                ? "{\"totalPages\":2,\"list\":[{\"accessId\":\"a21\",\"markName\":\"m21\"}]}"
                : "{\"totalPages\":2,\"list\":[" + first.substring(1) + "]}"));
        cloud.command("getGroupList", Screen.ok("{\"list\":[],\"totalPages\":0}"));

        Activity users = Robolectric.buildActivity(UsersManagerActivity.class).setup().get();
        openCreateGroup(users);
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "m1") != null));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView list = Screen.all(dialog, RecyclerView.class).get(0);
        // Each poll scrolls to the current last item, which asks for the next page, until m21
        // shows.
        assertTrue(Session.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screen.text(dialog, "m21") != null;
        }));
    }

    /** The user leaves the app while the group is being created: the server's reply still closes the members sheet. */
    @Test
    public void theCreateGroupReplyArrivingInTheBackgroundClosesTheSheet() throws Throwable {
        Session.reset();
        // Holds back the createGroup reply until the screen has left the foreground.
        CountDownLatch leftTheApp = new CountDownLatch(1);
        FakeServer cloud = owner();
        String members = "{\"list\":[{\"accessId\":\"u1\",\"markName\":\"Me\",\"permission\":true},"
                + "{\"accessId\":\"a2\",\"markName\":\"Alice\"}]}";
        cloud.command("getV2UserList", Screen.ok(members));
        cloud.command("getChooseUserList", Screen.ok(members));
        cloud.command("getGroupList", Screen.ok("{\"list\":[],\"totalPages\":0}"));
        // The handler blocks on the latch while the test goes on, so the reply cannot arrive
        // before pause, saveInstanceState and stop.
        cloud.command("createGroup", request -> {
            try {
                leftTheApp.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still answers ok.
                Thread.currentThread().interrupt();
            }
            return Screen.ok("{}");
        });

        ActivityController<UsersManagerActivity> controller = Robolectric.buildActivity(UsersManagerActivity.class).setup();
        UsersManagerActivity users = controller.get();
        try {
            openCreateGroup(users);
            assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Alice") != null));
            Screen.pressInDialog("Alice");
            Screen.pressInDialog("Create group");
            assertTrue(Session.waitFor(() -> !cloud.commands("createGroup").isEmpty()));
            // Sends the activity to the background the way leaving the app does: pause, save
            // state, then stop.
            controller.pause().saveInstanceState(new Bundle()).stop();
        } finally {
            // Released in finally so the blocked handler answers even if a step above fails.
            leftTheApp.countDown();
        }
        // The sheet counts as closed once no GroupUserDialog fragment is still added.
        assertTrue(Session.waitFor(() -> users.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof GroupUserDialog && f.isAdded())));
    }

    /** The logged-in user owns the current device. */
    private static FakeServer owner() throws Throwable {
        // Builds the cloud and device fakes, then the session for u1 and device dev1; returns the
        // cloud so tests can stub its commands.
        FakeServer cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("dev1");
        device.deviceSN = "CM20001";
        device.setType(2);
        device.setDevicePermission(1);
        return cloud;
    }

    /** The users page's Groups tab, its "Create group" pressed. */
    private static void openCreateGroup(Activity users) {
        // Switches to page 1, waits for the button without asserting, then presses it.
        Screen.all(users.getWindow().getDecorView(), ViewPager.class).get(0).setCurrentItem(1);
        Session.waitFor(() -> Screen.text(users.getWindow().getDecorView(), "Create group") != null);
        Screen.press(Screen.text(users.getWindow().getDecorView(), "Create group"));
    }
}
