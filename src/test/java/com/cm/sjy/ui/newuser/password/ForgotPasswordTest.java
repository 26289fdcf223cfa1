/*
 * Tests the forgot-password flow. setUp registers the answers for the reset commands, opens the
 * phone login page, switches to the password form and follows the forget-password link into
 * PwdActivity. reset types the account, gets a code and enters it on the code page. It then fills
 * in the new password twice on PwdActivity, which shows pwd_set_sub once the code has passed. Each
 * test registers its own verify_phone_and_email_exists answer, since that answer decides whether
 * the account is known.
 */
package com.cm.sjy.ui.newuser.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cm.sjy.service.CoreService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** "forgot password" on the password login page: SMS code, then a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private FakeServer cloud;
    /**
     * PwdActivity is built in setUp from the intent the link started, and every test works on it.
     */
    private PwdActivity pwd;

    @Before
    public void setUp() throws Exception {
        Session.reset();
        Session.agreed();
        cloud = FakeServer.cloud();
        cloud.answer("getAuthCodeToken", "{\"code\":1,\"info\":\"\",\"data\":{\"codeType\":-1,\"codeToken\":\"T1\"}}");
        cloud.answer("send_rest_pwd_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("check_rest_pwd_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("reset_phone_and_email_pwd", "{\"code\":1,\"info\":\"Password changed\",\"data\":\"\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneLogin", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Session.service(CoreService.class);
        Session.waitFor(() -> login.findViewById(R.id.btn_login_in_account_pwd) != null);
        Screen.press(login.findViewById(R.id.btn_login_in_account_pwd));
        // The link is pressed only once it is shown on the password form.
        Session.waitFor(() -> login.findViewById(R.id.txt_forget_pwd).isShown());
        Screen.press(login.findViewById(R.id.txt_forget_pwd));
        pwd = Robolectric.buildActivity(PwdActivity.class, next()).setup().get();
        Session.waitFor(() -> pwd.findViewById(R.id.et_phone_email) != null);
    }

    /**
     * Keeps the intent from the call that finds it, because getNextStartedActivity removes what it
     * returns.
     */
    private static Intent next() {
        Intent[] found = new Intent[1];
        Session.waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Account typed, code page passed with the code, new password typed twice and sent. */
    private void reset(String account, String newPwd, String confirm) {
        ((EditText) pwd.findViewById(R.id.et_phone_email)).setText(account);
        Screen.press(pwd.findViewById(R.id.get_code));
        Intent codeIntent = next();
        assertEquals(CheckCodeAcitivty.class.getName(), codeIntent.getComponent().getClassName());
        CheckCodeAcitivty page = Robolectric.buildActivity(CheckCodeAcitivty.class, codeIntent).setup().get();
        // Exactly one send_rest_pwd_code request is expected once the code page is up.
        assertTrue(Session.waitFor(() -> cloud.requests("send_rest_pwd_code").size() == 1));
        Screen.type(page.findViewById(R.id.verificationcodeview), "112233");
        // check_rest_pwd_code answers code 1 for 112233, after which PwdActivity shows its
        // set-password button.
        assertTrue(Session.waitFor(() -> pwd.findViewById(R.id.pwd_set_sub) != null && pwd.findViewById(R.id.pwd_set_sub).isShown()));
        ((EditText) pwd.findViewById(R.id.et_pwd)).setText(newPwd);
        ((EditText) pwd.findViewById(R.id.et_confirm_pwd)).setText(confirm);
        Screen.press(pwd.findViewById(R.id.pwd_set_sub));
    }

    @Test
    public void newPasswordIsSetWithTheCode() {
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":true}}");
        reset("13800001111", "newpass123", "newpass123");
        assertTrue(Session.waitFor(pwd::isFinishing));
        String body = cloud.requests("reset_phone_and_email_pwd").get(0).body;
        // The new password is sent transformed as pwd, along with the code as vCode and the
        // account as value. check_rest_pwd_code must also have received the code.
        assertTrue(body, body.contains("\"pwd\":\"" + MethodUtils.string2Sha1AndUpper("newpass123") + "\""));
        assertTrue(body, body.contains("\"vCode\":\"112233\"") && body.contains("\"value\":\"13800001111\""));
        assertTrue(cloud.requests("check_rest_pwd_code").get(0).body.contains("112233"));
    }

    @Test
    public void confirmationMustMatch() {
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":true}}");
        // newpass124 differs from newpass123 only in its last digit. The mismatch is caught on the
        // phone, so reset_phone_and_email_pwd gets no request.
        reset("13800001111", "newpass123", "newpass124");
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(pwd.getString(R.string.register_confirm_pwd_no_equals))));
        assertTrue(cloud.requests("reset_phone_and_email_pwd").isEmpty());
    }

    @Test
    public void unknownAccountIsTold() {
        // isExits is false here, so pressing get_code shows phone_no_exist. The email account is
        // checked with vType 2.
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":false}}");
        ((EditText) pwd.findViewById(R.id.et_phone_email)).setText("ann@example.com");
        Screen.press(pwd.findViewById(R.id.get_code));
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(pwd.getString(R.string.phone_no_exist))));
        assertTrue(cloud.requests("verify_phone_and_email_exists").get(0).body.contains("\"vType\":2"));
    }
}
