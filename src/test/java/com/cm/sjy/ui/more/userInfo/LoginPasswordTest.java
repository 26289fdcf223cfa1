/*
 * Covers setting or changing the login password from the profile. The user confirms that an SMS
 * code goes to the bound phone. A CheckCodeAcitivty is started for that number, and the code typed
 * there is checked by check_rest_pwd_code. The profile then shows PwdStepThirdFragment to enter
 * the new password twice, and reset_phone_and_email_pwd is sent with the password hashed. An
 * account without a password is offered this flow through a dialog as soon as the profile opens.
 */
package com.cm.sjy.ui.more.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.password.PwdStepThirdFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Set or change the login password from the profile page, after an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordTest {

    /**
     * Created in setUp with all four password-flow requests answered as successes.
     */
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        cloud = FakeServer.cloud();
        // The success answers here let each test reach the password step without setting up
        // further replies.
        cloud.answer("getAuthCodeToken", "{\"code\":1,\"info\":\"\",\"data\":{\"codeType\":-1,\"codeToken\":\"T1\"}}");
        cloud.answer("send_rest_pwd_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("check_rest_pwd_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("reset_phone_and_email_pwd", "{\"code\":1,\"info\":\"Saved\",\"data\":\"\"}");
    }

    /**
     * Polls until the most recent dialog exists and is showing; returns false if that never
     * happens within Session.waitFor.
     */
    private static boolean dialogShown() {
        return Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** "Send the code to 138****0000?" confirmed, the code typed on the code page. */
    private static void confirmAndType(AppUserInfoActivity profile, String code) {
        assertTrue(dialogShown());
        Screen.pressInDialog(profile.getString(R.string.ok_string));
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so polling keeps the first one
        // found in the one-slot array for the checks below.
        assertTrue(Session.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(CheckCodeAcitivty.class.getName(), next[0].getComponent().getClassName());
        // The code page receives the bound phone number as its account extra.
        assertEquals("13800000000", next[0].getStringExtra("account"));
        CheckCodeAcitivty page = Robolectric.buildActivity(CheckCodeAcitivty.class, next[0]).setup().get();
        // Waits until the get-code button is disabled before typing the code; the wait's result is
        // not asserted.
        Session.waitFor(() -> !page.findViewById(R.id.btn_getcode).isEnabled());
        Screen.type(page.findViewById(R.id.verificationcodeview), code);
    }

    @Test
    public void passwordIsChangedAfterTheCode() throws Exception {
        AppUserInfoActivity profile = ProfileTest.open();
        Screen.click(profile, profile.getString(R.string.multiple_menu_item_login_pwd));
        confirmAndType(profile, "445566");
        assertTrue(Session.waitFor(() -> profile.getTopFragment() instanceof PwdStepThirdFragment));
        ((EditText) profile.findViewById(R.id.et_pwd)).setText("changed99");
        ((EditText) profile.findViewById(R.id.et_confirm_pwd)).setText("changed99");
        Screen.press(profile.findViewById(R.id.pwd_set_sub));
        assertTrue(Session.waitFor(() -> profile.getTopFragment() instanceof AppUserInfoContentFragment));
        String body = cloud.requests("reset_phone_and_email_pwd").get(0).body;
        // The password is expected as MethodUtils.string2Sha1AndUpper of the typed text, next to
        // the SMS code and the phone number.
        assertTrue(body, body.contains("\"pwd\":\"" + MethodUtils.string2Sha1AndUpper("changed99") + "\"")
                && body.contains("\"vCode\":\"445566\"") && body.contains("\"value\":\"13800000000\""));
        // The same code typed on the code page was also sent for checking before the password
        // step.
        assertTrue(cloud.requests("check_rest_pwd_code").get(0).body.contains("445566"));
    }

    @Test
    public void tooShortPasswordIsRefused() throws Exception {
        AppUserInfoActivity profile = ProfileTest.open();
        Screen.click(profile, profile.getString(R.string.multiple_menu_item_login_pwd));
        confirmAndType(profile, "445566");
        assertTrue(Session.waitFor(() -> profile.getTopFragment() instanceof PwdStepThirdFragment));
        ((EditText) profile.findViewById(R.id.et_pwd)).setText("ab12");
        ((EditText) profile.findViewById(R.id.et_confirm_pwd)).setText("ab12");
        Screen.press(profile.findViewById(R.id.pwd_set_sub));
        assertTrue(Screen.toasts().contains(profile.getString(R.string.pwd_page_step_3_title_hint)));
        assertTrue(cloud.requests("reset_phone_and_email_pwd").isEmpty());
    }

    @Test
    public void accountWithoutPasswordIsOfferedToSetOne() throws Exception {
        UserInfoModel me = WorkApp.getUserMe();
        // Marking the user as having no password makes the profile show a dialog on open; its
        // btn_bind starts the same code flow.
        me.setSetPass(false);
        WorkApp.setUserMe(me);
        AppUserInfoActivity profile = ProfileTest.open();
        assertTrue(dialogShown());
        Screen.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind));
        confirmAndType(profile, "778899");
        assertTrue(Session.waitFor(() -> profile.getTopFragment() instanceof PwdStepThirdFragment));
    }
}
