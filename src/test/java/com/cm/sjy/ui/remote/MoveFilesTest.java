/*
 * Checks the move flow: a long press on a Files tab file, the move bottom action and the
 * move-to-my-files choice open the folder chooser activity, and confirming inside a folder must
 * send movieFiles with that folder as target. The tab and the chooser share one folder listing
 * answer until the test swaps the chooser's answer.
 */
package com.cm.sjy.ui.remote;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A file on the Files tab is moved into another folder of my space, picked in the folder chooser. */
@RunWith(RobolectricTestRunner.class)
public class MoveFilesTest {

    @Test
    public void moveToMyFilesPicksAFolderAndMovesThere() throws Throwable {
        // One answer serves both the tab (getDirPath) and the chooser (getFileDirPath): Docs is
        // folder 5 and a.txt is file 6.
        String list = ok("{\"fileNum\":2,\"listPath\":[{\"id\":5,\"name\":\"Docs\",\"isFile\":false},{\"id\":6,\"name\":\"a.txt\",\"fileLen\":10}]}");
        FakeServer cloud = FakeServer.cloud()
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getDirPath", list)
                .command("getFileDirPath", list)
                .command("movieFiles", ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.waitFor(com.cm.sjy.utils.CMDeviceUtils::isOnline);
        Screen.press(main.findViewById(R.id.navigation_file));
        assertTrue(Session.waitFor(() -> Screen.row(main, "a.txt") != null));

        Screen.longPress(main, "a.txt");
        Screen.pressBottom(main, R.id.cmbottombar_move);
        Screen.pressInDialog(main.getString(R.string.move_to_userfile));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips started intents that are not the chooser; a null intent means the chooser never
        // started.
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(BottomSheetActivity.class.getName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the folder chooser opens", next);
        BottomSheetActivity chooser = Robolectric.buildActivity(BottomSheetActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(chooser, "Docs") != null));
        // Swapped before the tap so Docs opens onto a single subfolder, Inside (id 12).
        cloud.command("getFileDirPath", ok("{\"fileNum\":1,\"listPath\":[{\"id\":12,\"name\":\"Inside\",\"isFile\":false}]}"));
        Screen.click(chooser, "Docs");
        // The second getFileDirPath request is the listing of Docs.
        assertTrue(Session.waitFor(() -> cloud.commands("getFileDirPath").size() == 2));
        assertTrue(Session.waitFor(() -> Screen.row(chooser, "Inside") != null && Screen.shown(chooser, R.id.btn_confirm) != null));
        Screen.press(Screen.shown(chooser, R.id.btn_confirm));
        assertTrue(chooser.isFinishing());

        assertTrue(Session.waitFor(() -> !cloud.commands("movieFiles").isEmpty()));
        String body = cloud.commands("movieFiles").get(0).body;
        // The target is the folder being shown, Docs (5), not its listed subfolder Inside (12);
        // the moved file is a.txt (6).
        assertTrue(body, body.contains("\"targetId\":5") && body.contains("\"movieFileId\":6"));
    }
}
