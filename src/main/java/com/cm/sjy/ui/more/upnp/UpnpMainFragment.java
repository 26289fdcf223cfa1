/*
 * Shows the UPnP port mapping state of the current device and lets the user request or remove a
 * mapping through DeviceCmdAgent. The state lives in the shared device model from WorkApp:
 * initData draws it from the cached model, then refreshes it with a device-info request and draws
 * it again. setUpnp and clearUpnp update the model, save it through DeviceTableHelper, redraw
 * through setSupportUpnp and reset the device connection. isChecking blocks both buttons while a
 * set request runs.
 */
package com.cm.sjy.ui.more.upnp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.source.local.device.DeviceTableHelper;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.response.GetDeviceInfo2Resp;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import views.OnLineImageView;

public class UpnpMainFragment extends BaseSupportFragment {

    public static UpnpMainFragment newInstance() {

        Bundle args = new Bundle();

        UpnpMainFragment fragment = new UpnpMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        super.initData();
        // Draws from the cached model at once, so the screen has a state while the request runs.
        setSupportUpnp();
        new LoadDeviceInfo2().onlyloadDeviceInfo2(new LoadDeviceInfo2.OnResulInfoListener() {
            @Override
            public void onHttpBaseSuccess(GetDeviceInfo2Resp resp) {
                try {
                    WorkApp.hasOperateCode = resp.hasOperateCode;
                    // A state of -1 leaves the model's UPnP state, port and IP as they are; only
                    // hasOperateCode is always taken.
                    if (resp.upnpState != -1) {
                        WorkApp.getDeviceModel().setUpnpState(resp.upnpState);
                        WorkApp.getDeviceModel().upnpPort = resp.upnpPort;
                        WorkApp.getDeviceModel().realIp = resp.realIp;
                    }
                    setSupportUpnp();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * These views are bound by xUtils ViewInject to the layout ids shown.
     */
    @ViewInject(R.id.upnp_state_loading)
    AVLoadingIndicatorView upnp_state_loading;
    @ViewInject(R.id.setUpnp_loading)
    AVLoadingIndicatorView setUpnp_loading;
    @ViewInject(R.id.setUpnp_loading_text)
    TextView setUpnp_loading_text;
    @ViewInject(R.id.upnp_support_txt)
    TextView upnp_support_txt;
    @ViewInject(R.id.upnp_state)
    OnLineImageView upnpStateImage;
    @ViewInject(R.id.clearUpnp)
    TextView clearUpnp;


    /**
     * xUtils binds clicks on the three views to this method; the double-click guard is keyed by
     * the view id.
     */
    @Event(value = {R.id.setUpnp, R.id.clearUpnp, R.id.upnp_tips_action})
    private void onNewClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        switch (view.getId()) {
            case R.id.setUpnp:
                // isChecking is true only while setUpnp runs, so set and clear are both refused
                // during a set request.
                if (isChecking) return;
                MethodUtils.onUMengEvent(context, "EVENT_372_4_1");
                setUpnp();
                break;
            case R.id.clearUpnp:
                if (isChecking) return;
                clearUpnp();
                break;
            case R.id.upnp_tips_action:
                MethodUtils.onUMengEvent(context, "EVENT_372_4_2");
                goHelp();
                break;
        }
    }

    private void goHelp() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEB_VIEW", Constants.WebViewType.URL);
        // The help page is the server base from WXJDeviceHttpConfigs with the UPnP setting page
        // path appended.
        intent.putExtra("WEB_VIEW_URL", com.cm.sjy.http.WXJDeviceHttpConfigs.server("http://203.0.113.10:3112/") + "upnp/upnpSetting.html");
        context.startActivity(intent);
    }

    boolean isChecking = false;

    /**
     * Stores the flag and switches the spinners, the button label and the support text; the
     * support text is hidden while a request runs.
     */
    private void setUpnpLoading(boolean isChecking) {
        this.isChecking = isChecking;
        if (isChecking) {
            upnp_state_loading.setVisibility(View.VISIBLE);
            setUpnp_loading.setVisibility(View.VISIBLE);
            setUpnp_loading_text.setText(getStr(R.string.more_upnp_set_btn_text2));
            upnp_support_txt.setVisibility(View.GONE);
        } else {
            upnp_state_loading.setVisibility(View.GONE);
            setUpnp_loading.setVisibility(View.GONE);
            setUpnp_loading_text.setText(getStr(R.string.more_upnp_set_btn_text1));
            upnp_support_txt.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示不支持的地方
     */
    private void setSupportUpnp() {
        // The clear button is shown only when the model reports UPnP support.
        if (WorkApp.getDeviceModel().canSupportUpnp()) {
            upnpStateImage.setOnline(true);
            upnp_support_txt.setText(getStr(R.string.more_upnp_support));
            upnp_support_txt.setTextColor(Color.parseColor("#36B37C"));
            clearUpnp.setVisibility(View.VISIBLE);
        } else {
            upnpStateImage.setOnline(false);
            upnp_support_txt.setText(getStr(R.string.more_upnp_nosupport));
            upnp_support_txt.setTextColor(getColor(R.color.gray));
            clearUpnp.setVisibility(View.GONE);
        }
    }


    private void setUpnp() {
        setUpnpLoading(true);
        // The state before the request is kept so that onFinish can tell whether it changed.
        int oldUpnpState = WorkApp.getDeviceModel().upnpState;
        DeviceCmdAgent.getInstance().setUpnpMapping(new ActionCallback() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                super.onHttpBaseSuccess(code, msg, data);
                MethodUtils.showToast(context, msg);
                // The reply data is parsed as JSON; optString gives "" for a missing ip or port.
                JSONObject object = new JSONObject(data);
                String ip = object.optString("ip");
                String port = object.optString("port") + "";
                WorkApp.getDeviceModel().upnpPort = port;
                WorkApp.getDeviceModel().realIp = ip;
                // On success the state becomes 1 and the model is saved.
                WorkApp.getDeviceModel().setUpnpState(1);
                DeviceTableHelper.getInstance().saveOrUpdate(WorkApp.getDeviceModel());
            }

            @Override
            protected void onFinish(boolean failed, String resu) {
                // Runs on both outcomes. A failure sets the state to 0 in memory only. Example:
                // old 1 and a failure gives 0, a change, so the connection resets; old 1 and a
                // success gives 1, so nothing resets.
                setUpnpLoading(false);
                if (failed) {//失败就置空
                    WorkApp.getDeviceModel().setUpnpState(0);
                    showHelpDialog(resu);
                }
                setSupportUpnp();
                if (oldUpnpState != WorkApp.getDeviceModel().upnpState) {
                    //状态变化了重置设备链接
                    InfoTransLogic.getInstance().reSetConnectState(true);
                }
            }
        });
    }

    private void showHelpDialog(String msg) {
        // Skips the dialog when the fragment has no activity or it is finishing.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        // The confirm button opens the help page; the close button does nothing.
        ConfirmDialog dlg = new ConfirmDialog(context, "", msg, getStr(R.string.look_help), getStr(R.string.close), new UpdateData() {
            @Override
            public void update() {
                goHelp();
            }

            @Override
            public void cancel() {

            }
        });
        dlg.show();
    }

    private void clearUpnp() {
        // Clearing shows a progress dialog instead of setting isChecking.
        PDialogUtil.startProgress(context);
        DeviceCmdAgent.getInstance().clearUpnpMapping(new ActionCallback() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                super.onHttpBaseSuccess(code, msg, data);
                MethodUtils.showToast(context, getStr(R.string.setting_success));
                // Success sets the state to 0, saves the model and redraws.
                WorkApp.getDeviceModel().setUpnpState(0);
                DeviceTableHelper.getInstance().saveOrUpdate(WorkApp.getDeviceModel());
                setSupportUpnp();
            }

            @Override
            protected void onFinish(boolean failed, String resu) {
                PDialogUtil.stopProgress();
                // The connection is reset after every successful clear, without comparing it to
                // the old state.
                if (failed) {
                    MethodUtils.showToast(context, getStr(R.string.setting_fail));
                } else {
                    //状态变化了重置设备链接
                    InfoTransLogic.getInstance().reSetConnectState(true);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts a TitleEvent for its subscribers when this screen is destroyed.
        EventBus.getDefault().post(new DMBaseBottomActivity.TitleEvent());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_device_upnp;
    }
}
