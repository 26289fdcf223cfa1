/*
 * Drives the Share tab's group page end to end against a fake cloud that answers each named
 * command with canned JSON and records the request bodies. Every test builds the main screen
 * through groupPage and opens a group action through control. Where an action starts another
 * screen, follow rebuilds that screen from the started intent. Assertions check both what the
 * screen shows next and the JSON the app sent, such as group id 3 and the acting account u1. Some
 * tests re-register a command in the middle of the test so that the list reload after an action
 * returns the changed data.
 */
package com.cm.sjy.ui.share;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Group spaces on the Share tab: list, create, rename, delete, leave; a group's members. */
@RunWith(RobolectricTestRunner.class)
public class GroupSpaceTest {

    /**
     * Built fresh in setUp; tests read its recorded commands and may replace its answers.
     */
    private FakeServer cloud;

    /**
     * Builds a one-page group-list answer holding group 3, "Family", on disk S1, with the given
     * account in the "ower" field. setUp passes the logged-in u1, while the leaving test passes u2
     * so that u1 is only a member.
     */
    private static String groups(String owner) {
        return ok("{\"totalPages\":1,\"listPath\":[{\"id\":3,\"name\":\"Family\",\"ower\":\"" + owner + "\",\"diskSerial\":\"S1\"}]}");
    }

    @Before
    public void setUp() throws Throwable {
        // Clears session state left by an earlier test before a new fake cloud is stubbed.
        Session.reset();
        // getPubGroupMemList returns Bob as u2 and the user as u1, which the owner-change test
        // expects as toUser and fromUser.
        cloud = FakeServer.cloud()
                .command("getDeviceInfo", ok("{\"appCode\":5000}"))
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getShareUserList", ok("{\"totalNum\":0,\"list\":[]}"))
                .command("getShareFile", ok("{\"fileList\":[],\"userList\":[]}"))
                .command("getPubGroupList", groups("u1"))
                .command("getPubGroupDetail", ok("{\"id\":3,\"name\":\"Family\",\"ower\":\"u2\",\"diskSerial\":\"S1\"}"))
                .command("getPubGroupMemList", ok("{\"totalPages\":1,\"listPath\":[{\"accId\":\"u2\",\"markName\":\"Bob\"},{\"accId\":\"u1\",\"markName\":\"Me\"}]}"))
                .command("getPubFileList", ok("{\"listPath\":[]}"))
                .command("modifyPubGroupName", ok("{}"))
                .command("delPubGroup", ok("{}"))
                .command("exitPubGroup", ok("{}"));
        Session.agreed();
        // u1 is the account the tests expect as the acting user in request bodies, for example
        // accessId in exitPubGroup and fromUser in changePubGroupOwner.
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
    }

    /** The main screen on the Share tab's group page, the group listed. */
    private Activity groupPage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each wait is asserted, so a screen that never loads fails here rather than at a later
        // press.
        assertTrue(Session.waitFor(CMDeviceUtils::isOnline));
        Screen.press(main.findViewById(R.id.navigation_share));
        assertTrue(Session.waitFor(() -> Screen.text(main.getWindow().getDecorView(), "Groups") != null));
        // "Groups" is a text label; its parent is the view pressed to switch to the group page.
        Screen.press(((View) Screen.text(main.getWindow().getDecorView(), "Groups").getParent()));
        // Returns only once the Family row is shown, so callers can press inside it at once.
        assertTrue(Session.waitFor(() -> Screen.row(main, "Family") != null));
        return main;
    }

    /** The names of the groups on the group page. */
    private static java.util.List<String> listed(Activity main) {
        // Reads names from the adapter data of each list backed by PubGroupListAdapter rather than
        // from row views. A group therefore counts as gone once the adapter's data drops it, and
        // with no such list the result is empty.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (androidx.recyclerview.widget.RecyclerView list : Screen.all(main.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class)) {
            if (list.getAdapter() instanceof com.cm.sjy.ui.share.adapter.PubGroupListAdapter) {
                for (com.cm.sjy.ui.share.model.PubGroupListModel group : ((com.cm.sjy.ui.share.adapter.PubGroupListAdapter) list.getAdapter()).getData()) {
                    names.add(group.getName());
                }
            }
        }
        return names;
    }

    private void control(Activity main, String action) {
        // Presses the control button inside the Family row, waits for the action sheet to offer
        // the given label, then presses that label; callers pass texts such as "Rename" or "Delete
        // group".
        Screen.press(Screen.row(main, "Family").findViewById(R.id.pub_group_file_control));
        assertTrue(Session.waitFor(() -> Screen.dialog(action) != null));
        Screen.pressInDialog(action);
    }

    private static Activity follow(Activity from, Class<? extends Activity> type) {
        Intent next = Session.started(from, type);
        // Fails with the activity's class name when the screen did not start it.
        assertNotNull("started " + type.getSimpleName(), next);
        // across activities the system hands over a copy of the intent, as through a Parcel
        android.os.Parcel parcel = android.os.Parcel.obtain();
        next.writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at the first written byte instead of past the
        // written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The rebuilt activity gets the parcelled copy, so Serializable extras such as the group
        // model arrive as new objects, as they would on a device.
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    @Test
    public void theOwnerRenamesAGroup() {
        Activity main = groupPage();
        control(main, "Rename");
        // btn_update marks the rename dialog; answerDialog types the new name and confirms it.
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_update) != null));
        Screen.answerDialog("Kin");
        // The row reads "Kin" only after the rename; the body check then ties the rename to group
        // 3.
        assertTrue(Session.waitFor(() -> Screen.row(main, "Kin") != null));
        String body = cloud.commands("modifyPubGroupName").get(0).body;
        assertTrue(body, body.contains("\"gId\":3") && body.contains("\"gName\":\"Kin\""));
    }

    @Test
    public void deletingAGroupWaitsForTheCheckBox() {
        Activity main = groupPage();
        control(main, "Delete group");
        // btn_bind is the delete confirm button; it is pressed first while cb_1 is still
        // unchecked.
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_bind) != null));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screen.press(dialog.findViewById(R.id.btn_bind));
        // The condition never holds, so this waits out waitFor's full time without asserting,
        // giving any delete request a chance to arrive before the count below.
        Session.waitFor(() -> false);
        assertEquals(0, cloud.commands("delPubGroup").size());
        // Replaced before the real delete so the list reload that follows returns no groups.
        cloud.command("getPubGroupList", ok("{\"totalPages\":1,\"listPath\":[]}"));
        ((CheckBox) dialog.findViewById(R.id.cb_1)).setChecked(true);
        Screen.press(dialog.findViewById(R.id.btn_bind));
        assertTrue(Session.waitFor(() -> !cloud.commands("delPubGroup").isEmpty()));
        // Spaces are stripped so the check holds however the JSON array is spaced.
        assertTrue(cloud.commands("delPubGroup").get(0).body.replace(" ", "").contains("\"gIds\":[3]"));
        assertTrue(Session.waitFor(() -> !listed(main).contains("Family")));
    }

    @Test
    public void aMemberLeavesFromTheMemberPageAndTheListDropsTheGroup() {
        // Here u2 owns the group, so the logged-in u1 is a member and the test exercises leaving
        // rather than deleting.
        cloud.command("getPubGroupList", groups("u2"));
        Activity main = groupPage();
        control(main, "Group members");
        Activity members = follow(main, ShareMainActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(members, "Bob") != null));
        // The member-list request must carry the group id; the check only looks for "3" anywhere
        // in the body.
        assertTrue(cloud.commands("getPubGroupMemList").get(0).body.contains("3"));
        // Re-stubbed before leaving so the group page's reload drops Family.
        cloud.command("getPubGroupList", ok("{\"totalPages\":1,\"listPath\":[]}"));
        Screen.press(members.findViewById(R.id.set_member_control));
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_update) != null));
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
        assertTrue(Session.waitFor(members::isFinishing));
        String body = cloud.commands("exitPubGroup").get(0).body;
        // The leaving account must be the logged-in u1.
        assertTrue(body, body.contains("\"gId\":3") && body.contains("\"accessId\":\"u1\""));
        // back on the group page, the group left is gone
        assertTrue(Session.waitFor(() -> !listed(main).contains("Family")));
    }

    @Test
    public void createAGroupOnTheDevicesDisk() {
        // The reply's groupId 9 is the id the new group's screen must receive.
        cloud.command("createPubGroup", ok("{\"groupId\":9}"));
        Activity main = groupPage();
        // The add button's id comes from wspeer.R, not from the app's own R class.
        Screen.press(main.findViewById(wspeer.R.id.add));
        // The add button opens ShareMainActivity, whose group_create button opens the bottom-sheet
        // screen that holds the name field.
        Activity help = follow(main, ShareMainActivity.class);
        Screen.press(help.findViewById(R.id.group_create));
        Activity create = follow(help, DMBaseBottomActivity.class);
        assertTrue(Session.waitFor(() -> Screen.shown(create, R.id.et_name) != null));
        ((EditText) create.findViewById(R.id.et_name)).setText("Trip");
        // txt_edit_right submits the name; the request must carry it together with S1, the serial
        // of the only disk in getDiskListInfo.
        Screen.press(create.findViewById(R.id.txt_edit_right));
        assertTrue(Session.waitFor(() -> !cloud.commands("createPubGroup").isEmpty()));
        String body = cloud.commands("createPubGroup").get(0).body;
        assertTrue(body, body.contains("\"name\":\"Trip\"") && body.contains("\"diskSerial\":\"S1\""));
        // the new group opens
        assertTrue(Session.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null));
        Intent opened = shadowOf(create).getNextStartedActivity();
        assertEquals(ShareMainActivity.class.getName(), opened.getComponent().getClassName());
        // The id 9 in the opened screen's "DATA" extra can only come from the createPubGroup
        // reply, since the request carried no id.
        assertEquals(9, ((com.cm.sjy.ui.share.model.PubGroupListModel) opened.getSerializableExtra("DATA")).getId());
    }

    @Test
    public void theOwnerHandsTheGroupToAMember() {
        cloud.command("changePubGroupOwner", ok("{}"));
        Activity main = groupPage();
        control(main, "Manage group");
        Activity members = follow(main, ShareMainActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(members, "Bob") != null));
        Screen.click(members, "Bob");
        // Clicking a member opens a sheet whose entries include "Owner".
        assertTrue(Session.waitFor(() -> Screen.dialog("Owner") != null));
        // the actions' hints are greyed (#B0B2C1)
        android.widget.TextView hint = (android.widget.TextView) ((View) Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Owner")
                .getParent()).findViewById(R.id.txt_name_hint);
        // As an ARGB int, the leading FF makes the color fully opaque; the remaining bytes are the
        // hint color named above.
        assertEquals(0xFFB0B2C1, hint.getCurrentTextColor());
        Screen.pressInDialog("Owner");
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_update) != null));
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
        assertTrue(Session.waitFor(() -> !cloud.commands("changePubGroupOwner").isEmpty()));
        String body = cloud.commands("changePubGroupOwner").get(0).body;
        // Ownership of group 3 moves from the logged-in u1 to Bob's u2.
        assertTrue(body, body.contains("\"fromUser\":\"u1\"") && body.contains("\"toUser\":\"u2\"") && body.contains("\"gId\":3"));
        assertTrue(Session.waitFor(members::isFinishing));
    }
}
