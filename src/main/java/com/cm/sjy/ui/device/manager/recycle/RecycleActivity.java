/*
 * Shows the recycle bin screen and decides when to remind the user to empty it. The activity sets
 * its title and loads a RecycleContentFragment built from the bean that LocalDataProvider.getRB()
 * returns. The fragment calls setClearRbTime before deleting or clearing, which writes a timestamp
 * to WorkApp.getShare(). isShowClearRbDialog later reads that timestamp to decide whether to
 * prompt.
 */
package com.cm.sjy.ui.device.manager.recycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.response.GetRecycleTotalResp;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import org.json.JSONException;

public class RecycleActivity extends V3AppActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RecycleActivity.class));
    }

    @Override
    protected void initView() {
        super.initView();
        setV3TitleLeft(R.string.rb_title);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        loadRootFragment(RecycleContentFragment.newInstance(LocalDataProvider.getInstance().getRB()));
    }

    private void getTotal() {
        DeviceCmdAgent.getInstance().getRecycleTotal(new ActionCallback() {
            long total;
            @Override
            public void onHttpBaseSuccess(int resultCode, String msg, String data) throws JSONException {
                super.onHttpBaseSuccess(resultCode, msg, data);
                GetRecycleTotalResp rsp = GsonUtils.createGson().fromJson(data, GetRecycleTotalResp.class);
                total = rsp.total;
            }

            @Override
            protected void onFinish(boolean isSuccess, String message) {
                if (isSuccess) {
                    showToast("" + message);
                } else {
                    String tosize = CMConvertUtils.byte2FitMemorySize(total);
                    showToast(getStr(R.string.used_capacity) + tosize);
                }
            }
        });
    }

    /**
     * Stores the current epoch milliseconds under "clearRbTime", which restarts the 60-day period
     * that isShowClearRbDialog checks.
     */
    public static void setClearRbTime() {
        WorkApp.getShare().put("clearRbTime", System.currentTimeMillis());
    }


    /**
     * Shows the clean-up hint when the recycle bin was last cleared more than 60 days ago.
     */
    public static void isShowClearRbDialog(Context context) {
        long clearRbTime = WorkApp.getShare().getLong("clearRbTime");
        // A stored value of zero or less starts the clock now and shows no dialog, so the first
        // prompt can come 60 days later at the earliest.
        if (clearRbTime <= 0) {
            setClearRbTime();
        } else {
            // Milliseconds become whole seconds to compare with 86400 × 60 = 5,184,000; a time 61
            // days old gives 5,270,400, which passes.
            long timeDiffS = (System.currentTimeMillis() - clearRbTime) / 1000L;
            // context must be an Activity, because it is cast before isFinishing is called; the
            // comparison is strict, so a gap of exactly 60 days gives no prompt.
            if (context != null && !((Activity)context).isFinishing() && timeDiffS > (86400L * 60L)) {
                new ConfirmDialog(context, null, MethodUtils.getString(R.string.recycle_tips_dialog_content), MethodUtils.getString(R.string.recycle_tips_dialog_right_btn), MethodUtils.getString(R.string.recycle_tips_dialog_left_btn), new UpdateData() {
                    @Override
                    public void update() {
                        // Cancelling leaves the stored time unchanged, so a later call prompts
                        // again.
                        context.startActivity(new Intent(context, RecycleActivity.class));
                    }

                    @Override
                    public void cancel() {

                    }
                }).show();
            }
        }
    }
}
