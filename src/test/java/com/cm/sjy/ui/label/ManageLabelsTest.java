/*
 * Drives LabelActivity against the cloud fake. The fake serves two labels, Travel (id 5, 2 files)
 * and Work (id 6, none), and accepts every label command. setUp marks a type 2 device online and
 * opens the page with a label classification extra, then waits until the Travel row is drawn. Each
 * test long-presses a row or uses the toolbar, answers the dialog, then reads the recorded command
 * bodies and toasts.
 */
package com.cm.sjy.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The label list: create, rename, delete a label, and move a label's files into the safety box. */
@RunWith(RobolectricTestRunner.class)
public class ManageLabelsTest {

    FakeServer cloud;
    LabelActivity page;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        cloud.command("getLabelList2", Screen.ok("{\"totalPages\":1,\"labelNum\":2,\"Labels\":[{\"id\":5,\"name\":\"Travel\",\"fileNum\":2},{\"id\":6,\"name\":\"Work\",\"fileNum\":0}]}"));
        // All four commands share one success reply carrying labelId 9.
        for (String cmd : new String[]{"createLabel", "updateLabel", "deleteLabel", "movieFiles"}) cloud.command(cmd, Screen.ok("{\"labelId\":9}"));
        cloud.command("createDir", Screen.ok("{\"dirId\":70}"));
        // Only a request for page 1 gets the two files, 31 and 32; any other page gets an empty
        // list.
        cloud.command("getFilePathForLabel2", request -> request.body.contains("\"pageNo\":1")
                ? Screen.files(31, "x.jpg", 32, "y.jpg") : Screen.files());
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        com.cm.sjy.base.WorkApp.getGetDeviceInfoResponse().appCode = 5020;
        // The device must be online before the page opens.
        assertTrue(Session.online(cloud));
        ClassficationBean labels = new ClassficationBean(6);
        Bundle bundle = new Bundle();
        bundle.putSerializable("getFileListFromClassType", labels);
        page = Robolectric.buildActivity(LabelActivity.class, new Intent(RuntimeEnvironment.getApplication(), LabelActivity.class).putExtras(bundle)).setup().get();
        // The page is ready once the Travel row from getLabelList2 appears.
        assertTrue(Session.waitFor(() -> Screen.row(page, "Travel") != null));
    }

    @Test
    public void aNewLabelIsCreatedFromTheToolbar() {
        Screen.guardsOpen();
        shadowOf(page).clickMenuItem(R.id.add_label);
        Screen.answerDialog("Food");
        assertTrue(Session.waitFor(() -> !cloud.commands("createLabel").isEmpty()));
        // The typed name must appear in the createLabel body.
        assertTrue(cloud.commands("createLabel").get(0).body.contains("Food"));
    }

    @Test
    public void aLabelIsRenamedAndDeleted() {
        Screen.longPress(page, "Work");
        Screen.pressBottom(page, R.id.cmbottombar_rename);
        Screen.answerDialog("Office");
        assertTrue(Session.waitFor(() -> !cloud.commands("updateLabel").isEmpty()));
        String rename = cloud.commands("updateLabel").get(0).body;
        // Work has id 6, so the rename body carries both the new name and 6.
        assertTrue(rename, rename.contains("Office") && rename.contains("6"));

        Screen.longPress(page, "Travel");
        Screen.pressBottom(page, R.id.cmbottombar_delete);
        Screen.answerDialog(null);
        assertTrue(Session.waitFor(() -> !cloud.commands("deleteLabel").isEmpty()));
        // Travel has id 5.
        assertTrue(cloud.commands("deleteLabel").get(0).body.contains("5"));
    }

    @Test
    public void aLabelsFilesMoveIntoAFolderOfTheSafetyBox() {
        // Marks the device as having a safety box code before the move is asked for.
        CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode = true;
        Screen.longPress(page, "Travel");
        Screen.pressBottom(page, R.id.cmbottombar_to_safetybox);
        Screen.answerDialog(null);
        // Travel's two files, 31 and 32, are expected to give two movieFiles commands.
        assertTrue(Session.waitFor(() -> cloud.commands("movieFiles").size() == 2));
        String folder = cloud.commands("createDir").get(0).body;
        // A folder named after the label is created in the safety box first.
        assertTrue(folder, folder.contains("Travel") && folder.contains("\"isSafeBox\":true"));
        String move = cloud.commands("movieFiles").get(1).body;
        // The second move carries file 32 and folder 70, the dirId from the createDir reply.
        assertTrue(move, move.contains("32") && move.contains("70"));
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(page.getString(R.string.operation_success))));
    }

    @Test
    public void aMoveTheDeviceRefusesForEveryFileIsReportedAsFailed() {
        // Overrides the shared success reply, so every move is refused.
        cloud.command("movieFiles", Screen.fail(20001, "refused"));
        CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode = true;
        Screen.longPress(page, "Travel");
        Screen.pressBottom(page, R.id.cmbottombar_to_safetybox);
        Screen.answerDialog(null);
        String failed = page.getString(R.string.operation_fail);
        String done = page.getString(R.string.operation_success);
        // The wait accepts either outcome, so a wrong one ends it early; the next line then
        // requires the failure toast.
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(failed) || Screen.toasts().contains(done)));
        assertEquals(failed, Screen.toast());
    }
}
