/*
 * Fetches the duplicate-scan state from the device and shows it on the main view. start sends one
 * request at a time, guarded by getStatusStatu. On success the JSON is parsed into model, and
 * either the disk row or the folder row is shown with a complete or running label, or both rows
 * are hidden. The parsed model stays available through getStateModel until setStateModeNull clears
 * it.
 */
package com.cm.sjy.ui.repeatfile;

import android.text.TextUtils;
import android.view.View;

import cc.cume.usb.device.utils.LogUtils;

import com.cm.sjy.base.v3.V3BasePresenter;
import com.cm.sjy.bean.repeatfile.RepeatFileRecordModel;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import org.json.JSONException;

public class RepeatFileMainPresenter extends V3BasePresenter<RepeatFileCon.MainView> implements RepeatFileCon.MainPresenter {
    RepeatFileRecordModel model;
    /**
     * Request status: -2 not yet asked, 0 in flight, 1 succeeded, -1 failed; isGetStateSuccess
     * reads it.
     */
    int getStatusStatu = -2;

    public RepeatFileMainPresenter(RepeatFileCon.MainView mainView){
        this.mView = mainView;
    }


    @Override
    public RepeatFileRecordModel getStateModel() {
        return model;
    }

    @Override
    public void setStateModeNull() {
        this.model = null;
    }

    @Override
    public void start() {
        // A start call while a request is pending returns at once, so overlapping callbacks never
        // update the view.
        if (getStatusStatu == 0){
            LogUtils.d("正在获取状态不继续获取");
            return;
        }
        getStatusStatu = 0;
        DeviceCmdAgent.getInstance().getRepeateState(new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                // Stops the refresh spinner and re-enables pull-to-refresh once the request ends.
                if (canUseView()){
                    mView.getSwipeRefreshLayout().setRefreshing(false);
                    mView.getSwipeRefreshLayout().setEnabled(true);
                }
            }

            @Override
            public void onHttpBaseSuccess(int code, String message, String data) throws JSONException {
                getStatusStatu = 1;
                if (TextUtils.isEmpty(data)){
                    normalState();
                }else {
                    try {
                        model = new Gson().fromJson(data, RepeatFileRecordModel.class);
                        // State 2 or -1, like empty or unparsable data, hides both status rows;
                        // model still keeps the parsed value.
                        if (model == null || model.getState() == 2 || model.getState() == -1){
                            normalState();
                            return;
                        }
                        // Repeat type 1 is shown on the disk row and any other value on the folder
                        // row. State 1 selects the complete label, and other states select the
                        // running label.
                        if (model.getRepeatType() == 1) {
                            setDiskState(View.VISIBLE);
                            setFolderState(View.GONE);
                            mView.getTxtDiskState().setText(model.getState() == 1 ? R.string.repeate_file_is_complete : R.string.repeate_file_is_runing_state);
                        } else {
                            setDiskState(View.GONE);
                            setFolderState(View.VISIBLE);
                            mView.getTxtFolderState().setText(model.getState() == 1 ? R.string.repeate_file_is_complete : R.string.repeate_file_is_runing_state);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        normalState();
                    }
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String message, String data) {
                super.onHttpBaseFinished(code, message, data);
                // This reply path marks the fetch as failed and shows the server message.
                getStatusStatu = -1;
                MethodUtils.showToast(mActivity, message);
            }

            @Override
            public void onFailure(StateException exception, String errorMsg) {
                getStatusStatu = -1;
                MethodUtils.showToast(mActivity, errorMsg);
            }
        });
    }

    @Override
    public boolean isGetStateSuccess() {
        return getStatusStatu == 1;
    }

    private void normalState() {
        setDiskState(View.GONE);
        setFolderState(View.GONE);
    }
    private void setDiskState(int visibility){
        mView.getImgDiskFolder().setVisibility(visibility);
        mView.getTxtDiskState().setVisibility(visibility);
    }
    private void setFolderState(int visibility){
        mView.getImgFolder().setVisibility(visibility);
        mView.getTxtFolderState().setVisibility(visibility);
    }
}
