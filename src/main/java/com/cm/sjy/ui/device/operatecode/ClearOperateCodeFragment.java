/*
 * Sends a clear-operate-code command to the device over the shared WebSocket and reports the
 * outcome in dialogs. initView shows one of four instruction layouts by device type. initData
 * creates the Gson instance and calls initWebClient, which either sends the request and arms a
 * 70-second timeout on the handler, or asks NewSocketManager to reconnect and waits for a
 * SocketReConnectEvent. Replies arrive as sticky ClearOperateCodeEvents and go through
 * handleMessage, which cancels the timeout and parses them. handleClearOperateCodeResponse then
 * picks a dialog or a toast from the result code. On destroy the timeout is removed and a further
 * clearOperateCode request is sent.
 */
package com.cm.sjy.ui.device.operatecode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import codebutler.android_websockets.WebSocketClient;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.SocketReConnectEvent;
import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.remote.ClearOperateCodeEvent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.protocol.wxj.RemoterCtrMonitorRequest;
import com.cm.sjy.protocol.wxj.RemoterCtrMonitorResponse;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.safetybox.event.RestSafetyBoxCodeEvent;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ClearOperateCodeFragment extends BaseSupportFragment {
    // 视图控件
    @ViewInject(R.id.img_gif)
    private ImageView img_gif;

    private WebSocketClient client;
    /**
     * Shared by initWebClient, handleMessage and onDestroy; it is created in initData, so it is
     * null until that has run.
     */
    private Gson gson;
    @ViewInject(R.id.layout_first)
    private LinearLayout layout_first;
    @ViewInject(R.id.layout_second)
    private LinearLayout layout_second;

    @ViewInject(R.id.layout_thrid)
    private LinearLayout layout_thrid;

    @ViewInject(R.id.layout_cmp)
    private LinearLayout layout_cmp;

    //清除结果提示
    private ConfirmDialog infoDialog;
    //清除操作码超时提示
    private ConfirmDialog noResponseDialog;

    //等待响应的超时时间
    private int TIME_OUT = 70*1000;

    /**
     * The what code of the only delayed message the handler uses, the reply timeout; handleMessage
     * and onDestroy remove it by this value.
     */
    private interface MsgWhat {
        int CLEAR_CODE_NO_ACTION = 1;
    } 
    /**
     * 重置Socket重新连接
     */
    private ConfirmDialog mConfirmDialog;

    public static ClearOperateCodeFragment newInstance() {
        Bundle args = new Bundle();
        ClearOperateCodeFragment fragment = new ClearOperateCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_clear_operate_code;
    }

    @Override
    protected void initView() {
        // All four layouts are hidden first so that exactly one ends up visible; a device that
        // matches none of the four checks falls back to layout_first, the same as CM1.
        layout_first.setVisibility(View.GONE);
        layout_second.setVisibility(View.GONE);
        layout_thrid.setVisibility(View.GONE);
        layout_cmp.setVisibility(View.GONE);

        if (CMDeviceUtils.isCM1()){
            layout_first.setVisibility(View.VISIBLE);
        }else if (CMDeviceUtils.isCM2()){
            layout_second.setVisibility(View.VISIBLE);
        }else if (CMDeviceUtils.isCM3()){
            layout_thrid.setVisibility(View.VISIBLE);
        }else if (CMDeviceUtils.isCMP()){
            layout_cmp.setVisibility(View.VISIBLE);
        }else{
            layout_first.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    protected void initData() {
        // Gson must exist before initWebClient, which serializes the request with it.
        gson = new Gson();
        initWebClient();
    }

    // 初始化Socket（WebSocket）
    private void initWebClient() {
        // 进行webSocket的检测，如果连接断开，重新连接
        if (NewSocketManager.getInstance().isConnect()) {
            // 发送清除操作码请求
            boolean isSuccess = NewSocketManager.getInstance().send(gson.toJson(new RemoterCtrMonitorRequest(WorkApp.getDeviceModel().getAccessId(),"clearOperateCode",WorkApp.getDeviceModel().getDeviceId())));
            // A failed send shows the reconnect dialog instead of arming the timeout, so no
            // no-response dialog follows it.
            if (!isSuccess) {
                showResetClientDialog(MethodUtils.getString(R.string.clear_opearation_code_msg));
            } else {
                // The delay is 70*1000 ms, so the no-response dialog appears 70 seconds after a
                // successful send unless handleMessage removes the message first.
                handler.sendEmptyMessageDelayed(MsgWhat.CLEAR_CODE_NO_ACTION,TIME_OUT);
            }
        } else {
            // No request is sent on this path; the retry happens in onSocketReConnectEvent when a
            // successful reconnect event arrives.
            NewSocketManager.getInstance().resetWebSocket(false);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MsgWhat.CLEAR_CODE_NO_ACTION:
                    try {
                        LogUtils.i(TAG,"清除安全码,监听超时处理 ");
                        showNoResponseDialog();
                    }catch (Exception e){
                        LogUtils.e(e.toString());
                    }
            }
        }
    };

    // 处理webSocket返回数据
    private void handleMessage(String data) {
        LogUtils.i(TAG, String.format("Got string message! %s", data));
        try {

            // The timeout is removed before any checks, so any incoming message, even an empty one
            // or one for another command, cancels it.
            handler.removeMessages(MsgWhat.CLEAR_CODE_NO_ACTION);

            if (data != null && !TextUtils.isEmpty(data)) {

                // 解析数据
                RemoterCtrMonitorResponse response = gson.fromJson(data, RemoterCtrMonitorResponse.class);
                // 清除操作码
                if (response != null) {
                    if ("clearOperateCode".equals(response.getCmdName())) {
                        // 处理返回结果
                        handleClearOperateCodeResponse(response);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    private void handleClearOperateCodeResponse(final RemoterCtrMonitorResponse response) {
        // The branching runs on the UI thread because each branch shows a dialog or a toast.
        context.runOnUiThread(() -> {
            try {
                int code = response.getCode();
                //code为1或者2016
                if (code == ExceptionCom.EXCEPTION_SUCCESS || code == ExceptionCom.DeviceStatusCode.DEVICE_HAS_CLEAR_OPERATE_CODE) {
                    // A success code and an already-cleared code both show the server's info in an
                    // OK dialog and set WorkApp.hasOperateCode to false; "" + getInfo() turns a
                    // null info into the text "null".
                    showTipDialog(""+response.getInfo(),MethodUtils.getString(R.string.string_ok));
                    WorkApp.hasOperateCode = false;
                } else if (code == ExceptionCom.DeviceStatusCode.CLEAR_CODE_TIME_OUT) {
                    //连接断开
                    showResetClientDialog("" + response.getInfo());
                } else {
                    // Any other code only shows the server's info as a toast and leaves the screen
                    // open.
                    MethodUtils.showToast(context,""+response.getInfo());
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        });
    }


    /**
     * 显示socket断开连接,重新连接
     */
    private void showResetClientDialog(String data) {
        try {
            // The dialog is built once and reused, so later calls show the text passed on the
            // first call.
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(context, "", data + "", MethodUtils.getString(R.string.remoter_connect_again), MethodUtils.getString(R.string.string_close),
                        new UpdateData() {

                            // Confirm asks NewSocketManager to reconnect; onSocketReConnectEvent
                            // resends the request when a successful reconnect event arrives.
                            @Override
                            public void update() {
                                // 重新连接Socket
                                NewSocketManager.getInstance().resetWebSocket(false);
                            }

                            @Override
                            public void cancel() {
                                customBackFragment(img_gif);
                            }
                        });
            }
            // The dialog is skipped when the host activity is finishing, or when that cannot be
            // checked.
            if (!isFinishing()) {
                mConfirmDialog.show();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Reports true if asking the context throws, so callers treat an unavailable activity as
     * finishing and show nothing.
     */
    private boolean isFinishing(){
        try{
            return context.isFinishing();
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private void showTipDialog(String tip, String sure) {
        try {
            // A new dialog is built on every call, and only its confirm action does anything: it
            // finishes the host activity.
            infoDialog = new ConfirmDialog(context, "", tip,new UpdateData() {
                @Override
                public void update() {
                    try {
                        activityFinish();
                    }catch (Exception e){
                        LogUtils.e(e.toString());
                    }
                }

                @Override
                public void cancel() {

                }
            }, true,sure);
            infoDialog.show();
        }catch (Exception e){
            LogUtils.e(e.toString());
        }
    }

    private void showNoResponseDialog() {
        try {
            // 清除操作码无响应时提示
            if(noResponseDialog == null) {
                // Built once; both buttons go back through customBackFragment, so this page closes
                // either way.
                noResponseDialog = new ConfirmDialog(context, null, getResources().getString(R.string._clear_opeate_code_time_out_tip), new UpdateData() {
                    @Override
                    public void update() {
                        customBackFragment(img_gif);
                    }

                    @Override
                    public void cancel() {
                        customBackFragment(img_gif);
                    }
                }, true,MethodUtils.getString(R.string.string_close));
            }
            if (!isFinishing()) {
                noResponseDialog.show();
            }
        }catch (Exception e){
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().post(new DMBaseBottomActivity.TitleEvent());
            // The timeout is removed before the closing request, so the no-response dialog cannot
            // appear after teardown; the request sent next repeats clearOperateCode with a
            // RestSafetyBoxCodeEvent(true) payload, and any exception is only logged.
            handler.removeMessages(MsgWhat.CLEAR_CODE_NO_ACTION);
            
            // 同步恢复安全码状态
            NewSocketManager.getInstance().send(gson.toJson(new RemoterCtrMonitorRequest(WorkApp.getDeviceModel().getAccessId(),"clearOperateCode", 
                    WorkApp.getDeviceModel().getDeviceId(),new RestSafetyBoxCodeEvent(true))));
            LogUtils.i(TAG, "onDestroy ");
        }catch (Exception e){
            LogUtils.e(e.toString());
        }
    }


    @Event(value = { R.id.txt_back })
    private void onNewClick(View v) {
        // txt_back is the only bound id, so this check matches on every call.
        if (v.getId() == R.id.txt_back) {
            customBackFragment(v);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketReConnectEvent(SocketReConnectEvent event){
        // Removing the sticky copy keeps a later registration from receiving this same reconnect
        // result again.
        EventBus.getDefault().removeStickyEvent(event);
        // On success initWebClient checks the connection again, resends the request and arms a new
        // timeout; on failure only a toast is shown.
        if (event.connectSuccess){
            //重新发送之前发送的数据
            initWebClient();
        }else{
            MethodUtils.showToast(context,getString(R.string.reconnect_socket_fail));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onClearOperateCodeEvent(ClearOperateCodeEvent event){
        // Sticky delivery hands over a reply posted before this subscriber registered; removing it
        // afterwards stops the same reply from being handled twice.
        EventBus.getDefault().removeStickyEvent(event);
        handleMessage(event.data);
    }
}
