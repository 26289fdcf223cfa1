/*
 * Drives the member-management screens of one device under Robolectric against a fake cloud. setUp
 * logs in as u1, gives that user a device and sets a three-member answer for getV2UserList that
 * every test reads. Each test then adds the answer for the command it expects and acts on the real
 * screens through the Screen helpers. It then checks the request bodies the fake cloud recorded.
 * The removal test walks in from the More page, the remark test opens the name editor directly,
 * and the refresh test swaps the list answer partway through.
 */
package com.cm.sjy.ui.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.MoreActivity;
import com.cm.sjy.ui.users.v3.EditNameActivity;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.ui.users.v3.V3UserListFragment;
import com.cm.weixiangji.R;

import java.math.BigInteger;
import java.security.MessageDigest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The owner manages the device's members: removes one of several (with the operation code) and sets a remark name. */
@RunWith(RobolectricTestRunner.class)
public class UsersManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made fresh in setUp; the commands it records are what the assertions read back.
     */
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // Set before any activity is built, so every page in this class runs with the
        // choreographer paused.
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("dev1");
        device.deviceSN = "CM20001";
        device.setType(2);
        device.setDevicePermission(1);
        // u1 is the logged-in user, so Bob (a3) and Alice (a2) are the other members; Alice comes
        // last, which the removal test relies on when the carousel turns to her.
        cloud.command("getV2UserList", Screen.ok("{\"list\":["
                + "{\"accessId\":\"u1\",\"markName\":\"Me\",\"permission\":true,\"isAuth\":true},"
                + "{\"accessId\":\"a3\",\"markName\":\"Bob\",\"permission\":false,\"isAuth\":true,\"userStore\":\"1G\"},"
                + "{\"accessId\":\"a2\",\"markName\":\"Alice\",\"permission\":false,\"isAuth\":true,\"userStore\":\"1G\"}]}"));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi") // a phone's screen, on which the member's rows show whole
    public void ownerRemovesAMemberWithTheOperationCode() throws Exception {
        cloud.command("unBind", Screen.ok("{}"));
        // A static flag: with it set, removing a member asks for the operation code, which the
        // dialog below answers and the request body must carry hashed.
        WorkApp.hasOperateCode = true;
        // the avatars row of the device card on the More page
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> Screen.shown(more, R.id.layout_users) != null));
        Screen.press(more.findViewById(R.id.layout_users));
        // The users page is built from the intent More actually started, so it gets whatever
        // extras More put in it.
        Intent next = Session.started(more, UsersManagerActivity.class);
        assertNotNull(next);
        Activity users = Robolectric.buildActivity(UsersManagerActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(users, "Alice") != null));
        Screen.click(users, "Alice");
        // Alice's rows as the page lays them out (three users: the carousel has turned to her, the last)
        assertTrue(Session.waitFor(() -> Screen.text(users.getWindow().getDecorView(), "Remove user") != null));
        View row = Screen.text(users.getWindow().getDecorView(), "Remove user");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        Screen.press(row);
        Screen.answerDialog("2468");
        assertTrue(Session.waitFor(() -> !cloud.commands("unBind").isEmpty()));
        String body = cloud.commands("unBind").get(0).body;
        // a2 is Alice's accessId from setUp, so the removed member is the one clicked, not Bob
        // (a3).
        assertTrue(body, body.contains("\"delAccessId\":\"a2\""));
        // The code goes out as its SHA-1 in lowercase hex, not as the typed digits.
        assertTrue(body, body.contains("\"operateCode\":\"" + sha1("2468") + "\""));
        // the page goes on with the two users left, the carousel turning back to the first
        assertTrue(Session.waitFor(() -> Screen.text(users.getWindow().getDecorView(), "Alice") == null
                && Screen.text(users.getWindow().getDecorView(), "Bob") != null));
    }

    @Test
    public void remarkNameIsSentAndEmptyOneRefused() throws Exception {
        cloud.command("setUserAlias", Screen.ok("{}"));
        Member alice = new Member(null, "Alice", "a2");
        Activity edit = Robolectric.buildActivity(EditNameActivity.class, new Intent(app, EditNameActivity.class)
                .putExtra("member", alice).putStringArrayListExtra("group", new java.util.ArrayList<>())).setup().get();
        EditText name = edit.findViewById(R.id.et_name);
        // Whitespace alone counts as empty: the save is refused with a toast and no setUserAlias
        // request goes out.
        name.setText("  ");
        Screen.press(edit.findViewById(R.id.txt_right));
        // The expected text is the not-null tip formatted with the remark-name title, built from
        // the same resources the screen uses.
        assertEquals(app.getString(R.string.input_tip_is_not_null, app.getString(R.string.mark_name_title)), Screen.toast());
        assertTrue(cloud.commands("setUserAlias").isEmpty());

        name.setText("Aunt Alice");
        Screen.press(edit.findViewById(R.id.txt_right));
        assertTrue(Session.waitFor(() -> !cloud.commands("setUserAlias").isEmpty()));
        String body = cloud.commands("setUserAlias").get(0).body;
        assertTrue(body, body.contains("\"accessId\":\"a2\"") && body.contains("\"alias\":\"Aunt Alice\""));
        // the member page hears of the new name
        assertTrue(Session.waitFor(() -> org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(com.cm.sjy.ui.users.v3.RefreshUserInfoEvent.class) != null));
        assertEquals("Aunt Alice", org.greenrobot.eventbus.EventBus.getDefault()
                .getStickyEvent(com.cm.sjy.ui.users.v3.RefreshUserInfoEvent.class).getMember().markName);
    }

    @Test
    public void aRefreshFetchesTheMembersAgain() throws Exception {
        // The helper is a singleton whose list outlives one test, so it is reset before the page
        // is built.
        V2UserListHelper.getInstance().reSetV2List();
        Activity users = Robolectric.buildActivity(UsersManagerActivity.class, new Intent(app, UsersManagerActivity.class)).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(users, "Alice") != null));
        // The setUp answer is replaced only after Alice shows, so the first load used the
        // three-member list and only the refresh can bring Carol.
        cloud.command("getV2UserList", Screen.ok("{\"list\":["
                + "{\"accessId\":\"u1\",\"markName\":\"Me\",\"permission\":true,\"isAuth\":true},"
                + "{\"accessId\":\"a4\",\"markName\":\"Carol\",\"permission\":false,\"isAuth\":true,\"userStore\":\"1G\"}]}"));
        // Counting before the refresh lets the last assertion prove that the refresh sent exactly
        // one more list request.
        int asked = cloud.commands("getV2UserList").size();
        V3UserListFragment list = null;
        // The list fragment is a child of one of the activity's fragments, so both fragment levels
        // are searched; the last match wins.
        for (Fragment page : ((FragmentActivity) users).getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof V3UserListFragment) list = (V3UserListFragment) child;
            }
        }
        assertNotNull(list);
        list.onRefresh();
        assertTrue(Session.waitFor(() -> Screen.row(users, "Carol") != null));
        assertEquals(asked + 1, cloud.commands("getV2UserList").size());
    }

    /**
     * Hex form of the SHA-1 of a text in UTF-8, in the form the page sends as operateCode.
     */
    private static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        // Signum 1 reads the 20 bytes as positive even when the top bit is set, and %040x restores
        // the leading zeros BigInteger drops: a digest starting with byte 0x0a would print only 39
        // digits without the padding.
        return String.format("%040x", new BigInteger(1, digest));
    }
}
