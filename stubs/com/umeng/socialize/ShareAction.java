/*
 * Stand-in for the umeng share SDK's ShareAction (com.umeng.socialize, not served here).
 * Plain stand-in: share() sends nothing anywhere and reports no success (there is no share
 * platform behind it). Left out: the WeChat/QQ/... share flows.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private UMWeb web;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        Log.w(TAG, "share service not available: nothing shared to " + platform
                + (web != null ? " (" + web.getTitle() + ", " + web.getUrl() + ")" : ""));
    }
}
