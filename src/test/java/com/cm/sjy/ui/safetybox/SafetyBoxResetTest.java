/*
 * Runs the forgotten-password path end to end. From the box's open page, the forgot button and its
 * dialog start CheckCodeAcitivty, which requests an SMS code and then checks the code typed in.
 * Auth-code traffic is set up with cloud.answer and read back with requests, while device commands
 * use command and commands. Once the code is accepted, the box opens again in reset mode and the
 * new code is typed twice. The test then checks that setSafetyBoxPwd carries its hash, a success
 * toast shows and the first box page finishes.
 */
package com.cm.sjy.ui.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.yokeyword.fragmentation.SupportActivity;

/** A forgotten safety-box password is reset after an SMS code sent to the account's phone. */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxResetTest {

    @Test
    public void anSmsCodeLetsANewPasswordBeSet() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        cloud.answer("getAuthCodeToken", Screen.ok("{\"codeType\":-1,\"codeToken\":\"t1\"}"));
        cloud.answer("sendNormalCheckCode", Screen.ok("{}"));
        cloud.answer("checkCommonVerifyCode", Screen.ok("{}"));
        cloud.command("setSafetyBoxPwd", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode = true;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The box opens on its password-entry page, where the forgot button sits.
        SafetyBoxActivity.startActivityToOpen(home, false);
        SafetyBoxActivity box = SafetyBoxOpenTest.boxFrom(home);

        Screen.press(box.findViewById(R.id.btn_sb_wjma));
        // The dialog is answered with no text typed, which lets the flow continue to the code
        // check.
        Screen.answerDialog(null);
        Intent check = shadowOf(box).getNextStartedActivity();
        assertEquals(CheckCodeAcitivty.class.getName(), check.getComponent().getClassName());
        // The check page must receive captchaTypeCode 100 from the box page.
        assertEquals(100, check.getIntExtra("captchaTypeCode", 0));
        CheckCodeAcitivty code = Robolectric.buildActivity(CheckCodeAcitivty.class, check).setup().get();
        assertTrue(Session.waitFor(() -> !cloud.requests("sendNormalCheckCode").isEmpty()));
        // The SMS request must carry the number 13800000000.
        assertTrue(cloud.requests("sendNormalCheckCode").get(0).body.contains("13800000000"));
        Screen.type(code.findViewById(R.id.verificationcodeview), "246810");
        // The code page finishes only after checkCommonVerifyCode has been answered, so the
        // request body can be read right after.
        assertTrue(Session.waitFor(code::isFinishing));
        String checked = cloud.requests("checkCommonVerifyCode").get(0).body;
        assertTrue(checked, checked.contains("246810") && checked.contains("CommonVerifyCode"));

        // The reset box is built from the next box intent started by the first box page.
        SafetyBoxActivity reset = SafetyBoxOpenTest.boxFrom(box);
        assertTrue(reset.isReSetPwd());
        Object first = ((SupportActivity) reset).getTopFragment();
        Screen.type(SafetyBoxOpenTest.codeView(reset), "975310");
        // The first entry must push the confirm page before the repeat is typed.
        assertTrue(Session.waitFor(() -> ((SupportActivity) reset).getTopFragment() != first));
        Screen.type(SafetyBoxOpenTest.codeView(reset), "975310");
        assertTrue(Session.waitFor(reset::isFinishing));
        String set = cloud.commands("setSafetyBoxPwd").get(0).body;
        assertTrue(set, set.contains("\"pwd\":\"" + MethodUtils.string2Sha1AndUpper("975310") + "\""));
        // The success toast uses the first box page's string, and that page must be finishing.
        assertEquals(box.getString(R.string.reset_safebox_pwd_success), Screen.toast());
        assertTrue(box.isFinishing());
    }
}
