/*
 * Imports files and folders picked on a USB disk into the device. importFile builds the import
 * list and starts ImportFileFromUSBService. It then posts an ImportFileFromUSB event at once, or,
 * when isNotFirstDevice holds, opens the disk chooser and leaves the posting to onDiskEvent with
 * the chosen serial. The list and the folder flag are kept in fields between these steps.
 */
package com.cm.sjy.ui.remote.action;

import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.DiskEvent;
import com.cm.sjy.event.ImportFileFromUSB;
import com.cm.sjy.event.SelectDiskEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.protocol.wxj.ImportMoreFileReq;
import com.cm.sjy.service.ImportFileFromUSBService;
import com.cm.sjy.ui.upload.disk.RemoteFileForDiskContentFragment;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

public class UsbToDeviceAction implements DiskAndDirChoose.DiskAndDirChooseCallBack {
    private SupportActivity context;
    private int deviceType;
    private List<ExternalFileItem> selectItem;
    /**
     * Set by importFile and read again in onDiskEvent, so both fields reflect the latest
     * importFile call.
     */
    boolean hasDir = false;
    List<ImportMoreFileReq.ImportFile> select;

    public UsbToDeviceAction(SupportActivity context, List<ExternalFileItem> selectItem, int TYPE, int hasCode) {
        this.context = context;
        this.selectItem = selectItem;
        this.deviceType = TYPE;
        // hasCode is only handed to the registration and not kept. DiskAndDirChoose checks it for
        // SDirEvent replies only, not for the DiskEvent awaited here.
        DiskAndDirChoose.getInstance().setCallBack(this, hasCode);
    }

    public void importFile() {
        try {
            hasDir = false;
            select = new ArrayList<>();
            for (ExternalFileItem extItem : selectItem) {
                // An already imported item (status 3) is skipped with a toast only when it is the
                // sole selection. Among several items it is queued again.
                if (extItem.importStatus == 3 && (selectItem.size() == 1)) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.file_is_imported));
                    continue;
                }

                if (extItem.isFile) {
                    select.add(new ImportMoreFileReq.ImportFile(extItem.filePath));
                    // Queued files get status 2. Folders keep their status and set hasDir for the
                    // final toast.
                    extItem.importStatus = 2;
                } else {
                    select.add(new ImportMoreFileReq.ImportFile(false, extItem.filePath));
                    hasDir = true;
                }
            }
            // The service is started before the empty check, so it starts even when the list ends
            // up empty.
            context.startService(new Intent(context, ImportFileFromUSBService.class));

            // For example, a single item with status 3 leaves the list empty and shows this tip.
            if (select.size() == 0) {
                MethodUtils.showToast(context, MethodUtils.getString(R.string._import_file_from_usb_tip2));
                return;
            }

            if (WorkApp.isNotFirstDevice()) {
                Bundle bundle = new Bundle();
                bundle.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.IMPORT);
                // This opens the disk chooser in import mode. The reply arrives as a DiskEvent,
                // handled in onDiskEvent.
                BottomSheetActivity.startChooseDisk(context, bundle);
            } else {
                ImportFileFromUSB data = new ImportFileFromUSB(select);
                data.deviceType = deviceType;
                EventBus.getDefault().post(data);
                // 提示信息
                if (hasDir) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string._importing_dir));
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onSDirEvent(SDirEvent event) {

    }

    @Override
    public void onSelectDisk(SelectDiskEvent event) {
    }

    @Override
    public void onDiskEvent(DiskEvent event) {
        // Runs on the thread that posted the DiskEvent. An empty serial posts nothing, and since
        // the callback is already cleared, a later disk choice will not reach this action.
        EventBus.getDefault().removeStickyEvent(event);
        if (StringUtils.isEmpty(event.diskSerial)) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.please_select_disk));
            return;
        }

        ImportFileFromUSB data = new ImportFileFromUSB(select);
        data.deviceType = deviceType;
        data.diskSerial = event.diskSerial;
        EventBus.getDefault().post(data);
        // 提示信息
        if (hasDir) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string._importing_dir));
        } else {
            // The completion toast appears only on this chooser path, not on the direct path in
            // importFile.
            MethodUtils.showToast(context, R.string.all_task_done);
        }
    }
}
