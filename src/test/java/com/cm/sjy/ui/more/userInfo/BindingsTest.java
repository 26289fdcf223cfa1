/*
 * Drives the profile page through three account bindings against a FakeServer that answers each
 * named cloud request with fixed JSON. Each test logs in as u1, opens the profile through
 * ProfileTest.open, acts on the screen, and then checks the stored user (WorkApp.getUserMe) and
 * the request bodies the server recorded. The e-mail test needs two code pages in order: one for
 * the bound phone, then one for the new address. The bind request must carry both codes.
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
import com.cm.sjy.testing.WeChat;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Bind WeChat to the account or unbind it, and bind an e-mail (after a code to the bound phone). */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * A success reply with empty info and data, used for requests whose payload the app does not
     * read.
     */
    private static final String OK = "{\"code\":1,\"info\":\"\",\"data\":\"\"}";
    /**
     * Fresh for each test in setUp, so answers and recorded requests never carry over between
     * tests.
     */
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        cloud = FakeServer.cloud();
        // Registered for every test, so any auth-code-token request made before a code page
        // appears gets a success with token T1.
        cloud.answer("getAuthCodeToken", "{\"code\":1,\"info\":\"\",\"data\":{\"codeType\":-1,\"codeToken\":\"T1\"}}");
    }

    /**
     * Returns the code-entry activity the app has just started, built from that intent so the page
     * receives the intent's extras.
     */
    private static CheckCodeAcitivty codePage() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes one intent per call, so the condition is polled until an
        // intent appears; the one-slot array keeps it, since a lambda cannot assign a local
        // variable.
        assertTrue(Session.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(CheckCodeAcitivty.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(CheckCodeAcitivty.class, next[0]).setup().get();
    }

    @Test
    public void weChatIsBoundWithTheAnswerOfWeChat() {
        // The union id, open id and nickname returned here are what the assertions below expect to
        // find in the stored user and on the page.
        cloud.answer("bindWeixin", "{\"code\":1,\"info\":\"\",\"data\":{\"unionid\":\"UN7\",\"openid\":\"OP7\",\"nickname\":\"Wei\"}}");
        AppUserInfoActivity profile = ProfileTest.open();
        WeChat weChat = WeChat.install();
        Screen.click(profile, profile.getString(R.string.multiple_menu_item_wx_account));
        // WeChat.install records the auth requests the app sends; the first one must carry this
        // exact state string.
        assertEquals("diandi_wx_login", ((SendAuth.Req) weChat.sent.get(0)).state);
        // Plays WeChat's reply with auth code WXB1, which the app must forward in its bindWeixin
        // request.
        weChat.answer("WXB1");
        assertTrue(Session.waitFor(() -> "UN7".equals(WorkApp.getUserMe().getUnionid())));
        assertTrue(cloud.requests("bindWeixin").get(0).body.contains("WXB1"));
        assertTrue(Session.waitFor(() -> Screen.row(profile, "Wei") != null));
    }

    @Test
    public void weChatIsUnbound() {
        cloud.answer("unbindWeixin", OK);
        UserInfoModel me = WorkApp.getUserMe();
        // A union id already stored marks WeChat as bound, so pressing the same menu row asks to
        // unbind instead of starting a WeChat login.
        me.setUnionid("UN7");
        me.setWxUserName("Wei");
        WorkApp.setUserMe(me);
        AppUserInfoActivity profile = ProfileTest.open();
        Screen.click(profile, profile.getString(R.string.multiple_menu_item_wx_account));
        // Unbinding goes through a confirmation dialog first; nothing is sent until its OK button
        // is pressed.
        assertTrue(Session.waitFor(() -> Screen.dialog(profile.getString(R.string.ok_string)) != null));
        Screen.pressInDialog(profile.getString(R.string.ok_string));
        assertTrue(Session.waitFor(() -> StringUtils.isEmptyOrNull(WorkApp.getUserMe().getUnionid())));
        assertEquals(1, cloud.requests("unbindWeixin").size());
    }

    @Test
    public void emailIsBoundAfterCodesToThePhoneAndTheEmail() {
        cloud.answer("beforeBindPhoneAndEmailSendCode", OK);
        cloud.answer("beforeBindPhoneAndEmailCheckCode", OK);
        // isExits false means the new address is not taken yet, which lets the flow go on to the
        // e-mail's own code.
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":false}}");
        cloud.answer("send_bind_phone_andr_email_code", OK);
        cloud.answer("bind_phone_and_email", OK);
        AppUserInfoActivity profile = ProfileTest.open();
        Screen.click(profile, profile.getString(R.string.multiple_menu_item_email_account));
        // first the bound phone proves it is the owner
        assertTrue(Session.waitFor(() -> Screen.dialog(profile.getString(R.string.ok_string)) != null));
        Screen.pressInDialog(profile.getString(R.string.ok_string));
        CheckCodeAcitivty phoneCode = codePage();
        // Typing waits until the phone code has been requested; the wait's result is not asserted.
        Session.waitFor(() -> cloud.requests("beforeBindPhoneAndEmailSendCode").size() == 1);
        Screen.type(phoneCode.findViewById(R.id.verificationcodeview), "111222");
        // Once the phone code is accepted, the profile's top fragment becomes the page for
        // entering the new address.
        assertTrue(Session.waitFor(() -> profile.getTopFragment() instanceof MoreBindPhoneOrEmailFragment));
        // then the new e-mail gets its own code
        ((EditText) profile.findViewById(R.id.bind_account)).setText("ann@example.com");
        Screen.press(profile.findViewById(R.id.btn_next));
        CheckCodeAcitivty emailCode = codePage();
        Session.waitFor(() -> cloud.requests("send_bind_phone_andr_email_code").size() == 1);
        Screen.type(emailCode.findViewById(R.id.verificationcodeview), "333444");
        assertTrue(Session.waitFor(() -> "ann@example.com".equals(WorkApp.getUserMe().getEmail())));
        String body = cloud.requests("bind_phone_and_email").get(0).body;
        // oCode and oValue are the phone's code and number, and vCode and value are the e-mail's;
        // the number is the phone the logged-in user is expected to have.
        assertTrue(body, body.contains("\"value\":\"ann@example.com\"") && body.contains("\"vCode\":\"333444\"")
                && body.contains("\"oCode\":\"111222\"") && body.contains("\"oValue\":\"13800000000\""));
    }
}
