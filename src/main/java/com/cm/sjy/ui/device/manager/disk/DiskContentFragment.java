/*
 * Lists the device's disks in a RecyclerView and lets the user rename a disk, view its SMART info
 * or format it. getDiskListInfo fills the list through initDiskData, and each row's child buttons
 * post sticky OpenDialogEvent objects or start the format flow. Formatting runs confirm dialog,
 * then clickFormat, then formatWithCode, where an operate-code page is started for a result, then
 * onFragmentResult or onActivityResult, then format. From there, queryDisk and runnable poll
 * getFormatDiskStatus until it reports done or 60 seconds pass. In auto-format mode the first
 * unformatted disk is offered for formatting as soon as the list loads, and an EditNameEvent of
 * type 4 reloads the list.
 */
package com.cm.sjy.ui.device.manager.disk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.adapter.DiskAdapter;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.device.EditNameEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.FormatDiskReq;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.dm.EditNameFragment;
import com.cm.sjy.ui.device.manager.smart.SmartInfoContentFragment;
import com.cm.sjy.ui.device.operatecode.OperateCodeFragment;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class DiskContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    /**
     * Disk array from the last list response, set by initDiskData; the polling runnable only reads
     * a status reply while this array is non-empty.
     */
    JSONArray list;

    public static DiskContentFragment newInstance() {
        DiskContentFragment fragment = new DiskContentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static DiskContentFragment newInstance(Bundle bundle) {
        DiskContentFragment fragment = new DiskContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @ViewInject(R.id.stateview)
    protected MultiStateView multiStateView;


    @ViewInject(R.id.txt_disk_model)
    protected TextView txt_disk_model;

    /**
     * Disk waiting for an operate-code result; it is set whenever a code page is started for a
     * result and read back in the two result callbacks.
     */
    private MultipleMenuItem.ItemDisk mItemValue;

    /**
     * Disk mode from the last list response, written into every format request; it stays 1 until a
     * response arrives, and a response without "diskModel" sets it to 0.
     */
    private int diskModel = 1;


    private String totalSize;
    private String usedSize;
    private String smartInfo;
    private boolean autoFormat = false;

    /**
     * Reacts only to child views of a row, since initOnItemClickListener returns null; every row
     * is assumed to carry an ItemDisk.
     */
    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        DiskAdapter adapter = new DiskAdapter(null);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            MultipleMenuItem item = adapter.getItem(position);
            if (item == null) {
                return;
            }

            // A second tap on the same row within the ViewClickUtil interval is dropped, so one
            // tap opens one page or one format dialog.
            if (ViewClickUtil.isFastDoubleClick(position)) {
                return;
            }

            MultipleMenuItem.ItemDisk itemValue = (MultipleMenuItem.ItemDisk) item.itemValue;

            if (view.getId() == R.id.image_edit) {    //编辑
                DMBaseBottomActivity.OpenDialogEvent openDialogEvent = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(),
                        new Bundle());
                openDialogEvent.isNewPage = false;
                openDialogEvent.title = MethodUtils.getString(R.string.edit_disk_name);
                openDialogEvent.showBack = true;
                openDialogEvent.rightTitle = MethodUtils.getString(R.string.string_complete);
                // onEditNameEvent below reloads the list only for events whose type is 4, the same
                // value passed here.
                openDialogEvent.supportFragment = EditNameFragment.newInstance(0, 10, 4, itemValue);

                EventBus.getDefault().postSticky(openDialogEvent);
            } else if (view.getId() == R.id.txt_samrt_value) {      //SMART
                DMBaseBottomActivity.OpenDialogEvent openDialogEvent = new DMBaseBottomActivity.OpenDialogEvent(SmartInfoContentFragment.class.getName(),
                        new Bundle());
                openDialogEvent.isNewPage = false;
                openDialogEvent.title = MethodUtils.getString(R.string.smart_info);

                Bundle data = new Bundle();

                openDialogEvent.showBack = true;
                // SmartInfoContentFragment gets only the disk's internal path; the remaining disk
                // data is not passed on.
                data.putString("internalPath", itemValue.internalPath);
                openDialogEvent.supportFragment = SmartInfoContentFragment.newInstance(data);
                EventBus.getDefault().postSticky(openDialogEvent);
            } else if (view.getId() == R.id.btn_format) {   //格式化

                clickFormat(itemValue);
            }
        });

        return adapter;
    }

    /**
     * Shows a bottom dialog whose only handled row is position 0, the added "continue format"
     * action. Any other position closes the dialog without formatting. The unformatted and
     * formatted branches differ only in the dialog text and in the title passed on to
     * formatWithCode.
     */
    protected void clickFormat(MultipleMenuItem.ItemDisk itemDisk) {
        if (!itemDisk.isFormat) {    //未格式化
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {

                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        formatWithCode(itemDisk, getString(R.string.format_disk));
                    }
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_format),
                            MethodUtils.getString(R.string.format_tip));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.contiue_format), "").setActionNameColor(R.color.dialog_item_color_1));
                    return super.datas(datas);
                }
            }).show();
        } else {        //已格式化
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {

                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        formatWithCode(itemDisk, getString(R.string.format_disk_re));
                    }
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.format_disk_re),
                            MethodUtils.getString(R.string.is_diskinit_tip));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.contiue_format), "").setActionNameColor(R.color.dialog_item_color_1));
                    return super.datas(datas);
                }
            }).show();
        }
    }

    /**
     * Without an operate code, offers to create one first. With one, opens the code-entry page for
     * FORMAT_CODE and remembers the disk so the result callback can call format. The title
     * argument is used only for the entry page.
     */
    private void formatWithCode(MultipleMenuItem.ItemDisk itemValue, String title) {
        if (!WorkApp.hasOperateCode) {
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {

                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        // In auto-format mode the create-code page is started for a result
                        // (FORMAT_CODE_SET), so that formatting can resume once a code has been
                        // set. Outside that mode the page is simply opened. The mode is read
                        // from the arguments, as autoFormat is cleared once the list has loaded.
                        if (getArguments() != null && getArguments().getBoolean("DISK_AUTO_FORMAT", false)) {
                            // 打开 创建操作码界面
                            DMBaseBottomActivity.OpenDialogEvent openDialogEvent = new DMBaseBottomActivity.OpenDialogEvent(OperateCodeFragment.class.getName(),
                                    new Bundle());
                            openDialogEvent.isNewPage = true;
                            openDialogEvent.drap = false;
                            openDialogEvent.showBack = true;
                            openDialogEvent.title = getStr(R.string._txt_create_operate_code);
                            EventBus.getDefault().postSticky(openDialogEvent);
                            // The result comes back with FORMAT_CODE_SET and leads to clickFormat
                            // on mItemValue, so the user confirms the format again, this time with
                            // a code in place.
                            startForResult(OperateCodeFragment.newInstance(false, true, false), FORMAT_CODE_SET);
                            mItemValue = itemValue;
                        } else {
                            // 打开 创建操作码界面
                            DMBaseBottomActivity.OpenDialogEvent openDialogEvent = new DMBaseBottomActivity.OpenDialogEvent(OperateCodeFragment.class.getName(),
                                    new Bundle());
                            openDialogEvent.isNewPage = true;
                            openDialogEvent.drap = false;
                            openDialogEvent.showBack = true;
                            openDialogEvent.title = getStr(R.string._txt_create_operate_code);
                            EventBus.getDefault().postSticky(openDialogEvent);
                            // Started without a result request, so creating a code here does not
                            // resume formatting; the user must tap format again.
                            start(OperateCodeFragment.newInstance(false, false, false));
                        }
                    }
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_hint),
                            MethodUtils.getString(R.string.operation_need_code));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string._txt_create_operate_code),
                            "").setActionNameColor(R.color.dialog_item_color_1));
                    return super.datas(datas);
                }
            }).show();
        } else {
            // 打开 输入操作码界面
            DMBaseBottomActivity.OpenDialogEvent openDialogEvent = new DMBaseBottomActivity.OpenDialogEvent(OperateCodeFragment.class.getName(),
                    new Bundle());
            // Sticky, so the host still receives the event even if it subscribes after this post.
            openDialogEvent.isNewPage = true;
            openDialogEvent.drap = false;
            openDialogEvent.showBack = true;
            openDialogEvent.title = title;
            EventBus.getDefault().postSticky(openDialogEvent);
            startForResult(OperateCodeFragment.newInstance(true, false, false), FORMAT_CODE);
            mItemValue = itemValue;
        }
    }

    /**
     * Builds a single-disk request from the row's raw JSON, overriding its mode. For example, a
     * list response with diskModel 2 sends "2". Outcomes: success on an uninitialised disk starts
     * polling; success on an initialised disk shows a restart notice after 3 seconds;
     * DISK_IS_FORMATING also starts polling; a wrong code or any other result ends with a toast.
     */
    private void format(MultipleMenuItem.ItemDisk itemValue, String code) {
        final FormatDiskReq.DiskInfo[] diskInfos = {FormatDiskReq.DiskInfo.parseForJson(itemValue.data.toString())};
        diskInfos[0].setDeviceModel(diskModel + "");// 硬盘模式 1 双硬盘，2 RAID
        // This progress dialog stays up during polling and is closed by every ending branch:
        // success, timeout, wrong code or failure.
        PDialogUtil.startProgress(context, "", false);
        FormatDiskReq formatDiskReq = new FormatDiskReq(diskInfos);
        formatDiskReq.setOperateCode(code);
        DeviceCmdAgent.getInstance().formatDisk(formatDiskReq, new WXJHttpBaseInter() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onHttpBaseSuccess(int code, String mid, String mjData) throws JSONException {
                if (!itemValue.isDiskInit) {    //如果硬盘未初始化
                    //开启 轮询格式化状态
                    queryDisk();
                } else {    //如果已初始化
                    // Only here is the progress dialog kept for a fixed 3000 ms before the notice
                    // replaces it. Confirming the notice restarts the main activity.
                    x.task().postDelayed(() -> {      //转圈提示用户
                        LogUtils.i("删除硬盘分区,转圈提示用户");
                        PDialogUtil.stopProgress();
                        new ConfirmDialog(context, null, getStr(R.string.device_reset_please_wait),
                                new UpdateData() {
                                    @Override
                                    public void update() {
                                        MethodUtils.startMainActivityV2(context);
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                }, true, getStr(R.string.i_konw)).show();

                    }, 3 * 1000);
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String mid, String mjData) {
                super.onHttpBaseFinished(code, mid, mjData);
                // This status means the code was accepted and formatting has begun, so it is
                // treated like success and polled.
                if (code == ExceptionCom.DeviceStatusCode.DISK_IS_FORMATING) {//操作码通过 去轮询执行结果
                    queryDisk();
                } else if (code == ExceptionCom.DeviceStatusCode.OPERATE_CODE_WRONG) {//操作码错误
                    showToast(R.string.operation_code_input_error);
                    PDialogUtil.stopProgress();
                } else {        //未知错误
                    MethodUtils.showToast(context, getStr(R.string.format_fail));
                    LogUtils.i("onHttpBaseFinished-->格式化失败");
                    PDialogUtil.stopProgress();
                }
            }

            @Override
            public void onFailure(StateException stateCode, String sid) {
                LogUtils.i("onFailure-->格式化失败");
                MethodUtils.showToast(context, getStr(R.string.format_fail));
                PDialogUtil.stopProgress();
            }
        });
    }

    /**
     * Request codes that tell the two result callbacks apart: FORMAT_CODE returns an entered code,
     * and FORMAT_CODE_SET reports that a new code was created.
     */
    public static final int FORMAT_CODE = 1010;
    public static final int FORMAT_CODE_SET = 1011;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued status poll so it cannot fire after the fragment is gone.
        x.task().removeCallbacks(runnable);
    }

    /**
     * Time the current polling run began; 0 means no run is active, and queryDisk uses 0 to choose
     * an immediate first poll.
     */
    long startFormatTime;
    int MAX_TIME = 60 * 1000;

    /**
     * Schedules the next status poll, so every poll response leads back here. Trace: first call
     * sees 0, posts the runnable with no delay and records now. Later calls post it 10 000 ms out.
     * A call more than 60 000 ms after the start shows a failure, resets the start to 0 and posts
     * nothing, which ends the loop.
     */
    final void queryDisk() {
        // Stops the loop once the hosting activity is closing, because the toast and dialogs need
        // a live context.
        if (context == null || context.isFinishing()) {
            return;
        }

        LogUtils.i("queryDisk:" + startFormatTime + ":" + (System.currentTimeMillis() - startFormatTime));
        if (startFormatTime != 0 && (System.currentTimeMillis() - startFormatTime) > MAX_TIME) {    //格式化超时
            // The toast and progress dialog are touched on the main thread, whichever thread
            // called queryDisk.
            context.runOnUiThread(() -> {
                LogUtils.i("queryDisk-->格式化失败");
                if (context != null) {
                    MethodUtils.showToast(context, getString(R.string.format_fail));
                    startFormatTime = 0;
                    PDialogUtil.stopProgress();
                }
            });

            return;
        }
        // Posted before startFormatTime is set, so the delay choice still sees 0 on the first
        // call.
        x.task().postDelayed(runnable, startFormatTime == 0 ? 0 : 10 * 1000);
        if (startFormatTime == 0) {
            startFormatTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends one getFormatDiskStatus request. Every outcome except a finished status calls
     * queryDisk again, so polling continues until completion or timeout.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DeviceCmdAgent.postDevice(new Object(), "getFormatDiskStatus", new WXJHttpBaseInter() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onHttpBaseSuccess(int code, String mid, String mjData) throws JSONException {
                    try {
                        JSONObject jsonObject = new JSONObject(mjData);
                        JSONArray list = jsonObject.optJSONArray("list");
                        // Only the first entry of the reply's own list is checked, so with two
                        // disks only the first one's status ends the poll. A reply without "list"
                        // throws here; the catch below swallows it and polling continues.
                        if (DiskContentFragment.this.list != null && DiskContentFragment.this.list.length() > 0) {
                            if (list.getJSONObject(0).optInt("status") == 1) {    //格式化完成
                                LogUtils.i("onHttpBaseSuccess-->格式化成功");
                                // Refreshes device info, closes progress and drops any queued
                                // poll. The return skips queryDisk, which ends polling.
                                new LoadDeviceInfo2().getDeviceInfo2();
                                PDialogUtil.stopProgress();
                                x.task().removeCallbacks(runnable);

                                new ConfirmDialog(context, null, getStr(R.string.format_success_tip),
                                        new UpdateData() {
                                            @Override
                                            public void update() {
                                                MethodUtils.startMainActivityV2(context);
                                            }

                                            @Override
                                            public void cancel() {
                                            }
                                        }, true, getStr(R.string.i_konw)).show();

                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    queryDisk();
                }

                @Override
                public void onHttpBaseFinished(int code, String mid, String mjData) {
                    super.onHttpBaseFinished(code, mid, mjData);
                    // Responses that reach this callback are retried in the same way as failures
                    // until the 60-second limit.
                    queryDisk();
                }

                @Override
                public void onFailure(StateException stateCode, String sid) {
                    queryDisk();
                }
            });
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setV3Title(R.string.disk_manager);
        setV3Back();
        totalSize = getStr(R.string.total_size);
        usedSize = getStr(R.string.used_size);
        smartInfo = getStr(R.string.smart_info);
        getDiskInfo();
        replaceItemDecoration(initItemDecoration());

        if (getArguments() != null) {
            // Only this read of the arguments sets auto-format mode; the list request's onFinish
            // clears it again.
            autoFormat = getArguments().getBoolean("DISK_AUTO_FORMAT", false);
        }
    }

    private void getDiskInfo() {
        // On success, an empty or unparsable list shows the EMPTY state, and any disks fill the
        // adapter and switch to CONTENT. Both onHttpBaseFinished and onFailure switch to ERROR.
        // After an edit, the same call reloads the rows.
        GetDiskListInfoReq deviceDiskReq = new GetDiskListInfoReq(2);
        DeviceCmdAgent.getInstance().getDiskListInfo(deviceDiskReq, new GetDiskListWXJHttpBaseInter() {
            @Override
            public void onFinish() {
                autoFormat = false;

            }

            @Override
            public void onHttpBaseSuccess(int code, String mid, String mjData) throws JSONException {
                super.onHttpBaseSuccess(code, mid, mjData);

                List<MultipleMenuItem> datas = initDiskData(mjData);
                if (datas == null || datas.size() < 1) {
                    multiStateView.setViewStateAndContent(MultiStateView.ViewState.EMPTY, getStr(R.string.no_disk_empty_content));
                    return;
                }

                mAdapter.setNewData(datas);

                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                if (autoFormat) {
                    // Stops at the first unformatted disk so only one dialog opens. With rows
                    // [formatted, unformatted, unformatted], only index 1 is offered.
                    for (int i = 0; i < datas.size(); i++) {
                        MultipleMenuItem multipleMenuItem = datas.get(i);
                        if (multipleMenuItem.itemValue instanceof MultipleMenuItem.ItemDisk) {
                            MultipleMenuItem.ItemDisk diskValue = (MultipleMenuItem.ItemDisk) multipleMenuItem.itemValue;
                            if (!diskValue.isFormat) {
                                clickFormat(diskValue);
                                return;
                            }
                        }
                    }
                }


            }

            @Override
            public void onHttpBaseFinished(int code, String mid, String mjData) {
                super.onHttpBaseFinished(code, mid, mjData);
                multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_disk_info_fail));
            }

            @Override
            public void onFailure(StateException stateCode, String sid) {
                multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_disk_info_fail));
            }
        });
    }

    /**
     * Turns the list JSON into rows and, as side effects, sets the list field, the mode field, the
     * adapter's mode and the mode label. On a JSONException it returns the rows built so far. A
     * response without "list" therefore yields an empty list and the EMPTY view.
     */
    private List<MultipleMenuItem> initDiskData(String mjData) {
        List<MultipleMenuItem> datas = new ArrayList<>();
        try {

            String diskModelType = "";
            boolean canLoadDeviceInfo = true;// 是否可以 更新 设备信息
            JSONObject deviceDiskInfo = new JSONObject(mjData);
            list = deviceDiskInfo.getJSONArray("list");
            // Local copy that shadows the field. optInt gives 0 when the key is absent, which
            // leaves the label at the two-disk text set on the next line.
            int diskModel = deviceDiskInfo.optInt("diskModel");
            diskModelType = getStr(R.string.disk_two_type);
            ((DiskAdapter) mAdapter).setDiskModel(diskModel);
            this.diskModel = diskModel;
            if (diskModel == 1) { //1双硬盘，2 RAID
                diskModelType = getStr(R.string.disk_two_type);
            } else if (diskModel == 2) {
                diskModelType = getStr(R.string.disk_raid_type);
            }

            if (isNoDisplayType()) {
                txt_disk_model.setVisibility(View.GONE);
            } else {
                txt_disk_model.setVisibility(View.VISIBLE);
                txt_disk_model.setText(MethodUtils.getString(R.string.disk_model, diskModelType));
            }

            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonObject = list.getJSONObject(i);
                    // Status 1 marks the disk formatted and status 2 unformatted; any other status
                    // leaves isFormat as ItemDisk sets it.
                    int status = jsonObject.optInt("status");

                    MultipleMenuItem.ItemDisk itemValue = new MultipleMenuItem.ItemDisk();
                    if (status == 1) {
                        itemValue.isFormat = true;
                    } else if (status == 2) {
                        itemValue.isFormat = false;//未格式化
                        // A single unformatted disk is enough to skip the device-info refresh for
                        // the whole list.
                        canLoadDeviceInfo = false;// 当硬盘未格式化 不去请求 设备信息
                    }
                    itemValue.internalPath = jsonObject.optString("internalPath");
                    List<String> values = new ArrayList<>();
                    // Byte counts are converted to readable sizes. Row values are ordered total,
                    // used, then the SMART label, and the used size comes from the "userdCapacity"
                    // key.
                    values.add(totalSize + CMConvertUtils.byte2FitMemorySize(jsonObject.optLong("capacity")));
                    values.add(usedSize + CMConvertUtils.byte2FitMemorySize(jsonObject.optLong("userdCapacity")));
                    values.add(smartInfo);
                    itemValue.diskMountStatus = jsonObject.optString("diskMountStatus");
                    // A mount status of exactly "1" marks the disk as mounting and also blocks the
                    // device-info refresh.
                    if ("1".equals(itemValue.diskMountStatus)) {
                        itemValue.des = getStr(R.string.in_the_mount);
                        canLoadDeviceInfo = false;// 当硬盘处于挂载状态，不去请求 设备信息
                    } else
                        itemValue.des = getStr(R.string.disk_reset_use);
                    String name = jsonObject.optString("name");
                    itemValue.values = values;
                    // The raw JSON is kept because format builds its request from it.
                    itemValue.data = jsonObject;
                    itemValue.name = name;
                    itemValue.isDiskInit = jsonObject.optBoolean("isDiskInit");
                    itemValue.diskSerial = jsonObject.optString("serialNo");
                    itemValue.diskSn = jsonObject.optString("diskSn");

                    // Item type 9 is used for formatted disks and 15 for all others, so the
                    // adapter can draw the format state differently.
                    if (itemValue.isFormat) {
                        datas.add(new MultipleMenuItem(R.id.item_disk_1, 9, name, itemValue));
                    } else {    //未格式化使用15类型
                        datas.add(new MultipleMenuItem(R.id.item_disk_1, 15, name, itemValue));
                    }
                }
            }
            // Device info is refreshed only when no disk is unformatted or mounting and
            // CMDeviceUtils.checkDisk() does not return -1.
            if (canLoadDeviceInfo && CMDeviceUtils.checkDisk() != -1) {
                new LoadDeviceInfo2().getDeviceInfo2();//更新设备信息
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Returns true in every case, so initDiskData always hides the disk-mode label.
     */
    private boolean isNoDisplayType() {
        return true;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Dividers use divider_10 for height and a transparent color, so they act only as spacing
        // between disk cards.
        return new HorizontalDividerItemDecoration.Builder(context)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.divider_10))
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.transparent))
                .build();
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_disk_manager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.i("requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == FORMAT_CODE && resultCode == 1 && data != null) {
            String code = data.getStringExtra("fromatCode");
            LogUtils.i("+data code received");
            String operateCode = CMEncrypUtil.SHA1("" + code);
            // The hashed code, not the typed one, goes into the format request, and the disk comes
            // from mItemValue.
            format(mItemValue, operateCode);
        } else if (requestCode == FORMAT_CODE_SET && resultCode == 1 && data != null) {
            clickFormat(mItemValue);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        LogUtils.i("requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == FORMAT_CODE && resultCode == 1 && data != null) {
            String code = data.getString("fromatCode");
            LogUtils.i("+data code received");
            String operateCode = CMEncrypUtil.SHA1("" + code);
            format(mItemValue, operateCode);
        } else if (requestCode == FORMAT_CODE_SET && resultCode == 1 && data != null) {
            clickFormat(mItemValue);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEditNameEvent(EditNameEvent event) {
        try {
            if (event.type == 4) {  //硬盘名字变了
                EventBus.getDefault().removeStickyEvent(event);
                getDiskInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
