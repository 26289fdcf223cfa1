/*
 * A home-screen tile that shows either a USB peripheral entry or an HDMI remote entry, as set by
 * checkViewState. When the host calls onSupportVisible on the USB tile, a handler message starts a
 * remote external-device query. Its result code updates a failure counter and posts
 * CheckExternalDeviceEvent; after three failures in a row it also refreshes the online state and
 * may show a disconnect tip. After each query, if WorkApp.getmFinalCount() is nonzero and a device
 * id exists, the tile shows or hides itself from CMDeviceUtils.getExternalDevice(). It also sets
 * the visibility of the HDMI tile passed to setmHdmiItem.
 */
package com.cm.sjy.ui.home.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.config.HDMI;
import com.cm.sjy.data.source.remote.upload.UserUploadTasks;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.response.GetExternalDevice2Resp;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.device.control.WXJRemoterActivity;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.newuser.localaccount.LocalAccountActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalAccountHelpFm;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginFm;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.localaccount.LocalUdpSearchDeviceFm;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.ui.peripheral.PeripheralListActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.sdk.mobile.manager.login.cucc.OauthActivity;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ViewHomeUsbHdmiLayout extends FrameLayout {

    @ViewInject(R.id.item_icon)
    ImageView item_icon;
    @ViewInject(R.id.item_name)
    TextView item_name;
    DeviceV3Fragment mDeviceV3Fragment;
    /**
     * The tile whose visibility checkCanUsedPersonalFilePermission controls; while it is null,
     * that method does nothing.
     */
    ViewHomeUsbHdmiLayout mHdmiItem;
    /**
     * True selects the USB icon, text and click path, false the HDMI ones; only a USB tile starts
     * the query in onSupportVisible.
     */
    boolean isUsbState = true;
    private boolean isOnSupportVisible = false;
    /**
     * Counts consecutive -100 results from getExternalDevice; any other code resets it to 0.
     */
    private int requestNetWorkBakIndex = 0;
    private int MAX_BAK_INDEX = 3;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Set in onDetachedFromWindow and not cleared in this class, so a detached tile stops
            // issuing queries.
            if (onDetachedFromWindow) {
                LogUtils.i("onDetachedFromWindow---------ViewHomeUsbHdmiLayout===onDetachedFromWindow==false");
                return false;
            }
            LoadDeviceInfo2.getExternalDevice(code -> {
                //这里做个双重判定
                if (!LocalLoginHelper.getInstance().isAppLogin()) {
                    LogUtils.i("LocalLoginHelper.getInstance().isAppLogin():" + LocalLoginHelper.getInstance().isAppLogin() + " ，不执行getExternalDevice");
                    return;
                }

                // Example: three -100 results in a row raise the counter to 1, 2, then 3. At 3 it
                // resets to 0, refreshes the online state if a device exists, shows the tip and
                // posts a failure event plus a DeviceConnectActionEvent. A success in between
                // resets the count, so the failures must be consecutive.
                if (code == -100) {
                    requestNetWorkBakIndex++;
                    if (requestNetWorkBakIndex >= MAX_BAK_INDEX) {
                        LogUtils.i("连续3次请求getExternalDevice失败-----");
                        requestNetWorkBakIndex = 0;
                        if (CMDeviceUtils.isDeviceExist())
                            DeviceManager.getInstance().isOnline(WorkApp.getDeviceModel(), true, true);

                        //提醒-----------
                        showDisConnectDeviceTips();
                        EventBus.getDefault().post(new CheckExternalDeviceEvent(false));
                        EventBus.getDefault().post(new UserUploadTasks.DeviceConnectActionEvent());
                    }
                } else {
                    requestNetWorkBakIndex = 0;
                    EventBus.getDefault().post(new CheckExternalDeviceEvent(true));
                }
                // Runs after either branch, the failure path included, so the tile and the HDMI
                // tile are refreshed even when the query failed.
                if (WorkApp.getmFinalCount() != 0 && !StringUtils.isNullOrEmpty(WorkApp.getDeviceModel().getDeviceId())) {
                    dislpayPeripheral();
                    checkCanUsedPersonalFilePermission(true);
                } else {
                    LogUtils.i("退到后台后，不执行getExternalDevice");
                }
            });
            return false;
        }
    });
    boolean lastExternal = false;
    private boolean onDetachedFromWindow = false;

    public ViewHomeUsbHdmiLayout(Context context) {
        super(context);
    }

    public ViewHomeUsbHdmiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two-argument constructor delegates here; only this path calls init, so a tile built with
     * the one-argument constructor has no inflated layout.
     */
    public ViewHomeUsbHdmiLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.home_view_usb_hdmi_layout, this);
        // Injection must come after inflate so the annotated fields and the @Event handler find
        // their ids in the inflated tree.
        x.view().inject(this);
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public ViewHomeUsbHdmiLayout setDeviceV3Fragment(DeviceV3Fragment deviceV3Fragment) {
        mDeviceV3Fragment = deviceV3Fragment;
        return this;
    }

    public void setmHdmiItem(ViewHomeUsbHdmiLayout mHdmiItem) {
        this.mHdmiItem = mHdmiItem;
    }

    public void onSupportInvisible() {
    }

    /*切换item，转换UI状态*/
    public void checkViewState(boolean state) {
        this.isUsbState = state;
        if (isUsbState) {
            item_icon.setImageResource(R.drawable.home_view_usb_icon);
            item_name.setText(R.string.home_view_usb_init);
        } else {
            item_icon.setImageResource(R.drawable.home_view_hdmi_icon);
            item_name.setText(R.string.home_view_hdmi_init);
        }
    }

    @Event(value = {R.id.root})
    private void onClick(View v) {
        // Ignores rapid repeated taps on the same view id.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
        if (isUsbState) {
            MethodUtils.onUMengEvent(getContext(), "EVENT_324");
            LogUtils.i("手机外设");
            PeripheralListActivity.startActivity(getContext());
        } else {
            MethodUtils.onUMengEvent(getContext(), "EVENT_337");
            LogUtils.i("遥控器");
            GetExternalDevice2Resp devicePerimissonResult = CMDeviceUtils.getExternalDevice();
            // A closed HDMI status shows a toast instead of opening the remote. Otherwise the
            // remote opens only when isNearNoUPnp is true, else a network tip is shown.
            if (devicePerimissonResult.HDMI == HDMI.CLOSE) {
                MethodUtils.showToast(getContext(), R.string.hdmi_close);
            } else {

                if (InfoTransLogic.getInstance().isNearNoUPnp()) {
                    getContext().startActivity(new Intent(getContext(), WXJRemoterActivity.class));
                } else {
                    MethodUtils.showToast(getContext(), R.string.connet_remoter_network_tip);
                }
            }
        }
    }

    public void onSupportVisible() {
        if (isUsbState) {
            isOnSupportVisible = true;
            // Removing any pending message first keeps at most one query queued when the tile
            // becomes visible repeatedly.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    /*提示设备连接中断*/
    private void showDisConnectDeviceTips() {
        // A null activity means no tip at all. Otherwise a local-only login gets the helper's
        // dialog and other logins get a toast on the top activity.
        Activity activity = canShowDialog();
        if (activity == null) return;
        if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
            LocalLoginHelper.getInstance().showDisConnectDialog();
        } else {
            MethodUtils.showToast(activity, R.string.home_check_connect_device_interrupted);
        }
    }

    /*虑重、检测activity对象，看看能否弹提示框*/
    private Activity canShowDialog() {
        //检测当前界面属于哪一类，
        Activity activity = AllActivity.getTopActivity();
        // Rejects a missing or finishing activity, the login, splash, authorization and
        // device-list screens, and the local account screen when its top fragment is a login, help
        // or UDP search page.
        if (activity == null) return null;
        if (activity.isFinishing()) return null;
        if (activity instanceof LoginActivity) return null;
        if (activity instanceof SplashActivity) return null;
        if (activity instanceof LoginAuthActivity) return null;
        if (activity instanceof OauthActivity) return null;
        if (activity instanceof AuthActivity) return null;
        if (activity instanceof DeviceListActivity) return null;
        if (activity instanceof LocalAccountActivity) {
            LocalAccountActivity activityNew = (LocalAccountActivity) activity;
            if (activityNew.getTopFragment() instanceof LocalLoginFm) return null;
            if (activityNew.getTopFragment() instanceof LocalAccountHelpFm) return null;
            if (activityNew.getTopFragment() instanceof LocalUdpSearchDeviceFm) return null;
        }
        // Also requires an app login and a nonempty device id before a tip may be shown.
        if (!LocalLoginHelper.getInstance().isAppLogin()) {
            return null;
        }
        String did = WorkApp.getDeviceModel().getDeviceId();
        if (StringUtils.isEmptyOrNull(did)) return null;

        return activity;
    }

    private void dislpayPeripheral() {
        GetExternalDevice2Resp deviceStatus = CMDeviceUtils.getExternalDevice();
        boolean isVisiable = false;
        // Visible only when an external device is reported and either USB or SD status is set.
        if (deviceStatus.exteralDevice && (deviceStatus.UStatus || deviceStatus.SDStatus)) {
            isVisiable = true;
        }
        MethodUtils.setVisible(this, isVisiable);
        // getUDisk runs only when visibility changes. Because lastExternal starts false, the first
        // visible result triggers it, and repeated identical results do not.
        if (isVisiable != lastExternal) {
            new LoadDeviceInfo2().getUDisk();
        }
        lastExternal = isVisiable;
    }

    public boolean dislpayHdmi() {
        GetExternalDevice2Resp devicePerimissonResult = CMDeviceUtils.getExternalDevice();
        // All three conditions must hold: isNearNoUPnp is true, HDMI is open, and the device is a
        // CM1, CM2 or CM3.
        return InfoTransLogic.getInstance().isNearNoUPnp()
                && devicePerimissonResult.HDMI == HDMI.OPEN
                && (CMDeviceUtils.isCM1() || CMDeviceUtils.isCM2() || CMDeviceUtils.isCM3());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // From here on, handler messages return before querying.
        onDetachedFromWindow = true;
        LogUtils.i("onDetachedFromWindow---------ViewHomeUsbHdmiLayout");
    }

    public void checkCanUsedPersonalFilePermission(boolean dislpayPeripheral) {
        if (mHdmiItem != null) {
            int per = CMDeviceUtils.getDeviceInfo2().getUploadPermission();
            // An upload permission of 2 hides the HDMI tile; any other value leaves the choice to
            // that tile's dislpayHdmi.
            boolean isPerimissonEnable = (per == 2 ? false : true);
            MethodUtils.setVisible(mHdmiItem, isPerimissonEnable
                    && mHdmiItem.dislpayHdmi()
            );
        }
    }

    /*检测外接设备的结果*/
    public class CheckExternalDeviceEvent {
        boolean status;

        public CheckExternalDeviceEvent(boolean isBoolean) {
            this.status = isBoolean;
        }

        public boolean isSuccess() {
            return status;
        }
    }
}
