/*
 * Creates an offline download task on the device, either from a typed or pre-filled link or from a
 * torrent file already on the device. The two startActivity helpers choose the mode. A
 * BaseFileItem under "DATA" makes the screen show the file name and send its file id and disk
 * serial. An "address" string only pre-fills the link box. onCreateTask builds a BtTaskReq, shows
 * a progress dialog and calls BtService.addBtTask, then finishes on success.
 */
package com.cm.sjy.ui.bt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.V3AppBackActivity;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.protocol.request.bt.BtTaskReq;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.service.BtService;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 新建离线下载任务:把链接(magnet、ed2k、thunder、ftp、http)或设备上的种子文件交给设备下载。
 * 从离线下载页打开时不带参数,完成后回到原页;从剪贴板链接或种子文件打开时,完成后进入离线下载页。
 */
public class CreateBtTaskActivity extends V3AppBackActivity {

    @ViewInject(R.id.et_link)
    NorEditText et_link;
    @ViewInject(R.id.txt_file_name)
    TextView txt_file_name;

    private String address;
    private BaseFileItem torrentItem;

    /**
     * address may be null or empty; the link box then starts blank.
     */
    public static void startActivity(Context context, String address) {
        Intent intent = new Intent(context, CreateBtTaskActivity.class);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    /**
     * 设备上的种子文件
     */
    public static void startActivity(Context context, BaseFileItem torrentItem) {
        Intent intent = new Intent(context, CreateBtTaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", torrentItem);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_create_bt_task;
    }

    @Override
    protected void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        // Started with no extras, bundle is null and both fields stay null, which means link mode
        // with an empty box.
        if (bundle != null) {
            address = bundle.getString("address");
            torrentItem = (BaseFileItem) bundle.getSerializable("DATA");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.add_bt_task_to_device);
        // A torrent item takes priority over any address: the link box is hidden and the file name
        // is shown instead.
        if (torrentItem != null) {
            et_link.setVisibility(View.GONE);
            txt_file_name.setVisibility(View.VISIBLE);
            txt_file_name.setText(torrentItem.name);
        } else {
            txt_file_name.setVisibility(View.GONE);
            if (!StringUtils.isEmptyOrNull(address)) {
                et_link.setText(address);
                // Moves the cursor to the end of the pre-filled link.
                et_link.setSelection(et_link.getNorText().length());
            }
            MethodUtils.delayShowSoft(et_link);
        }
    }

    @Event(R.id.btn_create_task)
    private void onCreateTask(View view) {
        // A second tap on the same button in quick succession is dropped, so the task is not
        // submitted twice.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        BtTaskReq req = new BtTaskReq();
        if (torrentItem != null) {
            req.setFileId(torrentItem.getFileId());
            req.setDiskSerial(torrentItem.diskSerial);
        } else {
            String link = et_link.getNorText().trim();
            // trim() first, so a link of only spaces counts as empty and is rejected before the
            // format check.
            if (StringUtils.isEmptyOrNull(link)) {
                showToast(R.string.download_address_not_null);
                return;
            }
            // checkBtLink decides which link forms are accepted; a rejected link never reaches the
            // device.
            if (!MethodUtils.checkBtLink(link)) {
                showToast(R.string.add_bt_task_fail_add_params_error);
                return;
            }
            req.setResource(link);
            // 下载到设备的第一块磁盘
            List<DiskInfoBean> disks = CMDeviceUtils.getDeviceInfo2() == null ? null : CMDeviceUtils.getDeviceInfo2().getDiskInfo();
            if (disks != null && !disks.isEmpty()) {
                req.setDiskSerial(disks.get(0).getSerialNo());
            }
        }
        PDialogUtil.startProgress(context);
        new BtService().addBtTask(req, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String info, String data) {
                PDialogUtil.stopProgress();
                if (isSuccess()) {
                    showToast(R.string.operation_success);
                    // mBundle comes from the base activity; when it is set, the offline download
                    // list is opened before this screen finishes.
                    if (mBundle != null) {
                        BtMainActivity.startActivity(context);
                    }
                    finish();
                } else {
                    // An empty server message falls back to the parameter-error text.
                    showToast(StringUtils.isEmptyOrNull(info) ? getStr(R.string.add_bt_task_fail_add_params_error) : info);
                }
            }
        });
    }
}
