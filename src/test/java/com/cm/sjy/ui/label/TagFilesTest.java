/*
 * Checks that labelling a file in a device folder sends the chosen label's id and the selected
 * file's id to the cloud. setUp scripts the fake cloud's folder listing, label list and relate
 * commands, then logs in with a type-2 device and checks that the session is online. The test
 * long-presses a file in a RemoteFileActivity, opens the label picker from the bottom bar, picks a
 * label, confirms, and then reads the body of the relateLabel2 command the cloud received.
 */
package com.cm.sjy.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tagging device files with a label from the bottom bar of a folder. */
@RunWith(RobolectricTestRunner.class)
public class TagFilesTest {

    FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        // The folder holds a.jpg with id 21 and b.txt with id 22; the final assertion looks for id
        // 22.
        cloud.command("getDirPath", Screen.files(21, "a.jpg", 22, "b.txt"));
        // There are two labels on one page, Travel with id 5 and Work with id 6.
        cloud.command("getLabelList2", Screen.ok("{\"totalPages\":1,\"Labels\":[{\"id\":5,\"name\":\"Travel\"},{\"id\":6,\"name\":\"Work\"}]}"));
        cloud.command("relateLabel2", Screen.ok("{}"));
        cloud.command("relateLabel3", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));
    }

    @Test
    public void theChosenLabelIsRelatedToTheSelectedFile() throws Throwable {
        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folder, "b.txt") != null));
        Screen.longPress(folder, "b.txt");
        Screen.pressBottom(folder, R.id.cmbottombar_label);
        // getNextStartedActivity takes the intent off the shadow's queue, and the picker is then
        // built from it by hand.
        Intent picker = shadowOf(folder).getNextStartedActivity();
        assertEquals(BottomSheetActivity.class.getName(), picker.getComponent().getClassName());

        Activity labels = Robolectric.buildActivity(BottomSheetActivity.class, picker).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(labels, "Work") != null));
        Screen.click(labels, "Work");
        Screen.press(labels.findViewById(R.id.btn_confirm));
        assertTrue(labels.isFinishing());

        // The request goes out after the picker is confirmed, so the test waits for it instead of
        // reading it at once.
        assertTrue(Session.waitFor(() -> !cloud.commands("relateLabel2").isEmpty()));
        String body = cloud.commands("relateLabel2").get(0).body;
        // Work is id 6 and b.txt is id 22, so the body must hold both. The body itself is the
        // failure message.
        assertTrue(body, body.contains("\"labelId\":6") && body.contains("\"fileIds\":[22]"));
    }
}
