/*
 * Shows the progress and result screen of a duplicate-file scan. In scanning mode it plays a
 * Lottie animation and offers a stop button, which asks for confirmation and then sends a stop
 * command. In result mode it draws either a success summary or an error text. The result comes
 * from a response passed in the arguments, or from a completion query sent to the device. A
 * RepeatStateEvent with code 1 ends scanning mode by opening the next activity, chosen by whether
 * any duplicates were found, and then finishing this one.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.RepeatStateEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.v3.GetRepeatFileReq;
import com.cm.sjy.protocol.request.v3.RepeatFileCompleteResp;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RepeatFileProcessContentFragment extends BaseSupportFragment {


    @ViewInject(R.id.btn_up)
    Button btn_up;
    @ViewInject(R.id.btn_down)
    TextView btn_down;
    @ViewInject(R.id.txt_state)
    TextView txt_state;
    @ViewInject(R.id.imgage_center)
    ImageView imgage_center;
    @ViewInject(R.id.lottie_animation_view)
    LottieAnimationView lottieAnimationView;
    /**
     * Selection-type constants; REPEAT_DISK is also the default selectType read by the
     * directory-selection screens.
     */
    public static final int REPEAT_FOLDER = 0;
    public static final int REPEAT_DISK = 1;
    int status = REPEAT_FOLDER;
    /**
     * Non-null puts the screen in result mode, and dealRepeatState then ignores state events. It
     * is set only from the "DATA" argument in initView.
     */
    RepeatFileCompleteResp repeatFileCompleteResp;
    int type = 0;


    public static RepeatFileProcessContentFragment newInstance(Bundle args) {

        RepeatFileProcessContentFragment f = new RepeatFileProcessContentFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // getArguments() is read without a null check, so this fragment needs arguments, such as
        // those passed by newInstance.
        type = bundle.getInt("type", REPEAT_FOLDER);
        if (bundle.containsKey("DATA")) {
            repeatFileCompleteResp = (RepeatFileCompleteResp) bundle.getSerializable("DATA");
        }
        setView();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_repeate_file_process;
    }

    /**
     * Any exception from the animation view is printed and swallowed, so a failed cancel never
     * interrupts setView or onDestroy.
     */
    private void stopAnimator() {
        try {
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the two modes once, at init, from whether a completion response was passed
     * in.
     */
    private void setView() {
        if (repeatFileCompleteResp != null) {  // 完成后的动画效果显示结果
            // Everything is hidden first; statCompletePage later makes the text, the image and the
            // confirm button visible again with result content.
            txt_state.setVisibility(View.GONE);
            btn_up.setVisibility(View.GONE);
            btn_down.setVisibility(View.GONE);
            // When isRequest is set, the passed response already holds the result and is drawn
            // directly; otherwise the device is asked for the completion result.
            if (repeatFileCompleteResp.isRequest) {
                statCompletePage(repeatFileCompleteResp, "");
            } else {
                toCompleteAction();
            }
            stopAnimator();

        } else {
            txt_state.setText(R.string.repeate_file_is_running_tip);
            // The background_scanning label on btn_up is what isStopScaning checks to tell that
            // scanning mode is active.
            btn_up.setText(R.string.background_scanning);
            btn_up.setVisibility(View.GONE);
            btn_down.setVisibility(View.VISIBLE);
            imgage_center.setVisibility(View.INVISIBLE);
            lottieAnimationView.setVisibility(View.VISIBLE);

            lottieAnimationView.setAnimation("repeat_scanning.json");
            lottieAnimationView.setProgress(0);
            lottieAnimationView.playAnimation();

            // Starts the shared MethodUtils timer, which onDestroy stops.
            MethodUtils.startTimer(2000, 5000L);
            // btn_up starts hidden and is revealed 3000 ms later, so at first the only action is
            // the stop button.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn_up.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }
    }

    @Event({R.id.btn_down, R.id.btn_up})
    private void onClick(View view) {
        // A click that ViewClickUtil reports as a fast repeat on the same view id is dropped.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_up:
                // Opens the duplicate handling screen only when the label is string_look; with any
                // other label the button just closes the activity.
                if (btn_up.getText().toString().equals(getStr(R.string.string_look))) {
                    RepeatFileDealActivity.startActivity(context);
                }

                activityFinish();
                break;
            case R.id.btn_down:
                new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                    @Override
                    public void onItemClick(int pos) {
                        PDialogUtil.startProgress(context);
                        DeviceCmdAgent.getInstance().stopRepeatTaskRM(new WXJHttpBaseInter() {

                            @Override
                            public void onFailure(StateException e, String errorMsg) {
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
                })
                        .show();

                break;
        }

    }

    /**
     * Also called through RepeatFileProcessFragment.dealRepeatState. Event codes other than 1 are
     * ignored.
     */
    public void dealRepeatState(RepeatStateEvent event) {
        if (repeatFileCompleteResp != null) { //  这种情况不需要做任务操作, 完成状态显示还没消失
            return;
        }
        if (event.getCode() == 1) {
            // The navigation is posted to the xUtils task handler rather than run inline.
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    // With zero duplicates it sends a first-page request for 20 entries, whose
                    // callback does nothing, and opens the empty-result screen. With a count such
                    // as 3 it opens the regular handling screen instead.
                    if (event.getTotalRepeatCount() == 0) {
                        GetRepeatFileReq req = new GetRepeatFileReq();
                        req.setPageNo(1);
                        req.setPageSize(20);
                        DeviceCmdAgent.getInstance().getRepeatFile(req, new ActionWithCodeCallBack() {
                            @Override
                            protected void onFinish(int code, String msg, String data) {
                            }
                        });

                        RepeatFileDealActivity.startActivityNoFile(context);
                    } else {
                        RepeatFileDealActivity.startActivity(context);
                    }
                    activityFinish();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRepeatStateEvent(RepeatStateEvent event) {
        // Clears the stored REPEAT_FILE_STATE flag before handling each event, whatever its code.
        WorkApp.getShare().put("REPEAT_FILE_STATE", false);
        dealRepeatState(event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer started by setView in scanning mode.
        MethodUtils.stopTimer();
        stopAnimator();
    }

    /**
     * True only while btn_up still carries the background_scanning text set in scanning mode;
     * statCompletePage replaces it with string_ok.
     */
    public boolean isStopScaning() {
        return getStr(R.string.background_scanning).equals(btn_up.getText().toString());
    }

    private void toCompleteAction() {
        PDialogUtil.startProgress(context);
        // The callback keeps its own info and response fields, separate from the fragment's field.
        // onFinish hands whatever the earlier callbacks stored to statCompletePage.
        DeviceCmdAgent.getInstance().repeatTaskRMComplete(new WXJHttpBaseInter() {
            String info = null;
            RepeatFileCompleteResp repeatFileCompleteResp = null;

            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
                statCompletePage(repeatFileCompleteResp, info);
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                // A successful reply is parsed from the JSON data; if no success callback fires,
                // the response stays null and a failure page is drawn.
                repeatFileCompleteResp = new Gson().fromJson(data, RepeatFileCompleteResp.class);
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String data) {
                super.onHttpBaseFinished(code, msg, data);
                info = msg;
            }

            @Override
            public void onFailure(StateException e, String errorMsg) {
                info = errorMsg;
            }
        });

    }

    /**
     * The parameter shadows the fragment field, so the field keeps its value and dealRepeatState
     * stays disabled in result mode.
     */
    private void statCompletePage(RepeatFileCompleteResp repeatFileCompleteResp, String info) {
        // With no response, a failure response is built whose error text is the message captured
        // from the failed call.
        if (repeatFileCompleteResp == null) {
            repeatFileCompleteResp = new RepeatFileCompleteResp();
            repeatFileCompleteResp.setSuccess(false);
            repeatFileCompleteResp.setErrorInfo(info);
        }
        if (repeatFileCompleteResp.isSuccess()) {
            // 显示完成图标和文字
            String result = MethodUtils.getString(R.string.repeat_file_deal_success, CMConvertUtils.byte2FitMemorySize(repeatFileCompleteResp.getDeleteRepeatSpace()), repeatFileCompleteResp.getDeleteRepeatCount()).replace("G", "GB").replace("M", "MB");
            txt_state.setText(result);
            imgage_center.setImageResource(R.drawable.deweight_done);
        } else {
            txt_state.setText(repeatFileCompleteResp.getErrorInfo());
            imgage_center.setImageResource(R.drawable.deweight_fail);
        }
        txt_state.setVisibility(View.VISIBLE);
        btn_up.setVisibility(View.VISIBLE);
        // The new label makes isStopScaning false, so the parent's back handling no longer shows
        // the stop dialog.
        btn_up.setText(R.string.string_ok);
        btn_down.setVisibility(View.GONE);
        imgage_center.setVisibility(View.VISIBLE);

    }
}
