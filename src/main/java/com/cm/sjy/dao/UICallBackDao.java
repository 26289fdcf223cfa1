/*
 * Callback contract for a success with a total, a failure, and a download start or stop flag.
 */
package com.cm.sjy.dao;

public interface UICallBackDao {
    public void onSuccess(long total);
    public void onFailure();
    public void download(boolean start);
}
