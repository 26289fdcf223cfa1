/*
 * Checks that the duplicate-file page's first-use guide shows its two steps in turn and does not
 * return on a second visit. guide() finds the guide by its button id and climbs to the view
 * directly under the decor view, so each step is handled as one whole overlay. The second step is
 * told apart by being a different overlay with different text.
 */
package com.cm.sjy.ui.guide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.repeatfile.view.RepeatFileActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The duplicate-file page guides a first-time user in two steps, and only the first time. */
@RunWith(RobolectricTestRunner.class)
public class FirstUseGuideTest {

    /** The guide page over the window (the one holding its "I know" button), or null. */
    private static View guide(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Takes the first view with the guide button's id, then climbs its parents up to the view
        // whose parent is the decor; that view is the overlay holding the button.
        for (View v : Screen.all(decor, View.class)) {
            if (v.getId() == R.id.btn) {
                while (v.getParent() != decor) v = (View) v.getParent();
                return v;
            }
        }
        return null;
    }

    @Test
    public void repeatFileGuideShowsTwoStepsOnce() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1").deviceSN = "CM20001";

        Activity first = Robolectric.buildActivity(RepeatFileActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> guide(first) != null));
        View step1 = guide(first);
        assertNotNull(Screen.text(step1, app.getString(R.string.repeate_file)));
        Screen.press(step1.findViewById(R.id.btn));
        // The second step is a new overlay, so the wait is for a guide that is not step1.
        assertTrue(Session.waitFor(() -> guide(first) != null && guide(first) != step1));
        assertNotNull(Screen.text(guide(first), app.getString(R.string.disk_repeate_file)));
        Screen.press(guide(first).findViewById(R.id.btn));
        // After the second button is pressed the guide is gone entirely.
        assertTrue(Session.waitFor(() -> guide(first) == null));
        first.finish();

        Activity again = Robolectric.buildActivity(RepeatFileActivity.class).setup().get();
        // The result is ignored; the call only lets pending work run before checking that the
        // second opening shows no guide.
        Session.waitFor(() -> false);
        assertNull(guide(again));
    }
}
