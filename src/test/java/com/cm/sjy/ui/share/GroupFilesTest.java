/*
 * Tests a share group's files against a FakeServer that answers each command MainActivity, the
 * Share tab and the group page send. The data is one group, "Family" (id 3, disk S1), holding
 * plan.doc. groupFiles walks from MainActivity to the Share tab, opens Groups, clicks Family and
 * builds the ShareMainActivity that starts. follow turns started intents into built activities,
 * and popup returns a shown popup once it holds a given view. The tests then create a folder, copy
 * a device file into the group through AddFileActivity, and move a file into a group folder
 * through BottomSheetActivity, each checked by the request body it sends.
 */
package com.cm.sjy.ui.share;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.share.addfile.AddFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A group's files: list, new folder, a move into its folder; add device files to the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupFilesTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // Each command call returns the server, so the answers chain. getDirPath serves report.pdf
        // with id 5 for the add page.
        cloud = FakeServer.cloud()
                .command("getDeviceInfo", ok("{\"appCode\":5000}"))
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10,\"diskNum\":1,\"mountStatus\":2}"))
                .command("getShareUserList", ok("{\"totalNum\":0,\"list\":[]}"))
                .command("getShareFile", ok("{\"fileList\":[],\"userList\":[]}"))
                .command("getPubGroupList", ok("{\"totalPages\":1,\"listPath\":[{\"id\":3,\"name\":\"Family\",\"ower\":\"u1\",\"diskSerial\":\"S1\"}]}"))
                .command("getPubGroupDetail", ok("{\"id\":3,\"name\":\"Family\",\"ower\":\"u1\",\"diskSerial\":\"S1\"}"))
                .command("getPubGroupMemList", ok("{\"totalPages\":1,\"listPath\":[]}"))
                .command("getPubFileList", ok("{\"listPath\":[{\"id\":21,\"name\":\"plan.doc\",\"isFile\":true,\"ower\":\"u1\"}]}"))
                .command("createPubDir", ok("{}"))
                .command("getDirPath", Screen.files(5, "report.pdf"))
                .command("movieFileToPub", ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
    }

    /** The group's page, opened from the Share tab's group list. */
    private Activity groupFiles() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Share tab needs the device online, so the walk waits for that before pressing it.
        assertTrue(Session.waitFor(CMDeviceUtils::isOnline));
        Screen.press(main.findViewById(R.id.navigation_share));
        assertTrue(Session.waitFor(() -> Screen.text(main.getWindow().getDecorView(), "Groups") != null));
        // The press goes to the parent view of the "Groups" label, the row that holds that text.
        Screen.press(((View) Screen.text(main.getWindow().getDecorView(), "Groups").getParent()));
        assertTrue(Session.waitFor(() -> Screen.row(main, "Family") != null));
        Screen.click(main, "Family");
        Activity group = follow(main, ShareMainActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(group, "plan.doc") != null));
        return group;
    }

    private static Activity follow(Activity from, Class<? extends Activity> type) {
        // Session.started gives the intent of the given type that was started from the given
        // activity, or null.
        Intent next = Session.started(from, type);
        assertNotNull("started " + type.getSimpleName(), next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The popup the app shows, once it shows the view of that id. */
    private static View popup(int id) {
        // The condition reads Screen.popup() twice, so it holds only once the current popup
        // already contains the view.
        assertTrue(Session.waitFor(() -> Screen.popup() != null && Screen.popup().findViewById(id) != null));
        return Screen.popup();
    }

    @Test
    public void theGroupsFilesAndANewFolder() {
        Activity group = groupFiles();
        String list = cloud.commands("getPubFileList").get(0).body;
        // The group is listed from fileId 0 for groupId 3.
        assertTrue(list, list.contains("\"groupId\":3") && list.contains("\"fileId\":0"));
        // The add button's id comes from the wspeer R class, not the app's own R.
        Screen.press(group.findViewById(wspeer.R.id.add));
        Screen.press(popup(R.id.item1).findViewById(R.id.item1));
        // The folder-name dialog must be showing before answerDialog types the name.
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_update) != null));
        Screen.answerDialog("Trips");
        assertTrue(Session.waitFor(() -> !cloud.commands("createPubDir").isEmpty()));
        String body = cloud.commands("createPubDir").get(0).body;
        // The new folder is created in group 3, on the group's disk S1.
        assertTrue(body, body.contains("Trips") && body.contains("\"groupId\":3") && body.contains("\"diskSerial\":\"S1\""));
    }

    @Test
    public void addFilesFromTheDeviceToTheGroup() {
        Activity group = groupFiles();
        Screen.press(group.findViewById(wspeer.R.id.add));
        View menu = popup(R.id.item2);
        Screen.press(menu.findViewById(R.id.item2));
        // The next popup must differ from the menu just pressed and must show the "Device files"
        // entry.
        assertTrue(Session.waitFor(() -> Screen.popup() != null && Screen.popup() != menu && Screen.text(Screen.popup(), "Device files") != null));
        View device = Screen.text(Screen.popup(), "Device files");
        Screen.press(((View) device.getParent()));
        Activity add = follow(group, AddFileActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(add, "report.pdf") != null));
        Screen.longPress(add, "report.pdf");
        Screen.pressBottom(add, R.id.cmbottombar_copy_to_group_file);
        assertTrue(Session.waitFor(() -> !cloud.commands("movieFileToPub").isEmpty()));
        // Spaces are removed so the checks below do not depend on how the JSON is spaced.
        String body = cloud.commands("movieFileToPub").get(0).body.replace(" ", "");
        // The body needs group 3, report.pdf's id 5 in an array, and actionType 0.
        assertTrue(body, body.contains("\"groupId\":3") && body.contains("[5]") && body.contains("\"actionType\":0"));
        // The add page closes once the copy request is sent.
        assertTrue(add.isFinishing());
    }

    @Test
    public void aMoveInsideTheGroupPicksAmongTheGroupsFolders() {
        // A second getPubFileList answer is registered before the page opens; it adds the folder
        // Recipes (id 22) ahead of plan.doc.
        cloud.command("getPubFileList", ok("{\"listPath\":[{\"id\":22,\"name\":\"Recipes\",\"isFile\":false,\"ower\":\"u1\"},"
                + "{\"id\":21,\"name\":\"plan.doc\",\"isFile\":true,\"ower\":\"u1\"}]}"))
                .command("moviePubDirOrFile", ok("{}"));
        Activity group = groupFiles();
        Screen.longPress(group, "plan.doc");
        Screen.pressBottom(group, R.id.cmbottombar_move);
        Activity chooser = follow(group, BottomSheetActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(chooser, "Recipes") != null));
        Screen.click(chooser, "Recipes");
        // The confirm button is pressed only once it is shown.
        assertTrue(Session.waitFor(() -> Screen.shown(chooser, R.id.btn_confirm) != null));
        Screen.press(Screen.shown(chooser, R.id.btn_confirm));
        assertTrue(Session.waitFor(() -> !cloud.commands("moviePubDirOrFile").isEmpty()));
        String body = cloud.commands("moviePubDirOrFile").get(0).body.replace(" ", "");
        // The move targets Recipes (22) and carries plan.doc's id 21 inside group 3.
        assertTrue(body, body.contains("\"groupId\":3") && body.contains("\"targetId\":22") && body.contains("[21]"));
        // A move within a group uses moviePubDirOrFile, so no movieFiles command may be sent.
        assertTrue(cloud.commands("movieFiles").isEmpty());
    }
}
