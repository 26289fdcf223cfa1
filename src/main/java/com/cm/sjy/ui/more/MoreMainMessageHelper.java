package com.cm.sjy.ui.more;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.utils.LogUtils;

import org.json.JSONObject;

/**
 * Asks the cloud how many messages of the user are unread; the More tab and its message row show
 * a red dot while there are any.
 */
public class MoreMainMessageHelper {

    public interface CheckNewMsgBack {
        void hasNewMsg(boolean hasNewMsg, int count);
    }

    /**
     * The back is only called with an answer; a failed request leaves the dot as it is. Messages
     * live in the cloud, so a local-only login has none.
     */
    public static void hasNewMsg(CheckNewMsgBack back) {
        if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
            back.hasNewMsg(false, 0);
            return;
        }
        String accessId = TextUtils.isEmpty(WorkApp.accessId) ? WorkApp.getDeviceModel().getAccessId() : WorkApp.accessId;
        DeviceCmdAgent.getInstance().msgUnReadCount(accessId, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) {
                int count = parseCount(data);
                back.hasNewMsg(count > 0, count);
            }

            @Override
            public void onFailure(StateException e, String errorMsg) {
                LogUtils.i("msgUnReadCount:" + errorMsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * The answer is the number itself or an object with "count".
     */
    private static int parseCount(String data) {
        if (TextUtils.isEmpty(data)) {
            return 0;
        }
        try {
            String value = data.trim();
            if (value.startsWith("{")) {
                return new JSONObject(value).optInt("count");
            }
            return Integer.parseInt(value);
        } catch (Throwable e) {
            LogUtils.e(e.toString());
            return 0;
        }
    }
}
