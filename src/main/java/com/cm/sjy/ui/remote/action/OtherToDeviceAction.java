/*
 * Copies files picked on Samba or a USB disk into a folder on the device. The constructor
 * registers the action as the chooser callback. copyTo opens the destination chooser with a move
 * event tagged with hasCode, and the chooser's SDirEvent comes back through onSDirEvent. After the
 * activity and tag checks, the chosen folder becomes a directory id, disk serial or external path.
 * copyAction then posts one device command, and its reply drives the progress dialog, the toasts
 * and the finish listener.
 */
package com.cm.sjy.ui.remote.action;

import android.content.Context;
import android.os.Bundle;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.DiskEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.SelectDiskEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.samba.CopyFromSambReq;
import com.cm.sjy.ui.remote.external.copy.CopyFileWindowView;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 这个类是负责 外接存储设备（U盘，USB,Samba）到 device 的拷贝
 * 工作流程：
 * 1、调用 copyTo（） 函数
 * 2、然后调起 选择磁盘 的窗口
 * 3、等待用户操作结束，拿到结果（选择结果 或者 选择窗口取消关闭）
 * 4、进行相关的交互操作
 */
public class OtherToDeviceAction implements DiskAndDirChoose.DiskAndDirChooseCallBack {
    public interface FinishCallBack {
        void onFinish();
    }

    private FinishCallBack listener;

    /**
     * Ties this action to its chooser reply. It goes into the SMoveEvent built by copyTo and is
     * compared with the reply's TAG and moveEvent.TAG.
     */
    private int hasCode;

    private List<ExternalFileItem> selectItem;
    private SupportActivity context;

    /**
     * Picks the command in copyAction: TYPE_FROM_SAMBA sends copyFromSamb, and any other value
     * sends copyPeripheralToDevice.
     */
    private int type = TYPE_FROM_SAMBA;
    public static final int TYPE_FROM_SAMBA = 0;
    public static final int TYPE_FROM_UDISK = 1;

    // 如果 type 取不同的值，使用 copyTo() 会走不同的请求。
    public OtherToDeviceAction(SupportActivity context, List<ExternalFileItem> selectItem, int hasCode,int type,FinishCallBack listener) {
        this.context = context;
        this.selectItem = selectItem;
        this.hasCode = hasCode;
        this.listener = listener;
        this.type = type;
        // Registering replaces any earlier callback, so only the most recently built action gets
        // the chooser reply.
        DiskAndDirChoose.getInstance().setCallBack(this, hasCode);
    }

    /**
     * copy 的触发函数
     * 调取 选择磁盘 的窗口
     */
    public void copyTo() {
        SMoveEvent moveEvent = new SMoveEvent();
        moveEvent.TAG = hasCode;
        moveEvent.parentId = 0;
        if (type == TYPE_FROM_SAMBA) {
            // mEventDiskStatus is COPY_FROM_SAMBA for Samba and COPY_FROM_UDISK for USB disk. For
            // any other type value it keeps the SMoveEvent default.
            moveEvent.mEventDiskStatus = Constants.MoveEventDiskStatus.COPY_FROM_SAMBA;
        } else if ( type == TYPE_FROM_UDISK){
            moveEvent.mEventDiskStatus = Constants.MoveEventDiskStatus.COPY_FROM_UDISK;
        }
        moveEvent.parentName = MethodUtils.getString(R.string.all);
        moveEvent.titleDrawableId = R.drawable.type_files;

        Bundle bundle = new Bundle();
        ClassficationBean bean = new ClassficationBean();
        bean.dirId = moveEvent.parentId;
        bean.setClassficationName(moveEvent.parentName);
        bundle.putSerializable("getFileListFromClassType", bean);
        bundle.putSerializable("DATA", moveEvent);
        bundle.putBoolean("root", true);
        BottomSheetActivity.startUploadToDir(context, bundle);
    }

    /**
     * Repeats the activity and tag checks of onSDirEvent, so a direct call is guarded as well. Any
     * exception is only logged.
     */
    public void onCopyFromOtherSDirEventBack(SupportActivity act, int hasCode, SDirEvent event, List<ExternalFileItem> selectItem) {
        try {
            if (act.isFinishing()) {
                LogUtils.i("activity 结束了");
                return;
            }
            if (hasCode != event.TAG) {
                LogUtils.i("activity 结束了");
                return;
            }
            LogUtils.i(event.toString());
            EventBus.getDefault().removeStickyEvent(SDirEvent.class);

            // With no folder item, the directory id stays 0 and the serial stays null. The serial
            // is read only on new-level devices.
            int dirId = 0;
            boolean isExternal = false;
            String externalUrl = null;
            String diskSerial = null;
            if (!event.isExternal) {
                final BaseFileItem dirItem = event.dirItem;
                if (dirItem != null) {
                    dirId = dirItem.id;
                }
                if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE && dirItem != null) {
                    diskSerial = dirItem.diskSerial;
                }
            } else {
                // External destinations are passed on only so that copyAction can refuse them with
                // a toast.
                isExternal = true;
                externalUrl = event.externalPath;
            }
            copyAction(act, isExternal, dirId, diskSerial, externalUrl, selectItem);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    public void copyAction(Context act, boolean isExternal, int dirId, String diskSerial, String externalUrl, List<ExternalFileItem> selectItem) {
        if (isExternal) {
            MethodUtils.showToast(act, R.string.unsupport_copy_to_usb_from_samba);
            return;
        }

        // The dialog is shown before validation, so any early return after this point must stop it
        // again.
        PDialogUtil.startProgress(act);

        CopyFromSambReq req = new CopyFromSambReq();

        if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
            // Either a serial or a nonzero folder id passes. For example, dirId 0 with a null
            // serial asks the user to choose a disk, while dirId 5 with a null serial sends the
            // request with that null serial. Older devices skip this check and send no serial.
            if (!StringUtils.isEmptyOrNull(diskSerial) || dirId != 0) {
                req.setDiskSerial(diskSerial);
            } else {
                PDialogUtil.stopProgress();
                MethodUtils.showToast(act, MethodUtils.getString(R.string.please_select_disk));
                return;
            }
        }

        req.setSaveDirId(dirId);
        List<String> fileNames = new ArrayList<>();

        // Only source paths are sent, and an empty selection still sends an empty list.
        for (ExternalFileItem extItem : selectItem) {
            fileNames.add(extItem.filePath);
        }
        req.setFileNames(fileNames);

        // Reads the type field, so the command depends on how the action was constructed, not on
        // copyAction's arguments.
        requestNetAction(req, type == TYPE_FROM_SAMBA ? "copyFromSamb" : "copyPeripheralToDevice");
    }

    private void requestNetAction(CopyFromSambReq req, String cmd) {
        // These callbacks toast through the context field, not through the act argument of
        // copyAction.
        DeviceCmdAgent.postDevice(req, cmd, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int errorCode, String address, String returnJson) throws JSONException {
                MethodUtils.showToast(context, R.string.all_task_done);
                // On success the copy task event is sent, and the optional listener is told the
                // work is finished.
                CopyFileWindowView.SendCopyMoveFileRunEvent();
                if(OtherToDeviceAction.this.listener != null) {
                    OtherToDeviceAction.this.listener.onFinish();
                }
            }

            @Override
            public void onFailure(StateException e, String error) {
                MethodUtils.showToast(context, error);
            }

            @Override
            public void onHttpBaseFinished(int code, String address, String returnJson) {
                super.onHttpBaseFinished(code, address, returnJson);
                // After the base handling, the address argument is shown as a toast.
                MethodUtils.showToast(context, address);
            }
        });
    }

    @Override
    public void onSDirEvent(SDirEvent event) {
        // When either check fails the reply is only logged. DiskAndDirChoose has already cleared
        // the callback either way.
        if (!context.isFinishing() && hasCode == event.TAG) {
            EventBus.getDefault().removeStickyEvent(SDirEvent.class);
            onCopyFromOtherSDirEventBack(context, hasCode, event, selectItem);
        } else {
            LogUtils.i("activity 结束了");
        }
    }

    /**
     * Disk choices are unused here, but DiskAndDirChoose still clears its callback when one
     * arrives.
     */
    @Override
    public void onSelectDisk(SelectDiskEvent event) {

    }

    @Override
    public void onDiskEvent(DiskEvent event) {
    }
}
