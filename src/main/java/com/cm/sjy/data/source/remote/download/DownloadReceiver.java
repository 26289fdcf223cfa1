/*
 * Handles a tap on the download notification by passing it to the DownLoadNewManager singleton.
 */
package com.cm.sjy.data.source.remote.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.xutils.common.util.LogUtil;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.i("收到广播，用户点击了下载通知-->");
        DownLoadNewManager.getInstance().performNotificationClick();

    }
}
