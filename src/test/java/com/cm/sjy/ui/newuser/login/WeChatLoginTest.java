/*
 * Tests WeChat login from the phone login page. setUp opens the page, starts CoreService and ticks
 * the first privacy checkbox, so every test starts with the policy accepted. pressWeChat installs
 * the WeChat helper before pressing the button; the helper keeps the requests the app sent in
 * sent, and answer feeds back a code. A -1002 login answer with a unionid opens
 * BindAccountActivity, where a phone number goes through the same sign-up commands as the SMS-code
 * login.
 */
package com.cm.sjy.ui.newuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cm.sjy.service.CoreService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.WeChat;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.wechatobind.BindAccountActivity;
import com.cm.weixiangji.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in with WeChat; a WeChat user without an account binds a phone number first. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    private FakeServer cloud;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Session.reset();
        Session.agreed();
        cloud = FakeServer.cloud();
        cloud.answer("getAuthCodeToken", "{\"code\":1,\"info\":\"\",\"data\":{\"codeType\":-1,\"codeToken\":\"T1\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneLogin", true);
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Session.service(CoreService.class);
        Session.waitFor(() -> login.findViewById(R.id.privacy) != null);
        Screen.press(Screen.all(login.findViewById(R.id.privacy), android.widget.CheckBox.class).get(0));
    }

    private WeChat pressWeChat() {
        // The helper is installed before the press. withoutWeChatInstalledItIsTold presses without
        // it and gets not_install_wechat.
        WeChat weChat = WeChat.install();
        Screen.press(login.findViewById(R.id.btn_weixin_login));
        return weChat;
    }

    @Test
    public void weChatAnswerLogsIn() {
        cloud.answer("v2/login", CodeLoginTest.USER);
        WeChat weChat = pressWeChat();
        // The first request sent is the auth request, and its scope and state must match these
        // values exactly.
        SendAuth.Req req = (SendAuth.Req) weChat.sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("diandi_wx_login", req.state);
        weChat.answer("WXCODE1");
        assertEquals(DeviceListActivity.class.getName(), CodeLoginTest.next().getComponent().getClassName());
        String body = cloud.requests("v2/login").get(0).body;
        // The WeChat code is posted as code with vType 0, where password login uses vType 1.
        assertTrue(body, body.contains("\"code\":\"WXCODE1\"") && body.contains("\"vType\":0"));
    }

    @Test
    public void refusedInWeChatIsTold() {
        WeChat weChat = pressWeChat();
        // A null code is how the refusal is given. No v2/login request may follow it.
        weChat.answer(null);
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(login.getString(R.string.login_failure))));
        assertTrue(cloud.requests("v2/login").isEmpty());
    }

    @Test
    public void withoutWeChatInstalledItIsTold() {
        Screen.press(login.findViewById(R.id.btn_weixin_login));
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(login.getString(R.string.not_install_wechat))));
    }

    @Test
    public void newWeChatUserSignsUpWithAPhone() {
        // unionid UN1 from this answer is carried through to the registerV3 body.
        cloud.answer("v2/login", "{\"code\":-1002,\"info\":\"no phone\",\"data\":{\"unionid\":\"UN1\"}}");
        cloud.answer("verify_phone_and_email_exists", "{\"code\":1,\"info\":\"\",\"data\":{\"isExits\":false}}");
        cloud.answer("send_reg_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("check_reg_code", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("registerV3", CodeLoginTest.USER);
        pressWeChat().answer("WXCODE2");
        Intent bindIntent = CodeLoginTest.next();
        assertEquals(BindAccountActivity.class.getName(), bindIntent.getComponent().getClassName());
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, bindIntent).setup().get();
        Session.waitFor(() -> bind.findViewById(R.id.bind_account) != null);
        ((EditText) bind.findViewById(R.id.bind_account)).setText("13900002222");
        Screen.press(bind.findViewById(R.id.btn_getcode));
        CheckCodeAcitivty page = CodeLoginTest.codePage();
        // The existence check made from the bind page carries weChatAss in its body.
        assertTrue(cloud.requests("verify_phone_and_email_exists").get(0).body.contains("weChatAss"));
        Session.waitFor(() -> cloud.requests("send_reg_code").size() == 1);
        Screen.type(page.findViewById(R.id.verificationcodeview), "135790");
        assertEquals(DeviceListActivity.class.getName(), CodeLoginTest.next().getComponent().getClassName());
        String body = cloud.requests("registerV3").get(0).body;
        assertTrue(body, body.contains("\"unionid\":\"UN1\"") && body.contains("\"vCode\":\"135790\""));
    }
}
