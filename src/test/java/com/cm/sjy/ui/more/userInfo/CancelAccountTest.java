/*
 * Covers account cancellation from the profile page. Each step replaces the cancel fragment with a
 * new one whose title shows the stage. A privacy checkbox must be ticked before isCanLogout is
 * asked. The answer's flag chooses between the success path (confirmLogout, a finish page, then
 * the login page) and the refused path, which returns to the profile. CMDeviceUtils.isLoginNoToast
 * reports whether the session is still logged in when each test ends.
 */
package com.cm.sjy.ui.more.userInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Cancel (delete) the account from the profile page. */
@RunWith(RobolectricTestRunner.class)
public class CancelAccountTest {

    /**
     * Holds the cloud for the current test; setUp replaces it each time.
     */
    private FakeServer cloud;
    /**
     * The profile page the cancel fragment is pushed onto; every step reads the page's top
     * fragment from it.
     */
    private AppUserInfoActivity profile;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        cloud = FakeServer.cloud();
        // Answered in setUp for all tests, so the refused test can check that the request was
        // never sent, not that it failed.
        cloud.answer("confirmLogout", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        profile = ProfileTest.open();
        Screen.click(profile, profile.getString(R.string.more_user_cancal_account_title));
        // Waits for the cancel button so the helpers below can cast the top fragment safely.
        Session.waitFor(() -> profile.findViewById(R.id.cancle_account_btn) != null);
    }

    /** The page on top is the cancel page with that title (each step starts a new one). */
    private boolean shows(int title) {
        // The title text is compared, not only the fragment type, because every stage shows the
        // same fragment class.
        return Session.waitFor(() -> profile.getTopFragment() instanceof CancleAccountFragment
                && ((CancleAccountFragment) profile.getTopFragment()).cancle_account_title.getText().toString()
                .equals(profile.getString(title)));
    }

    /** The page's button, pressed once the app takes a press again (quicker repeats are dropped). */
    private void pressButton() {
        Screen.press(((CancleAccountFragment) profile.getTopFragment()).cancle_account_btn);
    }

    /**
     * Ticks the first checkbox inside the privacy area, then presses the button that sends
     * isCanLogout.
     */
    private void agreeAndAsk() {
        CancleAccountFragment page = (CancleAccountFragment) profile.getTopFragment();
        Screen.press(Screen.all(page.privacy, CheckBox.class).get(0));
        pressButton();
    }

    @Test
    public void accountWithoutDevicesIsCancelledAndLoggedOut() {
        // flag true lets the cancellation go ahead; the page then shows the success title.
        cloud.answer("isCanLogout", "{\"code\":1,\"info\":\"\",\"data\":{\"flag\":true}}");
        agreeAndAsk();
        assertTrue(shows(R.string.more_user_cancal_account_content_success_title));
        pressButton();
        assertTrue(Session.waitFor(() -> Screen.dialog(profile.getString(R.string.more_user_cancal_account_success_btn)) != null));
        Screen.pressInDialog(profile.getString(R.string.more_user_cancal_account_success_btn));
        assertTrue(shows(R.string.more_user_cancal_account_content_finish_title));
        // confirmLogout is sent exactly once, after the dialog and before the finish page's button
        // is pressed.
        assertTrue(cloud.requests("confirmLogout").size() == 1);
        pressButton();
        assertTrue(Session.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        // After that last button the session is logged out and the login page is started.
        assertFalse(CMDeviceUtils.isLoginNoToast());
    }

    @Test
    public void refusedCancellationGoesBackToTheProfile() {
        // flag false refuses; the error page's button leads back to the profile content fragment.
        cloud.answer("isCanLogout", "{\"code\":1,\"info\":\"\",\"data\":{\"flag\":false}}");
        agreeAndAsk();
        assertTrue(shows(R.string.more_user_cancal_account_content_error_title));
        pressButton();
        assertTrue(Session.waitFor(() -> profile.getTopFragment() instanceof AppUserInfoContentFragment));
        assertTrue(cloud.requests("confirmLogout").isEmpty());
        // The refused path leaves the user logged in.
        assertTrue(CMDeviceUtils.isLoginNoToast());
    }

    @Test
    public void withoutAgreeingNothingIsAsked() {
        // The button is pressed with the checkbox unticked, so only a toast appears and no request
        // is made.
        pressButton();
        assertTrue(Screen.toasts().contains(profile.getString(R.string.privacy_text_all_noclick_tip)));
        assertTrue(cloud.requests("isCanLogout").isEmpty());
    }
}
