/*
 * Each test drives a cold start from the launcher intent through AppStart. It tells AppStart which
 * privacy dialog button to press, and AppStart returns the activities shown, in order. The checks
 * then read the first activity, the last one and the dialog's agreement flag. Session.reset runs
 * before each test so that one test's acceptance does not carry into the other, which expects the
 * flag to be false.
 */
package com.cm.sjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cm.sjy.AppStart;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.newuser.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The first start from the launcher asks for the privacy policy, then, logged out, reaches the login page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Session.reset();
    }

    @Test
    public void acceptingThePolicyLeadsToTheLoginPage() throws Exception {
        // "btn_ok" accepts the policy. The list runs from the splash to the last page opened, so
        // index 0 and size minus one are the two ends checked.
        List<Activity> shown = new AppStart().run(AppStart.launchIntent(), "btn_ok");
        assertEquals(SplashActivity.class, shown.get(0).getClass());
        assertTrue(PrivacyPolicyDialog.isAgress());
        assertTrue(shown.stream().anyMatch(a -> a instanceof MainActivity));
        assertEquals(LoginActivity.class, shown.get(shown.size() - 1).getClass());
    }

    @Test
    public void decliningThePolicyEndsTheApp() throws Exception {
        // Declining leaves only the splash in the list, already finishing, and the agreement flag
        // stays false.
        List<Activity> shown = new AppStart().run(AppStart.launchIntent(), "btn_cancel");
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isFinishing());
        assertTrue(!PrivacyPolicyDialog.isAgress());
    }
}
