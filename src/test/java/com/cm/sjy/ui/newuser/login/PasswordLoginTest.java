/*
 * Tests account-and-password login from the phone login page, against the cloud's FakeServer.
 * logIn switches the page to its account-password form, types both fields and presses login. Each
 * test registers its v2/login answer before that. The tests then check which page opened and what
 * body was sent. A code 5014 answer leads to the code page, where sendBindDeviceCode and
 * v3/bindDeviceLogin complete the login. CodeLoginTest's static helpers supply the next intent and
 * the code page.
 */
package com.cm.sjy.ui.newuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cm.sjy.service.CoreService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in with account + password; a login from a new phone asks for an SMS code first. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    private FakeServer cloud;
    /**
     * Kept as a field so the tests can read strings from the page that logIn built.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Session.reset();
        Session.agreed();
        cloud = FakeServer.cloud();
        cloud.answer("getAuthCodeToken", "{\"code\":1,\"info\":\"\",\"data\":{\"codeType\":-1,\"codeToken\":\"T1\"}}");
    }

    /** The password page reached from the code page, account and password typed, "log in" pressed. */
    private void logIn(String account, String pwd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneLogin", true);
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Session.service(CoreService.class);
        Session.waitFor(() -> login.findViewById(R.id.btn_login_in_account_pwd) != null);
        Screen.press(login.findViewById(R.id.btn_login_in_account_pwd));
        // The fields are typed only once et_pwd exists and is shown, which happens after the
        // switch to the account-password form.
        Session.waitFor(() -> login.findViewById(R.id.et_pwd) != null && login.findViewById(R.id.et_pwd).isShown());
        ((EditText) login.findViewById(R.id.et_phone)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        Screen.press(login.findViewById(R.id.btn_phone_login));
    }

    @Test
    public void rightPasswordLogsIn() {
        cloud.answer("v2/login", CodeLoginTest.USER);
        logIn("13800001111", "abc12345");
        Intent next = CodeLoginTest.next();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        String body = cloud.requests("v2/login").get(0).body;
        // The password is sent transformed by string2Sha1AndUpper, along with vType 1 and the
        // number as phoneNum.
        assertTrue(body, body.contains("\"password\":\"" + MethodUtils.string2Sha1AndUpper("abc12345") + "\""));
        assertTrue(body, body.contains("\"vType\":1") && body.contains("\"phoneNum\":\"13800001111\""));
    }

    @Test
    public void wrongPasswordIsTold() {
        cloud.answer("v2/login", "{\"code\":-1005,\"info\":\"x\",\"data\":\"\"}");
        // An email account goes out under the email key instead of phoneNum. The -1005 answer
        // shows error_pwd and starts no activity.
        logIn("ann@example.com", "abc12345");
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(login.getString(R.string.error_pwd))));
        assertTrue(cloud.requests("v2/login").get(0).body.contains("\"email\":\"ann@example.com\""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newPhoneIsCheckedBySmsCode() {
        // A 5014 answer opens the code page instead of showing an error.
        cloud.answer("v2/login", "{\"code\":5014,\"info\":\"new phone\",\"data\":\"\"}");
        cloud.answer("sendBindDeviceCode", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("v3/bindDeviceLogin", CodeLoginTest.USER);
        logIn("13800001111", "abc12345");
        CheckCodeAcitivty page = CodeLoginTest.codePage();
        assertTrue(Session.waitFor(() -> cloud.requests("sendBindDeviceCode").size() == 1));
        Screen.type(page.findViewById(R.id.verificationcodeview), "246810");
        Intent next = CodeLoginTest.next();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        String body = cloud.requests("v3/bindDeviceLogin").get(0).body;
        // The bind login sends the typed code as authCode and the account as value.
        assertTrue(body, body.contains("\"authCode\":\"246810\"") && body.contains("\"value\":\"13800001111\""));
    }
}
