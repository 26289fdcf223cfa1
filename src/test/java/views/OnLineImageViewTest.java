package views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cm.sjy.testing.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The status dot pulses while it is on screen. */
@RunWith(RobolectricTestRunner.class)
public class OnLineImageViewTest {

    /** The row holding the dot is closed: the pulse stops; shown again, it pulses again. */
    @Test
    public void thePulseStopsWhenTheDotLeavesTheScreenAndStartsWhenItComesBack() {
        ShadowChoreographer.setPaused(true); // frames come at their time, not at once
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(page);
        page.setContentView(root);
        OnLineImageView dot = new OnLineImageView(page);
        root.addView(dot, 60, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.removeView(dot);
        // the pulse under way may finish; after that nothing redraws the dot
        assertTrue(Session.waitFor(() -> {
            boolean quiet = !shadowOf(dot).wasInvalidated();
            shadowOf(dot).clearWasInvalidated();
            return quiet;
        }));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(shadowOf(dot).wasInvalidated());

        root.addView(dot, 60, 60);
        shadowOf(dot).clearWasInvalidated();
        assertTrue(Session.waitFor(() -> shadowOf(dot).wasInvalidated()));
    }
}
