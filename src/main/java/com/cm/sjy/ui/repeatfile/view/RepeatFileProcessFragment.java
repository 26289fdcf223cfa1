/*
 * Hosts RepeatFileProcessContentFragment and forwards to it. Its own arguments are handed on
 * unchanged, state events are passed to it, and the back action asks it whether a scan is still
 * running. While scanning, back opens a confirmation dialog that sends the stop command; otherwise
 * the base class handles the back action.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.RepeatStateEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.json.JSONException;

public class RepeatFileProcessFragment extends BackFragment {
    /**
     * Assigned only in onLazyInitView; dealRepeatState and backListener both dereference it, so
     * they need lazy init to have run first.
     */
    RepeatFileProcessContentFragment repeatFileProcessContentFragment;

    /**
     * Builds arguments that hold just the "type" key, so the child starts in scanning mode because
     * no "DATA" response is present.
     */
    public static RepeatFileProcessFragment newInstance(int type) {
        Bundle args = new Bundle();
        RepeatFileProcessFragment repeatFileProcessFragment = new RepeatFileProcessFragment();
        args.putInt("type", type);
        repeatFileProcessFragment.setArguments(args);
        return repeatFileProcessFragment;
    }

    /**
     * Passes an existing bundle through. A "DATA" entry in it makes the child open in result mode.
     */
    public static RepeatFileProcessFragment newInstance(Bundle extras) {
        RepeatFileProcessFragment repeatFileProcessFragment = new RepeatFileProcessFragment();
        repeatFileProcessFragment.setArguments(extras);
        return repeatFileProcessFragment;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The child receives this fragment's own argument bundle, so "type" and "DATA" reach it
        // unchanged.
        repeatFileProcessContentFragment = RepeatFileProcessContentFragment.newInstance(getArguments());
        loadRootFragment(repeatFileProcessContentFragment);
    }


    @Override
    protected void initView() {
    }


    public void dealRepeatState(RepeatStateEvent event) {
        repeatFileProcessContentFragment.dealRepeatState(event);
    }


    @Override
    protected void backListener(View v) {
        // 如果扫描中就显示提示窗，其它直接返回上级。
        if (repeatFileProcessContentFragment.isStopScaning()) {

            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int pos) {
                    PDialogUtil.startProgress(context);
                    DeviceCmdAgent.getInstance().stopRepeatTaskRM(new WXJHttpBaseInter() {

                        @Override
                        public void onFailure(StateException e, String errorMsg) {
                            // Failure, a finished non-success reply and success each dismiss the
                            // progress dialog and toast. Only success finishes the activity.
                            PDialogUtil.stopProgress();
                            showToast(errorMsg);
                        }

                        @Override
                        public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                            PDialogUtil.stopProgress();
                            showToast(R.string.string_success);
                            activityFinish();
                        }

                        @Override
                        public void onHttpBaseFinished(int code, String msg, String data) {
                            super.onHttpBaseFinished(code, msg, data);
                            PDialogUtil.stopProgress();
                            showToast(msg);
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(getStr((R.string.stop_scanning)), getStr(R.string.repeat_file_stop_task));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> mListDatas) {
                    mListDatas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.ok_string)).setActionNameColor(R.color.red));
                    return super.datas(mListDatas);
                }
            }).show();
        } else {
            // Outside scanning mode, such as on the result page, the base back behaviour applies.
            super.backListener(v);
        }
    }
}
