package cc.cume.floatingview;

import android.app.Activity;

/**
 * A view that floats above the pages of the app and moves with them from activity to activity.
 */
public interface IFloatingView {

    /**
     * Creates the view if needed and shows it in the attached activity.
     */
    IFloatingView add();

    /**
     * Takes the view off the screen and drops it.
     */
    IFloatingView remove();

    /**
     * Moves the view into this activity's content.
     */
    IFloatingView attach(Activity activity);

    /**
     * Takes the view out of this activity's content.
     */
    IFloatingView detach(Activity activity);

    IFloatingView listener(FloatViewEventListener floatViewEventListener);

    /**
     * Shows the play time, in seconds.
     */
    void refresh(int time);
}
