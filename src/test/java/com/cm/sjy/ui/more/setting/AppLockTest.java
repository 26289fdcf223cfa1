/*
 * Tests the gesture app lock under Robolectric: setting it from the settings list, a second
 * gesture that differs, and unlocking at the next app start. Gestures are passed as digit strings
 * straight to onComplete, so no touch input is simulated. The outcome is read from
 * WorkApp.getShare under appLockOpen and appLockPwd. The helper next pulls the next started
 * activity from the shadow application, waiting until one exists.
 */
package com.cm.sjy.ui.more.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.AppStart;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.newuser.applock.VailAppLockActivity;
import com.cm.sjy.ui.newuser.applock.VailAppLockFragment;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;

import java.util.List;

/** Turn the app lock on with a gesture (drawn twice), and the gesture unlocks the app at its next start. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
    }

    /**
     * The one-element array lets the lambda store what it found, since a lambda may only capture
     * effectively final locals; if the wait ends without an intent, null is returned.
     */
    private static Intent next() {
        Intent[] found = new Intent[1];
        Session.waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    @Test
    public void lockIsSetFromTheSettingsWithTheSameGestureTwice() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("PAGE_FRAGMENT", SettingActivity.PAGE_BASE_SET);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, page).setup().get();
        // the row is at the end of the list
        Session.waitFor(() -> !Screen.all(settings.getWindow().getDecorView(), RecyclerView.class).isEmpty());
        RecyclerView list = Screen.all(settings.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Scrolling to the last adapter position gets the last row bound, since RecyclerView only
        // lays out views near the visible range.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Session.waitFor(() -> Screen.row(settings, settings.getString(R.string.app_lock)) != null);
        Screen.click(settings, settings.getString(R.string.app_lock));
        Session.waitFor(() -> Screen.row(settings, settings.getString(R.string.open_app_lock)) != null);
        // The toggle is the first CompoundButton inside the open_app_lock row.
        Screen.press(Screen.all(Screen.row(settings, settings.getString(R.string.open_app_lock)), CompoundButton.class).get(0));
        Intent intent = next();
        assertEquals(GesturePwdActivity.class.getName(), intent.getComponent().getClassName());
        GesturePwdActivity gesture = Robolectric.buildActivity(GesturePwdActivity.class, intent).setup().get();
        gesture.onComplete("14789");
        // After one gesture nothing is stored yet, and getInt reads 0, meaning off.
        assertEquals(0, WorkApp.getShare().getInt("appLockOpen"));
        // The matching second gesture closes the page and stores 1 and the digits as the password.
        gesture.onComplete("14789");
        assertTrue(gesture.isFinishing());
        assertEquals(1, WorkApp.getShare().getInt("appLockOpen"));
        assertEquals("14789", WorkApp.getShare().getString("appLockPwd"));
    }

    @Test
    public void differentSecondGestureStartsOver() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GesturePwdActivity.class).putExtra("type", 0);
        GesturePwdActivity gesture = Robolectric.buildActivity(GesturePwdActivity.class, intent).setup().get();
        gesture.onComplete("14789");
        gesture.onComplete("12369");
        // After a mismatch, even two equal gestures leave the page open and the lock off.
        gesture.onComplete("12369");
        assertFalse(gesture.isFinishing());
        assertEquals(0, WorkApp.getShare().getInt("appLockOpen"));
    }

    @Test
    public void nextStartAsksForTheGestureBeforeTheMainPage() throws Exception {
        WorkApp.getShare().put("appLockPwd", "14789");
        // The lock is switched on with a known gesture before the start.
        WorkApp.getShare().put("appLockOpen", 1);
        // run returns the activities shown during launch; the lock activity must be among them,
        // otherwise an AssertionError is thrown.
        List<Activity> shown = new AppStart().run(AppStart.launchIntent(), "");
        VailAppLockActivity lock = (VailAppLockActivity) shown.stream().filter(a -> a instanceof VailAppLockActivity)
                .findFirst().orElseThrow(AssertionError::new);
        VailAppLockFragment page = (VailAppLockFragment) lock.getTopFragment();
        page.onComplete("12369");
        // A wrong gesture keeps the lock page up and shows the error hint.
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.GesturePwdActivity_pwd_error_hint),
                ((TextView) lock.findViewById(R.id.vail_app_lock_hint)).getText().toString());
        page.onComplete("14789");
        assertTrue(lock.isFinishing());
        // The right gesture closes the lock, and MainActivity is the next activity started.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
