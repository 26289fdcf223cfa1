/*
 * Drives ProjectionMainActivity under Robolectric with the url, title and totalTime extras a cast
 * request carries. The device search is timed out by moving the main looper's clock forward.
 * noDeviceDialog finds the no-device sheet among the fragment manager's fragments. The first test
 * checks that sheet, the progress bar's visibility and the intents its two buttons start. The
 * second test refuses the overlay permission and follows the permission dialog through the
 * settings round trip.
 */
package com.cm.sjy.ui.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Casting from the player: the device chooser searches, finds no renderer, offers help / retry; overlay permission. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionMainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reset runs before agreed, so every test applies the agreement to a freshly reset
        // Session.
        Session.reset();
        Session.agreed();
    }

    /** The extras VideoActivity's cast button hands over. */
    private ProjectionMainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectionMainActivity.class);
        intent.putExtra("url", "http://127.0.0.1:1/file/holiday.mp4");
        intent.putExtra("title", "Holiday");
        intent.putExtra("totalTime", 60L);
        // setup() takes the activity through create, start and resume, so the search or the
        // permission dialog has begun before this returns.
        return Robolectric.buildActivity(ProjectionMainActivity.class, intent).setup().get();
    }

    private static ProjectionNoDeviceDialog noDeviceDialog(ProjectionMainActivity activity) {
        // Only an added sheet counts, so a sheet that has been removed reads as absent, which the
        // retry step relies on when it asserts null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectionNoDeviceDialog && f.isAdded()) return (ProjectionNoDeviceDialog) f;
        }
        return null;
    }

    private static void passSeconds(long seconds) {
        // Advances the paused main looper's clock and runs every delayed task due within that
        // span; the search timeout is reached only this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void noRendererFoundOffersRetryThenHelp() throws Exception {
        // Granting the overlay permission first keeps the permission dialog out of this flow.
        ShadowSettings.setCanDrawOverlays(true);
        ProjectionMainActivity activity = open();
        Session.waitFor(() -> activity.findViewById(R.id.progressBar) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(noDeviceDialog(activity));

        // 11 seconds is one more than the 10-second search named in the assertion message, so the
        // timeout has fired by the check.
        passSeconds(11);
        ProjectionNoDeviceDialog dialog = noDeviceDialog(activity);
        assertNotNull("no-device sheet after the 10 s search", dialog);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // textView_right retries: the sheet closes and a new search starts, seen as the bar
        // showing again after one more second.
        Screen.press(dialog.getView().findViewById(R.id.textView_right));
        passSeconds(1);
        assertNull(noDeviceDialog(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        passSeconds(11);
        dialog = noDeviceDialog(activity);
        assertNotNull("searching again ends in the sheet again", dialog);
        // textView_left opens help, which must be a WebViewActivity intent carrying the HELP type
        // under the WEB_VIEW extra.
        Screen.press(dialog.getView().findViewById(R.id.textView_left));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Constants.WebViewType.HELP, help.getIntExtra("WEB_VIEW", -1));
    }

    @Test
    public void withoutTheOverlayPermissionItAsksAndClosesIfStillRefused() {
        ShadowSettings.setCanDrawOverlays(false);
        ProjectionMainActivity activity = open();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.check_float_permission),
                ((TextView) ask.findViewById(R.id.txt_content)).getText().toString());
        Screen.press(ask.findViewById(R.id.btn_update));
        // The settings screen is started for a result, so the test can answer it with
        // RESULT_CANCELED, as if the user came back without granting.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Dialog refused = ShadowDialog.getLatestDialog();
        // A second, different dialog must be showing, and the activity stays open until that
        // dialog's button is pressed.
        assertTrue(refused != ask && refused.isShowing());
        assertFalse(activity.isFinishing());
        Screen.press(refused.findViewById(R.id.btn_update));
        assertTrue(activity.isFinishing());
    }
}
