/*
 * Serves as a RefreshHeader for HorizontalRefreshLayout: getView builds a 64 dp wide frame with a
 * 36 dp indeterminate ProgressBar centred in it. The layout then calls onStart, onDragging,
 * onReadyToRelease and onRefreshing during a pull. Each of these rescales or rotates the
 * progressBar that getView created, so getView must run before them.
 */
package xiao.free.horizontalrefreshlayout.refreshhead;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout;
import xiao.free.horizontalrefreshlayout.RefreshHeader;

/**
 * Header with a round spinner that grows in as the content is pulled and spins while refreshing.
 */
public class MaterialRefreshHeader implements RefreshHeader {

    private static final int SIZE_DP = 36;
    /**
     * Converted to px by screen density: at density 2, the spinner is 72 px and the frame 128 px.
     */
    private static final int WIDTH_DP = 64;

    /**
     * The side the header is for: HorizontalRefreshLayout.START (left) or END (right).
     */
    private final int startOrEnd;
    private ProgressBar progressBar;

    public MaterialRefreshHeader(int startOrEnd) {
        this.startOrEnd = startOrEnd;
    }

    @Override
    public View getView(ViewGroup container) {
        float density = container.getResources().getDisplayMetrics().density;
        FrameLayout layout = new FrameLayout(container.getContext());
        // The layout reads this width as the header width, so the spinner reaches full size once
        // the pull equals 64 dp.
        layout.setLayoutParams(new ViewGroup.LayoutParams((int) (WIDTH_DP * density), ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(container.getContext());
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (SIZE_DP * density), (int) (SIZE_DP * density));
        params.gravity = Gravity.CENTER;
        layout.addView(progressBar, params);
        return layout;
    }

    @Override
    public void onStart(int pos, View pullView) {
        // Scale 0 hides the spinner as the pull begins.
        progressBar.setScaleX(0);
        progressBar.setScaleY(0);
    }

    @Override
    public void onDragging(float dragMoveX, float percent, View pullView) {
        // Scale stops at 1 while rotation keeps growing: percent 1.5 gives scale 1 and 540 degrees
        // of rotation.
        float scale = Math.min(1, percent);
        progressBar.setScaleX(scale);
        progressBar.setScaleY(scale);
        // Turns with the pull; the side decides the direction.
        progressBar.setRotation((startOrEnd == HorizontalRefreshLayout.START ? 1 : -1) * 360 * percent);
    }

    @Override
    public void onReadyToRelease(View pullView) {
        progressBar.setScaleX(1);
        progressBar.setScaleY(1);
    }

    @Override
    public void onRefreshing(View pullView) {
        progressBar.setScaleX(1);
        progressBar.setScaleY(1);
        // Clears the drag rotation before the spinner keeps turning on its own.
        progressBar.setRotation(0);
    }
}
