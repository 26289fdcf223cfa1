/*
 * Shows a ripple animation while it searches for one device and connects to it. If that fails, it
 * shows an error panel and enables pull-to-refresh for a retry. The "status" argument selects a
 * fresh connect (CONNECT_NEW, 0) or a switch to another device (1 to 3). In switch mode the
 * previous device model, cookie and app key are captured so that backing out can restore them.
 * Local-account-only users find the device by UDP search, with a five-second timeout run through
 * the Handler; other users go through ConnectDevcieLogic's device-list check. Both paths end in
 * toConnectDevice, and the buttons and back navigation lead to the login, local account or device
 * list screens depending on the login mode.
 */
package com.cm.sjy.ui.newuser.autologin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.newuser.localaccount.LocalAccountActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalInfoModel;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.UDPHelper;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorButton;
import com.cm.sjy.widget.RippleView;
import com.cm.weixiangji.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AutoLoginDeviceFm extends BackFragment {

    @ViewInject(R.id.swipeLayout)
    RefreshLayout mRefreshLayout;

    @ViewInject(R.id.btn_left)
    NorButton button_left;

    @ViewInject(R.id.btn_right)
    NorButton button_right;

    @ViewInject(R.id.connect_device_img)
    ImageView connect_device_img;

    @ViewInject(R.id.connect_error_layout)
    LinearLayout connect_error_layout;

    @ViewInject(R.id.connect_error_tips1)
    TextView connect_error_tips1;

    @ViewInject(R.id.ripple_view)
    RippleView ripple_view;
    @ViewInject(R.id.tips)
    TextView connect_tips;

    @ViewInject(R.id.baseline2)
    Guideline guideline;

    @ViewInject(R.id.device_sn)
    TextView device_sn;

    private DeviceModel connectDeviceModel;

    private String deviceSn;

    /**
     * Set in initView. It picks the search path in startSeachDevice and what the two buttons and
     * back navigation do.
     */
    private boolean isOnlyLocalLogin = false; // 是否仅仅本地登录，即本地账号，没有网络登录

    /**
     * Set to true by the UDP callback on a match, so a timeout message that is already queued does
     * nothing.
     */
    private boolean isSearchDevSuccess = false;

    /**
     * These three values are read at construction, read again in initView for switch mode, and
     * used only by actionInBack to restore the previous device.
     */
    private DeviceModel oldDeviceModel = WorkApp.getDeviceModel();

    private String oldDevCookie = LocalLoginHelper.getInstance().getDevCookies();

    private String oldDevAppKey = LocalLoginHelper.getInstance().getAppKey();

    /**
     * These are the "status" argument values; every value of 1 or more counts as a switch to
     * another device.
     */
    public static final int CONNECT_NEW = 0;
    public static final int CONNECT_OTHER = 1;
    public static final int CONNECT_OTHER_AND_CODE = 2;
    public static final int CONNECT_OTHER_AND_OPENDISK = 3;

    public static AutoLoginDeviceFm newInstance(String deviceSN, int status) {
        AutoLoginDeviceFm fragment = new AutoLoginDeviceFm();
        Bundle args = new Bundle();
        args.putString("deviceSN", deviceSN);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the timeout message 0 that autoLoginInUdpSearch posts with a 5000 ms delay. If no
     * device has matched yet, it detaches the UDP callback so late results are ignored, then shows
     * the error state.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isSearchDevSuccess) {
                return false;
            } else {
                UDPHelper.getInstance().setCallBack(null);
            }
            showAutoLoginError();
            return false;
        }
    });

    @Override
    protected int getContentView() {
        return R.layout.fragment_auto_login_device;
    }

    @Override
    protected boolean checkActionInBack() {
        return true;
    }

    @Override
    protected void initView() {
        isOnlyLocalLogin = LocalLoginHelper.getInstance().isLocalLoginNoWebLogin();

        if (isOnlyLocalLogin) {
            button_left.setText(R.string.auto_local_login_left);
            button_right.setText(R.string.auto_local_login_right);
            connect_error_tips1.setText(R.string.auto_local_login_tips);
        } else {
            button_left.setText(R.string.auto_web_login_left);
            button_right.setText(R.string.auto_web_login_right);
            connect_error_tips1.setText(R.string.auto_web_login_tips);
        }

        deviceSn = getArguments().getString("deviceSN");
        setShowInfo();

        // Pull-to-refresh stays disabled while a search runs; showAutoLoginError enables it. A
        // pull ends the refresh animation at once and restarts the search along with the ripple.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mRefreshLayout.finishRefresh();
                startSeachDevice(true);
            }
        });

        // Switch mode hides both buttons and captures the current device state. A fresh connect
        // instead clears WorkApp's device model before searching.
        if (isConnectOtherDevice()) {
            MethodUtils.setVisible(button_left, false);
            MethodUtils.setVisible(button_right, false);

            oldDeviceModel = WorkApp.getDeviceModel();
            oldDevCookie = LocalLoginHelper.getInstance().getDevCookies();
            oldDevAppKey = LocalLoginHelper.getInstance().getAppKey();
        } else {
            WorkApp.setDeviceModel(null);
        }

    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first search starts once the fragment's lazy init runs, without restarting the
        // ripple, which has not stopped yet.
        startSeachDevice(false);
    }

    /**
     * 设置卡片信息
     */
    private void setShowInfo() {
        // Any Throwable is caught, so a failure here leaves the card partly filled instead of
        // crashing the view setup.
        try {
            device_sn.setText("");

            if (!StringUtils.isEmptyOrNull(deviceSn)) {
                // A value that does not start with "CM" is treated as a device id and replaced by
                // the serial of the matching entry in WorkApp.deviceLists. For example, an id
                // "abc" whose model has deviceSN "CM123" ends up showing "CM123" and its image.
                // With no match, the image is set transparent and the text stays empty.
                if (!deviceSn.startsWith("CM"))
                    for (DeviceModel deviceModel : WorkApp.deviceLists) {
                        if (deviceModel.getDeviceId().equals(deviceSn)) {
                            deviceSn = deviceModel.deviceSN;
                            break;
                        }
                    }

                if (deviceSn.startsWith("CM")) {
                    connect_device_img.setImageResource(CMDeviceUtils.deviceDrawableRes(deviceSn));
                    device_sn.setText(deviceSn);
                } else {
                    connect_device_img.setImageResource(R.color.transparent);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean isConnectOtherDevice() {
        // True for CONNECT_OTHER, CONNECT_OTHER_AND_CODE and CONNECT_OTHER_AND_OPENDISK.
        return getArguments().getInt("status") >= 1;
    }

    private boolean isConnectOtherDeviceAndCode() {
        return getArguments().getInt("status") == CONNECT_OTHER_AND_CODE;
    }

    private boolean isConnectOtherDeviceAndOpenDisk() {
        return getArguments().getInt("status") == CONNECT_OTHER_AND_OPENDISK;
    }

    private void startSeachDevice(boolean needReStartRipple) {
        // 主ws未连接时，用cookies重新连接
        if (!InfoTransLogic.getInstance().isMainWsClientConnected()) {
            String cookies = NetParams.cookies();
            if (!TextUtils.isEmpty(cookies) && !TextUtils.isEmpty(WorkApp.accessId)) {
                InfoTransLogic.getInstance().connectWs(WorkApp.accessId, cookies);
            }
        }

        if (needReStartRipple) {
            ripple_view.reStart();
        }

        connect_tips.setText(R.string.dialog_connect_device_loding_layout_txt);
        MethodUtils.setVisible(connect_error_layout, false);
        mRefreshLayout.setEnableRefresh(false);

        if (isOnlyLocalLogin) {
            autoLoginInUdpSearch();
        } else {
            autoLoginInDeviceList();
        }
    }

    private ConnectDevcieLogic startToConnectDevice(LocalInfoModel localInfoModel) {
        // Maps the status to the ConnectDevcieLogic mode: status 2 gives 3, status 3 gives 4, and
        // status 0 or 1 gives 0.
        int result = CONNECT_NEW;
        if (isConnectOtherDeviceAndCode()) {
            result = 3;
        }
        if (isConnectOtherDeviceAndOpenDisk()) {
            result = 4;
        }
        // 连接设备预处理
        ConnectDevcieLogic logic = new ConnectDevcieLogic(this, result, new ConnectDevcieLogic.ConnectResult() {
            @Override
            public void fail() {
                // A failure in switch mode backs out through actionInBack, which restores the old
                // device; a fresh connect shows the error panel instead.
                if (isConnectOtherDevice()) {
                    actionInBack();
                } else {
                    showAutoLoginError();
                }
            }

            @Override
            public void success() {

            }

            @Override
            public LocalInfoModel localModel() {
                return localInfoModel;
            }
        });
        return logic;
    }

    private void autoLoginInDeviceList() {

        DeviceManager.getInstance().searchDevice(true);
        // The callback's model may be null, which toConnectDevice handles. The connect is delayed
        // 500 ms when the network is usable and 3000 ms otherwise.
        ConnectDevcieLogic.connectDeviceCheckDeviceList(1, deviceSn, deviceModel -> {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toConnectDevice(deviceModel, null);
                }
            }, MethodUtils.isNetSystemUsable(context) ? 500 : 3000);
        });
    }

    private void autoLoginInUdpSearch() {
        // Reads the raw argument again, because setShowInfo may have rewritten the field from a
        // device id to a serial. A result matches on either its serial or its device id.
        String deviceSn = getArguments().getString("deviceSN");
        isSearchDevSuccess = false;

        UDPHelper.getInstance().setCallBack(new UDPHelper.UDPSearchCallBack() {
            @Override
            public void onResult(DeviceModel deviceModel) {
                if (deviceSn.equals(deviceModel.deviceSN) || deviceSn.equals(deviceModel.getDeviceId())) {
                    // On a match, the callback is detached, the success flag is set and the
                    // pending timeout is removed before the delayed connect is scheduled.
                    UDPHelper.getInstance().setCallBack(null);
                    isSearchDevSuccess = true;
                    handler.removeMessages(0);
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceModel.udpStatus = Constants.DeviceNetWorkStatus.ONLINE;
                            // Switch mode passes no saved local login info; a fresh connect passes
                            // what LocalLoginHelper loads.
                            toConnectDevice(deviceModel, isConnectOtherDevice() ? null : LocalLoginHelper.getInstance().loadLoginInfo());
                        }
                    }, 500L);
                }
            }

            @Override
            public boolean hasAccessId() {
                return false;
            }
        });

        DeviceManager.getInstance().searchDevice(false);
        // Posts the message the Handler treats as the five-second search timeout.
        handler.sendEmptyMessageDelayed(0, 5000);
    }


    final void toConnectDevice(final DeviceModel connectDeviceModel, LocalInfoModel localInfoModel) {

        // Delayed runnables can fire after the host has started finishing, so they stop here.
        if (context.isFinishing()) return;
        this.connectDeviceModel = connectDeviceModel;
        if (connectDeviceModel == null) {
            // With no model found, a serial starting with "gh_" shows the error panel and anything
            // else opens the device list.
            if (deviceSn.startsWith("gh_")) {
                showAutoLoginError();
            } else {
                DeviceListActivity.startActivity(context, true);
            }
        } else {

            setShowInfo();
            setV3CenterTitle(connectDeviceModel.getDeviceOwnerName());

            // 连接设备预处理
            final ConnectDevcieLogic logic = startToConnectDevice(localInfoModel);
            logic.setShowConnectDialog(false);
            // If ConnectDevcieLogic refuses to start, the pending connect for WorkApp's current
            // device model is cancelled and cleared, then the error panel is shown.
            if (!logic.connectDevice(connectDeviceModel, false, null)) {
                InfoTransLogic.getInstance().cancelConnect(WorkApp.getDeviceModel().getDeviceId());
                WorkApp.setDeviceModel(null);
                showAutoLoginError();
            }

        }
    }

    public void showAutoLoginError() {
        mRefreshLayout.setEnableRefresh(true);
        connect_tips.setText(R.string.device_connect_error);
        ripple_view.stopInError();
        MethodUtils.setVisible(connect_error_layout, true);
    }

    @Override
    protected void actionInBack() {
        // Switch mode hands the captured old device, cookie and app key to connectToOtherFail and
        // closes. Otherwise, pending searches and connects are cancelled, and back acts like the
        // button that leaves: the left one for local-only users (login screen), the right one for
        // others (device list).
        if (isConnectOtherDevice()) {
            ConnectDevcieLogic.connectToOtherFail(context, oldDeviceModel, oldDevCookie, oldDevAppKey, false);
            finishActivity();
            return;
        }
        DeviceManager.getInstance().cancelConnect();
        if (connectDeviceModel != null) {
            InfoTransLogic.getInstance().cancelConnect(connectDeviceModel.getDeviceId());
        }
        if (isOnlyLocalLogin) {
            btnLeftAction();
        } else {
            btnRightAction();
        }
    }

    @Event(value = {R.id.btn_right, R.id.btn_left})
    private void onNextAction(View v) {

        // Ignores a fast second tap on the same button.
        if (ViewClickUtil.isFastDoubleClick(v.getId()))
            return;

        if (v.getId() == R.id.btn_right) {
            btnRightAction();
        } else if (v.getId() == R.id.btn_left) {
            btnLeftAction();
        }
    }

    private void btnLeftAction() {
        // For local-only users, the left button opens login and closes this screen; for others it
        // retries the search.
        if (isOnlyLocalLogin) {
            LoginActivity.startActivity(context);
            finishActivity();
        } else {
            startSeachDevice(true);
        }
    }

    private void btnRightAction() {
        // Both branches close this screen after opening the next one: the local account screen set
        // to return to login, or the device list.
        if (isOnlyLocalLogin) {
            LocalAccountActivity.startActivityToBackToLogin(context);
        } else {
            DeviceListActivity.startActivity(context, true);
        }
        finishActivity();
    }
}
