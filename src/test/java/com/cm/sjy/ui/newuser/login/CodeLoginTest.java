/*
 * Tests SMS-code login and sign-up from the phone login page, against the cloud's FakeServer.
 * askCode types the number, ticks the first checkbox in the privacy area and presses "get code".
 * codePage then builds the code page from the intent that the press started, and the tests type a
 * code into it. The verify_phone_and_email_exists answer decides the commands that follow: isExits
 * true leads to app_login_code and v2/login, and false leads to send_reg_code, check_reg_code and
 * registerV3. USER, next and codePage are package-visible, and the other login tests reuse them.
 */
package com.cm.sjy.ui.newuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in (or sign up) with a phone number and an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

    /**
     * A code-1 user reply. Its userId u9 is the value checked in WorkApp.accessId after login or
     * sign-up, and its phone matches the number the tests type.
     */
    static final String USER = "{\"code\":1,\"info\":\"\",\"data\":{\"user\":{\"userId\":\"u9\",\"nickName\":\"Ann\",\"phone\":\"13800001111\"}}}";
    private FakeServer cloud;

    @Before
    public void setUp() throws Exception {
        Session.reset();
        Session.agreed();
        cloud = FakeServer.cloud();
        // The default token reply, with codeType -1 and codeToken T1.
        // aTokenReplyWithoutTheTokenIsToldAndTheSpinnerGoes registers a reply without codeToken in
        // its place.
        cloud.answer("getAuthCodeToken", "{\"code\":1,\"info\":\"\",\"data\":{\"codeType\":-1,\"codeToken\":\"T1\"}}");
    }

    /** The phone-login page with the number typed and the policy ticked; "get code" pressed. */
    static Activity askCode(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneLogin", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Session.service(CoreService.class);
        Session.waitFor(() -> login.findViewById(R.id.phone_login_et) != null);
        ((EditText) login.findViewById(R.id.phone_login_et)).setText(phone);
        // Screen.all gathers the CheckBox views inside the privacy view, and the first of them is
        // ticked before the code button is pressed.
        Screen.press(Screen.all(login.findViewById(R.id.privacy), CheckBox.class).get(0));
        Screen.press(login.findViewById(R.id.btn_getcode));
        return login;
    }

    /**
     * Same one-element-array pattern as in the other tests: getNextStartedActivity removes what it
     * returns, so the intent is kept from the call that finds it.
     */
    static Intent next() {
        Intent[] found = new Intent[1];
        Session.waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    static CheckCodeAcitivty codePage() {
        Intent intent = next();
        // Checking the class name first makes a flow that opened some other page fail here, not
        // later during setup.
        assertEquals(CheckCodeAcitivty.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CheckCodeAcitivty.class, intent).setup().get();
    }

    @Test
    public void knownNumberLogsInWithTheCode() {
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":true}}");
        cloud.answer("app_login_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("v2/login", USER);
        askCode("13800001111");
        CheckCodeAcitivty page = codePage();
        // Exactly one app_login_code request is expected, and its body must contain the typed
        // number.
        assertTrue(Session.waitFor(() -> cloud.requests("app_login_code").size() == 1));
        assertTrue(cloud.requests("app_login_code").get(0).body.contains("13800001111"));
        // Typing all six digits submits the code: no button is pressed before the device list
        // intent is expected.
        Screen.type(page.findViewById(R.id.verificationcodeview), "123456");
        Intent list = next();
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        String body = cloud.requests("v2/login").get(0).body;
        // The login body sends the code as vCode and the number as phone. registerV3 in the
        // sign-up test uses the key mobile instead.
        assertTrue(body, body.contains("\"vCode\":\"123456\"") && body.contains("\"phone\":\"13800001111\""));
        assertEquals("u9", WorkApp.accessId);
    }

    @Test
    public void unknownNumberIsSignedUp() {
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":false}}");
        cloud.answer("send_reg_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("check_reg_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("registerV3", USER);
        askCode("13800001111");
        CheckCodeAcitivty page = codePage();
        assertTrue(Session.waitFor(() -> cloud.requests("send_reg_code").size() == 1));
        Screen.type(page.findViewById(R.id.verificationcodeview), "654321");
        Intent list = next();
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        String body = cloud.requests("registerV3").get(0).body;
        assertTrue(body, body.contains("\"vCode\":\"654321\"") && body.contains("\"mobile\":\"13800001111\""));
        assertEquals("u9", WorkApp.accessId);
        // Sign-up also stores the user, so getUserMe's phone is the one from the USER reply.
        assertEquals("13800001111", WorkApp.getUserMe().getPhone());
    }

    @Test
    public void wrongCodeIsToldAndNoLogin() {
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":true}}");
        cloud.answer("app_login_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        // With a -1006 answer the code page must show code_fail and start no activity.
        // getNextStartedActivity then returns null.
        cloud.answer("v2/login", "{\"code\":-1006,\"info\":\"bad\",\"data\":\"\"}");
        askCode("13800001111");
        CheckCodeAcitivty page = codePage();
        Session.waitFor(() -> cloud.requests("app_login_code").size() == 1);
        Screen.type(page.findViewById(R.id.verificationcodeview), "000000");
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(page.getString(R.string.code_fail))));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void invalidNumberIsRefusedWithoutARequest() {
        // "12345" has five digits. The app refuses it before sending any request.
        Activity login = askCode("12345");
        // Idling the main looper runs whatever the press posted before the request list is read.
        // waitFor is not used because the expected outcome is that nothing is sent.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(cloud.requests("verify_phone_and_email_exists").isEmpty());
        assertTrue(Screen.toasts().contains(login.getString(R.string.pwd_page_phone_check)));
    }

    @Test
    public void aTokenReplyWithoutTheTokenIsToldAndTheSpinnerGoes() {
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":true}}");
        // This reply has code 1 but no codeToken. The code page must show get_code_fail, clear the
        // progress dialog and re-enable its get-code button.
        cloud.answer("getAuthCodeToken", "{\"code\":1,\"info\":\"\",\"data\":{\"codeType\":-1}}");
        askCode("13800001111");
        CheckCodeAcitivty page = codePage();
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(page.getString(R.string.get_code_fail))));
        assertFalse(com.cm.sjy.utils.PDialogUtil.isShowing());
        assertTrue(page.findViewById(R.id.btn_getcode).isEnabled());
    }
}
