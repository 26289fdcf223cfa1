/*
 * Sends the app-lock receiver an explicit broadcast twice, first with appLockOpen at 0, then at 1,
 * and checks that only the second starts VailAppLockActivity.
 */
package com.cm.sjy.recevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.newuser.applock.VailAppLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app-lock receiver (reached only by an explicit broadcast: no action in the code) shows the lock only when it is on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockReceiverTest {

    @Test
    public void showsTheLockOnlyWhenTheAppLockIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        Session.agreed();
        WorkApp.getShare().put("appLockOpen", 0);
        app.sendBroadcast(new Intent(app, AppLockReceiver.class));
        // The broadcast is delivered on the main looper, so it must be idled before reading
        // started activities.
        ShadowLooper.idleMainLooper();
        // Nothing started here also leaves the queue empty, so the next read sees only the second
        // broadcast's activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        WorkApp.getShare().put("appLockOpen", 1);
        app.sendBroadcast(new Intent(app, AppLockReceiver.class));
        ShadowLooper.idleMainLooper();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(VailAppLockActivity.class.getName(), lock.getComponent().getClassName());
        // A start from outside an activity needs FLAG_ACTIVITY_NEW_TASK; the mask checks that flag
        // while ignoring any others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
