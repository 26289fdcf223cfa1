/*
 * Shows the current device's icon, name and serial number along with the state of its local
 * account, and lets the user start setting that account up. initView reads the shared device model
 * from WorkApp. onSupportVisible restyles the account title and action button each time the page
 * becomes visible, so a name saved on the set page shows up on return. Tapping the action needs a
 * logged-in user. With no local account stored, it asks the device whether it is online and opens
 * the set page on success. With an account stored, it first shows a notice whose confirm button
 * runs that same check.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 本地账号，设备账号 ，设备详情
 */
public class LocalAccountInfoFm extends BackFragment {

    /**
     * Assigned from WorkApp in initView. onSupportVisible and the click handler read its local
     * account name from this same shared object, so changes made by other pages show up here.
     */
    DeviceModel deviceModel;
    @ViewInject(R.id.device_name)
    TextView device_name;
    @ViewInject(R.id.action)
    TextView action;
    @ViewInject(R.id.device_sn)
    TextView device_sn;
    @ViewInject(R.id.device_space_title)
    TextView device_space_title;

    @ViewInject(R.id.now_device_icon)
    ImageView now_device_icon;

    @Override
    protected int getContentView() {
        return R.layout.fragment_local_account_info;
    }

    /**
     * The argument bundle is left empty, because this page takes all of its data from WorkApp.
     */
    public static LocalAccountInfoFm newInstance() {
        LocalAccountInfoFm fragment = new LocalAccountInfoFm();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        setV3CenterTitle(R.string.loacl_account_title);
        deviceModel = WorkApp.getDeviceModel();
        // The icon comes from CMDeviceUtils.getDeviceInfoSN(), not from deviceModel.
        now_device_icon.setImageResource(CMDeviceUtils.getDeviceInfoSN().drawableId);

        device_name.setText(deviceModel.getDeviceOwnerName());
        device_sn.setText(deviceModel.deviceSN);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps on the same view id inside the double-click window are dropped, so
                // only one check or dialog is started per tap burst.
                if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                    return;
                }
                // There are three outcomes. A user who is not logged in gets the login notice. A
                // logged-in user with no stored local account goes straight to the online check. A
                // logged-in user with an account sees a confirm notice first.
                if (CMDeviceUtils.isLoginNoToast()) {
                    if (StringUtils.isEmptyOrNull(deviceModel.getLocalAT())) {
                        checkDeviceNetStatus();
                    } else {
                        showCheckNetStatusSuccess();
                    }

                } else {
                    showCheckNetStatusError2();
                }
            }
        });
    }

    /**
     * 检测 当前设备是否在局域网
     */
    private void checkDeviceNetStatus() {
        PDialogUtil.startProgress(context);
        // The progress dialog opened above is closed in onFinish whatever the result, so every
        // path through the callback must keep that first line.
        DeviceCmdAgent.getInstance().isOnline(deviceModel.getDeviceId(), new Object(), new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String data) {
                PDialogUtil.stopProgress();
                //设备在线
                if (isSuccess()) {
                    // The shared model is marked ONLINE before the set page opens, so any later
                    // reader of wanStatus sees the result of this check.
                    deviceModel.wanStatus = Constants.DeviceNetWorkStatus.ONLINE;
                    // Create mode is passed even when an account already exists.
                    // LocalAccountSetFragment.initView chooses create or reset from whether a
                    // local account is stored, so the reset path still opens in reset mode.
                    start(LocalAccountSetFragment.newInstance(LocalAccountSetFragment.CREATE_ACCOUNT));
                } else {
                    showCheckNetStatusError();
                }
            }
        });
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // With no stored account, the title is the plain string and the action reads "go set" in
        // red. Otherwise the title is formatted with the account name and the action reads "re
        // set" in blue. Both the text colour and the compound drawable tint are set, so the icon
        // matches the text.
        if (StringUtils.isEmptyOrNull(deviceModel.getLocalAT())) {
            device_space_title.setText(R.string.string_local_account);
            action.setText(R.string.string_local_go_set);

            action.setTextColor(MethodUtils.getColor(R.color.red));
            action.setCompoundDrawableTintList(ColorStateList.valueOf(MethodUtils.getColor(R.color.red)));
        } else {

            device_space_title.setText(MethodUtils.getString(R.string.string_local_account_show, deviceModel.getLocalAT()));
            action.setText(R.string.string_local_re_set);
            action.setTextColor(MethodUtils.getColor(R.color.base_blue));
            action.setCompoundDrawableTintList(ColorStateList.valueOf(MethodUtils.getColor(R.color.base_blue)));
        }
    }

    /**
     * 显示检测网络提示
     */
    private void showCheckNetStatusSuccess() {

        // The confirm callback (update) reruns checkDeviceNetStatus, and cancel does nothing, so
        // dismissing the notice leaves the page unchanged.
        new ConfirmDialog(context,
                MethodUtils.getString(R.string.string_wxtips),
                MethodUtils.getString(R.string.local_set_check_net_success),
                new UpdateData() {
                    @Override
                    public void update() {
                        checkDeviceNetStatus();
                    }

                    @Override
                    public void cancel() {
                    }
                }, false,
                MethodUtils.getString(R.string.ok_string), true).show();
    }


    /**
     * Shown when the device does not report itself online. It passes no callback, so its one
     * button only closes the dialog.
     */
    private void showCheckNetStatusError() {

        new ConfirmDialog(context,
                MethodUtils.getString(R.string.string_wxtips),
                MethodUtils.getString(R.string.local_set_check_net_error),
                null, true,
                MethodUtils.getString(R.string.i_konw), true).setCanceViewColor(R.color.base_blue).show();
    }

    /**
     * Shown when the user is not logged in. Like the error above, it is a single-button notice
     * with no callback.
     */
    private void showCheckNetStatusError2() {

        new ConfirmDialog(context,
                MethodUtils.getString(R.string.string_wxtips),
                MethodUtils.getString(R.string.local_login_to_request_net_tips2),
                null, true,
                MethodUtils.getString(R.string.i_konw), true).setCanceViewColor(R.color.base_blue).show();
    }


}
