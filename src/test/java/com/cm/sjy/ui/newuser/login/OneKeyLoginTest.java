/*
 * Starts LoginActivity with no extras. It must finish and start LoginActivity again with
 * phoneLogin true. The page built from that intent must then show its phone number field and stay
 * open. Session.agreed is the only setup, and no fake server is created.
 */
package com.cm.sjy.ui.newuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.testing.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier's one-tap login fails here (no SIM); the login page falls back to the app's own phone login. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    @Test
    public void failedCarrierCheckFallsBackToPhoneLogin() {
        Session.agreed();
        // Without the phoneLogin extra the page takes the carrier one-tap path, and finishing is
        // how the failed check shows.
        LoginActivity oneKey = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(Session.waitFor(oneKey::isFinishing));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("phoneLogin", false));

        // The fallback intent is built into a second page by hand, since Robolectric only records
        // it.
        LoginActivity phone = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> phone.findViewById(com.cm.weixiangji.R.id.phone_login_et) != null
                && phone.findViewById(com.cm.weixiangji.R.id.phone_login_et).isShown()));
        assertTrue(!phone.isFinishing());
    }
}
