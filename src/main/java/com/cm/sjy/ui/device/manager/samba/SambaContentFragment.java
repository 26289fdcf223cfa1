/*
 * Shows and edits the Samba sharing settings of the current device. initView loads the state once
 * through getSambaInfo, whose success callback fills the text views, sets both switches and shows
 * or hides the info layouts. Only after that does it attach the switch listeners built by
 * getOnCheckChangeListener. Each listener detaches itself when the switch is toggled, sends the
 * open, close or visit request, and reattaches from the request callbacks, so reverting the switch
 * on failure sends no second request. Password editing goes out as a sticky OpenDialogEvent and
 * comes back as an EditNameEvent of type 5, and a LoadSambaInfoEvent forces a quiet reload.
 */
package com.cm.sjy.ui.device.manager.samba;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.event.device.EditNameEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.SHttpHelper;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.BaseOperatReq;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.dm.EditNameFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Samba内容片段
 * 描述：显示Samba相关信息和业务
 */
public class SambaContentFragment extends BaseSupportFragment {
    /**
     * Main Samba on/off switch; it has no listener until the first getSambaInfo callback attaches
     * one, so toggling it before then sends nothing.
     */
    @ViewInject(R.id.switch_samba)
    SwitchCompat switch_samba;
    /**
     * This and the other three layouts below are always shown or hidden together by setUIVisible,
     * following the Samba open state.
     */
    @ViewInject(R.id.layout_all_use)
    ConstraintLayout layout_all_use;
    @ViewInject(R.id.layout_info)
    ConstraintLayout layout_info;
    @ViewInject(R.id.layout_input_info)
    ConstraintLayout layout_input_info;
    @ViewInject(R.id.txt_sambe_name_des)
    TextView txt_sambe_name_des;
    @ViewInject(R.id.txt_ip_address_des)
    TextView txt_ip_address_des;
    @ViewInject(R.id.txt_input_account_des)
    TextView txt_input_account_des;
    @ViewInject(R.id.txt_input_pwd_des)
    TextView txt_input_pwd_des;
    /**
     * Allow-all-users switch; its listener is attached only when a load reports Samba as open.
     */
    @ViewInject(R.id.switch_all_use)
    SwitchCompat switch_all_use;
    @ViewInject(R.id.layout_all_use_info)
    ConstraintLayout layout_all_use_info;


    /**
     * The arguments Bundle is empty, so the fragment reads no parameters from it.
     */
    public static SambaContentFragment newInstance() {
        SambaContentFragment fragment = new SambaContentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_sambe_setting;
    }


    @Override
    protected void initView() {
        // First load shows the progress dialog; true also lets the failure path attach the Samba
        // switch listener.
        getSambaInfo(true);
    }

    /**
     * 获取samba信息
     *
     * @param showProgress 是否显示加载框
     */
    final void getSambaInfo(boolean showProgress) {
        // showProgress also tells the failure branch below whether this is the initial load.
        if (showProgress) {
            PDialogUtil.startProgress(context);
        }
        DeviceCmdAgent.getInstance().getSambaInfo(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String data) {
                LogUtils.i("code===" + code + " info===" + msg);
                PDialogUtil.stopProgress();
                // Failure path: the toast is skipped for the CMP_NO_P2P_PERMISSION code.
                if (!isSuccess()) {
                    // 20014 时不提示失败
                    if (code != ExceptionCom.ServerResponseCode.CMP_NO_P2P_PERMISSION) {
                        MethodUtils.showToast(context, getStr(R.string.get_samba_info_fail));
                    }
                    // Only on the initial load does failure attach the Samba listener here; quiet
                    // reloads attach it only in onHttpBaseSuccess.
                    if (showProgress) {
                        switch_samba.setOnCheckedChangeListener(getOnCheckChangeListener(1));
                    }

                }
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                super.onHttpBaseSuccess(code, msg, data);
                JSONObject object = new JSONObject(data);
                // optBoolean yields false when the key is missing, so a reply without sambaStatus
                // shows Samba as closed.
                boolean isOpen = object.optBoolean("sambaStatus");
                String sambeName = object.optString("sambaName");
                String ip = "smb://" + object.optString("localIp");
                String account = object.optString("account");
                String pwd = object.optString("pwd");
                String visitStatus = object.optString("visitStatus");
                // Only the exact string "1" means all users may access; "0", an empty string or a
                // missing key all give false.
                boolean isAllUse = !StringUtils.isEmpty(visitStatus) && "1".equals(visitStatus);
                // The state is set before the listener is attached, so loading the switch state
                // does not start an open or close request.
                switch_samba.setChecked(isOpen);
                switch_samba.setOnCheckedChangeListener(getOnCheckChangeListener(1));
                // When Samba is closed, the all-use switch, the text fields and the all-use
                // listener are left untouched.
                if (isOpen) {
                    //允许所有用户访问开关
                    switch_all_use.setChecked(isAllUse);

                    txt_sambe_name_des.setText(sambeName);
                    txt_ip_address_des.setText(ip);
                    txt_input_account_des.setText(account);
                    txt_input_pwd_des.setText(pwd);
                    switch_all_use.setOnCheckedChangeListener(getOnCheckChangeListener(2));
                }
                setUIVisible(isOpen);
            }
        });
    }

    /**
     * 是否显示samba信息相关布局
     *
     * @param isVisible
     */
    final void setUIVisible(boolean isVisible) {
        if (isVisible) {
            layout_all_use.setVisibility(View.VISIBLE);
            layout_info.setVisibility(View.VISIBLE);
            layout_input_info.setVisibility(View.VISIBLE);
            layout_all_use_info.setVisibility(View.VISIBLE);
        } else {
            layout_all_use.setVisibility(View.GONE);
            layout_info.setVisibility(View.GONE);
            layout_input_info.setVisibility(View.GONE);
            layout_all_use_info.setVisibility(View.GONE);
        }
    }


    /**
     * 获取开关事件
     *
     * @param type 1表示samba | 2表示允许所有用户访问
     */
    public CompoundButton.OnCheckedChangeListener getOnCheckChangeListener(final int type) {
        // type selects the behaviour: 1 for the Samba switch, 2 for the allow-all switch; other
        // values do nothing and leave the listener detached.
        return (buttonView, isChecked) -> {
            // Detaching first means the setChecked reverts below do not call this listener again;
            // every exit path must reattach one.
            buttonView.setOnCheckedChangeListener(null);
            switch (type) {
                case 1://Samba操作
                    // On a CMP device whose OS type is 1 or 3, no request is sent; a tips dialog
                    // is shown and the toggle is undone.
                    if (CMDeviceUtils.isCMP() && (CMDeviceUtils.getDeviceInfo2().getOsType() == 1 || CMDeviceUtils.getDeviceInfo2().getOsType() == 3)) {
                        new CMPSambaTipsDialog((context))
                                .showPopupWindow();
                        // Reverts the user's toggle while the listener is still detached, then
                        // reattaches it before returning.
                        buttonView.setChecked(!isChecked);
                        switch_samba.setOnCheckedChangeListener(getOnCheckChangeListener(1));
                        return;
                    }
                    if (isChecked) {
                        //打开
                        MethodUtils.onUMengEvent(context, "EVENT_372_3_1");
                        PDialogUtil.startProgress(context, getStr(R.string.open_sambaing));
                        DeviceCmdAgent.getInstance().openSamba(new WXJHttpBaseInter() {
                            // Set on success so that onFinish leaves the progress dialog up;
                            // getSambaInfo(false) then stops it in its own onFinish.
                            boolean isSuccess = false;

                            @Override
                            public void onFinish() {
                                if (!isSuccess)
                                    PDialogUtil.stopProgress();
                            }

                            @Override
                            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                                MethodUtils.showToast(context, getStr(R.string.samba_open_success));

                                isSuccess = true;
                                setUIVisible(true);
                                // The quiet reload refills the fields and, on success, reattaches
                                // the Samba switch listener, which this success branch does not do
                                // itself.
                                getSambaInfo(false);
                            }

                            @Override
                            public void onHttpBaseFinished(int code, String msg, String data) {
                                super.onHttpBaseFinished(code, msg, data);
                                MethodUtils.showToast(context, getStr(R.string.samba_open_fail));
                                buttonView.setChecked(false);
                                switch_samba.setOnCheckedChangeListener(getOnCheckChangeListener(1));
                            }

                            @Override
                            public void onFailure(StateException error, String msg) {
                                MethodUtils.showToast(context, getStr(R.string.samba_open_fail));
                                buttonView.setChecked(false);
                                switch_samba.setOnCheckedChangeListener(getOnCheckChangeListener(1));
                            }
                        });
                    } else {
                        //关闭
                        PDialogUtil.startProgress(context, getStr(R.string.close_sambaing));
                        // Unlike the open request, close reattaches the listener in onFinish, so
                        // it is restored whatever the outcome.
                        DeviceCmdAgent.getInstance().closeSamba(new WXJHttpBaseInter() {
                                                                    @Override
                                                                    public void onFinish() {
                                                                        PDialogUtil.stopProgress();
                                                                        switch_samba.setOnCheckedChangeListener(getOnCheckChangeListener(1));
                                                                    }

                                                                    @Override
                                                                    public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                                                                        MethodUtils.showToast(context, getStr(R.string.samba_close_success));
                                                                        // After closing, the info layouts are hidden without
                                                                        // another load; the text fields keep their old
                                                                        // values.
                                                                        setUIVisible(false);
                                                                    }

                                                                    @Override
                                                                    public void onHttpBaseFinished(int code, String msg, String data) {
                                                                        super.onHttpBaseFinished(code, msg, data);
                                                                        MethodUtils.showToast(context, getStr(R.string.samba_close_fail));
                                                                        // Reverts to on; the listener is still detached
                                                                        // here, so no new close request is sent.
                                                                        buttonView.setChecked(true);
                                                                    }

                                                                    @Override
                                                                    public void onFailure(StateException error, String msg) {
                                                                        MethodUtils.showToast(context, getStr(R.string.samba_close_fail));
                                                                        buttonView.setChecked(true);
                                                                    }
                                                                }
                        );
                    }
                    break;
                case 2://允许所有用户访问

                    MethodUtils.onUMengEvent(context, "EVENT_372_3_2");
                    // The progress text matches the direction of the change.
                    PDialogUtil.startProgress(context, isChecked ? getStr(R.string.samba_protocol_all_use_setting) : getStr(R.string.samba_protocol_all_no_use_setting));
                    // Sends 1 to allow all users and 0 to restrict access, the same values read
                    // back as visitStatus in getSambaInfo.
                    BaseOperatReq req = new BaseOperatReq(isChecked ? 1 : 0);
                    DeviceCmdAgent.getInstance().operateSambaVisit(req, new WXJHttpBaseInter() {
                        @Override
                        public void onFinish() {
                            PDialogUtil.stopProgress();
                            // Reattaches with the captured type, which is 2 on this path.
                            switch_all_use.setOnCheckedChangeListener(getOnCheckChangeListener(type));
                        }

                        @Override
                        public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                            MethodUtils.showToast(context, getStr(R.string.setting_success));
                        }

                        @Override
                        public void onHttpBaseFinished(int code, String msg, String data) {
                            super.onHttpBaseFinished(code, msg, data);
                            MethodUtils.showToast(context, getStr(R.string.setting_fail));
                            // Puts the switch back to its state before the toggle; no request
                            // follows, because the listener is still detached.
                            switch_all_use.setChecked(!isChecked);
                        }

                        @Override
                        public void onFailure(StateException error, String msg) {
                            MethodUtils.showToast(context, getStr(R.string.setting_fail));
                            switch_all_use.setChecked(!isChecked);
                        }
                    });
                    break;
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each time the fragment is destroyed, a TitleEvent is posted for DMBaseBottomActivity
        // subscribers.
        EventBus.getDefault().post(new DMBaseBottomActivity.TitleEvent());
    }

    /**
     * Click handler bound by xUtils to the password row, layout_input_pwd.
     */
    @Event(R.id.layout_input_pwd)
    private void editSambaPwd(View v) {
        // Stops when the device is offline.
        if (CMDeviceUtils.isOfflinelineWithToast(context)) {
            return;
        }
        // If the device cannot be renamed or the service cannot be reached, the click does
        // nothing.
        if (CMDeviceUtils.isCanSetDeviceName() && SHttpHelper.getInstance().isCanConnectService(context)) {
            DMBaseBottomActivity.OpenDialogEvent event = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(), new Bundle());
            event.isNewPage = false;
            event.title = MethodUtils.getString(R.string.edit_samba_pwd_title);
            event.showBack = true;
            event.rightTitle = MethodUtils.getString(R.string.string_complete);
            // The current password pre-fills the editor; the third argument, 5, is the type that
            // onEditNameEvent later accepts.
            event.supportFragment = EditNameFragment.newInstance(6, 20, 5, txt_input_pwd_des.getText().toString());
            // The event is sticky, so a subscriber that registers after the post still receives
            // it.
            EventBus.getDefault().postSticky(event);
        }
    }


    /**
     * Handles only type 5, the Samba password; EditNameEvents of other types stay sticky for other
     * subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditNameEvent(EditNameEvent event) {
        try {
            if (event.type == 5) {
                // Removing the sticky event stops the same edit from being delivered again on a
                // later registration.
                EventBus.getDefault().removeStickyEvent(event);
                // Only the displayed text changes; no request is sent from here.
                txt_input_pwd_des.setText(event.newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marker event with no fields; posting it asks this fragment to reload the Samba state.
     */
    public static class LoadSambaInfoEvent {

    }

    /**
     * Reloads without a progress dialog; the sticky event is not removed here, so EventBus keeps
     * it cached.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetSambaEvent(LoadSambaInfoEvent event) {
        try {
            getSambaInfo(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
