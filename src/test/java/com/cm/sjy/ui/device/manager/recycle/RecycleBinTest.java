/*
 * setUp answers getRecycleList with two files, old.doc (61) and older.png (62), and answers ok to
 * the restore, delete-for-good and empty commands. It makes d1 an online type-2 device, then opens
 * RecycleActivity through its static startActivity and waits until the list shows. Each test picks
 * a file by long press and acts on it, or uses the menu, then checks that the matching command was
 * sent, with the file's id where there is one.
 */
package com.cm.sjy.ui.device.manager.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recycle bin (as the More menu opens it): restore, delete for good, empty. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    FakeServer cloud;
    RecycleActivity bin;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        cloud.command("getRecycleList", Screen.files(61, "old.doc", 62, "older.png"));
        // Each action command answers ok, so whatever request a test triggers succeeds.
        for (String cmd : new String[]{"recoveryFiles", "deleteRecycleFile", "oneKeyDelete"}) cloud.command(cmd, Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));
        android.app.Activity more = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A bare activity acts as the caller. startActivity only records the intent, and the bin
        // is then built from it.
        RecycleActivity.startActivity(more);
        Intent started = shadowOf(more).getNextStartedActivity();
        assertEquals(RecycleActivity.class.getName(), started.getComponent().getClassName());
        bin = Robolectric.buildActivity(RecycleActivity.class, started).setup().get();
        // older.png is the second of the two files, so waiting for its row waits for the whole
        // answer to be shown.
        assertTrue(Session.waitFor(() -> Screen.row(bin, "older.png") != null));
    }

    @Test
    public void aChosenFileIsRestored() {
        // A long press selects older.png, whose id 62 is expected as the only entry in fileIds.
        Screen.longPress(bin, "older.png");
        Screen.pressBottom(bin, R.id.cmbottombar_recover);
        assertTrue(Session.waitFor(() -> !cloud.commands("recoveryFiles").isEmpty()));
        assertTrue(cloud.commands("recoveryFiles").get(0).body.contains("\"fileIds\":[62]"));
    }

    @Test
    public void aChosenFileIsDeletedForGood() {
        Screen.longPress(bin, "old.doc");
        Screen.pressBottom(bin, R.id.cmbottombar_delete);
        // Deleting for good asks for confirmation with ok_string before the command goes out.
        Screen.pressInDialog(bin.getString(R.string.ok_string));
        assertTrue(Session.waitFor(() -> !cloud.commands("deleteRecycleFile").isEmpty()));
        assertTrue(cloud.commands("deleteRecycleFile").get(0).body.contains("\"fileIds\":[61]"));
    }

    @Test
    public void theBinIsEmptiedFromItsMenu() {
        Screen.guardsOpen();
        shadowOf(bin).clickMenuItem(R.id.clear_rb);
        Screen.answerDialog(null);
        // The only check is that oneKeyDelete was sent; the command takes no file ids.
        assertTrue(Session.waitFor(() -> !cloud.commands("oneKeyDelete").isEmpty()));
    }
}
