package xiao.free.horizontalrefreshlayout;

/**
 * Told when a pull past the left or the right edge was released far enough to refresh.
 */
public interface RefreshCallBack {
    void onLeftRefreshing();

    void onRightRefreshing();
}
