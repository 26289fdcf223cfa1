/*
 * Covers the owner setting the device's local account from the profile. setUp makes D1 (with a
 * port and a serial) the current device, opens the local-account row, and presses the action that
 * shows LocalAccountSetFragment. The account field starts with the user's phone number. A valid
 * submit sends userSetLocalAt to the device, stores the local user and shows LocalAccountInfoFm. A
 * bad name is refused on the page with nothing sent.
 */
package com.cm.sjy.ui.newuser.localaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.userInfo.AppUserInfoActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The owner sets up the device's local account from the profile page. */
@RunWith(RobolectricTestRunner.class)
public class LocalAccountSetTest {

    private FakeServer cloud;
    private LocalAccountActivity page;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        // portInfo and deviceSN are set before the device becomes current, so the pages read these
        // values.
        DeviceModel device = Session.device("D1");
        device.portInfo = "{\"hport\":8080}";
        device.deviceSN = "CM3A0001";
        WorkApp.setDeviceModel(device);
        cloud = FakeServer.cloud();
        // isOnline is answered as a success for any check made on the way.
        cloud.answer("isOnline", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        // Built without an intent, so the profile opens straight away with the device already set.
        AppUserInfoActivity profile = Robolectric.buildActivity(AppUserInfoActivity.class).setup().get();
        Session.waitFor(() -> Screen.row(profile, profile.getString(R.string.loacl_account_title)) != null);
        Screen.click(profile, profile.getString(R.string.loacl_account_title));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LocalAccountActivity.class.getName(), next.getComponent().getClassName());
        page = Robolectric.buildActivity(LocalAccountActivity.class, next).setup().get();
        Session.waitFor(() -> page.findViewById(R.id.action) != null);
        // The action button leads to the set-up form; setUp waits for that fragment before the
        // tests fill it.
        Screen.press(page.findViewById(R.id.action));
        assertTrue(Session.waitFor(() -> page.getTopFragment() instanceof LocalAccountSetFragment));
    }

    private void submit(String account, String pwd) {
        EditText name = page.findViewById(R.id.et_account);
        // The account field is prefilled with the user's phone number before it is overwritten.
        assertEquals("13800000000", name.getText().toString());
        name.setText(account);
        ((EditText) page.findViewById(R.id.et_pwd)).setText(pwd);
        ((EditText) page.findViewById(R.id.et_confirm_pwd)).setText(pwd);
        Screen.press(page.findViewById(R.id.submit));
    }

    @Test
    public void localAccountIsCreatedOnTheDevice() {
        cloud.command("userSetLocalAt", "{\"code\":1,\"info\":\"Saved\",\"data\":\"\"}");
        submit("homeadmin", "secret12");
        // On success the device model keeps the new local user name as its local AT.
        assertTrue(Session.waitFor(() -> "homeadmin".equals(WorkApp.getDeviceModel().getLocalAT())));
        String body = cloud.commands("userSetLocalAt").get(0).body;
        // type 0, the hashed password and the device id D1 all go into the command to the device.
        assertTrue(body, body.contains("\"localUser\":\"homeadmin\"") && body.contains("\"type\":0")
                && body.contains(MethodUtils.string2Sha1AndUpper("secret12")) && body.contains("\"deviceId\":\"D1\""));
        assertTrue(Session.waitFor(() -> page.getTopFragment() instanceof LocalAccountInfoFm));
    }

    @Test
    public void badAccountNameIsRefusedOnThePage() {
        // "-x" is refused by the page: the error shows in input_tips and no command is sent.
        submit("-x", "secret12");
        assertEquals(page.getString(R.string.local_account_set_account_error),
                ((TextView) page.findViewById(R.id.input_tips)).getText().toString());
        assertTrue(cloud.commands("userSetLocalAt").isEmpty());
    }
}
