/*
 * Starts or stops every WaveView found below this frame at any depth, so the player page can
 * switch all of its ripples with one call.
 */
package cc.cume.musiclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame of the player page that holds the cover and its WaveViews; starting or stopping the
 * layout starts or stops every WaveView inside it.
 */
public class WaveLayout extends FrameLayout {

    public WaveLayout(Context context) {
        this(context, null);
    }

    public WaveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        setWavesRunning(this, true);
    }

    public void stopAnimation() {
        setWavesRunning(this, false);
    }

    /**
     * Walks the children depth first. A WaveView is switched and not searched further, and any
     * other group is searched in turn. Calling start on a running view returns at once.
     */
    private static void setWavesRunning(ViewGroup group, boolean running) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WaveView) {
                if (running) {
                    ((WaveView) child).start();
                } else {
                    ((WaveView) child).stop();
                }
            } else if (child instanceof ViewGroup) {
                setWavesRunning((ViewGroup) child, running);
            }
        }
    }
}
