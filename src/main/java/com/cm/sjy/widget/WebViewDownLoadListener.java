/*
 * Hands each download a page starts to whatever app handles an ACTION_VIEW of that URL, so the
 * WebView itself never downloads anything.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.cm.sjy.utils.LogUtils;

/**
 * A download started in a web page is handed to the browser of the phone.
 */
public class WebViewDownLoadListener implements DownloadListener {

    private final Context context;

    public WebViewDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogUtils.i("onDownloadStart:" + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Needed because the stored context need not be an activity; without this flag a start
            // from a non-activity context throws, and the catch below would drop it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
