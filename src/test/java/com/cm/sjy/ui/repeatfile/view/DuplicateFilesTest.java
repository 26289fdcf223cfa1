/*
 * Tests the duplicate-file screens against a FakeServer. The device state is written directly into
 * the shared info from CMDeviceUtils.getDeviceInfo2(): a type-2 device, appCode 5020 and one disk,
 * S1. The first test launches RepeatFileActivity from a bare Activity and waits until the page has
 * asked for the task state. It then picks the disk and the photo option, checks the
 * startRepeatTaskRM body, and checks that RepeatFileProcessActivity opens next. The second test
 * serves one group of two duplicates with the second one preselected, and checks that deleting
 * sends only that file's id under its record id.
 */
package com.cm.sjy.ui.repeatfile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A duplicate scan of the disk is started, and the duplicates it found are deleted. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateFilesTest {

    FakeServer cloud;
    /**
     * A plain Activity serves only as the context that starts the pages, so shadowOf(home) can
     * return the intent each page was launched with.
     */
    Activity home;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        // The scan page asks for the task state first; the test only waits until that request has
        // been made.
        cloud.command("getRepeatTaskState", Screen.ok("{\"state\":-1}"));
        cloud.command("startRepeatTaskRM", Screen.ok("{}"));
        cloud.command("deleteRepeatFile", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        // These values live in shared device info, so they must be set before the device goes
        // online and the pages read them.
        WorkApp.getGetDeviceInfoResponse().appCode = 5020;
        CMDeviceUtils.getDeviceInfo2().diskNum = 1;
        ArrayList<DiskInfoBean> disks = new ArrayList<>();
        // Gson fills only serialNo and name; every other DiskInfoBean field keeps its default.
        disks.add(new Gson().fromJson("{\"serialNo\":\"S1\",\"name\":\"Disk A\"}", DiskInfoBean.class));
        CMDeviceUtils.getDeviceInfo2().setDiskInfo(disks);
        // setUp fails here if the device does not come online.
        assertTrue(Session.online(cloud));
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aPhotoScanOfTheOnlyDiskIsStarted() {
        RepeatFileActivity.toRepeatFileActivity(home);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RepeatFileActivity.class.getName(), started.getComponent().getClassName());
        RepeatFileActivity page = Robolectric.buildActivity(RepeatFileActivity.class, started).setup().get();
        assertTrue(Session.waitFor(() -> !cloud.commands("getRepeatTaskState").isEmpty()));
        // This condition is never met, so the call is used only for the time it spends, letting
        // the page finish handling the state reply before the disk card is pressed.
        Session.waitFor(() -> false);
        Screen.press(page.findViewById(R.id.cv_disk));
        Screen.pressInDialog(page.getString(R.string.string_photo));
        assertTrue(Session.waitFor(() -> !cloud.commands("startRepeatTaskRM").isEmpty()));
        String body = cloud.commands("startRepeatTaskRM").get(0).body;
        // The request must name disk S1 and carry repeatType 1 and selectType 1 for the choice
        // made.
        assertTrue(body, body.contains("\"serialNo\":\"S1\"") && body.contains("\"repeatType\":1") && body.contains("\"selectType\":1"));
        // peek, unlike get, leaves the intent in place, so the next line can still read it.
        assertTrue(Session.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(RepeatFileProcessActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChosenDuplicatesAreDeleted() {
        // Both entries share recordId 7 and fileMd5 m7, so they form one group; the second entry
        // ends the group and is preselected, so it alone is to be deleted.
        cloud.command("getRepeatFile", Screen.ok("{\"totalPages\":1,\"fileNum\":2,\"totalRepeatCount\":2,\"repeatType\":1,\"listPath\":["
                + "{\"id\":81,\"recordId\":7,\"name\":\"p.jpg\",\"fileMd5\":\"m7\",\"index\":0,\"isFile\":true},"
                + "{\"id\":82,\"recordId\":7,\"name\":\"p (1).jpg\",\"fileMd5\":\"m7\",\"index\":1,\"groupEnd\":true,\"selected\":true,\"isFile\":true}]}"));
        RepeatFileDealActivity.startActivity(home);
        RepeatFileDealActivity page = Robolectric.buildActivity(RepeatFileDealActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "p (1).jpg") != null));
        Screen.press(page.findViewById(R.id.btn_delete));
        Screen.pressInDialog(page.getString(R.string.string_clear_ok));
        assertTrue(Session.waitFor(() -> !cloud.commands("deleteRepeatFile").isEmpty()));
        String body = cloud.commands("deleteRepeatFile").get(0).body;
        // Deletions are grouped by record: record 7's fileIds array holds only 82, and the
        // unselected 81 is not in it.
        assertTrue(body, body.contains("\"deleteFiles\":[{\"id\":7,\"fileIds\":[82]}]"));
    }
}
