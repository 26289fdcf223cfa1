/*
 * Contract for a callback that receives one integer time value on each refresh.
 */
package cc.cume.floatingview.utils;

public interface TimeRefreshListener {
    void onRefresh(int time);
}
