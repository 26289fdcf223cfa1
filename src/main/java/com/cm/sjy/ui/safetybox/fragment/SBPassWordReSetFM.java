/*
 * Asks the connected device, over the shared socket of NewSocketManager, to clear the safety-box
 * code, and waits for its answer. initData sends a restSafetyBoxCode request and arms a
 * three-minute timeout on the handler. The reply comes back as a RestSafetyBoxCodeEvent, which
 * cancels the timeout and is parsed into a response code. Success offers a dialog that replaces
 * this page with a fresh code-setting screen, socket timeouts or errors offer a dialog that resets
 * the connection and leaves, and no reply at all shows a no-response dialog. If the socket is
 * down, it is reset and the request is resent after a successful reconnect event.
 */
package com.cm.sjy.ui.safetybox.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import codebutler.android_websockets.WebSocketClient;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.SocketReConnectEvent;
import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.protocol.wxj.RemoterCtrMonitorRequest;
import com.cm.sjy.protocol.wxj.RemoterCtrMonitorResponse;
import com.cm.sjy.ui.safetybox.event.RestSafetyBoxCodeEvent;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

public class SBPassWordReSetFM extends BackFragment {

    @ViewInject(R.id.img_gif)
    private ImageView img_gif;
    @ViewInject(R.id.layout_first)
    private LinearLayout layout_first;
    @ViewInject(R.id.layout_second)
    private LinearLayout layout_second;
    @ViewInject(R.id.layout_thrid)
    private LinearLayout layout_thrid;

    private WebSocketClient client;
    private Gson gson;
    /**
     * Guard flags that stop repeated triggers from stacking dialogs; each is cleared only by the
     * OK button of its own dialog.
     */
    private boolean mConfirmDialog;
    private boolean noResponseDialog;
    /**
     * 3 × 60 × 1000 = 180000 ms, how long to wait for the device's reply before the no-response
     * dialog.
     */
    private int TIME_OUT = 3 * 60 * 1000;

    public static SBPassWordReSetFM newInstance() {
        Bundle args = new Bundle();
        SBPassWordReSetFM fragment = new SBPassWordReSetFM();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_satety_passwrod_rest;
    }

    @Override
    protected void initView() {
        setTitle(R.string.SB_password_rest_page);

        // All three instruction layouts start hidden and at most one is shown. Without an earlier
        // device the first shows. Otherwise the serial picks the second (CM2) or third (CM3), and
        // any other serial leaves none visible.
        layout_first.setVisibility(View.GONE);
        layout_second.setVisibility(View.GONE);
        layout_thrid.setVisibility(View.GONE);

        if (WorkApp.isNotFirstDevice()) {
            String deviceSN = WorkApp.getDeviceModel().deviceSN;
            if (CMDeviceUtils.isCM2(deviceSN)) {
                layout_second.setVisibility(View.VISIBLE);
            } else if (CMDeviceUtils.isCM3(deviceSN)) {
                layout_thrid.setVisibility(View.VISIBLE);
            }
        } else {
            layout_first.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (WorkApp.isNotFirstDevice()) {
            try {
                // The cast fails if the image holds anything other than an AnimationDrawable; that
                // is logged rather than thrown.
                AnimationDrawable animationDrawable = (AnimationDrawable) img_gif.getDrawable();
                //开始动画
                animationDrawable.start();
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    @Override
    protected void initData() {
        // gson must exist before initWebClient and onDestroyView serialise requests.
        gson = new Gson();
        initWebClient();
    }

    private void initWebClient() {
        try {
            // When not connected, nothing is sent here; resetWebSocket reconnects, and
            // onSocketReConnectEvent calls this method again on success.
            if (NewSocketManager.getInstance().isConnect()) {
                RemoterCtrMonitorRequest request = new RemoterCtrMonitorRequest(
                        WorkApp.getDeviceModel().getAccessId(),
                        "restSafetyBoxCode",
                        WorkApp.getDeviceModel().getDeviceId());
                boolean result = NewSocketManager.getInstance().send(gson.toJson(request));
                // A failed send offers the reset dialog at once instead of waiting for the
                // timeout.
                if (!result) {
                    showResetClientDialog(MethodUtils.getString(R.string.clear_opearation_code_msg));
                } else {
                    //开启请求响应的监听
                    handler.sendEmptyMessageDelayed(MsgWhat.REST_SAFETYBOX_CODE, TIME_OUT);
                }

            } else {
                NewSocketManager.getInstance().resetWebSocket(false);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void handleMessage(String data) {
        LogUtils.i(TAG, String.format("Got string message! %s", data));
        try {
            //已经响应,删除超时监听
            handler.removeMessages(MsgWhat.REST_SAFETYBOX_CODE);
            if (TextUtils.isEmpty(data)) return;
            RemoterCtrMonitorResponse response = gson.fromJson(data, RemoterCtrMonitorResponse.class);
            // Only replies for restSafetyBoxCode are acted on; JSON parse errors are caught and
            // logged.
            if (null != response && "restSafetyBoxCode".equals(response.getCmdName())) {
                handleResponse(response.getCode(), response.getInfo());
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void handleResponse(int code, String info) {
        // Replies are dropped if the page is hidden or the activity is finishing; otherwise they
        // are handled on the UI thread, which dialogs and toasts require.
        if (isOnThisPage()) {
            context.runOnUiThread(() -> {
                try {
                    switch (code) {
                        case ExceptionCom.EXCEPTION_SUCCESS:
                            showTipDialog("" + info);
                            break;
                        // These two codes lead to the dialog that resets the connection; any other
                        // non-success code is only shown as a toast.
                        case ExceptionCom.DeviceStatusCode.REST_SAFETYBOX_CODE_TIME_OUT:
                        case ExceptionCom.DeviceStatusCode.REST_SAFETYBOX_CODE_NET_ERROR:
                            showResetClientDialog("" + info);
                            break;
                        default:
                            MethodUtils.showToast(context, "" + info);
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            });
        }

    }

    /**
     * Handles only the REST_SAFETYBOX_CODE message, which arrives when the delay armed in
     * initWebClient expires without being removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MsgWhat.REST_SAFETYBOX_CODE) {
                try {
                    LogUtils.i(TAG, "\u6e05\u9664\u5b89\u5168\u7801,\u76d1\u542c\u8d85\u65f6\u5904\u7406 ");
                    showNoResponseDialog();
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }

            }
        }
    };

    /**
     * 更新连接
     */
    private void showResetClientDialog(String msg) {
        // On OK the flag is cleared, the socket is reset, and the page is left through the
        // activity's back handling.
        if (!mConfirmDialog) {
            mConfirmDialog = true;
            showDialog("" + msg, () -> {
                mConfirmDialog = false;
                NewSocketManager.getInstance().resetWebSocket(false);
                ((BaseSupportActivity) context).onBackPressed();
            });
        }
    }

    /**
     * Builds a single-button ConfirmDialog; only OK calls the listener, and cancel does nothing.
     * It is skipped when the page is not showing, and any error while showing is printed rather
     * than thrown.
     */
    public void showDialog(String msg, onSingleDialogClikc listener) {
        if (isOnThisPage()) {
            try {
                ConfirmDialog dialog = new ConfirmDialog(context, "", msg, new UpdateData() {
                    @Override
                    public void update() {
                        listener.ok();
                    }

                    @Override
                    public void cancel() {

                    }
                }, true, MethodUtils.getString(R.string.string_ok));
                dialog.setTitleGone().setContentGravity().show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private void showTipDialog(String msg) {
        // startWithPop removes this page while opening SBPassWordFm at status 0, so the user sets
        // a new code and back does not return here.
        showDialog(msg, () -> {
            ((BaseSupportActivity) context).startWithPop(SBPassWordFm.newInstance(0));
        });
    }

    /**
     * 无响应
     */
    private void showNoResponseDialog() {
        // Same guard as the reset dialog: a second timeout cannot open another copy until OK is
        // pressed.
        if (!noResponseDialog) {
            noResponseDialog = true;
            showDialog(getResources().getString(R.string.SB_password_reset_code_time_out_tip), () -> {
                noResponseDialog = false;
                ((BaseSupportActivity) context).onBackPressed();
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removes the pending timeout so it cannot fire after the view is gone, then sends one
            // more restSafetyBoxCode request carrying RestSafetyBoxCodeEvent(true) to the device.
            handler.removeMessages(MsgWhat.REST_SAFETYBOX_CODE);
            RemoterCtrMonitorRequest request = new RemoterCtrMonitorRequest(
                    WorkApp.getDeviceModel().getAccessId(),
                    "restSafetyBoxCode",
                    WorkApp.getDeviceModel().getDeviceId(),
                    new RestSafetyBoxCodeEvent(true));
            NewSocketManager.getInstance().send(gson.toJson(request));
            LogUtils.i(TAG, "onDestroy ");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSocketReConnectEvent(SocketReConnectEvent event) {
        // Being sticky, the latest reconnect event is delivered even if it was posted before this
        // subscriber registered; removing it stops it from being delivered again later.
        EventBus.getDefault().removeStickyEvent(SocketReConnectEvent.class);
        if (event.connectSuccess) {
            initWebClient();
        } else {
            LogUtils.i(TAG, getString(R.string.reconnect_socket_fail));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestSafetyBoxCodeEvent(RestSafetyBoxCodeEvent event) {
        // Clears the event in case it was posted sticky, so it is not redelivered, then passes its
        // raw data on.
        EventBus.getDefault().removeStickyEvent(event);
        handleMessage(event.data);
    }

    public boolean isOnThisPage() {
        // Checked before handling a reply or showing any dialog.
        return !isHidden() && !getActivity().isFinishing();
    }

    public interface onSingleDialogClikc {
        void ok();
    }

    private interface MsgWhat {
        /**
         * Message code for the reply timeout, used both to arm it and to cancel it.
         */
        int REST_SAFETYBOX_CODE = 2;

    }

}
