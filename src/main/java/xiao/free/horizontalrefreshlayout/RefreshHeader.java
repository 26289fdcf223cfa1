package xiao.free.horizontalrefreshlayout;

import android.view.View;
import android.view.ViewGroup;

/**
 * View shown beside the content while it is pulled past an edge, told how far the pull went.
 */
public interface RefreshHeader {

    /**
     * The header view, created for the given container.
     */
    View getView(ViewGroup container);

    /**
     * A pull starts; pos is the side (0 left, 1 right).
     */
    void onStart(int pos, View pullView);

    /**
     * The pull moved; percent is the pulled distance over the header width (1 = far enough).
     */
    void onDragging(float dragMoveX, float percent, View pullView);

    /**
     * The pull is far enough to refresh when released.
     */
    void onReadyToRelease(View pullView);

    /**
     * The pull was released far enough and the refresh runs.
     */
    void onRefreshing(View pullView);
}
