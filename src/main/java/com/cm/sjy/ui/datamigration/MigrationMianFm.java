/*
 * Starting screen of the migration flow. When next is pressed (guarded against double taps) it
 * requests disk transfer info for the device currently in use. It parses the response and opens
 * the device search fragment with it as the source info.
 */
package com.cm.sjy.ui.datamigration;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.datamigration.service.MigrationService;
import com.cm.sjy.ui.datamigration.service.TransferDeviceInfoResp;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public class MigrationMianFm extends BackFragment {

    public static MigrationMianFm newInstance() {
        Bundle args = new Bundle();
        MigrationMianFm fragment = new MigrationMianFm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        setV3CenterTitle(R.string.migration_title);
    }


    /**
     * Logs the analytics event and starts the request only when the tap is not a fast double
     * click.
     */
    @Event(R.id.step_next)
    private void onNewClick(View view) {
        if (!ViewClickUtil.isFastDoubleClick()) {
            MethodUtils.onUMengEvent(context,"EVENT_386_1");
            loadDatas();
        }
    }

    /**
     * The progress dialog opened here is closed in onFinish.
     */
    private void loadDatas() {
        PDialogUtil.startProgress(context);
        new MigrationService().getTransferDiskInfo(new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                TransferDeviceInfoResp resp = GsonUtils.createGson().fromJson(data, TransferDeviceInfoResp.class);
                if (resp != null) {
                    CMConvertUtils.byte2FitMemorySizeInStrings(resp.getUserdCapacity());
                    // The next fragment opens from a task posted through x.task(). Nothing opens
                    // when the response parses to null.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            start(MigrationDeviceUDPSearchFm.newInstance(resp));
                        }
                    });
                }
            }

            // On failure, the response text is shown as a toast and the page stays open.
            @Override
            public void onFailure(StateException error, String res) {
                MethodUtils.showToast(context, res);
            }
        }, WorkApp.getDeviceModel(), true);
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_migration_main;
    }
}
