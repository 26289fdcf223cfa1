/*
 * Shows the device settings screen as a recycler list of menu rows, rebuilt from this fragment's
 * fields by getListInfo whenever device data changes. On start, initData asks the device for its
 * switch states and AP credentials (depending on model) and the server for the benefit-plan
 * record. Each callback stores what it parsed and then rebuilds the list. Toggling a switch row
 * calls operateAction, which sends a command and, on success or failure, sets the matching flag
 * before the list is redrawn. Tapping a text row posts a sticky OpenDialogEvent that opens a
 * sub-page, and edits made there come back through onEditNameEvent.
 */
package com.cm.sjy.ui.device.manager;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.benefitplan.BenefitPlanInfo;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.device.EditNameEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.SHttpHelper;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.request.cooperation.BaseCooperationProjectsReq;
import com.cm.sjy.protocol.wxj.BaseOperatReq;
import com.cm.sjy.service.BenefitPlanService;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.dm.EditNameFragment;
import com.cm.sjy.ui.device.manager.samba.SambaContentFragment;
import com.cm.sjy.ui.more.MoreDeviceInfoHV;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.ui.more.upnp.UpnpMainFragment;
import com.cm.sjy.ui.more.upnp.VirtualServerFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.wifi.WifiUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 设备设置页面
 */
public class DeviceSettingContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    /**
     * Switch states shown by the toggle rows; set from getDeviceState and from operateAction
     * results, and read only by getListInfo.
     */
    private boolean isDisExtranetAccessOn = false;
    private boolean isAPOn = false;
    private boolean isLcdOn = false;
    private boolean isLedOn = false;
    /**
     * Static, so the AP name and password are shared by every instance of this fragment; written
     * by getApInfo and onEditNameEvent, read by getListInfo and connectWifi.
     */
    public static String apName = "";
    public static String apPwd = "";
    /**
     * Server benefit-plan record for the current device; null until checkBenefitInfo parses a
     * non-empty reply, and set back to null after a successful exit.
     */
    BenefitPlanInfo deviceBenefitPlanInfo;

    /**
     * Creates the fragment with an empty argument Bundle; this class reads no arguments.
     */
    public static DeviceSettingContentFragment newInstance() {
        DeviceSettingContentFragment fragment = new DeviceSettingContentFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_device_setting;
    }

    @Override
    protected void initData() {
        // The order of requests matters only for which model gets which: CM1 skips both device
        // queries, CMP skips only the AP query, and every model checks the benefit plan.
        super.initData();
        //CM1 不获取设备状态
        if (!CMDeviceUtils.isCM1()) {
            getDeviceState();
            //CMP 不获取AP信息
            if (!CMDeviceUtils.isCMP()) {
                getApInfo();
            }
        }
        checkBenefitInfo();
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        MultipleMenuItemAdapter adapter = new MultipleMenuItemAdapter(getListInfo());
        // Runs when a toggle row changes; isChecked is the new state the user chose, and the item
        // id selects the operateAction type (4 AP, 1 LCD, 2 LED, 3 external access).
        adapter.setOnToggleCheckChangeListener((helper, item, isChecked) -> {
            // Fast repeated taps on the same row id are dropped, so one flick sends at most one
            // command.
            if (ViewClickUtil.isFastDoubleClick(item.id))
                return;
            if (item.id == R.id.ap_wifi) {
                operateAction(4, isChecked);
            } else if (item.id == R.id.anquan_lcd_layout) {
                operateAction(1, isChecked);
            } else if (item.id == R.id.anquan_led_layout) {
                operateAction(2, isChecked);
            } else if (item.id == R.id.anquan_disextranetaccount_layout) {
                MethodUtils.onUMengEvent(context, "EVENT_372_2");
                //如果在本地模式并且UPNP在开启状态的情况下点击外网禁止-开启需要提醒用户
                //1.判断是否是本地环境
                if (InfoTransLogic.getInstance().isNear()) {
                    //2.判断UPNP是打开的
                    if (InfoTransLogic.getInstance().isNear_UPNP()) {
                        // In local mode with UPnP on, no request is sent: the flag is set to the
                        // opposite of the new state, which is the value the switch had before the
                        // tap, and the list is rebuilt so the switch snaps back while a hint toast
                        // explains why.
                        isDisExtranetAccessOn = !isChecked;
                        refreshRecyclerView();
                        MethodUtils.showToast(context, R.string.device_add_set_wifi_title_hint);
                    } else {
                        operateAction(3, isChecked);
                    }
                } else {
                    operateAction(3, isChecked);
                }
            }
        });
        return adapter;
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View v, int position) {
                // Double-tap guard is keyed by list position here rather than item id, and an
                // offline device stops every row action after showing its own toast.
                if (ViewClickUtil.isFastDoubleClick(position))
                    return;
                if (CMDeviceUtils.isOfflinelineWithToast(context)) {
                    return;
                }
                try {
                    MultipleMenuItem item = mAdapter.getItem(position);
                    if (item == null) {
                        LogUtils.i("null  return");
                        return;
                    }
                    // Rows with id 0 are the spacer items from getListInfo and match no case, so
                    // tapping them does nothing.
                    switch (item.id) {
                        case R.id.anquan_hyjh_layout:
                            actionToExitEenefitInfo();
                            break;
                        case R.id.anquan_samba_layout:
                            MethodUtils.onUMengEvent(context, "EVENT_372_3");
                            DMBaseBottomActivity.OpenDialogEvent dialogEvent = new DMBaseBottomActivity.OpenDialogEvent(SambaContentFragment.class.getName(), new Bundle());
                            dialogEvent.isNewPage = false;
                            dialogEvent.title = MethodUtils.getString(R.string.samba_protocol);
                            dialogEvent.showBack = true;
                            dialogEvent.rightTitle = "";
                            dialogEvent.supportFragment = SambaContentFragment.newInstance();
                            // Posted sticky so the event is still delivered to a subscriber that
                            // registers after this post; the same pattern opens every sub-page
                            // below.
                            EventBus.getDefault().postSticky(dialogEvent);
                            break;
                        case R.id.anquan_upnp_layout:
                            MethodUtils.onUMengEvent(context, "EVENT_372_4");
                            DMBaseBottomActivity.OpenDialogEvent eventUpnpDialogEvent = new DMBaseBottomActivity.OpenDialogEvent(UpnpMainFragment.class.getName(), new Bundle());
                            eventUpnpDialogEvent.isNewPage = false;
                            eventUpnpDialogEvent.title = MethodUtils.getString(R.string.upnp_main_title);
                            eventUpnpDialogEvent.showBack = true;
                            eventUpnpDialogEvent.rightTitle = "";
                            eventUpnpDialogEvent.supportFragment = UpnpMainFragment.newInstance();
                            EventBus.getDefault().postSticky(eventUpnpDialogEvent);
                            break;
                        case R.id.ap_wifi_name:
                            // Name and password editing open only when the device allows renaming
                            // and the service is reachable; otherwise the tap is ignored without a
                            // message.
                            if (CMDeviceUtils.isCanSetDeviceName() && SHttpHelper.getInstance().isCanConnectService(context)) {
                                DMBaseBottomActivity.OpenDialogEvent editEvent = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(), new Bundle());
                                editEvent.isNewPage = false;
                                editEvent.title = MethodUtils.getString(R.string.edit_ap_wifi_name_title);
                                editEvent.showBack = true;
                                editEvent.rightTitle = MethodUtils.getString(R.string.string_complete);
                                // The last argument, 2 here and 3 for the password row, equals the
                                // event.type values that onEditNameEvent uses to update apName and
                                // apPwd.
                                editEvent.supportFragment = EditNameFragment.newInstance(1, 20, 2);
                                EventBus.getDefault().postSticky(editEvent);
                            }
                            break;
                        case R.id.ap_wifi_pwd:
                            if (CMDeviceUtils.isCanSetDeviceName() && SHttpHelper.getInstance().isCanConnectService(context)) {
                                DMBaseBottomActivity.OpenDialogEvent dialogEvent2 = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(), new Bundle());
                                dialogEvent2.isNewPage = false;
                                dialogEvent2.title = MethodUtils.getString(R.string.edit_ap_wifi_pwd_title);
                                dialogEvent2.showBack = true;
                                dialogEvent2.rightTitle = MethodUtils.getString(R.string.string_complete);
                                dialogEvent2.supportFragment = EditNameFragment.newInstance(6, 20, 3);
                                EventBus.getDefault().postSticky(dialogEvent2);
                            }
                            break;
                        case R.id.virtual_server_state:
                            DMBaseBottomActivity.OpenDialogEvent dialogEvent3 = new DMBaseBottomActivity.OpenDialogEvent(VirtualServerFragment.class.getName(), new Bundle());
                            dialogEvent3.isNewPage = false;
                            dialogEvent3.title = "虚拟服务器";
                            dialogEvent3.showBack = true;
                            dialogEvent3.rightTitle = "";
                            dialogEvent3.supportFragment = VirtualServerFragment.newInstance();
                            EventBus.getDefault().postSticky(dialogEvent3);
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while building a sub-page is logged and shown as a generic
                    // error toast instead of escaping the click handler.
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    showToast(R.string._exception_unknown);
                }
            }
        };
    }

    /**
     * 刷新列表中的数据
     */
    private void refreshRecyclerView() {
        // View.post defers the rebuild to a later main-thread turn, so it runs after any flag
        // changes made in the current callback and the adapter is not replaced while a toggle
        // callback is still running.
        mRecyclerView.post(() -> {
            mAdapter.setNewData(getListInfo());
        });
    }

    /**
     * Queries the device for its switch states; onFinish then rebuilds the list, so the toggles
     * show either the parsed values or the values they already had.
     */
    private void getDeviceState() {
        DeviceCmdAgent.getInstance().getDeviceStatus(new ActionWithCodeCallBack() {

            @Override
            protected void onFinish(int code, String info, String data) {
                LogUtils.i("code===" + code + " info===" + info);
                // A failure toast is shown unless the request succeeded or failed with
                // CMP_NO_P2P_PERMISSION, which is kept silent.
                if (!isSuccess() && code != ExceptionCom.ServerResponseCode.CMP_NO_P2P_PERMISSION) {
                    MethodUtils.showToast(context, getStr(R.string.get_device_status_fail));
                }
                mAdapter.setNewData(getListInfo());
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                super.onHttpBaseSuccess(code, info, data);
                JSONObject object = new JSONObject(data);
                object.getBoolean("isSambaOn");
                // getBoolean throws JSONException when a key is absent, so these required keys
                // abort parsing, while isDisExtranetAccessOn is guarded with has().
                isAPOn = object.getBoolean("isAPOn");
                // The AP state is also copied to the static MoreDeviceInfoHV.isAPOn.
                MoreDeviceInfoHV.isAPOn = isAPOn;
                isLedOn = object.getBoolean("isLedOn");
                isLcdOn = object.getBoolean("isLcdOn");
                // Reset before the optional key is read, so a reply without it shows the switch as
                // off instead of keeping an older value.
                isDisExtranetAccessOn = false;
                if (object.has("isDisExtranetAccessOn")) {
                    isDisExtranetAccessOn = object.getBoolean("isDisExtranetAccessOn");
                }
            }
        });
    }

    /**
     * Fetches the AP name and password; unlike getDeviceState, the list is rebuilt only on
     * success, inside onHttpBaseSuccess.
     */
    private void getApInfo() {
        DeviceCmdAgent.getInstance().getAPinfo(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String info, String data) {
                LogUtils.i("code===" + code + " info===" + info);
                if (!isSuccess() && code != ExceptionCom.ServerResponseCode.CMP_NO_P2P_PERMISSION) {
                    MethodUtils.showToast(context, getStr(R.string.get_ap_info_fail));
                }
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                super.onHttpBaseSuccess(code, info, data);
                // Parse errors are caught here, so a reply missing APName or pwd keeps whatever
                // was assigned before the failure and the list is still rebuilt.
                try {
                    JSONObject object = new JSONObject(data);
                    apName = object.getString("APName");
                    apPwd = object.getString("pwd");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter.setNewData(getListInfo());
            }
        });
    }

    // type: 1 = LCD, 2 = LED, 3 = 禁止外网访问, 4 = AP
    protected void operateAction(int type, boolean isChecked) {
        // Sends one on/off command to the device and shows a progress dialog until the result
        // arrives. Operation codes differ by type: LCD, LED and AP use 1 for on and 2 for off,
        // while external-access blocking uses 1 and 0. For example, turning the LED off gives type
        // 2, operation 2, api "operateLed".
        BaseOperatReq req = new BaseOperatReq(1);
        String blurb = "";
        String successStr = "";
        String errorStr = "";
        String apiName = "";
        if (type == 1) {
            req.setOperation(isChecked ? 1 : 2);
            apiName = "operateLcd";
        } else if (type == 2) {
            req.setOperation(isChecked ? 1 : 2);
            apiName = "operateLed";
        } else if (type == 3) {
            req.setOperation(isChecked ? 1 : 0);
            apiName = "operateDisExtranetAccess";
        } else if (type == 4) {
            req.setOperation(isChecked ? 1 : 2);
            apiName = "operateAP";
        }
        // Texts are chosen by apiName, which was set from type just above; a type outside 1 to 4
        // leaves apiName empty, so no text is chosen.
        if (apiName.equals("operateLed")) {
            blurb = getStr(isChecked ? R.string.open_leding : R.string.close_leding);
            successStr = getStr(isChecked ? R.string.led_open_success : R.string.led_close_success);
            errorStr = getStr(isChecked ? R.string.led_open_fail : R.string.led_close_fail);
        } else if (apiName.equals("operateLcd")) {
            blurb = getStr(isChecked ? R.string.open_lcding : R.string.close_lcding);
            successStr = getStr(isChecked ? R.string.lcd_open_success : R.string.lcd_close_success);
            errorStr = getStr(isChecked ? R.string.lcd_open_fail : R.string.lcd_close_fail);
        } else if (apiName.equals("operateDisExtranetAccess")) {
            blurb = getStr(isChecked ? R.string.open_disExtranetAccess : R.string.close_disExtranetAccess);
            successStr = getStr(isChecked ? R.string.disExtranetAccess_open_success : R.string.disExtranetAccess_close_success);
            errorStr = getStr(isChecked ? R.string.disExtranetAccess_open_fail : R.string.disExtranetAccess_close_fail);
            MethodUtils.onUMengEvent(context, "EVENT_315");
        } else if (apiName.equals("operateAP")) {
            blurb = getStr(isChecked ? R.string.open_aping : R.string.close_aping);
            successStr = getStr(isChecked ? R.string.ap_open_success : R.string.ap_close_success);
        }
        PDialogUtil.startProgress(context, blurb);

        // Copies are needed because successStr and errorStr are reassigned above, and the
        // anonymous callback can capture only effectively final locals.
        String finalSuccessStr = successStr;
        String finalErrorStr = errorStr;
        DeviceCmdAgent.postDevice(req, apiName, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                // The list is rebuilt once the request ends, showing whatever setChecked stored
                // during success or failure.
                refreshRecyclerView();
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                // setChecked here is the callback's private helper, so success stores the
                // requested state in the flag for this type.
                setChecked(isChecked);
                PDialogUtil.stopProgress();
                if (type == 4) {
                    MoreDeviceInfoHV.isAPOn = isChecked;
                    if (isChecked) {
                        // After the AP is turned on, the user is asked whether to join it;
                        // choosing yes starts connectWifi with a fresh retry count. The early
                        // return skips the success toast in that case, while turning the AP off
                        // falls through to the toast.
                        ConfirmDialog confirmDialog = new ConfirmDialog(context, null, getStr(R.string.open_ap_success_msg), getStr(R.string.yes_string), getStr(R.string.no_string), new UpdateData() {

                            @Override
                            public void update() {
                                retryCount = 0;
                                connectWifi();
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        confirmDialog.show();
                        return;
                    }
                }
                MethodUtils.showToast(context, finalSuccessStr);
            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                // Reached when the device answers with a non-success code: the flag is set back to
                // the state before the tap and the progress dialog is closed.
                super.onHttpBaseFinished(code, info, data);
                // For disable-external-access, code 20101 shows the server's own message (info)
                // instead of the generic failure text.
                if (type == 3) {
                    // For disable-external-access, code 20101 shows the server's own message
                    // (info) instead of the generic failure text.
                    if (code == 20101) {
                        MethodUtils.showToast(context, info);
                    } else {
                        MethodUtils.showToast(context, finalErrorStr);
                    }
                } else {
                    MethodUtils.showToast(context, finalErrorStr);
                }
                setChecked(!isChecked);
                PDialogUtil.stopProgress();

            }

            @Override
            public void onFailure(StateException stateExcepiton, String message) {
                // Transport failures behave like a non-success reply: error toast, flag restored,
                // progress closed.
                MethodUtils.showToast(context, finalErrorStr);
                setChecked(!isChecked);
                PDialogUtil.stopProgress();
            }

            // Maps type to the one flag it controls; the parameter shadows the outer isChecked, so
            // callers pass either the requested state or its inverse.
            private void setChecked(boolean isChecked) {
                if (type == 1) {
                    isLcdOn = isChecked;
                }
                if (type == 2) {
                    isLedOn = isChecked;
                }
                if (type == 3) {
                    isDisExtranetAccessOn = isChecked;
                }
                if (type == 4) {
                    isAPOn = isChecked;
                }
            }
        });
    }

    WifiUtils wifiUtils;
    /**
     * Attempts already made in the current AP join; reset to 0 before each new join and after a
     * successful connection.
     */
    int retryCount = 0;

    /**
     * Tries to join the AP using the stored name and password trimmed of spaces, at most three
     * attempts in all. The first runs with no delay and each retry waits 5000 ms: retryCount 0
     * runs at once, a failure makes it 1 and schedules a retry after 5 s, and a third failure
     * makes it 3, which ends the loop.
     */
    private void connectWifi() {
        if (retryCount < 3) {
            x.task().postDelayed(() -> {
                if (wifiUtils == null)
                    wifiUtils = new WifiUtils(context);
                String ssid = apName.trim();
                String password = apPwd.trim();
                boolean isConnected = wifiUtils.ConnectWifi(ssid, password);
                if (isConnected) {
                    retryCount = 0;
                } else {
                    retryCount++;
                    connectWifi();
                }
            }, retryCount == 0 ? 0 : 5 * 1000);
        }
    }

    /**
     * Receives results from the edit sub-page on the main thread; sticky, so an event posted
     * before this subscriber is registered is still delivered. Type 2 replaces the AP name, type 3
     * the password, and any other type changes nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditNameEvent(EditNameEvent event) {
        try {
            if (event.type == 2) {
                apName = event.newName;
                refreshRecyclerView();
            }
            if (event.type == 3) {
                apPwd = event.newName;
                refreshRecyclerView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<MultipleMenuItem> getListInfo() {
        // Builds the rows from the current flags, static AP values and model checks. Each section
        // uses the same wrapper: an item with type 1000, the real rows, then items with types 1001
        // and 1003, all with id 0. Text rows use type 2 with ItemText and switch rows use type 3
        // with ItemToggle.
        List<MultipleMenuItem> list = new ArrayList<>();
        /**
         * //====================================samba协议
         */
        if (!CMDeviceUtils.isCM1()) {
            list.add(new MultipleMenuItem(0, 1000, ""));
            list.add(new MultipleMenuItem(R.id.anquan_samba_layout, 2, getString(R.string.samba_protocol), new MultipleMenuItem.ItemText("")));
            list.add(new MultipleMenuItem(0, 1001, ""));
            list.add(new MultipleMenuItem(0, 1003, ""));
        }
        /**
         * //====================================虚拟服务器
         */
        if (VirtualServerFragment.isUsedThisFun()) {
            list.add(new MultipleMenuItem(0, 1000, ""));
            list.add(new MultipleMenuItem(R.id.virtual_server_state, 2, "虚拟服务器", new MultipleMenuItem.ItemText("")));
            list.add(new MultipleMenuItem(0, 1001, ""));
            list.add(new MultipleMenuItem(0, 1003, ""));
        }
        /**
         * //====================================UPNP协议
         */
        if (CMDeviceUtils.canUsedUPnpVersion(WorkApp.getDeviceModel().deviceSN) && CMDeviceUtils.isDeviceAdmin()) {
            list.add(new MultipleMenuItem(0, 1000, ""));
            list.add(new MultipleMenuItem(R.id.anquan_upnp_layout, 2, getString(R.string.upnp_main_title), new MultipleMenuItem.ItemText("")));
            list.add(new MultipleMenuItem(0, 1001, ""));
            list.add(new MultipleMenuItem(0, 1003, ""));
        }

        //CMP、CM1、CMM 不显示AP设置
        if (!CMDeviceUtils.isCMP() && !CMDeviceUtils.isCM1() && !CMDeviceUtils.isCMM()) {
            list.add(new MultipleMenuItem(0, 1000, ""));
            list.add(new MultipleMenuItem(R.id.ap_wifi, 3, getString(R.string.ap_setting), new MultipleMenuItem.ItemToggle(isAPOn)));
            list.add(new MultipleMenuItem(R.id.ap_wifi_name, 2, getString(R.string.ap_wifi_name), new MultipleMenuItem.ItemText(apName)));
            list.add(new MultipleMenuItem(R.id.ap_wifi_pwd, 2, getString(R.string.ap_wifi_pwd), new MultipleMenuItem.ItemText(apPwd)));
            list.add(new MultipleMenuItem(0, 1001, ""));
            list.add(new MultipleMenuItem(0, 1003, ""));
        }

        //========================CM2、CM3、CMP 显示开关项=====================================
        if (CMDeviceUtils.isCM2() || CMDeviceUtils.isCM3() || CMDeviceUtils.isCMP()) {
            list.add(new MultipleMenuItem(0, 1000, ""));
            if (!CMDeviceUtils.isCM3() && !CMDeviceUtils.isCMP()) {
                //CM3、CMP 没有lcd开关
                list.add(new MultipleMenuItem(R.id.anquan_lcd_layout, 3, getString(R.string.lcd_switch), new MultipleMenuItem.ItemToggle(isLcdOn)));
            }
            if (!CMDeviceUtils.isCMP()) {
                //CMP 没有led开关
                list.add(new MultipleMenuItem(R.id.anquan_led_layout, 3, getString(R.string.pilot_switch), new MultipleMenuItem.ItemToggle(isLedOn)));
            }
            if (CMDeviceUtils.isSupportV2_5()) {
                list.add(new MultipleMenuItem(R.id.anquan_disextranetaccount_layout, 3, getString(R.string.device_is_only_lan), new MultipleMenuItem.ItemToggle(isDisExtranetAccessOn)));
            }
            list.add(new MultipleMenuItem(0, 1001, ""));
            list.add(new MultipleMenuItem(0, 1003, ""));
        }
        //===================================权益计划===================================
        if (canOpBenefitPlan()) {
            list.add(new MultipleMenuItem(0, 1000, ""));
            list.add(new MultipleMenuItem(R.id.anquan_hyjh_layout, 2, getString(R.string.exit_benefit_plan), new MultipleMenuItem.ItemText("")));
            list.add(new MultipleMenuItem(0, 1001, ""));
            list.add(new MultipleMenuItem(0, 1003, ""));
        }
        return list;
    }

    /**
     * 是否可以取消权益计划
     */
    private boolean canOpBenefitPlan() {
        // No record yet means the plan cannot be left; otherwise the device must have a positive
        // cooperation id and the plan must not be stopped.
        if (deviceBenefitPlanInfo == null)
            return false;
        return deviceBenefitPlanInfo.getCooperationId() > 0 && !deviceBenefitPlanInfo.isIs_stop();
    }

    /**
     * 检测是否有权益计划
     */
    private void checkBenefitInfo() {
        // Asks the server for the device's benefit-plan record. A non-empty reply is parsed with
        // Gson and the list rebuilt, while empty replies, error codes and failures leave the
        // current record and rows unchanged.
        BenefitPlanService service = new BenefitPlanService();
        BaseCooperationProjectsReq req = new BaseCooperationProjectsReq(WorkApp.getDeviceModel().getDeviceId());
        service.getDeviceCPInfo(req, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                if (!StringUtils.isEmptyOrNull(data)) {
                    deviceBenefitPlanInfo = new Gson().fromJson(data, BenefitPlanInfo.class);
                    mAdapter.setNewData(getListInfo());
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                super.onHttpBaseFinished(code, info, data);
            }

            @Override
            public void onFailure(StateException stateExcepiton, String message) {
            }
        });
    }

    /**
     * 显示退出权益计划
     */
    public void actionToExitEenefitInfo() {
        // Shows a bottom list with one confirm item under the exit title; tapping any item calls
        // exitBenefitInfo.
        NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                exitBenefitInfo();
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.exit_benefit_plan));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> data) {
                data.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_ok))
                        .setActionNameColor(R.color.dialog_item_color_1));
                return super.datas(data);
            }
        });
        normalListDialog.show();
    }

    /**
     * 退出权益计划
     */
    public void exitBenefitInfo() {
        // Leaves the benefit plan using the cooperation id of the stored record, so it must run
        // only while deviceBenefitPlanInfo is non-null. Progress stays up until onFinish.
        PDialogUtil.startProgress(context, "");
        BaseCooperationProjectsReq req = new BaseCooperationProjectsReq();
        req.setCooperationId(deviceBenefitPlanInfo.getCooperationId());
        req.setDeviceId(WorkApp.getDeviceModel().getDeviceId());
        BenefitPlanService service = new BenefitPlanService();
        service.leftCooperationProjects(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                // Clearing the record makes canOpBenefitPlan false, so the rebuilt list no longer
                // shows the exit row.
                deviceBenefitPlanInfo = null;
                MethodUtils.showToast(context, getStr(R.string.benefit_plan_exit_success));
                mAdapter.setNewData(getListInfo());
            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                super.onHttpBaseFinished(code, info, data);
                // A NO_PERMISSION reply gets its own message; any other non-success code shows the
                // generic exit failure.
                if (code == ExceptionCom.DeviceStatusCode.NO_PERMISSION) {
                    MethodUtils.showToast(context, getStr(R.string.no_permissions));
                } else {
                    MethodUtils.showToast(context, getStr(R.string.benefit_plan_exit_fail));
                }
            }

            @Override
            public void onFailure(StateException stateExcepiton, String message) {
                MethodUtils.showToast(context, getStr(R.string.benefit_plan_exit_fail));
            }
        });

    }


}
