/*
 * Drives SafetyBoxActivity's password pages. Each step types a six-digit code into the code view
 * of the fragment on top and waits for the page to change. The first two tests start at INPUT_NEW:
 * matching entries send setSafetyBoxPwd with the code hashed by MethodUtils.string2Sha1AndUpper
 * and open the box list, while entries that differ show a toast and send nothing. The third test
 * opens the settings and presses reset; the old code is checked with checkSafetyBoxPwd, then the
 * new one is set and the result is RESULT_OK. setUp answers both password commands for all three
 * tests.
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
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.yokeyword.fragmentation.SupportActivity;

/** Setting the first password of the safety box, and changing it from its settings. */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxPasswordTest {

    FakeServer cloud;
    /**
     * The context that starts the box page, so that boxFrom can read the intent it launched.
     */
    Activity home;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        cloud.command("setSafetyBoxPwd", Screen.ok("{}"));
        cloud.command("checkSafetyBoxPwd", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Types the code into the page on top, and waits till the app has moved on from that page. */
    void typeOnTop(Activity box, String code) {
        // The top page is captured before typing, so the wait can tell when another page replaces
        // it.
        Object page = ((SupportActivity) box).getTopFragment();
        Screen.type(SafetyBoxOpenTest.codeView(box), code);
        // The wait also ends when the activity finishes, because the last entry closes the box
        // instead of pushing another page.
        Session.waitFor(() -> ((SupportActivity) box).getTopFragment() != page || box.isFinishing());
    }

    @Test
    public void theFirstPasswordTypedTwiceIsSetAndOpensTheBox() {
        SafetyBoxActivity.startActivity(home, SafetyBoxService.SBPwdStatus.INPUT_NEW);
        SafetyBoxActivity box = SafetyBoxOpenTest.boxFrom(home);
        // The same code goes in twice: the first entry sets it and the second confirms it.
        typeOnTop(box, "135790");
        typeOnTop(box, "135790");
        assertTrue(Session.waitFor(box::isFinishing));
        String body = cloud.commands("setSafetyBoxPwd").get(0).body;
        // A first set carries the hashed code and type 0; the change test below expects type 1.
        assertTrue(body, body.contains("\"pwd\":\"" + MethodUtils.string2Sha1AndUpper("135790") + "\"") && body.contains("\"type\":0"));
        // After success, the shared device info records that the box now has a password.
        assertTrue(CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode);
        assertEquals(RemoteFileActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRepeatThatDiffersIsRefused() {
        SafetyBoxActivity.startActivity(home, SafetyBoxService.SBPwdStatus.INPUT_NEW);
        SafetyBoxActivity box = SafetyBoxOpenTest.boxFrom(home);
        typeOnTop(box, "135790");
        typeOnTop(box, "135799");
        // A mismatch is reported only by a toast with the register_confirm_pwd_no_equals text.
        assertTrue(Session.waitFor(() -> box.getString(R.string.register_confirm_pwd_no_equals).equals(Screen.toast())));
        assertTrue(cloud.commands("setSafetyBoxPwd").isEmpty());
    }

    @Test
    public void thePasswordIsChangedAfterTheOldOneIsChecked() {
        // starActivityToSet opens the box on its settings page instead of a code page.
        SafetyBoxActivity.starActivityToSet(home);
        SafetyBoxActivity box = SafetyBoxOpenTest.boxFrom(home);
        Object settings = ((SupportActivity) box).getTopFragment();
        Screen.press(box.findViewById(R.id.btu_sb_setting_resetpwd));
        // The reset button pushes a code page, which must replace the settings page before any
        // typing.
        assertTrue(Session.waitFor(() -> ((SupportActivity) box).getTopFragment() != settings));
        typeOnTop(box, "111111");
        assertTrue(Session.waitFor(() -> !cloud.commands("checkSafetyBoxPwd").isEmpty()));
        // The old code is checked, hashed, before any new code is asked for.
        assertTrue(cloud.commands("checkSafetyBoxPwd").get(0).body.contains(MethodUtils.string2Sha1AndUpper("111111")));
        typeOnTop(box, "222222");
        typeOnTop(box, "222222");
        assertTrue(Session.waitFor(box::isFinishing));
        String body = cloud.commands("setSafetyBoxPwd").get(0).body;
        // A change carries both the hashed old code and the hashed new one, with type 1.
        assertTrue(body, body.contains("\"old\":\"" + MethodUtils.string2Sha1AndUpper("111111") + "\"")
                && body.contains("\"pwd\":\"" + MethodUtils.string2Sha1AndUpper("222222") + "\"") && body.contains("\"type\":1"));
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
    }
}
