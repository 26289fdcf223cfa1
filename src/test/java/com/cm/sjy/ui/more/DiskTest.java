/*
 * Drives the disk manager screen under Robolectric against a fake cloud. Each test starts from a
 * logged-in session with one owned device online and a canned disk list holding a single disk
 * whose serial is DSN1. The disks helper opens the disk page from the device page and waits for
 * that row. The tests then press the row's edit or format control and check the request bodies the
 * fake cloud recorded. Each test stubs the replies it needs before the press that triggers them,
 * and a test that needs another disk list overrides the getDiskListInfo reply that setUp put in
 * place.
 */
package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.device.manager.disk.DiskActivity;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Disk management: the device's disks, renaming one, formatting one with the operation code. */
@RunWith(RobolectricTestRunner.class)
public class DiskTest {

    /**
     * Fake cloud shared by setUp and the tests; it holds the stubbed command replies and records
     * every command the app sends, which the assertions read back by name.
     */
    private FakeServer cloud;

    /**
     * Order matters here: the session is reset first so nothing leaks from an earlier test, and
     * the fake servers exist before login so the app's first requests reach them. Pausing the
     * choreographer puts frame callbacks on the looper's clock.
     */
    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DevicePage.ownedDevice();
        assertTrue(Session.online(cloud));
        // With an operation code already on record, the format flow goes from the confirm dialog
        // straight to the code pad; the last test sets this to false and gets a create-code prompt
        // instead.
        WorkApp.hasOperateCode = true;
        // The only disk's serial DSN1 is what disks() waits for, shown in its row as SN:DSN1.
        cloud.command("getDiskListInfo", Screen.ok("{\"diskModel\":1,\"list\":[{\"name\":\"Disk A\",\"diskSn\":\"DSN1\",\"serialNo\":\"S1\","
                + "\"status\":1,\"isDiskInit\":false,\"capacity\":1000000000,\"userdCapacity\":1000}]}"));
    }

    /**
     * Opens the disk manager through the device page's item and blocks until the DSN1 row is
     * listed, so callers can press its controls at once; the test fails here if the list never
     * loads.
     */
    private Activity disks() {
        Activity disks = DevicePage.item(DevicePage.open(), R.string.disk_manager, DMBaseBottomActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(disks, "SN:DSN1") != null));
        return disks;
    }

    @Test
    public void renamingADiskSendsTheNewNameForThatDisk() {
        cloud.command("modifyDiskName", Screen.ok("{}"));
        Activity disks = disks();
        // The edit icon opens a rename box. The wait checks both that an EditText exists and that
        // it holds Disk A, so the new name replaces the right text.
        Screen.press(Screen.row(disks, "SN:DSN1").findViewById(R.id.image_edit));
        assertTrue(Session.waitFor(() -> !Screen.all(disks.getWindow().getDecorView(), EditText.class).isEmpty()
                && "Disk A".equals(Screen.all(disks.getWindow().getDecorView(), EditText.class).get(0).getText().toString())));
        Screen.all(disks.getWindow().getDecorView(), EditText.class).get(0).setText("Photos");
        // txt_right confirms the rename; the recorded request must carry the typed alias Photos
        // and the disk's serial under diskSN.
        Screen.press(disks.findViewById(R.id.txt_right));
        assertTrue(Session.waitFor(() -> !cloud.commands("modifyDiskName").isEmpty()));
        String body = cloud.commands("modifyDiskName").get(0).body;
        // Passing the body as the assertion message prints the actual request when either part is
        // missing.
        assertTrue(body, body.contains("\"alias\":\"Photos\"") && body.contains("\"diskSN\":\"DSN1\""));
        // the list is asked for again once the name is changed
        assertTrue(Session.waitFor(() -> cloud.commands("getDiskListInfo").size() >= 2));
    }

    @Test
    public void formattingSendsTheHashedCodeAndReportsWhenTheDeviceIsDone() {
        // The format request gets an error reply with code 2113 and the status request a list
        // whose status is 1; with these replies the page is expected to end on the success tip.
        cloud.command("formatDiskWithCode", Screen.fail(2113, "checking"))
                .command("getFormatDiskStatus", Screen.ok("{\"list\":[{\"status\":1}]}"));
        Activity disks = disks();
        Screen.press(Screen.row(disks, "SN:DSN1").findViewById(R.id.btn_format));
        // Formatting is guarded by a confirm dialog, and only its continue button brings up the
        // code pad pswView.
        assertTrue(DevicePage.dialogShows(disks.getString(R.string.contiue_format)));
        Screen.pressInDialog(disks.getString(R.string.contiue_format));
        assertTrue(Session.waitFor(() -> disks.findViewById(R.id.pswView) != null && disks.findViewById(R.id.pswView).isShown()));
        // Six typed digits submit the code. The check below computes SHA1 of the same digits, so
        // the request must carry the hash and not the plain digits.
        Screen.type(disks.findViewById(R.id.pswView), "246810");
        assertTrue(Session.waitFor(() -> !cloud.commands("formatDiskWithCode").isEmpty()));
        assertTrue(cloud.commands("formatDiskWithCode").get(0).body.contains(CMEncrypUtil.SHA1("246810")));
        assertTrue(DevicePage.dialogShows(disks.getString(R.string.format_success_tip)));
    }

    @Test
    public void aWrongCodeFormatsNothing() {
        // The only format reply here is a refusal, so the page must show the input-error toast.
        cloud.command("formatDiskWithCode", Screen.fail(2013, "wrong"));
        Activity disks = disks();
        Screen.press(Screen.row(disks, "SN:DSN1").findViewById(R.id.btn_format));
        assertTrue(DevicePage.dialogShows(disks.getString(R.string.contiue_format)));
        Screen.pressInDialog(disks.getString(R.string.contiue_format));
        assertTrue(Session.waitFor(() -> disks.findViewById(R.id.pswView) != null && disks.findViewById(R.id.pswView).isShown()));
        Screen.type(disks.findViewById(R.id.pswView), "111111");
        assertTrue(Session.waitFor(() -> disks.getString(R.string.operation_code_input_error).equals(Screen.toast())));
        // No recorded getFormatDiskStatus proves the page never started checking on a format after
        // the refusal.
        assertEquals(0, cloud.commands("getFormatDiskStatus").size());
    }

    /** Opened to format an unformatted disk before any operation code exists: once one is created, formatting goes on. */
    @Test
    public void autoFormatGoesOnOnceTheOperationCodeIsCreated() {
        // Without an operation code, the flow has to create one before formatting. The list is
        // overridden with a single disk in status 2, and the format reply is a refusal because
        // this test only checks that the request is sent.
        WorkApp.hasOperateCode = false;
        cloud.command("getDiskListInfo", Screen.ok("{\"diskModel\":1,\"list\":[{\"name\":\"Disk A\",\"diskSn\":\"DSN1\",\"status\":2,\"isDiskInit\":false}]}"))
                .command("createOperateCode", Screen.ok("{}"))
                .command("formatDiskWithCode", Screen.fail(2013, "wrong"));
        // DiskActivity is built directly with the DISK_AUTO_FORMAT extra instead of through the
        // device page, so the format prompt comes up without any press.
        android.os.Bundle auto = new android.os.Bundle();
        auto.putBoolean("DISK_AUTO_FORMAT", true);
        Activity disks = org.robolectric.Robolectric.buildActivity(DiskActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), DiskActivity.class).putExtras(auto)).setup().get();
        assertTrue(DevicePage.dialogShows(disks.getString(R.string.contiue_format)));
        Screen.pressInDialog(disks.getString(R.string.contiue_format));
        assertTrue(DevicePage.dialogShows(disks.getString(R.string._txt_create_operate_code)));
        Screen.pressInDialog(disks.getString(R.string._txt_create_operate_code));
        // Creating a code takes the same six digits twice, once to enter and once to confirm. Each
        // pass waits until every box of the pad is empty again, so the second entry does not land
        // in a pad still holding the first.
        for (int i = 0; i < 2; i++) {
            assertTrue(Session.waitFor(() -> disks.findViewById(R.id.pswView) != null && disks.findViewById(R.id.pswView).isShown()
                    && Screen.all(disks.findViewById(R.id.pswView), EditText.class).stream().allMatch(box -> box.getText().length() == 0)));
            Screen.type(disks.findViewById(R.id.pswView), "246810");
        }
        // A recorded createOperateCode shows that both entries matched and the code was sent
        // before formatting resumes.
        assertTrue(Session.waitFor(() -> !cloud.commands("createOperateCode").isEmpty()));
        // the format prompt comes back, and the code entered goes out with the format request
        assertTrue(DevicePage.dialogShows(disks.getString(R.string.contiue_format)));
        Screen.pressInDialog(disks.getString(R.string.contiue_format));
        assertTrue(Session.waitFor(() -> disks.findViewById(R.id.pswView) != null && disks.findViewById(R.id.pswView).isShown()
                && Screen.all(disks.findViewById(R.id.pswView), EditText.class).stream().allMatch(box -> box.getText().length() == 0)));
        Screen.type(disks.findViewById(R.id.pswView), "246810");
        assertTrue(Session.waitFor(() -> !cloud.commands("formatDiskWithCode").isEmpty()));
    }
}
