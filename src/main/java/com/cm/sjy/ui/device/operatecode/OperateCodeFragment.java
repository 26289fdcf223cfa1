/*
 * Collects an operate code through a digit-entry view and either hands it straight back to the
 * caller or registers it with the device. In format mode (isFromFormat) a single entry is returned
 * under the "fromatCode" key, as an activity result when isFinish is true or as a fragment result
 * after pop otherwise. Otherwise the global WorkApp.hasOperateCode flag picks the flow: create
 * asks for the new code twice, change asks for the old code and then the new code twice. Entries
 * are kept in inputPwd by step, operateIndex counts them and drives the prompt, and once the last
 * two entries match the codes are SHA-1 hashed and sent through DeviceCmdAgent, whose callback
 * finishes, pops or resets the entry.
 */
package com.cm.sjy.ui.device.operatecode;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.ChangeOperateCodeRequest;
import com.cm.sjy.protocol.wxj.CreateOperateCodeRequest;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;
import com.jyn.vcview.VerificationCodeView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 操作码创建,修改
 */
public class OperateCodeFragment extends BackFragment {
    @ViewInject(R.id.pswView)
    private VerificationCodeView pswView;

    @ViewInject(R.id.txt_tip)
    private TextView txt_tip;
    private ConfirmDialog dialog;
    /**
     * Set to true only by a successful request; dialogListener reads it to finish the activity
     * instead of restarting entry.
     */
    private boolean isCloseActivity;
    /**
     * Entries keyed by step: create uses 0 and 1 (new, confirm), change uses 0, 1 and 2 (old, new,
     * confirm).
     */
    private SparseArray<String> inputPwd = new SparseArray<String>();
    /**
     * Number of entries completed since the last reset, which is also the step whose prompt
     * changeTxtTip shows.
     */
    private int operateIndex = 0;
    /**
     * Entries needed before the create flow compares its two codes.
     */
    private int CREATE_INPUT_MAX_COUNT = 2;
    /**
     * Entries needed before the change flow compares new and confirm; the first entry is the old
     * code.
     */
    private int CHANGE_INPUT_MAX_COUNT = 3;
    private boolean isFromFormat = false;
    private boolean mDISK_AUTO_FORMAT = false;
    /**
     * True ends the activity (or goes to the main page) with an activity result; false pops this
     * fragment and returns a fragment result instead.
     */
    private boolean isFinish = true;
    private boolean backToMain = false;
    /**
     * Plain new code of the last request, kept only to return it to the caller under "fromatCode"
     * after success.
     */
    private String newOperateCode = "";

    /**
     * Default entry: not format mode, no auto-format, finish the activity on success.
     */
    public static OperateCodeFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("isFromFormat",false);
        args.putBoolean("DISK_AUTO_FORMAT",false);
        args.putBoolean("isFinish",true);
        OperateCodeFragment fragment = new OperateCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static OperateCodeFragment newInstance(boolean isFromFormat, boolean DISK_AUTO_FORMAT) {
        Bundle args = new Bundle();
        args.putBoolean("isFromFormat",isFromFormat);
        args.putBoolean("DISK_AUTO_FORMAT",DISK_AUTO_FORMAT);
        args.putBoolean("isFinish",true);
        OperateCodeFragment fragment = new OperateCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static OperateCodeFragment newInstance(boolean isFromFormat, boolean DISK_AUTO_FORMAT,boolean isFinish) {
        Bundle args = new Bundle();
        args.putBoolean("isFromFormat",isFromFormat);
        args.putBoolean("DISK_AUTO_FORMAT",DISK_AUTO_FORMAT);
        args.putBoolean("isFinish",isFinish);
        OperateCodeFragment fragment = new OperateCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Omits isFinish, so initView falls back to its default of true and success ends the activity
     * or goes to the main page.
     */
    public static OperateCodeFragment newInstance(boolean backToMain) {
        Bundle args = new Bundle();
        args.putBoolean("isFromFormat",false);
        args.putBoolean("DISK_AUTO_FORMAT",false);
        args.putBoolean("backToMain",backToMain);
        OperateCodeFragment fragment = new OperateCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View base_view) {
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // Arguments are read here rather than in the factories, so the flags live in the Bundle
        // and each default matches the factories' defaults.
        isFromFormat = bundle.getBoolean("isFromFormat",false);
        mDISK_AUTO_FORMAT = bundle.getBoolean("DISK_AUTO_FORMAT",false);
        isFinish = bundle.getBoolean("isFinish",true);
        backToMain = bundle.getBoolean("backToMain",false);
        if (isFromFormat) {
            txt_tip.setText(R.string.operation_input_code);
        } else {
            // In create or change mode this heading is set first and then replaced by the step-0
            // prompt from changeTxtTip below.
            txt_tip.setText(getString( WorkApp.hasOperateCode ? R.string._txt_update_operate_code : R.string._txt_create_operate_code));
        }
        if (!isFromFormat){
            changeTxtTip();
        }
        pswView.setOnCodeFinishListener(listener);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Clears any digits in the entry view and passes the result to MethodUtils.delayShowSoft
        // so the keyboard comes up for the first entry.
        MethodUtils.delayShowSoft(pswView.reSetCode());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_operat_code_setting;
    }

    private void createOperateCode(String operateCode) {
        try {
            // Concatenating with "" turns a null code into the text "null" before hashing; only
            // the SHA-1 hash goes into the request.
            String secondInputPassCodeHash = "" + operateCode;
            secondInputPassCodeHash = CMEncrypUtil.SHA1(secondInputPassCodeHash);
            //处理参数
            CreateOperateCodeRequest request = new CreateOperateCodeRequest(secondInputPassCodeHash);
            PDialogUtil.startProgress(context, getResources().getString(R.string._pb_network_loading_tip));
            // Stored before the call so the success callback can return the plain code to the
            // caller.
            newOperateCode = operateCode;
            DeviceCmdAgent.getInstance().createOperateCode(request,netWorkCallback);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * The old code comes first and the new code second; both are hashed, and only the new plain
     * code is remembered.
     */
    private void changeOperateCode(String oldOperateCode, String secondInputPassCode) {
        try {
            String secondInputPassCodeHash = "" + secondInputPassCode;
            secondInputPassCodeHash = CMEncrypUtil.SHA1(secondInputPassCodeHash);
            String oldOperateCodeHash = "" + oldOperateCode;
            oldOperateCodeHash = CMEncrypUtil.SHA1(oldOperateCodeHash);
            //处理参数
            ChangeOperateCodeRequest request = new ChangeOperateCodeRequest(secondInputPassCodeHash, oldOperateCodeHash);
            PDialogUtil.startProgress(context, getResources().getString(R.string._pb_network_loading_tip));
            newOperateCode = secondInputPassCode;
            DeviceCmdAgent.getInstance().changeOperateCode(request,netWorkCallback);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    private WXJHttpBaseInter netWorkCallback = new WXJHttpBaseInter() {
        @Override
        public void onFailure(StateException status, String errorMsg) {
            // The error text is shown as is, and entry restarts from step 0 so the user types
            // every code again.
            MethodUtils.showToast(context, "" + errorMsg);
            resetPwdView();
        }

        @Override
        public void onHttpBaseSuccess(int what, String msg, String data) throws  JSONException {
            isCloseActivity = true;
            // The message is chosen before the flag is set to true, so a device that already had a
            // code gets the change-success text and a new one the create-success text.
            MethodUtils.showToast(context, getString(WorkApp.hasOperateCode ? R.string.operation_code_change_success : R.string.operation_code_create_success)  );
            WorkApp.hasOperateCode = true;
            PDialogUtil.stopProgress();
            // With auto-format the new code goes back to the caller: as an activity result when
            // finishing, otherwise via pop and a fragment result.
            if (mDISK_AUTO_FORMAT){
                if (isFinish) {
                    Intent intent = new Intent();
                    intent.putExtra("fromatCode", newOperateCode);
                    context.setResult(1, intent);
                }else {
                    pop();
                    Bundle bundle = new Bundle();
                    bundle.putString("fromatCode", newOperateCode);
                    setFragmentResult(1,bundle);
                }
            }
            // When isFinish is false, the pop happens here only without auto-format, so the
            // non-finishing path pops and sets the result exactly once in either case.
            if (isFinish) {
                if (backToMain) {
                    backToMainPage();
                }else {
                    activityFinish();
                }
            } else if (!mDISK_AUTO_FORMAT) {
                pop();
                Bundle bundle = new Bundle();
                bundle.putString("fromatCode", newOperateCode);
                setFragmentResult(1,bundle);
            }
        }

        // After the base handling, the returned message is shown and entry restarts from step 0.
        @Override
        public void onHttpBaseFinished(int what, String msg, String data) {
            super.onHttpBaseFinished(what, msg, data);
            MethodUtils.showToast(context, "" + msg);
            resetPwdView();
        }

        @Override
        public void onFinish() {
            // Stops the progress dialog started by createOperateCode or changeOperateCode.
            PDialogUtil.stopProgress();
        }
    };


    private void showTipDialog(String tipString, String buttonText) {
        try {
            // Skips the dialog when the host activity is finishing or cannot be checked.
            if (isFinishing()) {
                return;
            }
            dialog = new ConfirmDialog(context, "", tipString,dialogListener,true,buttonText);
            dialog.show();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private boolean isFinishing() {
        try {
            // Any exception, such as a missing context, makes this report true so callers treat
            // the screen as closing.
            return context.isFinishing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private VerificationCodeView.OnCodeFinishListener listener = new VerificationCodeView.OnCodeFinishListener() {
        @Override
        public void onTextChange(View view, String psw) {
            try {
                LogUtils.i(TAG, " onTextChanged");
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }

        @Override
        public void onComplete(View view, String psw) {
            try {
                LogUtils.i(TAG, " onInputFinish");
                // Format mode stores nothing: the single entry is handed back at once, with no
                // hashing and no request.
                if (isFromFormat){
                    if (isFinish) {
                        Intent intent = new Intent();
                        intent.putExtra("fromatCode", psw);
                        context.setResult(1, intent);
                        activityFinish();
                    }else {
                        pop();
                        Bundle bundle = new Bundle();
                        bundle.putString("fromatCode", psw);
                        setFragmentResult(1,bundle);
                    }
                }else {
                    // Example in create mode: typing 1234 first stores {0: 1234}, moves
                    // operateIndex to 1 and shows the second-entry prompt before the handler runs.
                    inputPwd.put(operateIndex, psw);
                    operateIndex++;
                    changeTxtTip();
                    if (!WorkApp.hasOperateCode) {
                        // create
                        handleCreateOperateCode(psw);
                    } else {
                        handleChangeOperateCode(psw);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }

        private void handleCreateOperateCode(String secondInputPassCode) {
            try {
                // First entry: operateIndex 1 < 2, so the field just clears for the confirm entry;
                // second entry: operateIndex 2 reaches the limit and the two codes are compared.
                if (operateIndex >= CREATE_INPUT_MAX_COUNT) {
                    boolean isSame = checkCodeSame(secondInputPassCode);
                    if (isSame) {
                        createOperateCode(secondInputPassCode);
                    } else {
                        delayCLearPwd();
                    }
                } else {
                    delayCLearPwd();
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }

        private void delayCLearPwd() {
            // The 200 ms delay lets the completed digits show briefly before the field is cleared
            // for the next entry.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        pswView.reSetCode();
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
            }, 200);
        }

        private boolean checkCodeSame(String secondInputPassCode) {
            String tipString = "";
            try {
                String firstInputPassCode;
                String secondInputPassCode1;
                // Compares the last two entries of the current flow, indices 0 and 1 for create
                // and 1 and 2 for change.
                if (!WorkApp.hasOperateCode) {
                    firstInputPassCode = inputPwd.get(0);
                    secondInputPassCode1 = inputPwd.get(1);
                } else {
                    firstInputPassCode = inputPwd.get(1);
                    secondInputPassCode1 = inputPwd.get(2);
                }
                if (firstInputPassCode.equals(secondInputPassCode1)) {
                    return true;
                }
                //两次输入不一致
                MethodUtils.showToast(context,getResources().getString(R.string._tip_input_operate_code_twice_faile));
                // A mismatch resets to step 0, so in the change flow the old code must be entered
                // again too.
                resetPwdView();
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
            return false;
        }


        // Example: old 1111, new 2222, confirm 2222 gives operateIndex 3, entries 1 and 2 match,
        // and changeOperateCode(1111, 2222) sends both hashes.
        private void handleChangeOperateCode(String inputNewCode) {
            try {
                String secondInputPassCode = inputPwd.get(0);
                String newOperateCode = inputPwd.get(1);
                if (operateIndex >= CHANGE_INPUT_MAX_COUNT) {
                    boolean isSame = checkCodeSame(inputNewCode);
                    if (isSame) {
                        changeOperateCode(secondInputPassCode, newOperateCode);
                    } else {
                        delayCLearPwd();
                    }
                } else {
                    delayCLearPwd();
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }

    };

    @Override
    protected void initData() {

    }

    private UpdateData dialogListener = new UpdateData() {
        @Override
        public void update() {
            // After a successful request the dialog's confirm closes the activity; otherwise it
            // restarts entry.
            if (isCloseActivity) {
                activityFinish();
            } else {
                resetPwdView();
            }
        }
        @Override
        public void cancel() {
        }
    };


    /**
     * Clears the count, the stored entries and the view together, then shows the step-0 prompt, so
     * the three never fall out of step.
     */
    private void resetPwdView() {
        try {
            operateIndex = 0;
            inputPwd.clear();
            pswView.reSetCode();
            changeTxtTip();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void changeTxtTip() {
        try {
            // An operateIndex past the last case, such as 2 in create mode while the request runs,
            // leaves the current prompt unchanged.
            if (!WorkApp.hasOperateCode) {
                switch (operateIndex) {
                    case 0:
                        txt_tip.setText(getString(R.string._tip_input_operate_code_first));
                        break;
                    case 1:
                        txt_tip.setText(getString(R.string._tip_input_operate_code_second));
                        break;
                }
            } else {
                switch (operateIndex) {
                    case 0:
                        txt_tip.setText(getString(R.string._tip_input_operate_code_old));
                        break;
                    case 1:
                        txt_tip.setText(getString(R.string._tip_input_operate_code_first));
                        break;
                    case 2:
                        txt_tip.setText(getString(R.string._tip_input_operate_code_second));
                        break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before super.onDestroy while the entry view is still attached;
        // the title event is posted after it.
        KeyboardUtils.hideKeyboard(context,pswView);
        super.onDestroy();
        EventBus.getDefault().post(new DMBaseBottomActivity.TitleEvent());
    }

    @Override
    protected boolean checkActionInBack() {
        // Returns the backToMain argument, which pairs with actionInBack below sending the user to
        // the main page.
        return backToMain;
    }

    @Override
    protected void actionInBack() {
        backToMainPage();
    }

    protected void backToMainPage() {
        // CHOOSE_DEVICE_TO_MAIN is passed to MainActivity as an extra set to true.
        Bundle bundle =new Bundle();
        bundle.putBoolean("CHOOSE_DEVICE_TO_MAIN", true);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(bundle);
        // Other activities are removed through AllActivity before MainActivity starts, and this
        // one then finishes itself.
        AllActivity.removeActivityWithou(context);
        context.startActivity(intent);
        activityFinish();
    }
}
