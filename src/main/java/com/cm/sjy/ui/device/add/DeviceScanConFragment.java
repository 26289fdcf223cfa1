/*
 * Drives adding a device over Bluetooth LE: it connects to the scanned device, asks for its
 * network state, opens the Wi-Fi form when there is no network, then polls the server until the
 * device is online and binds it. Four step rows show progress; each action_stepN call hides the
 * later rows and, on success, starts the next step. BLE results arrive as broadcasts in
 * mGattUpdateReceiver, which uses currentRequest to tell which write or read a reply belongs to,
 * so every BLE call sets currentRequest before it is issued. setViewState turns computed states
 * into step updates, and a Handler carries the connect and reply timeouts. With isBleBoothSetNet
 * set, the flow ends after the network check or Wi-Fi setup and never binds.
 */
package com.cm.sjy.ui.device.add;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.bean.ParsedAd;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.WifiInfoResponse;
import com.cm.sjy.ui.ble.BleDeviceBean;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.cume.blelib.Ble.BleManager;
import com.cume.blelib.Ble.HexUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import org.json.JSONException;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import views.LockableBottomSheetBehavior;

public class DeviceScanConFragment extends BackFragment {
    private final String TAG = "DeviceScanADD";
    //board参数通道
    public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Characteristic whose notification carries the JSON Wi-Fi result; startNotify subscribes to
     * it as soon as the end marker frame is written.
     */
    public static final String UUID_CHARACTER = "0000fff3-0000-1000-8000-00805f9b34fb";
    /**
     * Credential frames built by startWrite: a start marker, the payload in 5-character chunks,
     * then an end marker; index walks through them as writes are acknowledged.
     */
    private byte[][] arr;
    /**
     * Step states passed to action_step1..4 and action(); they pick the icon (spinner, success or
     * error) and whether the next step is chained.
     */
    private final int STATUS_RUN = 0;
    private final int STATUS_SUCCESS = 1;
    private final int STATUS_ERROR = 2;


    private boolean isCanSkipSetWifi = false;
    /**
     * Read from the DONT_BIND_DEVICE argument; when true the flow only checks or sets the device's
     * network and skips the server poll and bind steps.
     */
    private boolean isBleBoothSetNet = false;


    /**
     * Tag of the BLE operation in flight, matched by mGattUpdateReceiver against each write, read
     * or notify broadcast. 0 means connecting or idle, where a disconnect opens the reconnect
     * dialog; -1 is set by reCheckAll so its own disconnect is ignored; the GET_* and SET_*
     * constants mark the pending exchange.
     */
    private int currentRequest;
    /**
     * Milliseconds before notifyCallbackTimeOut fires; armed while waiting for the network status
     * reply and for the Wi-Fi result notify.
     */
    private long TIME_OUT = 40000;//40s
    private String deviceLocalName = getStr(R.string.device_name);

    boolean isCM2_3Device = false; // 是否为CM2或CM3设备
    private BleDeviceBean bleBean;
    private BleManager bleManager;
    private String deviceId;
    private String deviceSn;
    private String ip;

    /**
     * Text shown in the error detail sheet; reset to the generic message when step 3 fails and
     * replaced by the server message when a bind fails with one.
     */
    private String errorMsg = getStr(R.string.device_add_connect_error_msg);


    @ViewInject(R.id.logo)
    ImageView top_logo;
    @ViewInject(R.id.lottie_animation_view)
    LottieAnimationView lottieAnimationView;
    @ViewInject(R.id.step1)
    private View mStep_ConnectDevice;
    @ViewInject(R.id.step2)
    View mStep_CheckNet;
    @ViewInject(R.id.step3)
    View mStep_ConnectCumeBoxServer;
    @ViewInject(R.id.step4)
    View mStep_AddCumeBox;
    @ViewInject(R.id.action_step_btn)
    Button action_step_btn;
    @ViewInject(R.id.tips_bottom_btn)
    TextView tips_bottom_btn;

    /**
     * Set only when step 2 succeeds in isBleBoothSetNet mode; until then a back press asks for
     * confirmation instead of leaving.
     */
    private boolean isControlSuccess = false;


    /**
     * Non-null while the reconnect dialog is up, so repeated failure broadcasts do not stack
     * dialogs.
     */
    private ConfirmDialog bleDisConnectDialog = null;
    /**
     * Wi-Fi state reported by the device. 3 is handled as AP mode, 1 selects the
     * wxj_ble3_is_nth_network label in step 2, and for non-CM2/CM3 devices only 2 counts as having
     * a network. handleSetWifiSuccess writes 2.
     */
    private int deviceWifiStatus = 2;
    /**
     * Second field of a CM2/CM3 status reply; together with deviceWifiStatus 2, a value of 0 means
     * no network in setContentLayout. Set to 1 after a successful Wi-Fi setup.
     */
    private int networkStatus = 0;
    /**
     * Result of the last server poll; it starts true, and the status-read branch and
     * handleSetWifiSuccess clear it before the state is chosen.
     */
    boolean isConnectServer = true;
    private int secrutiType = 3;

    /**
     * Number of isOnline polls getDeviceStatus makes before it gives up.
     */
    private int MAX_ENTRY_COUNT = 5;
    private int RESET_WIFI_MAX_ENTRY_COUNT = 5;
    /**
     * String resource for the last poll failure, updated by the isOnline callbacks and shown as a
     * toast when polling ends without success.
     */
    int exception = R.string.wxj_ble3_is_connection_server_failed;

    private boolean correntIp;
    private boolean isOwner = false;
    /**
     * Connect attempts since the last init(); incremented by connectSpecialDevice and compared
     * with MAX_CONNECT_COUNT on a connect timeout. With 5, timeouts on attempts 1 to 5 retry after
     * 5s, and a timeout on attempt 6 shows the step 1 error.
     */
    private int connectCount = 0;
    private int MAX_CONNECT_COUNT = 5;

    @ViewInject(R.id.set_wifi_layout)
    View set_wifi_layout;
    LockableBottomSheetBehavior mBehavior;
    DeviceAddSetWifiLogic addSetWifiLogic;

    /**
     * Packs the device, its parsed advertisement and the check-only flag into arguments; initView
     * reads them back under the same keys.
     */
    public static DeviceScanConFragment newInstance(BluetoothDevice device, ParsedAd ad, boolean isBleBoothSetNet) {
        DeviceScanConFragment deviceBleControlFragment = new DeviceScanConFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("BLE_DEVICE", device);
        bundle.putSerializable("DATA", ad);
        bundle.putBoolean("DONT_BIND_DEVICE", isBleBoothSetNet);
        deviceBleControlFragment.setArguments(bundle);
        return deviceBleControlFragment;
    }

    public boolean isCM2_3Device() {
        return isCM2_3Device;
    }

    public boolean isBleBoothSetNet() {
        return isBleBoothSetNet;
    }

    @Override
    protected void initToolbar(View toolbarView) {
        super.initToolbar(toolbarView);
        setV3Back();
    }

    @Override
    protected void initView() {
        log("initView");
        // Registered before the first connect so no GATT broadcast is missed; onDestroyView
        // unregisters it.
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        isBleBoothSetNet = getArguments().getBoolean("DONT_BIND_DEVICE", false);
        bleManager = BleManager.getBleManager(context);
        ParsedAd data = (ParsedAd) getArguments().getSerializable("DATA");
        BluetoothDevice bleDevice = (BluetoothDevice) getArguments().getParcelable("BLE_DEVICE");
        bleBean = new BleDeviceBean(bleDevice, data);
        // Display name and serial come from CMOsUtils; the serial decides the CM2/CM3 protocol and
        // is passed to the bind call and the result screens.
        deviceLocalName = CMOsUtils.getBleName(bleDevice, bleBean);
        deviceSn = CMOsUtils.getReadyBleName(bleDevice, bleBean);
        isCM2_3Device = CMDeviceUtils.isCM2(deviceSn) || CMDeviceUtils.isCM3(deviceSn);


        // The sheet's behavior must be a LockableBottomSheetBehavior for this cast; it is locked
        // here and handed to the Wi-Fi form logic.
        mBehavior = (LockableBottomSheetBehavior) BottomSheetBehavior.from(set_wifi_layout);
        mBehavior.setLocked(true);
        addSetWifiLogic = new DeviceAddSetWifiLogic(DeviceScanConFragment.this, mBehavior);
        // Binds the form views inside set_wifi_layout to the logic object's annotated fields;
        // initData calls its init afterwards.
        x.view().inject(addSetWifiLogic, set_wifi_layout);

        // Starts the loading animation, then the first connect attempt.
        hideActionStepBtn();
        connectSpecialDevice();
    }

    @Override
    protected void initData() {
        super.initData();
        // Loads the form and fills in the phone's current Wi-Fi; onSupportVisible and connectivity
        // broadcasts refresh it again.
        addSetWifiLogic.init();
        addSetWifiLogic.setCurrentWiFi();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning false lets the back press through; otherwise the press is consumed and only
        // confirming the dialog pops this fragment.
        if (isControlSuccess) {
            return false;
        } else {
            new ConfirmDialog(context,
                    getStr(R.string.dialog_title_tips),
                    getStr(R.string.device_add_connect_back),
                    new UpdateData() {
                        @Override
                        public void update() {
                            pop();
                        }

                        @Override
                        public void cancel() {

                        }
                    },
                    false,
                    ""
            ).show();
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown: closes any progress dialog, stops GATT broadcasts, drops the BLE link and
        // clears pending timeouts. A failure in one call skips the rest and is only logged.
        try {
            LogUtil.i("onDestroy");
            PDialogUtil.stopProgress();
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            bleManager.disconnect();
            // bleManager stays null from here on; connectSpecialDevice checks for null when a
            // delayed retry runs afterwards.
            bleManager = null;
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (addSetWifiLogic != null) {
            addSetWifiLogic.setCurrentWiFi();
        }
    }

    @Override
    protected IntentFilter initReceiverFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    @Override
    protected void onMyReceive(Context context, Intent intent) {
        try {
            // Phone connectivity changes refresh the Wi-Fi name shown in the form.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                addSetWifiLogic.setCurrentWiFi();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    /**
     * Click handler bound by xUtils to these ids. Fast repeated taps on the same id are dropped.
     * The step button's action is chosen from its current label, which the step methods set.
     */
    @Event(value = {
            R.id.error_msg,
            R.id.action_step_btn

    })
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (view.getId() == R.id.action_step_btn) {
            // Close and OK finish the activity, the retry label restarts from the BLE connect, and
            // the reset Wi-Fi label opens the form.
            String text = ((Button) view).getText().toString();
            if (text.equals(getStr(R.string.close))) {
                getActivity().finish();
            } else if (text.equals(getStr(R.string.ok_string))) {
                getActivity().finish();
            } else if (text.equals(getStr(R.string.device_ble_disconnect_tips_btn))) {
                reCheckAll();
            } else if (text.equals(getStr(R.string.reset_wifi))) {
                addSetWifiLogic.show();
            }
        } else if (view.getId() == R.id.error_msg) {
            // Opens a sheet showing errorMsg; its action opens the Wi-Fi form.
            new DeviceAddConErrorMsgDialog(errorMsg)
                    .setSingleActionCallBack(new BaseFullBottomSheetFragment.SingleActionCallBack() {
                        @Override
                        public void onAction() {
                            addSetWifiLogic.show();
                        }

                        @Override
                        public void onDismiss() {

                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), "NoScanDeviceDialog");

        }
    }

    /**
     * The label is set first because onClick derives the action from it.
     */
    private void showActionStepBtn(int btnText) {
        action_step_btn.setText(btnText);
        showActionStepBtn();
    }

    private void showActionStepBtn() {
        // Showing a result button also cancels the pending reply timeout, so that timeout cannot
        // later turn this result into a step 1 error.
        handler.removeMessages(MsgWhat.notifyCallbackTimeOut);
        action_step_btn.setVisibility(View.VISIBLE);
        // In isBleBoothSetNet mode the loading animation keeps running and the logo stays hidden.
        if (!isBleBoothSetNet()) {
            top_logo.setVisibility(View.VISIBLE);
            stopAnimator();
        }
    }

    /**
     * Used while a step runs: hides the button and logo and replays the animation from frame 0.
     */
    public void hideActionStepBtn() {
        action_step_btn.setVisibility(View.GONE);
        top_logo.setVisibility(View.GONE);
        startAnimator();
    }

    private void startAnimator() {
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.setProgress(0f);
        lottieAnimationView.playAnimation();
    }

    private void stopAnimator() {
        try {
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts a fresh connect cycle: resets the attempt counter, closes the Wi-Fi form and
     * reconnects, leaving currentRequest at 0 so that a disconnect now opens the reconnect dialog.
     */
    private void init() {
        connectCount = 0;
        addSetWifiLogic.hide();
        connectSpecialDevice();
        currentRequest = 0;
    }

    public void reCheckAll() {
        hideActionStepBtn();
        action_step1(STATUS_RUN);
        // -1 matches no request, so a disconnect reported while it holds does not open the
        // reconnect dialog; 3s later init reconnects.
        currentRequest = -1;
        bleManager.disconnect();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 3000);
    }

    private int mStep = 1;

    /**
     * Shows only step 1. RUN marks the link as connecting (currentRequest 0), SUCCESS chains into
     * step 2 RUN, and ERROR shows the retry button that leads to reCheckAll.
     */
    private void action_step1(int action) {
        mStep = 1;
        mStep_ConnectDevice.setVisibility(View.VISIBLE);
        mStep_CheckNet.setVisibility(View.GONE);
        mStep_ConnectCumeBoxServer.setVisibility(View.GONE);
        mStep_AddCumeBox.setVisibility(View.GONE);
        action(mStep_ConnectDevice, action == STATUS_SUCCESS ? R.string.device_add_connect_step1_success : R.string.device_add_connect_step1, action);
        if (action == STATUS_RUN) {
            currentRequest = 0;
        } else if (action == STATUS_SUCCESS) {
            action_step2(STATUS_RUN);
        } else if (action == STATUS_ERROR) {
            action_step_btn.setText(getStr(R.string.device_ble_disconnect_tips_btn));
            showActionStepBtn();
        }
    }

    /**
     * Restarts step 2 by sending the status query again; used after the wired-connection dialog.
     */
    public void reCheckStep2() {
        action_step2(STATUS_RUN);
        getDeviceNetWorkStatus();
    }

    /**
     * Step 2 reports the device's network. On SUCCESS the label depends on deviceWifiStatus: 1 and
     * 3 use fixed strings, any other value uses mDeviceSsid, so 2 with SSID "Home" shows
     * step2_success formatted with "Home". In isBleBoothSetNet mode success ends the flow with a
     * button matching that state; otherwise step 3 starts.
     */
    private void action_step2(int action) {
        mStep = 2;
        mStep_CheckNet.setVisibility(View.VISIBLE);
        mStep_ConnectCumeBoxServer.setVisibility(View.GONE);
        mStep_AddCumeBox.setVisibility(View.GONE);
        String text = getStr(R.string.device_add_connect_step2);
        if (action == STATUS_SUCCESS) {
            String name = "";
            if (deviceWifiStatus == 1) {
                name = getString(R.string.wxj_ble3_is_nth_network);
                if (isBleBoothSetNet) {
                    tips_bottom_btn.setVisibility(View.VISIBLE);
                    showActionStepBtn(R.string.ok_string);
                    isControlSuccess = true;
                }
            } else if (deviceWifiStatus == 3) {
                name = getString(R.string.wxj_ble3_is_ap_network);
                if (isBleBoothSetNet) {
                    showActionStepBtn(R.string.close);
                    isControlSuccess = true;
                }
            } else {
                name = mDeviceSsid;
                if (isBleBoothSetNet) {
                    showActionStepBtn(R.string.reset_wifi);
                    isControlSuccess = true;
                }
            }
            text = MethodUtils.getString(R.string.device_add_connect_step2_success, name);
        }
        action(mStep_CheckNet, text, action);
        if (action == STATUS_SUCCESS) {
            if (!isBleBoothSetNet) {
                action_step3(STATUS_RUN);
            }
        }
    }

    /**
     * isRetry makes the poll that follows the next id read show the failure toast.
     */
    public void reCheckStep3() {
        action_step3(STATUS_RUN);
        isRetry = true;
        getDeviceNetWorkStatus();
    }

    /**
     * Step 3 is the server reachability check; success moves to step 4, and an error restores the
     * generic error text and shows the retry button.
     */
    private void action_step3(int action) {
        mStep = 3;
        mStep_ConnectCumeBoxServer.setVisibility(View.VISIBLE);
        mStep_AddCumeBox.setVisibility(View.GONE);
        action(mStep_ConnectCumeBoxServer, action == STATUS_SUCCESS ? R.string.device_add_connect_step3_success : R.string.device_add_connect_step3, action);
        if (action == STATUS_SUCCESS) {
            action_step4(STATUS_RUN);
        } else if (action == STATUS_ERROR) {
            errorMsg = getStr(R.string.device_add_connect_error_msg);
            action_step_btn.setText(getStr(R.string.device_ble_disconnect_tips_btn));
            showActionStepBtn();
        }
    }

    public void reCheckStep4() {
        action_step4(STATUS_RUN);
    }

    /**
     * Step 4 is the bind: RUN calls handleBindDevice, whose callback returns here with SUCCESS or
     * ERROR through setViewState.
     */
    private void action_step4(int action) {
        mStep = 4;
        mStep_AddCumeBox.setVisibility(View.VISIBLE);
        action(mStep_AddCumeBox, action == STATUS_SUCCESS ? R.string.device_add_connect_step4_success : R.string.device_add_connect_step4, action);
        if (action == STATUS_RUN) {
            handleBindDevice();
        } else if (action == STATUS_ERROR) {
            action_step_btn.setText(getStr(R.string.device_ble_disconnect_tips_btn));
            showActionStepBtn();
        }
    }


    /**
     * Shorthand for a step row without a tip line.
     */
    private void action(View layout, int text, int status) {
        action(layout, getStr(text), status, new String[0]);
    }

    /**
     * Redraws one step row: title, an icon for the status, an optional tip from message[0], and
     * the error link only on ERROR. The previous rotation is ended first because objectAnimator
     * holds only one animation, so only the latest running row spins.
     */
    private void action(View layout, String text, int status, String... message) {
        TextView textView = (TextView) layout.findViewById(wspeer.R.id.text);
        ImageView imageView = (ImageView) layout.findViewById(wspeer.R.id.image);
        TextView errorMsgView = (TextView) layout.findViewById(R.id.error_msg);
        TextView tipsView = (TextView) layout.findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);
        if (message.length != 0) {
            tipsView.setText(message[0]);
            tipsView.setVisibility(View.VISIBLE);
        }
        errorMsgView.setVisibility(View.GONE);
        textView.setText(text);
        stopAnimate();
        if (status == STATUS_SUCCESS) {
            imageView.setImageResource(R.drawable.device_scan_connect_success);
        } else if (status == STATUS_ERROR) {
            imageView.setImageResource(R.drawable.device_scan_connect_error);
            errorMsgView.setVisibility(View.VISIBLE);
            // Each row's error link forwards to onClick, which opens the error detail sheet.
            errorMsgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceScanConFragment.this.onClick(v);
                }
            });
        } else if (status == STATUS_RUN) {
            imageView.setImageResource(R.drawable.toolbar_sync);
            startAnimate(imageView);
        }
    }

    ObjectAnimator objectAnimator;

    /**
     * Spins the view one full turn per second, repeating until stopAnimate ends it.
     */
    private void startAnimate(View view) {
        if (objectAnimator != null) {
            stopAnimate();
        }
        objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();
    }

    public void stopAnimate() {
        if (objectAnimator != null) {
            objectAnimator.end();
            objectAnimator = null;
        }
    }

    private int currentState = 0;

    //设置界面的状态
    private void setViewState(int viewStatus, String... onlineErrorMsg) {
        // currentState is stored at once, but the step updates run later through x.task().post on
        // the main thread. Several states only log. An exception inside a step update is printed
        // and swallowed.
        currentState = viewStatus;
        x.task().post(() -> {
            try {
                switch (viewStatus) {
                    case ViewStatus.VIEW_STATE_ADD_DEVICEING:
                        log("ViewStatus.VIEW_STATE_ADD_DEVICEING");
                        // Server reached: step 3 succeeds, which starts step 4 and the bind.
                        action_step3(STATUS_SUCCESS);
                        break;
                    case ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_SET_WIFI:
                        log("ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_SET_WIFI");
                        break;
                    case ViewStatus.VIEW_STATE_GET_NETWORKING:
                        log("ViewStatus.VIEW_STATE_GET_NETWORKING");
                        action_step1(STATUS_SUCCESS);
                        break;
                    case ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_HAS_OUT_NET:
                        log("ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_HAS_OUT_NET");
                        break;
                    case ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_NOT_OUT_NET:
                        log("ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_NOT_OUT_NET");
                        action_step3(STATUS_ERROR);
                        break;
                    case ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NTH_HAS_OUT_NET:
                        log("ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NTH_HAS_OUT_NET");
                        break;
                    case ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NTH_NOT_OUT_NET:
                        log("ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NTH_NOT_OUT_NET");
                        action_step3(STATUS_ERROR);
                        break;
                    case ViewStatus.VIEW_STATE_IS_AP:
                        log("ViewStatus.VIEW_STATE_IS_AP");
                        action_step2(STATUS_SUCCESS);
                        break;
                    case ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NO_NETWORK:
                        log("ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NO_NETWORK");
                        // No usable network: step 2 fails and the Wi-Fi form opens.
                        action_step2(STATUS_ERROR);
                        addSetWifiLogic.show();
                        break;
                    case ViewStatus.VIEW_STATE_GET_OUT_NETWORKING:
                        log("ViewStatus.VIEW_STATE_GET_OUT_NETWORKING");
                        action_step2(STATUS_SUCCESS);
                        break;
                    case ViewStatus.VIEW_STATE_BLE_BIND_DEVICE_SUCESS:
                        log("ViewStatus.VIEW_STATE_BLE_BIND_DEVICE_SUCESS");
                        action_step4(STATUS_SUCCESS);
                        // isOwner was set by handleBindDevice before this state was posted, so the
                        // result screen gets the bind outcome.
                        start(DeviceAddResultFragment.newInstance(deviceSn, isOwner));
                        break;
                    case ViewStatus.VIEW_STATE_SET_WIFI_SUCCESS:
                        log("ViewStatus.VIEW_STATE_SET_WIFI_SUCCESS");
                        action_step2(STATUS_SUCCESS);
                        break;
                    case ViewStatus.VIEW_STATE_BLE_BIND_DEVICE_FAILED:
                        log("ViewStatus.VIEW_STATE_BLE_BIND_DEVICE_FAILED");
                        // A server message, when given, replaces errorMsg before step 4 shows its
                        // error.
                        if (onlineErrorMsg.length != 0) {
                            errorMsg = onlineErrorMsg[0];
                        }
                        action_step4(STATUS_ERROR);
                        break;
                    case ViewStatus.VIEW_STATE_BLE_CONNECT_TIMEOUT:
                        // Connect timeouts, GATT errors, failed reads and early disconnects all
                        // lead to the reconnect dialog.
                        bleDisConnect();
                        break;
                    case ViewStatus.VIEW_STATE_BLE_CONNECTING:
                        action_step1(STATUS_RUN);
                        break;
                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(e.toString());
            }
        });
    }


    /**
     * Chooses the state from deviceWifiStatus, networkStatus, isConnectServer and
     * isBleBoothSetNet. For CM2/CM3, a "1#1" reply followed by a successful poll in add mode gives
     * ADD_DEVICEING, so step 4 binds; "2#0" gives NO_NETWORK and the Wi-Fi form. For other devices
     * only deviceWifiStatus 2 counts as networked.
     */
    final void setContentLayout() {
        boolean isHasOutNet = false;
        if (isCM2_3Device) {
            if (deviceWifiStatus == 3) { //3 说明设备当前连接是ap热点
                setViewState(ViewStatus.VIEW_STATE_IS_AP);
            } else {
                // Only networkStatus 0 together with Wi-Fi state 2 counts as no network here.
                if (!(networkStatus == 0 && deviceWifiStatus == 2)) {
                    if (isConnectServer) {// 连接服务器成功
                        if (isBleBoothSetNet) {
                            // In check mode these states only log; step 2 was already updated by
                            // the GET_OUT_NETWORKING state posted when the SSID was read.
                            isHasOutNet = deviceWifiStatus == 1;
                            setViewState(isHasOutNet ? ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NTH_HAS_OUT_NET : ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_HAS_OUT_NET);
                        } else {
                            setViewState(ViewStatus.VIEW_STATE_ADD_DEVICEING);
                        }
                    } else {
                        isHasOutNet = deviceWifiStatus == 1;
                        setViewState(isHasOutNet ? ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NTH_NOT_OUT_NET : ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_NOT_OUT_NET);
                    }
                } else {
                    setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NO_NETWORK);
                }
            }
        } else {
            // Any value other than 2 leads to NO_NETWORK, so the form opens.
            isHasOutNet = deviceWifiStatus == 2;
            if (isHasOutNet) {
                if (isConnectServer) {// 连接服务器成功
                    if (isBleBoothSetNet) {
                        setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_HAS_OUT_NET);
                    } else {
                        setViewState(ViewStatus.VIEW_STATE_ADD_DEVICEING);
                    }
                } else {// 连接服务器失败  显示失败UI
                    setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_NOT_OUT_NET);
                }
            } else {
                setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_SUCCESS_NO_NETWORK);
            }
        }
    }

    private void log(String text) {
        LogUtils.i(TAG, text);
    }

    /**
     * 连接断开
     */
    private void bleDisConnect() {
        // Shows the reconnect dialog once; confirming clears the field and starts a fresh connect
        // cycle, and cancelling pops this fragment.
        if (bleDisConnectDialog == null) {
            bleDisConnectDialog = new ConfirmDialog(
                    context,
                    getStr(R.string.device_ble_disconnect_tips_title),
                    getStr(R.string.device_ble_disconnect_tips_content),
                    new UpdateData() {
                        @Override
                        public void update() {
                            bleDisConnectDialog = null;
                            init();
                        }

                        @Override
                        public void cancel() {
                            pop();
                        }
                    },
                    false,
                    getStr(R.string.device_ble_disconnect_tips_btn)
            );
            bleDisConnectDialog.show();
        }
    }

    /**
     * 查询设备的网络状态
     */
    private void getDeviceNetWorkStatus() {
        // Starts the status exchange: the write is acknowledged through ACTION_DATA_WRITE, which
        // then reads the reply from the same characteristic. CM2/CM3 devices get the network
        // command and answer "wifi#network"; the others get wifistatus and answer a single number.
        log("getDeviceNetWorkStatus");
        currentRequest = GET_NET_WORK_WRITE;
        byte[] writeBuff = "wifistatus".getBytes();
        if (isCM2_3Device) {
            writeBuff = "network".getBytes();
        }
        bleManager.writeDevice(
                UUID_SERVICE,
                CHAR_WRITE_2,
                writeBuff
        );

        handler.removeMessages(MsgWhat.notifyCallbackTimeOut);
        // Re-armed on each query; it is cleared when the reply is read or a result button is
        // shown, and otherwise fails step 1 after 40s.
        handler.sendEmptyMessageDelayed(MsgWhat.notifyCallbackTimeOut, TIME_OUT);
    }

    /**
     * 去连接服务器
     *
     * @param count    当前轮询次数
     * @param isManual 是否是手动重新检测
     */
    final void getDeviceStatus(final int count, int isManual) {
        // Polls the server's isOnline for deviceId. The call with count 0 runs at once, later ones
        // 5s after the previous failure; each failed call recurses with count+1, so with
        // MAX_ENTRY_COUNT 5 the calls use counts 0 to 4 and count 5 ends polling with
        // isConnectServer false. A non-zero isManual adds the failure toast.
        try {
            if (count >= MAX_ENTRY_COUNT) {
                LogUtils.i(TAG, "getDeviceStatus stopProgress() 已轮询次数=" + count);
                isConnectServer = false;
                if (isManual != 0) {
                    MethodUtils.showToast(context, getStr(exception));
                }
                setContentLayout();
                return;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }


        // Without an id nothing is polled: the failure toast always shows, but the layout is only
        // redrawn for a manual check.
        if (StringUtils.isEmptyOrNull(deviceId)) {
            LogUtils.i(TAG, "设备id:" + deviceId);
            PDialogUtil.stopProgress();
            isConnectServer = false;
            if (isManual != 0) {
                setContentLayout();
            }
            MethodUtils.showToast(context, getStr(exception));
            LogUtils.i(TAG, "correntIp = " + correntIp);
            return;
        }


        int postTime = count == 0 ? 0 : 5 * 1000;

        int startNum = count;
        x.task()
                .postDelayed(() -> {
                    LogUtils.i(TAG, "getDeviceStatus 轮询次数startNum = " + startNum);

                    DeviceCmdAgent.getInstance().isOnline(
                            deviceId,
                            new Object(),
                            new WXJHttpBaseInter() {
                                // Count for the next attempt, fixed from startNum when this
                                // callback object is created.
                                int count = startNum + 1;
                                private boolean isOnline = false;

                                @Override
                                public void onFailure(StateException stateException, String msg) {
                                    // Records the connection failure message for the toast shown
                                    // when polling ends.
                                    exception = R.string.wxj_ble3_is_connection_server_failed;
                                }

                                @Override
                                public void onHttpBaseSuccess(int statusCode, String msg, String result) throws JSONException {

                                    try {
                                        isOnline = true;
                                    } catch (Exception e) {
                                        LogUtils.e(e.toString());
                                    }
                                }

                                @Override
                                public void onHttpBaseFinished(int statusCode, String msg, String result) {
                                    super.onHttpBaseFinished(statusCode, msg, result);
                                    // Status 0 and NO_CONNECT_DEVICE select isonline_is_false;
                                    // every other code selects isonline_server_exception.
                                    switch (statusCode) {
                                        case 0:
                                        case ExceptionCom.DeviceStatusCode.NO_CONNECT_DEVICE:
                                            exception = R.string.isonline_is_false;
                                            break;
                                        default:
                                            exception = R.string.isonline_server_exception;
                                            break;
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        x.task().post(() -> {
                                            // Only the success callback sets isOnline, so any
                                            // other outcome moves on to the next poll.
                                            if (isOnline) {// 连接服务器成功
                                                isConnectServer = true;
                                                setContentLayout();
                                            } else {
                                                getDeviceStatus(count, isManual);
                                            }
                                        });
                                    } catch (Exception e) {
                                        LogUtils.e(e.toString());
                                    }

                                }

                            }
                    );
                }, postTime);

    }

    /**
     * 发送具体的wifi名称和密码
     *
     * @param sericeUUID
     * @param arrUUID
     * @param myData
     */
    public void startWrite(String sericeUUID, String arrUUID, String myData) {
        // Splits the credential string into frames and writes the first; ACTION_DATA_WRITE sends
        // the rest one per acknowledgement, then subscribes to the result notify. The progress
        // dialog stays up until that notify, a failed frame write or the timeout.
        Log.i(TAG, "startWrite");

        PDialogUtil.startProgress(context, getStr(R.string.dmsing), false);
        // 分包对应的字符串数组
        index = 0;
        char[] strs = myData.toCharArray();
        // Number of 5-character chunks, rounded up: 12 characters give 2 full chunks plus one of
        // 2, so len is 3.
        int len = strs.length / 5;
        if (strs.length % 5 > 0) {
            len += 1;
        }
        String[] str = new String[len];
        StringBuilder sb = new StringBuilder(5);
        for (int i = 0; i < strs.length; i++) {
            sb.append(strs[i]);
            if (sb.length() == 5 || i == strs.length - 1) {
                // A chunk is stored when it reaches 5 characters or the input ends; for 12
                // characters that happens at i 4, 9 and 11, filling slots 0, 1 and 2. Chunks count
                // characters, so getBytes can turn a chunk into more than 5 bytes.
                str[i / 5] = sb.toString();
                sb.delete(0, sb.length());
            }
        }

        // 第一包和最后一包对应的byte数组
        byte[] firstFrame = HexUtil.hexStringToBytes("FF00");
        byte[] lastFrame = HexUtil.hexStringToBytes("FFFF");
        // 中间部分对应的byte数组
        byte[][] bs = new byte[len][];
        for (int i = 0; i < bs.length; i++) {
            bs[i] = str[i].getBytes();
        }
        arr = new byte[len + 2][];
        arr[0] = firstFrame;
        arr[arr.length - 1] = lastFrame;
        for (int i = 1; i <= bs.length; i++) {
            arr[i] = bs[i - 1];
        }
        // Only the first frame goes out here, with index at 0.
        LogUtils.i("isWriteData");
        //下发wif账号和密码
        writeData(sericeUUID, arrUUID, arr[index]);
    }


    private void handleSetWifiSuccess() {
        // The device confirmed Wi-Fi, so the status fields are set to Wi-Fi 2 and network 1, which
        // makes setContentLayout take the networked branch for both device families;
        // isConnectServer stays false until a poll succeeds.
        try {
            addSetWifiLogic.success();
            deviceWifiStatus = 2;
            networkStatus = 1;
            isConnectServer = false;
            mDeviceSsid = addSetWifiLogic.sendSSid;
            LogUtil.i("isBleBoothSetNet-->" + isBleBoothSetNet);
            // Check mode: step 2 succeeds, the link is dropped and the success screen opens.
            if (isBleBoothSetNet) {// 只是检测网络情况设置wifi成功
                setViewState(ViewStatus.VIEW_STATE_SET_WIFI_SUCCESS);
                bleManager.disconnect();
                start(DeviceSetNetSuccessFragment.newInstance(deviceLocalName, deviceSn));
            } else {// 新增盒子设置wifi成功
                setViewState(ViewStatus.VIEW_STATE_GET_OUT_NETWORKING);
                // Add mode: poll the server, reading the id over BLE first if it is not known yet;
                // isManual 2 makes a failed poll show the toast.
                if (!StringUtils.isEmptyOrNull(deviceId)) {
                    getDeviceStatus(0, 2);
                } else {
                    readDeviceId();
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }


    }

    // ===============================Ble 常量和属性===============================
    // 特征 可写
    public static final String CHAR_WRITE_2 = "0000fff4-0000-1000-8000-00805f9b34fb";
    // 特征 可读
    public static final String CHAR_READ_1 = "0000fff1-0000-1000-8000-00805f9b34fb";
    // 特征 可读
    public static final String CHAR_READ_2 = "0000fff2-0000-1000-8000-00805f9b34fb";


    /**
     * currentRequest tags for the command writes, the two id reads, the frame writes and the
     * notify wait.
     */
    private static final int GET_NET_WORK_WRITE = 10000;
    private static final int GET_SSID_WRITE = 10001;
    private static final int GET_IP_WRITE = 10002;
    private static final int GET_ID_READ1 = 10003;
    private static final int GET_ID_READ2 = 10004;
    private static final int SET_WIFI = 10005;
    private static final int SET_WIFI_NOTIFY = 10006;

    /**
     * Tags for the status and SSID reads that follow the matching writes.
     */
    private static final int GET_NET_WORK_READ = -10000;
    private static final int GET_SSID_READ = -10001;
    private static final int GET_IP_READ = -10002;
    /**
     * Follows the GATT link through the connect and disconnect broadcasts.
     */
    private boolean mConnected = false;
    /**
     * True only after reCheckStep3; it makes the poll after the id read use isManual 1, and it is
     * reset when services are discovered.
     */
    boolean isRetry = false;

    /**
     * 盒子连接过程广播
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Dispatches GATT broadcasts by action and, for data events, by currentRequest;
        // EXTRA_STATUS carries the GATT status, or -1 when absent. A status of -2 on any action
        // restarts the connect cycle.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final int status = intent.getIntExtra("com.example.bluetooth.le.EXTRA_STATUS", -1);
            if (status == -2) {
                init();
                return;
            }
            Log.i(TAG, "onReceive action: " + action + ", status: " + status + ",request:" + currentRequest);
            switch (action) {
                case "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"://连接断开
                    // Only a disconnect while connecting or idle opens the reconnect dialog; a
                    // disconnect during an exchange is silent, but every disconnect resets the tag
                    // to 0.
                    if (currentRequest == 0) {
                        setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_TIMEOUT);
                    }
                    currentRequest = 0;
                    mConnected = false;
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_CONNECTED"://连接成功
                    mConnected = true;
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"://连接服务成功
                    // Services found: step 1 succeeds, which starts step 2, and the status query
                    // goes out.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        isRetry = false;
                        setViewState(ViewStatus.VIEW_STATE_GET_NETWORKING);
                        getDeviceNetWorkStatus();
                    }
                    break;
                case "com.example.bluetooth.le.ACTION_DATA_AVAILABLE"://接收到盒子发送的信息
                    // Notifies are handled only while waiting for the Wi-Fi result.
                    if (currentRequest == SET_WIFI_NOTIFY) {
                        handler.removeMessages(MsgWhat.notifyCallbackTimeOut);
                        String notifyResult = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                        log("收到notify:" + notifyResult);
                        if (notifyResult != null) {
                            // The reply is JSON mapped to WifiInfoResponse; its code picks an
                            // error message for the form, the wired-connection dialog, or success.
                            WifiInfoResponse wifiInfoResponse = new Gson().fromJson(notifyResult, WifiInfoResponse.class);
                            PDialogUtil.stopProgress();
                            switch (wifiInfoResponse.getCode()) {
                                case ExceptionCom.BleResponseCode.BLE_AIRKISS:
                                    LogUtils.i(TAG, "BLE_AIRKISS + stopProgress()");
                                    addSetWifiLogic.error(getString(R.string._BLE_AIRKISS));
                                    break;
                                case ExceptionCom.BleResponseCode.BLE_WIFI_SSID_ERROR:
                                    LogUtils.i(TAG, "BLE_WIFI_SSID_ERROR + stopProgress()");
                                    addSetWifiLogic.error(getString(R.string._BLE_WIFI_SSID_ERROR));
                                    break;
                                case ExceptionCom.BleResponseCode.BLE_WIFI_PWD_ERROR:
                                    LogUtils.i(TAG, "BLE_WIFI_PWD_ERROR + stopProgress()");
                                    addSetWifiLogic.error(getString(R.string._BLE_WIFI_PWD_ERROR));
                                    break;
                                case ExceptionCom.BleResponseCode.BLE_WIFI_OPEN_FAILED:
                                    LogUtils.i(TAG, "BLE_WIFI_OPEN_FAILED + stopProgress()");
                                    addSetWifiLogic.error(getString(R.string._BLE_WIFI_OPEN_FAILED));
                                    break;
                                case ExceptionCom.BleResponseCode.CONNECTING_ETH:
                                    LogUtils.i(TAG, "CONNECTING_ETH + stopProgress()");
                                    // The device reports a wired connection: acknowledging closes
                                    // the form and step 2 queries the status again.
                                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), null, getString(R.string.set_wifi_fail_device_is_eth), new UpdateData() {
                                        @Override
                                        public void update() {
                                            addSetWifiLogic.hide();
                                            reCheckStep2();
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    }, true, getStr(R.string.i_konw));
                                    confirmDialog.show();
                                    break;
                                case ExceptionCom.EXCEPTION_SUCCESS:
                                case ExceptionCom.BleResponseCode.BLE_HAS_WIFI:
                                    handleSetWifiSuccess();
                                    break;
                                default:
                                    LogUtils.i(TAG, "配网失败 + stopProgress()");
                                    addSetWifiLogic.error(getString(R.string._BLE_WIFI_ERROR_DEFAULT));
                            }
                        }
                    }
                    break;
                case "com.example.bluetooth.le.ACTION_DATA_WRITE"://写数据
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // For status and SSID queries, the answer is read from the same
                        // characteristic once the write is acknowledged.
                        if (currentRequest == GET_NET_WORK_WRITE) {// 获取网络状态
                            currentRequest = GET_NET_WORK_READ;
                            bleManager.readDevice(UUID_SERVICE, CHAR_WRITE_2);
                        } else if (currentRequest == GET_SSID_WRITE) {
                            currentRequest = GET_SSID_READ;
                            bleManager.readDevice(UUID_SERVICE, CHAR_WRITE_2);
                        } else if (currentRequest == SET_WIFI) {
                            // Each acknowledged frame sends the next. With 5 frames, acks for
                            // frames 0 to 3 raise index to 1 to 4; when index reaches 4 the end
                            // marker is sent and the 40s timeout plus the notify subscription
                            // start at once. That changes currentRequest, so the end marker's own
                            // acknowledgement is not handled here.
                            getActivity().runOnUiThread(() -> {
                                // 发送具体数据成功后再收到设备notify回调
                                index++;
                                if (index < arr.length) {
                                    writeData(sericeUUID, characterUUID, arr[index]);
                                    Log.d("TEST", "write" + index);
                                }
                                if (index == arr.length - 1) {
                                    handler.sendEmptyMessageDelayed(MsgWhat.notifyCallbackTimeOut, TIME_OUT);
                                    startNotify(UUID_SERVICE, UUID_CHARACTER);
                                }
                            });
                        }
                    } else {
                        // A failed status write is treated like a lost link; a failed frame write
                        // closes the progress dialog and shows a toast.
                        if (currentRequest == GET_NET_WORK_WRITE) {// 获取网络状态
                            setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_TIMEOUT);
                        } else if (currentRequest == SET_WIFI) {
                            PDialogUtil.stopProgress();
                            MethodUtils.showToast(context, getResources().getString(R.string._BLE_WIFI_ERROR_DEFAULT));
                        }
                    }
                    break;
                case "com.example.bluetooth.le.ACTION_DATA_READ"://盒子返回的数据
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String value = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                        LogUtil.i("value-->" + value);
                        if (currentRequest == GET_NET_WORK_READ) {// 获取网络状态
                            handler.removeMessages(MsgWhat.notifyCallbackTimeOut);
                            boolean isNetError = true;
                            if (isCM2_3Device) {
                                // Reply format "wifi#network": "1#1" gives deviceWifiStatus 1 and
                                // networkStatus 1. A reply without "#" or with an unparsable
                                // number leaves isNetError true.
                                String[] wifiStatues = value.split("#");
                                if (wifiStatues != null && wifiStatues.length > 1) {
                                    String secondNetWorkStatue = wifiStatues[1];
                                    String sencondWifiStatu = wifiStatues[0];
                                    try {
                                        networkStatus = Integer.parseInt(secondNetWorkStatue);
                                        deviceWifiStatus = Integer.parseInt(sencondWifiStatu);
                                        // && binds tighter than ||, so isNetError is false for
                                        // network 0 with Wi-Fi 2, or for Wi-Fi 3 whatever the
                                        // network field says. False goes straight to
                                        // setContentLayout; true continues with the SSID read.
                                        if (networkStatus == 0 && deviceWifiStatus == 2 || deviceWifiStatus == 3) {
                                            isNetError = false;
                                        } else {
                                            isNetError = true;
                                        }
                                    } catch (Exception e) {
                                        LogUtils.e(e.toString());
                                    }
                                    LogUtils.i(TAG, "secondDevice-->netWorkstatue=" + secondNetWorkStatue + ";wifiStatus=" + sencondWifiStatu);
                                }
                            } else {
                                try {
                                    deviceWifiStatus = Integer.parseInt(value);
                                    // A reply of 2 continues with the SSID read, as does an
                                    // unparsable reply; any other number goes to setContentLayout,
                                    // which shows no network.
                                    isNetError = deviceWifiStatus == 2;
                                } catch (Exception e) {
                                    LogUtils.e(e.toString());
                                }
                                LogUtils.i(TAG, "wifistatus=" + value);
                            }

                            if (isNetError) {// 读取设备当前连接的ssid
                                getDeviceSSID();
                            } else {
                                // The server is not polled on this path, so isConnectServer is
                                // cleared before the state is chosen.
                                isConnectServer = false;
                                setContentLayout();
                            }
                        } else if (currentRequest == GET_SSID_READ) { // 成功读到wifi账户
                            // The SSID becomes the step 2 label; add mode then reads the device
                            // id.
                            mDeviceSsid = value;
                            setViewState(ViewStatus.VIEW_STATE_GET_OUT_NETWORKING);
                            if (isBleBoothSetNet) {
                                setContentLayout();
                            } else {
                                readDeviceId();
                            }
                        } else if (currentRequest == GET_ID_READ1) { //读取id
                            // The id arrives in two halves, from CHAR_READ_1 then CHAR_READ_2,
                            // joined in that order.
                            deviceId = value;
                            LogUtils.i(TAG, "deviceId = " + deviceId);// 读取第一个id

                            readDeviceId2();
                        } else if (currentRequest == GET_ID_READ2) {// 读取第二个id
                            deviceId = deviceId + value;
                            if (isBleBoothSetNet) {
                                setContentLayout();
                            } else {
                                // Add mode starts polling; isRetry decides whether failures toast.
                                getDeviceStatus(0, isRetry ? 1 : 0);
                            }
                            LogUtils.i(TAG, "deviceId_2 = " + deviceId);// 读取第二个id
                        }
                    } else {
                        // Any failed read is treated like a lost link.
                        setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_TIMEOUT);
                    }
                    break;
                // Read/write and connect timeouts reported by the BLE layer also open the
                // reconnect dialog.
                case "com.example.bluetooth.le.ACTION_READ_WRITE_TIME_OUT":
                case "com.example.bluetooth.le.ACTION_CONNECT_TIME_OUT":
                    setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_TIMEOUT);
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_ERROR":
                    setViewState(ViewStatus.VIEW_STATE_BLE_CONNECT_TIMEOUT);
                    break;
            }
        }
    };
    /**
     * Position in arr of the frame most recently written.
     */
    private int index = 0;

    // 分包并下装数据
    private void writeData(String sericeUUID, String characterUUID, byte[] data) {
        // Tags the write as SET_WIFI and stores the UUIDs so the receiver sends the following
        // frames to the same characteristic.
        LogUtils.i(TAG, "writeData");
        currentRequest = SET_WIFI;
        this.sericeUUID = sericeUUID;
        this.characterUUID = characterUUID;
        bleManager.writeDevice(sericeUUID, characterUUID, data);
    }

    String sericeUUID;
    String characterUUID;

    /**
     * 监听notify
     *
     * @param sericeUUID
     * @param arrUUID
     * @return
     */
    private boolean startNotify(String sericeUUID, String arrUUID) {
        Log.i(TAG, "startNotify");
        // From here only ACTION_DATA_AVAILABLE matches this tag, carrying the result JSON.
        currentRequest = SET_WIFI_NOTIFY;
        return bleManager.notifyDevice(sericeUUID, arrUUID);
    }

    private void getDeviceSSID() {
        LogUtil.i("getDeviceSSID");
        // The SSID reply is read once this write is acknowledged; no timeout is armed for it.
        currentRequest = GET_SSID_WRITE;
        byte[] writeBuff = "ssid".getBytes();
        bleManager.writeDevice(
                UUID_SERVICE,
                CHAR_WRITE_2,
                writeBuff
        );
    }

    private String mDeviceSsid;
    /**
     * 读取id的第一次请求
     */
    private void readDeviceId() {
        try {
            LogUtil.i("readDeviceId");
            // First half of the id; its read reply triggers readDeviceId2.
            currentRequest = GET_ID_READ1;
            bleManager.readDevice(
                    UUID_SERVICE,
                    CHAR_READ_1
            );
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 读取id的第二次请求
     */
    private void readDeviceId2() {
        try {
            LogUtil.i("readDeviceId2");
            // Second half; its reply is appended to deviceId before polling or choosing the
            // layout.
            currentRequest = GET_ID_READ2;
            bleManager.readDevice(
                    UUID_SERVICE,
                    CHAR_READ_2
            );
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Actions handled by mGattUpdateReceiver; each string must match its case in onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_WRITE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_READ");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_ERROR");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_READ_WRITE_TIME_OUT");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_CONNECT_TIME_OUT");
        return intentFilter;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_device_scan_connect;
    }

    /**
     * Handles the reply timeout and the connect timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MsgWhat.notifyCallbackTimeOut:
                    try {
                        LogUtils.i(TAG, "给盒子write成功后,监听notify超时处理");
                        // No reply in time: the progress dialog closes and step 1 fails, whose
                        // retry button restarts the whole connect.
                        PDialogUtil.stopProgress();
                        action_step1(STATUS_ERROR);
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                    break;
                case MsgWhat.connectBleTimeOut:
                    bleManager.disconnect();
                    // Retries after 5s while connectCount is at most MAX_CONNECT_COUNT, otherwise
                    // step 1 fails.
                    if (connectCount <= MAX_CONNECT_COUNT) {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectSpecialDevice();
                            }
                        }, 5000);
                    } else {
                        action_step1(STATUS_ERROR);
                    }
                    break;
                default:
            }
        }
    };

    private interface MsgWhat {
        int notifyCallbackTimeOut = 1;
        int connectBleTimeOut = 100;
    }


    /**
     * Each attempt counts toward MAX_CONNECT_COUNT, marks step 1 running and sets currentRequest
     * to 0. The 5s connect timeout is posted before connect() and removed right after it returns,
     * so it stays pending only when bleManager is null; otherwise the outcome arrives as GATT
     * broadcasts.
     */
    private void connectSpecialDevice() {
        connectCount++;
        action_step1(STATUS_RUN);
        currentRequest = 0;
        log("connectSpecialDevice:" + bleBean.getDevice().getAddress());
        handler.sendEmptyMessageDelayed(MsgWhat.connectBleTimeOut, 5000);
        if (bleManager != null) {
            boolean connect = bleManager.connect(bleBean.getDevice().getAddress());
            handler.removeMessages(MsgWhat.connectBleTimeOut);
            log("connectt-->" + connect);
        }
    }

    private void handleBindDevice() {
        // isOwner is reset first, so a failed bind leaves it false.
        isOwner = false;
        // Binds deviceId and deviceSn through DeviceAddResultFragment; lmsg is forwarded to
        // setViewState, where a failure uses it as the error text.
        DeviceAddResultFragment.bindDevice(context, deviceId, deviceSn, (success, bindOwner, lmsg, umsg) -> {
            if (success) {
                isOwner = bindOwner;
                setViewState(ViewStatus.VIEW_STATE_BLE_BIND_DEVICE_SUCESS, lmsg);
                // The BLE link is no longer needed once the device is bound.
                bleManager.disconnect(); // 绑定成功后断开连接
            } else {
                setViewState(ViewStatus.VIEW_STATE_BLE_BIND_DEVICE_FAILED, lmsg);
            }
        });
    }
}
