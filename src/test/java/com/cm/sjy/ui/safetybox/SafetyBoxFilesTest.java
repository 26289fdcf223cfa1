/*
 * Opens the safety box list with two files, a.jpg (id 11) and b.txt (id 12), and checks three
 * actions on a selected file: delete, rename and move out. setUp answers the list and delete
 * commands and brings a type-2 device online with a box password set. Each test registers any
 * extra commands it needs before calling openBox, which waits for both rows and checks that the
 * list request used fileId 0. The move-out test drives the BottomSheetActivity folder picker and
 * checks that removeFromSafetyBox names the chosen folder and the file.
 */
package com.cm.sjy.ui.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The safety box lists its files; they are deleted, renamed or moved out. */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxFilesTest {

    FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        // This reply is written out whole, envelope included, rather than built with Screen.ok,
        // and both files are owned by u1.
        cloud.command("getSafetyBoxList", "{\"code\":1,\"info\":\"\",\"data\":{\"fileNum\":2,\"listPath\":["
                + "{\"id\":11,\"name\":\"a.jpg\",\"isFile\":true,\"fileLen\":10,\"ower\":\"u1\"},"
                + "{\"id\":12,\"name\":\"b.txt\",\"isFile\":true,\"fileLen\":20,\"ower\":\"u1\"}]}}");
        cloud.command("deleteDirOrFile", "{\"code\":1,\"info\":\"\",\"data\":{}}");
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode = true;
        assertTrue(Session.online(cloud));
    }

    /**
     * Tests register their own commands before calling this, because opening the page fires the
     * first requests.
     */
    RemoteFileActivity openBox() {
        RemoteFileActivity box = Robolectric.buildActivity(RemoteFileActivity.class, SafetyBoxOpenTest.boxList()).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(box, "a.jpg") != null));
        assertNotNull(Screen.row(box, "b.txt"));
        assertTrue(cloud.commands("getSafetyBoxList").get(0).body.contains("\"fileId\":0"));
        return box;
    }

    @Test
    public void deletingAFileSendsItsId() throws Throwable {
        RemoteFileActivity box = openBox();

        // The long press selects the row, and the bottom-bar action that follows applies to that
        // selection.
        Screen.longPress(box, "b.txt");
        Screen.pressBottom(box, R.id.cmbottombar_delete);
        Screen.pressInDialog(box.getString(R.string.ok_to_delete));
        assertTrue(Session.waitFor(() -> !cloud.commands("deleteDirOrFile").isEmpty()));
        String body = cloud.commands("deleteDirOrFile").get(0).body;
        // Only b.txt's id 12 goes to deleteDirOrFile.
        assertTrue(body, body.contains("\"fileIds\":[12]"));
    }

    @Test
    public void aRenameKeepsTheExtension() {
        cloud.command("modifyFile2", Screen.ok("{}"));
        RemoteFileActivity box = openBox();
        Screen.longPress(box, "b.txt");
        Screen.pressBottom(box, R.id.cmbottombar_rename);
        // The typed name "notes" has no extension, yet the body must hold "notes.txt", so the
        // rename must carry over b.txt's extension.
        Screen.answerDialog("notes");
        assertTrue(Session.waitFor(() -> !cloud.commands("modifyFile2").isEmpty()));
        String body = cloud.commands("modifyFile2").get(0).body;
        assertTrue(body, body.contains("notes.txt") && body.contains("12"));
    }

    @Test
    public void filesMovedOutGoToTheChosenFolder() {
        // These are the picker's folders: Docs is id 40 and Music is id 41.
        cloud.command("getFileDirPath", Screen.files(40, "Docs", 41, "Music"));
        cloud.command("removeFromSafetyBox", Screen.ok("{}"));
        RemoteFileActivity box = openBox();
        Screen.longPress(box, "a.jpg");
        Screen.pressBottom(box, R.id.cmbottombar_moveout_form_safety);
        // Moving out starts the folder picker as a separate activity, whose intent is read back
        // from the shadow.
        Intent picker = shadowOf(box).getNextStartedActivity();
        assertEquals(BottomSheetActivity.class.getName(), picker.getComponent().getClassName());
        BottomSheetActivity folders = Robolectric.buildActivity(BottomSheetActivity.class, picker).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folders, "Docs") != null));
        Screen.click(folders, "Docs");
        // Clicking Docs lists its contents, so a second getFileDirPath request, for fileId 40,
        // follows the first.
        assertTrue(Session.waitFor(() -> cloud.commands("getFileDirPath").size() == 2));
        assertTrue(cloud.commands("getFileDirPath").get(1).body.contains("\"fileId\":40"));
        // The confirm button belongs to the view of the picker's top fragment, so it is looked up
        // there.
        Screen.press(((Fragment) folders.getTopFragment()).getView().findViewById(R.id.btn_confirm));
        assertTrue(Session.waitFor(() -> !cloud.commands("removeFromSafetyBox").isEmpty()));
        String body = cloud.commands("removeFromSafetyBox").get(0).body;
        // dirId is the folder opened last, 40, and fileIds holds only a.jpg's id 11.
        assertTrue(body, body.contains("\"dirId\":40") && body.contains("\"fileIds\":[11]"));
    }
}
