/*
 * Shows the device-management menu as a list and sends each tapped item to a screen, a dialog or a
 * device command. The menu items come from LocalDataProvider, and the list is rebuilt when the
 * page becomes visible and when a sticky device-name edit event arrives. Unbinding and clearing
 * all device data both send a request through DeviceCmdAgent. On an accepted result code, both
 * share unBindeDeviceActionSuccess, which clears the device from WorkApp's static state and the
 * local tables in two delayed steps and then navigates away. The operation code for a clear
 * reaches clearDeviceData either straight from OperateCodeDialog or through onActivityResult with
 * INPUT_OPERAT_CODE.
 */
package com.cm.sjy.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.source.local.device.DeviceTableHelper;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.OperateCodeDialog;
import com.cm.sjy.event.device.EditNameEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.net.UserService;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.ClearDeviceDataRequest;
import com.cm.sjy.protocol.wxj.UserActiviExitReq;
import com.cm.sjy.ui.datamigration.DataMigrationActivity;
import com.cm.sjy.ui.device.add.DeviceAddActivity;
import com.cm.sjy.ui.device.manager.DeviceSettingContentFragment;
import com.cm.sjy.ui.device.manager.disk.DiskContentFragment;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.dm.DMDevcieInfoFragment;
import com.cm.sjy.ui.device.manager.dm.EditNameFragment;
import com.cm.sjy.ui.device.manager.dm.HelperRebootDevice;
import com.cm.sjy.ui.device.manager.sharedevice.V3ShareDeviceFragment;
import com.cm.sjy.ui.device.operatecode.OpCodeContentFragment;
import com.cm.sjy.ui.device.operatecode.OperateCodeFragment;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.home.v3.V3DevicesAdapter;
import com.cm.sjy.ui.more.about.AboutActivityV2;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.ui.more.setting.SettingActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalInfoModel;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.ui.openedition.certificate.CertificateActivity;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * mAdapter and context are used throughout but declared in RVFragment or its ancestors. The
 * adapter's data is replaced wholesale with setNewData rather than edited item by item.
 */
public class MoreDeviceInfoMainFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    /**
     * Created in initView, so it is null before the base class runs that hook.
     */
    UserService userService;

    /**
     * Sets an empty Bundle, so getArguments returns a non-null bundle that carries no values.
     */
    public static MoreDeviceInfoMainFragment newInstance() {
        Bundle args = new Bundle();
        MoreDeviceInfoMainFragment fragment = new MoreDeviceInfoMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    protected boolean usedImmersionBar() {
        // Puts the status bar area on the view R.id.top_view, with dark status icons and the
        // navigation bar colored like the fragment background; the tag names this configuration.
        // It then returns true.
        ImmersionBar.with(this).statusBarView(R.id.top_view).
                navigationBarColor(R.color.full_fragment_bg).statusBarDarkFont(true).addTag("MoreDeviceInfoMainFragment").init();
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.device_manager);
        userService = new UserService();
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // Gives the first menu contents. The same provider call is repeated in onSupportVisible
        // and onEditNameEvent so the list always shows what the provider returns at that moment.
        return new MultipleMenuItemAdapter(LocalDataProvider.getInstance().getMoreDeviceInfoMainMenuNew());
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // The divider is transparent and its size provider returns 0 for every position, so items
        // sit with no visible gap.
        return new HorizontalDividerItemDecoration.Builder(context).color(getColor(R.color.transparent))
                .sizeProvider((position, parent) -> 0)
                .build();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs each time the page becomes visible again, for example on return from a page opened
        // from this menu. Changes made there, such as a new device name, then replace the list
        // shown.
        mAdapter.setNewData(LocalDataProvider.getInstance().getMoreDeviceInfoMainMenuNew());
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Throttles repeated taps on the same position, so a double tap opens a page or
                // sends a command only once.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                // Any exception during dispatch is caught below, logged and reported with a
                // generic toast, so a failing item never crashes the page.
                try {
                    MultipleMenuItem item = mAdapter.getItem(position);
                    if (item == null) {
                        LogUtils.i("null  return");
                        return;
                    }
                    // Dispatches on the item's resource id. An id that matches no case does
                    // nothing.
                    switch (item.id) {
                        // Each DMBaseBottomActivity.startActivity call here passes a fragment
                        // instance, a page title and true.
                        case R.id.item_base_info:
                            //设备信息
                            DMBaseBottomActivity.startActivity(context, DMDevcieInfoFragment.newInstance(),
                                    getStr(R.string.device_info),true);
                            break;
                        case R.id.item_disk:
                            //磁盘管理
                            MethodUtils.onUMengEvent(context, "EVENT_370");
                            DMBaseBottomActivity.startActivity(context, DiskContentFragment.newInstance(),
                                    getStr(R.string.disk_manager),true);
                            break;
                        case R.id.item_device_setting:
                            //设备设置
                            MethodUtils.onUMengEvent(context, "EVENT_372");
                            DMBaseBottomActivity.startActivity(context,DeviceSettingContentFragment.newInstance(),
                                    getStr(R.string.device_setting),true);
                            break;
                        case R.id.item_edit_device_name:
                            //设备名称
                            if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                                MethodUtils.onUMengEvent(context, "EVENT_372_1");
                                Bundle bundle = new Bundle();
                                // The event carries the fragment's class name with an empty
                                // bundle. The fields set after it give a new page with a title, a
                                // back button and a right-side action label.
                                DMBaseBottomActivity.OpenDialogEvent event = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(), bundle);
                                event.isNewPage = true;
                                event.title = MethodUtils.getString(R.string._set_device_name_dialog_tip);
                                event.showBack = true;
                                event.rightTitle = MethodUtils.getString(R.string.string_complete);
                                // Passes the lengths 1 and 20 and the type EDIT_DEVICE_NAME to
                                // EditNameFragment. The EditNameEvent of that type handled in
                                // onEditNameEvent refreshes this menu.
                                event.supportFragment = EditNameFragment.newInstance(1,20,EditNameFragment.EDIT_DEVICE_NAME);
                                DMBaseBottomActivity.startActivity(context,event,true);
                            }
                            break;
                        case R.id.item_security_setting:
                            //安全设置
                            MethodUtils.onUMengEvent(context, "EVENT_371");
                            // WorkApp.hasOperateCode chooses the page. Without a code, the user
                            // creates one; with a code, the user manages it. The flag is reset to
                            // false in unBindeDeviceActionSuccess.
                            if (!WorkApp.hasOperateCode) {
                                DMBaseBottomActivity.startActivity(context,
                                        OperateCodeFragment.newInstance(false,false,true),
                                        getStr(R.string._txt_create_operate_code),true);
                            } else {
                                DMBaseBottomActivity.startActivity(context,
                                        OpCodeContentFragment.newInstance(),
                                        getStr(R.string.security_setting),true);
                            }
                            break;
                        case R.id.item_migration:
                            MethodUtils.onUMengEvent(context, "EVENT_386");
                            //数据迁移
                            if (InfoTransLogic.getInstance().isNearNoUPnp()) {
                                // Migration opens only when InfoTransLogic.isNearNoUPnp() is true;
                                // otherwise a toast explains the feature's condition.
                                LogUtils.i("数据迁移");
                                DataMigrationActivity.startActivity(getContext());
                            } else {
                                MethodUtils.showToast(getContext(), R.string.migration_fun_tips);
                            }
                            break;
                        case R.id.item_certificate_setting:
                            //证书管理
                            MethodUtils.onUMengEvent(context, "EVENT_388");
                            CertificateActivity.startActivity(context);
                            break;
                        // The reboot flow is handled entirely by HelperRebootDevice, built with
                        // this page's context.
                        case R.id.item_reboot_device:
                            //重启设备
                            new HelperRebootDevice(context).reboot();
                            break;
                        case R.id.item_bluetooth:
                            //蓝牙配网
                            MethodUtils.onUMengEvent(context, "EVENT_374");
                            // The Wi-Fi setup screen starts inside the callback given to
                            // checkPermissionsOk, not directly.
                            DeviceAddActivity.checkPermissionsOk(() -> DeviceAddActivity.startActivitySetWifi(getActivity()));
                            break;
                        case R.id.item_online_service:
                            //在线客服
                            startWebView(Constants.WebViewType.HELP);
                            break;
                        case R.id.item_face_to_face:
                            //面对面传输
                            MethodUtils.onUMengEvent(context, "EVENT_376");
                            // Opens the share page with an empty title and true passed to its
                            // factory.
                            DMBaseBottomActivity.startActivity(context,V3ShareDeviceFragment.newInstance(true),"",true);
                            break;
                        case R.id.item_about:
                            //关于
                            startActivity(AboutActivityV2.class);
                            break;
                        case R.id.item_setting:
                            MethodUtils.onUMengEvent(context, "EVENT_373");
                            // The settings item passes 1 and the backup-settings item below passes
                            // 0 to the same activity.
                            SettingActivity.startActivity(context,1);
                            break;
                        case R.id.item_base_backup_set:
                            //备份设置
                            MethodUtils.onUMengEvent(context, "EVENT_369");
                            SettingActivity.startActivity(context,0);
                            break;
                        case R.id.item_unbind_device:
                            //解绑设备
                            MethodUtils.onUMengEvent(context, "EVENT_396");
                            unbindDevice();
                            break;
                        case R.id.item_shopping:
                            //商城
                            CMIntentUtils.newShop(context);
                            break;
                        case R.id.item_clean_device_all_data:
                            //清除设备所有数据
                            if (CMDeviceUtils.isCMM()) {
                                // When CMDeviceUtils.isCMM() is true, the code typed into
                                // OperateCodeDialog goes straight to clearDeviceData, and the
                                // break skips the admin path. Otherwise the admin dialogs open
                                // only when hasOpCode() returns true.
                                new OperateCodeDialog(context, getString(R.string._dialog_content_clear_wxj_all_data), fromatCode -> {
                                    try {
                                        clearDeviceData(fromatCode);
                                    } catch (Exception e) {
                                        LogUtils.e(e.toString());
                                    }
                                }, false).show();
                                break;
                            }
                            if (hasOpCode()) {
                                clearDeviceDataForAdmin();
                            }
                            break;
                        case R.id.item_pc_info:
                            //电脑端使用指南
                            Intent intent = new Intent(context, WebViewActivity.class);
                            // The page type and URL travel as the extras "WEB_VIEW" and
                            // "WEB_VIEW_URL". The URL is the base returned by
                            // WXJDeviceHttpConfigs.server followed by a fixed guide page path.
                            intent.putExtra("WEB_VIEW", Constants.WebViewType.PC_AND_TV_GUIDE);
                            intent.putExtra("WEB_VIEW_URL", com.cm.sjy.http.WXJDeviceHttpConfigs.server("https://vendor.example/") + "static-page/guide/guide.html");
                            context.startActivity(intent);
                            break;
                    }
                } catch (Exception e) {
                    // Reached by any failure in the item handling above, including failures from
                    // started activities and dialogs.
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    showToast(R.string._exception_unknown);
                }
            }
        };
    }


    /**
     * This is a sticky subscription, so a name edit posted while this page was not listening is
     * still delivered. The event is removed only for EDIT_DEVICE_NAME, which keeps events of other
     * types for other listeners. The menu is then rebuilt so the new name is shown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditNameEvent(EditNameEvent event) {
        try {
            if (event.type == EditNameFragment.EDIT_DEVICE_NAME) {
                EventBus.getDefault().removeStickyEvent(event);
                mAdapter.setNewData(LocalDataProvider.getInstance().getMoreDeviceInfoMainMenuNew());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code used when the clear-data flow opens the operation-code page for a result.
     * onActivityResult matches it before reading the code.
     */
    private int INPUT_OPERAT_CODE = 10002;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the request code matches, the result code is exactly 1 and an Intent came
        // back. Any other result, such as backing out of the page, clears nothing.
        if (requestCode == INPUT_OPERAT_CODE && resultCode == 1) {
            if (data != null) {
                // The entered code comes back in the "fromatCode" extra and goes unchanged to
                // clearDeviceData, which hashes it.
                final String fromatCode = data.getStringExtra("fromatCode");
                LogUtils.i("+data code: " + fromatCode);
                clearDeviceData(fromatCode);
            }
        }

    }

    //管家清除设备数据按钮
    private void clearDeviceDataForAdmin() {
        // Offers one of two dialogs. Without an operation code, the user is sent to create one;
        // with a code, the user goes to the page that takes the code, whose result returns here.
        if (!WorkApp.hasOperateCode) {
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {

                //创建操作码
                @Override
                public void onItemClick(int position) {
                    // Position 0 is the only action item added in datas below.
                    if (position == 0) {
                            DMBaseBottomActivity.startActivity(context,
                                    OperateCodeFragment.newInstance(false,false,true),
                                    getStr(R.string._txt_create_operate_code),true);
                    }

                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string._txt_create_operate_code),
                            MethodUtils.getString(R.string.no_operat_code_tip));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string._txt_create_operate_code), "")
                            .setActionNameColor(R.color.v3_title_name_color));
                    // The action item is added before the list is handed to the interface's
                    // default datas handling.
                    return super.datas(datas);
                }
            }).show();

        } else {//输入操作码后清除所有数据
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        //输入操作码
                        DMBaseBottomActivity.startForResultActivity(context, OperateCodeFragment.newInstance(true, false, true), DMDevcieInfoFragment.class.getName(),
                                getStr(R.string.clean_device_all_data), true, INPUT_OPERAT_CODE);

                    }
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.unbind_device),
                            MethodUtils.getString(R.string.clear_device_data_new_tip));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.contiue_unbind_device), "")
                            .setActionNameColor(R.color.dialog_item_color_1));
                    return super.datas(datas);
                }
            }).show();
        }
    }

    private void clearDeviceData(String fromatCode) {
        try {
            // The progress dialog stays up until onFinish. A failure stops it at once; success
            // stops it in unBindeDeviceActionSuccess about two seconds later.
            PDialogUtil.startProgress(context, getResources().getString(R.string._pb_network_loading_tip));
            // The request carries the SHA-1 of the entered code, not the code itself.
            ClearDeviceDataRequest request = new ClearDeviceDataRequest(CMEncrypUtil.SHA1(fromatCode));
            DeviceCmdAgent.getInstance().clearDeviceData(request, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int code, String msg, String data) {
                    // Three result codes count as success: EXCEPTION_SUCCESS, NO_ACCESS_DEVICE and
                    // 40034. With any of them the local teardown runs with isCleanAll true, which
                    // later shows the confirmation dialog. Any other code shows the server
                    // message, and prefixing "" turns a null msg into the text "null" instead of
                    // failing.
                    if (code == ExceptionCom.EXCEPTION_SUCCESS || code == ExceptionCom.DeviceStatusCode.NO_ACCESS_DEVICE || code == 40034) {//执行成功
                        unBindeDeviceActionSuccess(WorkApp.getDeviceModel(), true);
                    } else {
                        PDialogUtil.stopProgress();
                        showToast("" + msg);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void unbindDevice() {
        //设备绑定者
        if (CMDeviceUtils.isDeviceAdmin()) {
            showToast(getStr(R.string.user_can_use));
            return;
        }

        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                MethodUtils.onUMengEvent(context, "EVENT_396_1");
                // Position 0 exits without deleting user data and position 1 deletes it, matching
                // the order of the two items added in datas.
                if (position == 0) {
                    userActiviExit(false);
                } else if (position == 1) {
                    userActiviExit(true);
                }
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.unbind_device_holder_data),
                        MethodUtils.getString(R.string.unbind_device_holder_data_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.unbind_device_type1), "")
                        .setActionNameColor(R.color.black20));
                datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.unbind_device_type2), "")
                        .setActionNameColor(R.color.black20));
                return super.datas(datas);
            }
        }).show();

    }

    /**
     * Sends the exit request with the chosen deleteUserData flag. On success it runs the same
     * teardown as clearing data, with isCleanAll false.
     */
    private void userActiviExit(boolean deleteUserData) {
        PDialogUtil.startProgress(context, "");
        UserActiviExitReq reqBase = new UserActiviExitReq(deleteUserData);
        DeviceCmdAgent.getInstance().userActiviExit(reqBase, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String data) {
                // Accepts the same three result codes as clearDeviceData. Only the final
                // navigation differs, because isCleanAll is false.
                if (code == ExceptionCom.EXCEPTION_SUCCESS || code == ExceptionCom.DeviceStatusCode.NO_ACCESS_DEVICE || code == 40034) {//执行成功
                    unBindeDeviceActionSuccess(WorkApp.getDeviceModel(), false);
                } else {
                    PDialogUtil.stopProgress();
                    showToast("" + msg);
                }
            }
        });

    }


    /**
     * Tears down all local knowledge of the device after the device accepted an unbind or clear.
     * After 1000 ms it removes the device from lists, tables and peer links and resets WorkApp.
     * After another 1000 ms it stops the progress dialog and navigates, so the screen changes
     * about two seconds after the server reply.
     */
    private void unBindeDeviceActionSuccess(DeviceModel changeModel, boolean isCleanAll) {
        try {
            // Marks the model before the delay, so code holding this instance sees the exit as
            // done while the delayed work is pending.
            changeModel.isUserExitDeviceActionSuccess = true;
            x.task().postDelayed(() -> {

                //从设备列表中移除该设备
                for (int i = 0; i < WorkApp.deviceLists.size(); i++) {
                    if (WorkApp.deviceLists.get(i).deviceSN.equals(changeModel.deviceSN)) {
                        WorkApp.deviceLists.remove(i);
                        break;
                    }
                }
                System.out.println("WorkApp.deviceLists1:" + WorkApp.deviceLists);
                V3DevicesAdapter.setLatelyDevice(null);
                WXJSyncMediaTableHelper.getInstance().clearCurrentDeviceSyncData(changeModel.getDeviceId());
                // Local info keeps the device serial number but has empty values in its other two
                // fields.
                WorkApp.setLocalInfo(new LocalInfoModel(changeModel.deviceSN, "", ""));
                DeviceTableHelper.getInstance().delete(changeModel);
                InfoTransLogic.getInstance().setTarget(null);
                // Reads the device id from WorkApp.getDeviceModel(), so this step must stay before
                // WorkApp.setDeviceModel(null) below.
                InfoTransLogic.getInstance().p2pRtcReleasePeer(WorkApp.getDeviceModel().getDeviceId());
                AccessTableHelper.getInstance().clearCurrent();

                // Resetting the current model and the hasOperateCode and hasDevice flags leaves
                // WorkApp with no selected device. The security-settings item then opens code
                // creation again.
                WorkApp.setDeviceModel(null);
                WorkApp.hasOperateCode = false;
                WorkApp.hasDevice = false;
                x.task().postDelayed(() -> {
                    PDialogUtil.stopProgress();
                    WorkApp.getDeviceLists();
                    System.out.println("WorkApp.deviceLists2:" + WorkApp.deviceLists);
                    // After a clear, a confirmation dialog comes first. After an unbind, a
                    // local-only login is switched off and sent to LoginActivity; otherwise the
                    // device list opens.
                    if (isCleanAll) {
                        showTipDialog();
                    } else {
                        if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
                            LocalLoginHelper.getInstance().setLocalLogin(false);
                            LoginActivity.startActivity(context);
                        } else {
                            DeviceListActivity.startActivity(context);
                        }

                    }
                }, 1000);

            }, 1000);
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
    }

    private void showTipDialog() {
        try {
            // Skips the dialog when the hosting activity is finishing. With no activity at all the
            // check passes and the dialog is still attempted.
            if (getActivity() != null && getActivity().isFinishing()) {
                return;
            }

            // Empty title, the success message and a single OK button. cancelable(false) keeps the
            // user from dismissing the dialog without pressing OK, so update always decides the
            // next screen.
            new ConfirmDialog(context, "", getResources().getString(R.string._clear_wxj_device_data_success_tip), new UpdateData() {
                @Override
                public void update() {
                    try {
                        if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
                            LocalLoginHelper.getInstance().setLocalLogin(false);
                            LoginActivity.startActivity(context);
                        } else {
                            // Uses the device-list entry point meant for a finished clear, unlike
                            // the plain startActivity used after an unbind.
                            DeviceListActivity.startActivityFromCleanData(context);
                        }

                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }

                @Override
                public void cancel() {

                }
            }, true, MethodUtils.getString(R.string.string_ok)).cancelable(false).show();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected int getContentView() {
        // Layout for this page; it provides the R.id.top_view used for the status bar.
        return R.layout.fragment_more_deviceinfo;
    }

}
