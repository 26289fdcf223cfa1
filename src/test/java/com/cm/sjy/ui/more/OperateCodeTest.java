/*
 * Drives the device's security-settings page under Robolectric against a fake cloud and checks the
 * operation-code commands it sends. Each test first sets WorkApp.hasOperateCode, which decides
 * whether the page asks for a new code or offers the change row. Codes are then typed through
 * enter, which waits for the code boxes to be shown and emptied. The assertions read the command
 * bodies the fake cloud recorded and compare them with CMEncrypUtil.SHA1 of the typed digits, then
 * check the toast and app state that follow.
 */
package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The owner creates the device's operation code (typed twice) and changes it (old, then new twice). */
@RunWith(RobolectricTestRunner.class)
public class OperateCodeTest {

    /**
     * Fake cloud built anew in setUp; tests register canned replies on it and read back the
     * commands it received.
     */
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        // The login must come before the owned device is set up and before the online check.
        Session.loggedIn("u1");
        DevicePage.ownedDevice();
        // Every test needs the device online; if this check fails, setUp throws and no test body
        // runs.
        assertTrue(Session.online(cloud));
    }

    /** Types a code into the code boxes once they show (they are cleared between entries). */
    private void enter(Activity page, String code) {
        // This wait is asserted, so the code view must appear and be shown. The next wait is not
        // asserted: it ends once no EditText inside the view holds text, meaning the previous
        // entry was cleared, and typing goes ahead either way.
        assertTrue(Session.waitFor(() -> page.findViewById(R.id.pswView) != null && page.findViewById(R.id.pswView).isShown()));
        Session.waitFor(() -> false == Screen.all(page.findViewById(R.id.pswView), android.widget.EditText.class).stream()
                .anyMatch(box -> box.getText().length() > 0));
        Screen.type(page.findViewById(R.id.pswView), code);
    }

    @Test
    public void creatingTheCodeSendsItHashedOnceTypedTwiceAlike() {
        // Starting with no code, so the two entries that follow are the new code and its repeat.
        WorkApp.hasOperateCode = false;
        // Empty success reply so the create command completes and the page can show its success
        // toast.
        cloud.command("createOperateCode", Screen.ok("{}"));
        Activity page = DevicePage.item(DevicePage.open(), R.string.security_setting, DMBaseBottomActivity.class);
        enter(page, "135790");
        enter(page, "135790");
        assertTrue(Session.waitFor(() -> !cloud.commands("createOperateCode").isEmpty()));
        String body = cloud.commands("createOperateCode").get(0).body;
        // The body must carry the SHA-1 of the digits and must not carry the digits as a quoted
        // JSON string; the body itself is the failure message.
        assertTrue(body, body.contains(CMEncrypUtil.SHA1("135790")) && !body.contains("\"135790\""));
        assertTrue(Session.waitFor(() -> page.getString(R.string.operation_code_create_success).equals(Screen.toast())));
        // A successful create sets the app-wide flag, and the page then closes.
        assertTrue(WorkApp.hasOperateCode);
        assertTrue(Session.waitFor(page::isFinishing));
    }

    @Test
    public void twoDifferentEntriesCreateNothing() {
        // No reply is registered for createOperateCode, since none may be sent.
        WorkApp.hasOperateCode = false;
        Activity page = DevicePage.item(DevicePage.open(), R.string.security_setting, DMBaseBottomActivity.class);
        enter(page, "135790");
        // Differs from the first entry only in the last digit.
        enter(page, "135791");
        assertTrue(Session.waitFor(() -> page.getString(R.string._tip_input_operate_code_twice_faile).equals(Screen.toast())));
        assertTrue(cloud.commands("createOperateCode").isEmpty());
        assertFalse(WorkApp.hasOperateCode);
    }

    @Test
    public void changingTheCodeSendsTheOldAndTheNewHashed() {
        // With a code already set, the page offers the change row instead of asking for a new
        // code.
        WorkApp.hasOperateCode = true;
        cloud.command("changeOperateCode", Screen.ok("{}"));
        Activity page = DevicePage.item(DevicePage.open(), R.string.security_setting, DMBaseBottomActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(page, page.getString(R.string._txt_update_operate_code)) != null));
        Screen.click(page, page.getString(R.string._txt_update_operate_code));
        // Old code once, then the new code twice.
        enter(page, "111111");
        enter(page, "222222");
        enter(page, "222222");
        assertTrue(Session.waitFor(() -> !cloud.commands("changeOperateCode").isEmpty()));
        String body = cloud.commands("changeOperateCode").get(0).body;
        // Matched as exact JSON key/value pairs, so each hash must sit under its own key.
        assertTrue(body, body.contains("\"oldOperateCode\":\"" + CMEncrypUtil.SHA1("111111") + "\"")
                && body.contains("\"newOperateCode\":\"" + CMEncrypUtil.SHA1("222222") + "\""));
        assertTrue(Session.waitFor(() -> page.getString(R.string.operation_code_change_success).equals(Screen.toast())));
        // Exactly one change command, so a repeated send would fail the test.
        assertEquals(1, cloud.commands("changeOperateCode").size());
    }
}
