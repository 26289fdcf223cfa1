/*
 * Opens a disk screen whose root is DiskContentFragment, optionally with a flag asking for
 * automatic formatting. A static check decides whether the caller may go on: for some devices it
 * shows a dialog about an unformatted disk and tells the caller to stop. Admins get a button that
 * reopens this screen in auto-format mode; other users see only an OK notice.
 */
package com.cm.sjy.ui.device.manager.disk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.protocol.response.GetDeviceInfo2Resp;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class DiskActivity extends V3AppActivity {

    /**
     * 启动
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DiskActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动并进行自动格式化操作
     */
    public static void startActivityAutoFormat(Context context) {
        Intent intent = new Intent(context, DiskActivity.class);
        Bundle bundle = new Bundle();
        // The flag lives in the extras, which initFragments hands unchanged to the root fragment.
        bundle.putBoolean("DISK_AUTO_FORMAT", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // With the plain launcher no extras are set, so getExtras() may be null here.
        loadRootFragment(DiskContentFragment.newInstance(getIntent().getExtras()));
    }

    /**
     * 检测当前设备硬盘状态(首次激活CM不验证)
     * @return true 可以进行后续跳转  false 已弹出对话框，无需后续操作
     */
    public static boolean checkDiskStatusDialog(final Context context) {
        // Returns true with no disk lookup when isCMM() is true or isNotFirstDevice() is false.
        if (CMDeviceUtils.isCMM() || !WorkApp.isNotFirstDevice()) {
            return true;
        }
        GetDeviceInfo2Resp deviceInfo2 = CMDeviceUtils.getDeviceInfo2();
        // A null info object or a negative diskNum falls through to true.
        if (deviceInfo2 != null && deviceInfo2.diskNum >= 0) {
            // Only this state blocks: for example, mountStatus 0 with capacity 0 shows a dialog,
            // but a capacity of 500 does not.
            if (deviceInfo2.mountStatus == 0 && deviceInfo2.capacity <= 0) {
                if (CMDeviceUtils.isDeviceAdmin()) {
                    new ConfirmDialog(context,
                            MethodUtils.getString(R.string.disk_is_no_format_title_v3),
                            MethodUtils.getString(R.string.disk_is_no_format_message_v3),
                            MethodUtils.getString(R.string.disk_is_no_format_v3_right_btn),
                            MethodUtils.getString(R.string.cancel),
                            new UpdateData() {

                                @Override
                                public void update() {
                                    // The confirm button reopens this screen with DISK_AUTO_FORMAT
                                    // set.
                                    DiskActivity.startActivityAutoFormat(context);
                                }

                                @Override
                                public void cancel() {

                                }
                            }).show();
                } else {
                    new ConfirmDialog(context,
                            MethodUtils.getString(R.string.disk_is_no_format_title_v3),
                            MethodUtils.getString(R.string.disk_is_no_format_message2_v3),
                            null,
                            true,
                            MethodUtils.getString(R.string.ok_string))
                            .show();
                }
                // False means a dialog is now showing, so the caller should not navigate.
                return false;
            }
        }
        return true;
    }
}
