/*
 * Drives the backup main page: start fetches the newest backup record from the device and reads
 * the local contact count, passing each to the view. loadNewContactDatas is static and takes its
 * own callback, so it runs without a presenter instance. It stores the total backup count in a
 * static field that bakRecordNum reads. The callback runs in onFinish, not the success handler,
 * and an empty or unparsable body leaves the entity it delivers null.
 */
package com.cm.sjy.ui.backup.contact.cp;

import android.text.TextUtils;

import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.backup.contact.BackUpContactHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;

public class CMainFnPresenter implements CMainCon.MainPresenter {

    CMainCon.MainView view;
    /**
     * Static, so the count is shared by all instances and reset to 0 at the start of each load;
     * bakRecordNum returns 0 until a response sets it.
     */
    private static int bakNum;
    private GetBakDataResponse.BakListEntity bakListEntity;

    public CMainFnPresenter(CMainCon.MainView view) {
        this.view = view;
    }

    /**
     * Stays 0 when reading contacts throws or reports -1.
     */
    private int localContactCount = 0;

    @Override
    public int getLocalContactCount() {
        return localContactCount;
    }

    @Override
    public void start() {
        getBakData();
        getContactCount();
    }

    @Override
    public void getBakData() {
        loadNewContactDatas((bakListEntity) -> {
            try {
                // Any error from the view is only printed, so it cannot escape into the HTTP
                // callback.
                view.refreshDeviceTip(bakListEntity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public int bakRecordNum() {
        return bakNum;
    }

    public static void loadNewContactDatas(OnNewContactBakData result) {
        bakNum = 0;
        // The third argument is 1 here, where the record list passes its page number.
        GetBakDataRequest request = new GetBakDataRequest(1, true,1);
        DeviceCmdAgent.getInstance().getBakData(request, new WXJHttpBaseInter() {
            // Held across callbacks so onFinish can deliver what onHttpBaseSuccess parsed.
            GetBakDataResponse.BakListEntity bakListEntity;

            @Override
            public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                if(TextUtils.isEmpty(result)) return;
                try {
                    GetBakDataResponse response = new Gson().fromJson(result,GetBakDataResponse.class);
                    bakNum = response.getBakNum();
                    List<GetBakDataResponse.BakListEntity> list = response.getBakList();
                    // Only the first entry is kept; an empty or missing list yields null.
                    if (list != null && list.size() != 0)
                        bakListEntity = list.get(0);
                    else
                        bakListEntity = null;
                } catch (Throwable throwable) {
                    LogUtils.e(throwable.toString());
                }
            }

            @Override
            public void onFailure(StateException errorCode, String msg) {

            }

            @Override
            public void onFinish() {
                result.onResult(bakListEntity);
            }
        });
    }


    @Override
    public void getContactCount() {
        try {
            localContactCount = BackUpContactHelper.getInstance().getContactCount();
            // The helper returns -1 when reading fails; that case is shown as 0 and a toast tells
            // the user.
            if (localContactCount == -1) {
                localContactCount = 0;
                MethodUtils.showToast(view.activity(), MethodUtils.getString(R.string._read_contact_exception));
            }
        }catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // Runs even after an exception, so the view always gets a count.
        view.refreshContactCount(localContactCount);
    }

    public interface OnNewContactBakData {
        void onResult(GetBakDataResponse.BakListEntity listEntity);
    }
}
