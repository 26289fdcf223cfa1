/*
 * Sets up the Files tab of a logged-in online device listing folder Docs (id 5) and file a.txt (id
 * 6). Each test then runs one edit through the UI: new folder from the toolbar, rename,
 * multi-select, or delete to the bin or for good. Each test adds its command's reply before
 * acting, either ok or an error body with code and info, then reads the recorded request or the
 * toast. Refusals must show the info text as a toast and leave the list as it was. The last test
 * calls ActionRemoteDS directly with eleven files and checks the recent-access table ends empty.
 */
package com.cm.sjy.ui.remote;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.dialog.NormalDeleteDialog;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.MainFragment;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Create a folder, rename a file, delete to the recycle bin or for good, on the Files tab; refusals keep the list. */
@RunWith(RobolectricTestRunner.class)
public class FileEditTest {

    FakeServer cloud;
    MainActivity main;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // Only the listing is registered here; the command under test is added inside each test.
        cloud = FakeServer.cloud()
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getDirPath", ok("{\"fileNum\":2,\"listPath\":[{\"id\":5,\"name\":\"Docs\",\"isFile\":false},{\"id\":6,\"name\":\"a.txt\",\"fileLen\":10}]}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.waitFor(com.cm.sjy.utils.CMDeviceUtils::isOnline);
        Screen.press(main.findViewById(R.id.navigation_file));
        // Tests begin once a.txt shows, so exactly one getDirPath request has been made, which
        // refusedDeleteKeepsTheFileAndSaysWhy counts on.
        assertTrue(Session.waitFor(() -> Screen.row(main, "a.txt") != null));
    }

    RemoteFileFragment filesTab() {
        // The Files tab fragment is MainFragment's current child, which holds only after the
        // navigation press in setUp.
        return (RemoteFileFragment) ((MainFragment) main.getmMainFragment()).getCurrFragment();
    }

    /** Types the name into the latest name dialog and presses its OK button. */
    static void enterName(String name) {
        // The latest dialog must be the name dialog just opened, since edit_name and btn_update
        // are looked up in it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        Screen.press(dialog.findViewById(R.id.btn_update));
    }

    @Test
    public void toolbarNewFolderCreatesItOnTheDisk() {
        cloud.command("createDir", ok("{\"dirId\":11}"));
        Toolbar toolbar = filesTab().getView().findViewById(R.id.toolbar);
        // performIdentifierAction runs the add_dir item as a tap would and returns true when the
        // item handled it.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.add_dir, 0));
        enterName("Photos 2024");
        assertTrue(Session.waitFor(() -> Screen.row(main, "Photos 2024") != null));
        String body = cloud.commands("createDir").get(0).body;
        // parentId 0 and diskSerial S1 place the folder at the root of the one disk from
        // getDiskListInfo.
        assertTrue(body, body.contains("\"dirName\":\"Photos 2024\"") && body.contains("\"parentId\":0") && body.contains("\"diskSerial\":\"S1\""));
    }

    @Test
    public void refusedNewFolderShowsTheDevicesReason() {
        // An error reply whose info text must appear verbatim as the toast.
        cloud.command("createDir", "{\"code\":2005,\"info\":\"Name already used\",\"data\":{}}");
        Toolbar toolbar = filesTab().getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.add_dir, 0);
        enterName("Docs");
        assertTrue(Session.waitFor(() -> "Name already used".equals(Screen.toast())));
        // Exactly one shown TextView may read Docs, so the refused folder adds no second Docs row.
        assertEquals(1, Screen.all(main.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(v -> v.isShown() && "Docs".contentEquals(v.getText())).count());
    }

    @Test
    public void renameKeepsTheExtension() {
        cloud.command("modifyFile2", ok("{}"));
        Screen.longPress(main, "a.txt");
        Screen.pressBottom(main, R.id.cmbottombar_rename);
        // The dialog shows the name without its extension: a.txt appears as a, and entering notes
        // sends and shows notes.txt.
        assertEquals("a", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_name)).getText().toString());
        enterName("notes");
        assertTrue(Session.waitFor(() -> Screen.row(main, "notes.txt") != null));
        String body = cloud.commands("modifyFile2").get(0).body;
        // contains("6") only checks that the id appears somewhere in the body.
        assertTrue(body, body.contains("\"newName\":\"notes.txt\"") && body.contains("6"));
    }

    @Test
    public void eachSelectedRowShowsItsTick() {
        Screen.longPress(main, "a.txt");
        // The long press turned on selection, so tapping Docs' layout_file_item adds it and the
        // count becomes two.
        Screen.press(Screen.row(main, "Docs").findViewById(R.id.layout_file_item));
        String twoSelected = main.getString(R.string._wxj_txt_select_num, 2);
        assertTrue(Session.waitFor(() -> Screen.text(main.getWindow().getDecorView(), twoSelected) != null));
        assertTrue(Screen.row(main, "Docs").findViewById(R.id.cb_selected).isSelected());
        assertTrue(Screen.row(main, "a.txt").findViewById(R.id.cb_selected).isSelected());
    }

    @Test
    public void refusedRenameKeepsTheOldName() {
        cloud.command("modifyFile2", "{\"code\":3005,\"info\":\"File in use\",\"data\":{}}");
        Screen.longPress(main, "a.txt");
        Screen.pressBottom(main, R.id.cmbottombar_rename);
        enterName("notes");
        assertTrue(Session.waitFor(() -> "File in use".equals(Screen.toast())));
        assertNotNull(Screen.row(main, "a.txt"));
        assertNull(Screen.row(main, "notes.txt"));
    }

    NormalDeleteDialog deleteDialog() {
        // Unlike the sheet lookup in the projection test, there is no isAdded check; the first
        // NormalDeleteDialog the manager holds is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NormalDeleteDialog) return (NormalDeleteDialog) f;
        }
        return null;
    }

    @Test
    public void deleteMovesToTheRecycleBin() {
        cloud.command("deleteDirOrFile", ok("{}"));
        Screen.longPress(main, "a.txt");
        Screen.pressBottom(main, R.id.cmbottombar_delete);
        // The dialog fragment is shown asynchronously, so it is awaited before its view is read.
        Session.waitFor(() -> deleteDialog() != null);
        Screen.press(deleteDialog().getView().findViewById(R.id.txt_delete));
        assertTrue(Session.waitFor(() -> Screen.row(main, "a.txt") == null));
        String body = cloud.commands("deleteDirOrFile").get(0).body;
        assertTrue(body, body.contains("\"fileIds\":[6]") && body.contains("\"isForce\":false"));
        // Only the deleted row leaves the list; Docs stays.
        assertNotNull(Screen.row(main, "Docs"));
    }

    @Test
    public void refusedDeleteKeepsTheFileAndSaysWhy() {
        cloud.command("deleteDirOrFile", "{\"code\":3005,\"info\":\"File in use\",\"data\":{}}");
        Screen.longPress(main, "a.txt");
        Screen.pressBottom(main, R.id.cmbottombar_delete);
        Session.waitFor(() -> deleteDialog() != null);
        Screen.press(deleteDialog().getView().findViewById(R.id.txt_delete));
        assertTrue(Session.waitFor(() -> "File in use".equals(Screen.toast())));
        assertNotNull(Screen.row(main, "a.txt"));
        // A single getDirPath request means the refusal did not reload the list.
        assertEquals(1, cloud.commands("getDirPath").size());
    }

    @Test
    public void deleteForGoodWhenTicked() {
        cloud.command("deleteDirOrFile", ok("{}"));
        Screen.longPress(main, "a.txt");
        Screen.pressBottom(main, R.id.cmbottombar_delete);
        Session.waitFor(() -> deleteDialog() != null);
        View view = deleteDialog().getView();
        ((android.widget.CheckBox) view.findViewById(R.id.detele_state)).setChecked(true);
        Screen.press(view.findViewById(R.id.txt_delete));
        assertTrue(Session.waitFor(() -> !cloud.commands("deleteDirOrFile").isEmpty()));
        assertTrue(cloud.commands("deleteDirOrFile").get(0).body.contains("\"isForce\":true"));
        assertTrue(Session.waitFor(() -> Screen.row(main, "a.txt") == null));
    }

    @Test
    public void deletingMoreThanOnePageClearsTheRecentRecordOfEveryFile() {
        cloud.command("deleteDirOrFile", ok("{}"));
        List<BaseFileItem> files = new ArrayList<>();
        // Eleven files, ids 101 to 111, are each saved to the recent-access table so the delete
        // has records to clear.
        for (int i = 1; i <= 11; i++) {
            BaseFileItem item = new BaseFileItem();
            item.id = 100 + i;
            item.name = "f" + i + ".txt";
            item.isFile = true;
            AccessTableHelper.getInstance().saveOrUpdate(item);
            files.add(item);
        }
        boolean[] done = {false};
        // The callback only flips done; its error flag is not checked here.
        ActionRemoteDS.getInstance().deleteDirOrFile(files, true, (isError, info) -> done[0] = true);
        assertTrue(Session.waitFor(() -> done[0]));
        // The eleven files must go out as two deleteDirOrFile requests, and the recent record of
        // every file must be cleared, not only those in the first request.
        assertEquals(2, cloud.commands("deleteDirOrFile").size());
        List<String> left = new ArrayList<>();
        boolean[] read = {false};
        // getLastAccessFiles answers through a callback, so read marks when left has been filled
        // before it is checked.
        AccessTableHelper.getInstance().getLastAccessFiles(list -> {
            list.forEach(i -> left.add(i.name));
            read[0] = true;
        });
        assertTrue(Session.waitFor(() -> read[0]));
        assertTrue(left.toString(), left.isEmpty());
    }
}
