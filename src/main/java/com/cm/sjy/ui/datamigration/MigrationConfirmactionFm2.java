/*
 * Shows the source device's used space next to each disk on the target device, and lets the user
 * pick one disk to receive a migration. Its input comes from the static toDevModel, toInfoResp and
 * fromInfoResp, which must be assigned before initData runs. initData rebuilds one row per disk
 * through createiskView, which also sets the unmounted and must-format flags and the step_next
 * button state. step_next either reloads the disk info, which replaces toInfoResp and reruns
 * initData, or confirms and creates a transfer task. A created task reopens DataMigrationActivity
 * on its progress screen.
 */
package com.cm.sjy.ui.datamigration;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.ui.datamigration.logic.CheckDevicesAndPhoneInOneWifi;
import com.cm.sjy.ui.datamigration.service.MigrationService;
import com.cm.sjy.ui.datamigration.service.ProgressInfoResp;
import com.cm.sjy.ui.datamigration.service.TransferDeviceInfoResp;
import com.cm.sjy.ui.newuser.autologin.AutoDeviceConnectActivity;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MigrationConfirmactionFm2 extends BackFragment {

    /**
     * Static state shared with whoever opens this page; initData and the service calls read these
     * directly and do not check them for null.
     */
    public static DeviceModel toDevModel;

    public static TransferDeviceInfoResp toInfoResp;

    public static TransferDeviceInfoResp fromInfoResp;

    @ViewInject(R.id.disk_layout)
    LinearLayout disk_layout;

    @ViewInject(R.id.now_device_icon)
    ImageView now_device_icon;

    @ViewInject(R.id.old_device_name)
    TextView old_device_name;

    @ViewInject(R.id.old_device_space)
    TextView old_device_space;

    @ViewInject(R.id.old_device_sn)
    TextView old_device_sn;

    @ViewInject(R.id.step_next)
    Button step_next;

    @ViewInject(R.id.disk_no_mount_tips)
    TextView disk_no_mount_tips;

    /**
     * Bytes used on the source device, compared against each target disk's free space.
     */
    long migrationSpace;

    /**
     * These flags build up as each row is made, so a single unmounted or unformatted disk turns
     * step_next into a reload button and blocks selection of every row.
     */
    private boolean diskIsNotMount = false;
    private boolean diskMustFormat = false;

    /**
     * Stays null until a row is selected, and is the disk handed to task creation.
     */
    private DiskInfoBean selectDiskInfoBean;

    public static MigrationConfirmactionFm2 newInstance() {
        Bundle args = new Bundle();
        MigrationConfirmactionFm2 fragment = new MigrationConfirmactionFm2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean usedImmersionBar() {
        ImmersionBar.with(this)
                .statusBarView(R.id.top_view)
                .navigationBarColor(R.color.white)
                .addTag("MigrationConfirmactionFm2")
                .init();
        return true;
    }


    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setNavigationIcon(R.drawable.common_arrows_left_whtie);
        mToolbar.setBackgroundResource(R.color.transparent);
    }
    @Override
    protected int getContentView() {
        return R.layout.fm_migration_confirmation2;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        DeviceModel deviceModelSN = WorkApp.getDeviceModel();
        old_device_name.setText(deviceModelSN.getDeviceOwnerName());

        // Must be set before the rows are built, because createiskView compares each disk against
        // it.
        migrationSpace = fromInfoResp.getUserdCapacity();
        now_device_icon.setImageResource(CMDeviceUtils.getDeviceInfoSN().drawableId);
        old_device_space.setText(CMConvertUtils.byte2FitMemorySize(migrationSpace));
        old_device_sn.setText(deviceModelSN.deviceSN);
        // Resetting the button and flags lets a reload start fresh; rows re-enable the button only
        // if a disk needs mounting or formatting.
        step_next.setEnabled(false);
        diskIsNotMount = false;
        diskMustFormat = false;

        // Clears the old rows so a reload does not append duplicates.
        disk_layout.removeAllViews();
        List<DiskInfoBean> diskInfo = toInfoResp.getDiskInfo();
        for (int i = 0; i < diskInfo.size(); i++) {
            // The list index becomes the row's view id, which the row click handler uses to tell
            // the rows apart.
            disk_layout.addView(createiskView(diskInfo.get(i), i));
        }
        // Applied only after the loop, because any one row may have set the flag.
        MethodUtils.setVisible(disk_no_mount_tips, diskIsNotMount);
        if (diskIsNotMount) {
            showDiskNoMountTips();
        }
    }

    /**
     * Turns the text from the first occurrence of the check string to the end into a blue,
     * non-underlined link, so the tip text must contain that string.
     */
    private void showDiskNoMountTips() {
        String s = disk_no_mount_tips.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(s);

        String checkText = MethodUtils.getString(R.string.migration_disk_no_mount_tips_check);
        int start = s.indexOf(checkText);
        int end = s.length();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MethodUtils.showToast(context, MethodUtils.getString(R.string.migration_disk_no_mount_tips_check));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.base_blue));
                ds.setUnderlineText(false);
            }
        };
        style.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        disk_no_mount_tips.setMovementMethod(LinkMovementMethod.getInstance());
        disk_no_mount_tips.setText(style);
        //解决TextView点击非ClickableSpan后导致的点击高亮区域效果
        //取消点击时的背景色
        disk_no_mount_tips.setHighlightColor(Color.parseColor("#00000000"));
    }

    private View createiskView(final DiskInfoBean diskInfoBean, int i) {
        // Side effects matter here: besides building the row, this may change step_next and the
        // two page-level flags.
        final View inflate = inflate(R.layout.fm_migration_confirmation_disk_item);
        inflate.setId(i);
        TextView migration_disk_name = inflate.findViewById(R.id.migration_disk_name);
        TextView migration_disk_space = inflate.findViewById(R.id.migration_disk_space);
        TextView space_nosupport = inflate.findViewById(R.id.migration_disk_space_nosupport);
        migration_disk_name.setText(diskInfoBean.getName());
        // Shows used over total capacity, for example "20 GB/100 GB", inside the disk_use_space
        // string.
        String diskUserSpace = CMConvertUtils.byte2FitMemorySize(diskInfoBean.getUserdCapacity())
                + "/" + CMConvertUtils.byte2FitMemorySize(diskInfoBean.getCapacity());
        migration_disk_space.setText(MethodUtils.getString(R.string.disk_use_space, diskUserSpace));
        //磁盘如果是未格式化，依旧显示为未格式化，且不显示任何该项的进度。
        if (diskInfoBean.isDiskMountNeedInit()) {
            migration_disk_space.setText(R.string.disk_is_no_format);
            migration_disk_space.setTextColor(getColor(R.color.red));
            Button btnFormat = inflate.findViewById(R.id.btn_format);
            btnFormat.setVisibility(View.VISIBLE);
            btnFormat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ViewClickUtil.isFastDoubleClick(view.getId())) {
                        return;
                    }
                    showFormatDiskTips();
                }
            });
            // Returning here skips the space check and the click listener, so an unformatted
            // disk's row can never be selected.
            diskMustFormat = true;
            step_next.setText(R.string.migration_info_reloadInfo_btn);
            step_next.setEnabled(true);
            return inflate;
        }

        // A one-element array lets the listener below read a value that is computed after the
        // array is created.
        final boolean[] isShowNoSupport = {false};

        String diskMountStatus = diskInfoBean.getDiskMountStatus();
        if (diskMountStatus.equals("1")) {
            //未挂载
            space_nosupport.setBackgroundResource(R.drawable.migration_confirmation_disk_mount_tip);
            space_nosupport.setTextColor(Color.parseColor("#FF9900"));
            space_nosupport.setText(R.string.migration_disk_no_mount);
            MethodUtils.setVisible(space_nosupport, true);
            step_next.setText(R.string.migration_info_reloadInfo_btn);
            step_next.setEnabled(true);
            diskIsNotMount = true;
        } else {
            space_nosupport.setBackgroundResource(R.drawable.migration_confirmation_disk_space_tip);
            space_nosupport.setTextColor(Color.parseColor("#ED6E3B"));
            // Strictly less than free space: with 50 GB used on the source and a disk of 100 GB
            // holding 60 GB, free is 40 GB, so the row shows insufficient space and ignores taps;
            // exactly equal free space also fails.
            boolean spaceCanMove = migrationSpace < (diskInfoBean.getCapacity() - diskInfoBean.getUserdCapacity());
            isShowNoSupport[0] = !spaceCanMove;
            space_nosupport.setText(R.string.migration_disk_insufficient_space);
            MethodUtils.setVisible(space_nosupport, isShowNoSupport[0]);
        }

        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MethodUtils.onUMengEvent(context, "EVENT_386_3");


                // These flags are read when the row is tapped, so they reflect every disk on the
                // page, not only this one.
                if (diskIsNotMount) {
                    return;
                }
                if (isShowNoSupport[0]) {
                    return;
                }
                if (diskMustFormat) {
                    return;
                }
                // Toggles the tapped row and clears the others, so at most one row is selected,
                // and tapping the selected row again deselects it.
                for (int j = 0; j < disk_layout.getChildCount(); j++) {
                    if (inflate.getId() == disk_layout.getChildAt(j).getId()) {
                        inflate.setSelected(!inflate.isSelected());
                    } else {
                        disk_layout.getChildAt(j).setSelected(false);
                    }
                }
                // step_next follows the selection, so it is enabled only while a disk is chosen.
                if (inflate.isSelected()) {
                    //选中
                    selectDiskInfoBean = diskInfoBean;
                    step_next.setEnabled(true);
                } else {
                    selectDiskInfoBean = null;
                    step_next.setEnabled(false);
                }
            }
        });
        return inflate;
    }

    //判断是去重新加载磁盘还是开启传输
    @Event({
            R.id.step_next,
    })
    private void onNewClick(View view) {
        // Ignores rapid repeat taps so the dialog or reload is not triggered twice.
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.step_next:
                //磁盘未挂挂载，则点击为重新获取磁盘
                if (diskIsNotMount || diskMustFormat) {
                    reloadToDevcieInfo();
                } else {
                    showMigritiontips();
                }
                break;
        }
    }

    /**
     * Fetches the target device's disks again; an empty list only shows a toast and leaves the
     * current rows, while a parsed result replaces toInfoResp and rebuilds the page through
     * initData.
     */
    private void reloadToDevcieInfo() {
        PDialogUtil.startProgress(context);
        new MigrationService().getTransferDiskInfo(new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, final String info, final String data) throws JSONException {
                PDialogUtil.stopProgress();
                // Parsing and the rebuild are posted through x.task() instead of running inline in
                // the HTTP callback, because initData changes views.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        TransferDeviceInfoResp tranDevinfo = GsonUtils.createGson().fromJson(data, TransferDeviceInfoResp.class);
                        if (tranDevinfo != null) {
                            if (tranDevinfo.getDiskInfo().isEmpty()) {
                                MethodUtils.showToast(context, MethodUtils.getString(R.string.migration_device_search_no_disk));
                                return;
                            }
                            toInfoResp = tranDevinfo;
                            initData();
                        } else {
                            // A response that parses to null shows the server's info text instead.
                            MethodUtils.showToast(context, info);
                        }
                    }
                });
            }

            @Override
            public void onFailure(StateException stateException, String discribe) {
                PDialogUtil.stopProgress();
                MethodUtils.showToast(context, discribe);
            }

            @Override
            public void onFinish() {

            }
        }, toDevModel, false);
    }

    /**
     * Only the confirm action of the dialog goes on to create the transfer task; cancel does
     * nothing.
     */
    private void showMigritiontips() {

        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), MethodUtils.getString(R.string.migration_info_to_start_tips), new UpdateData() {
            @Override
            public void update() {
                createTransferTask();
            }

            @Override
            public void cancel() {

            }
        }, MethodUtils.getString(R.string.migration_info_to_start_action), MethodUtils.getString(R.string.cancel), true);
        confirmDialog.setCanceViewColor(R.color.base_blue).show();
    }


    /**
     * Passes toDevModel and the selected disk to CheckDevicesAndPhoneInOneWifi. On success, the
     * returned progress data reopens DataMigrationActivity with type 1, which goes to the progress
     * screen when that data carries a task id.
     */
    private void createTransferTask() {
        new CheckDevicesAndPhoneInOneWifi(context, toDevModel, "", 1, selectDiskInfoBean, new ActionCallback() {
            @Override
            public void onHttpBaseSuccess(int code, final String info, final String data) throws JSONException {
                ProgressInfoResp result = GsonUtils.createGson().fromJson(data, ProgressInfoResp.class);
                DataMigrationActivity.startActivity(context, toDevModel, result, 1);
            }

            @Override
            protected void onFinish(boolean isHttpSuccess, String msg) {

            }
        });
    }

    /**
     * The confirm action of this dialog leads away from this page to connect to the target device,
     * where the disk can be formatted.
     */
    private void showFormatDiskTips() {

        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), MethodUtils.getString(R.string.migration_disk_no_format_tips_check),
                new UpdateData() {
                    @Override
                    public void update() {
                        toConnectToDevice();
                    }

                    @Override
                    public void cancel() {

                    }
                }, MethodUtils.getString(R.string.migration_disk_no_format_to_set), MethodUtils.getString(R.string.cancel), true);
        confirmDialog.show();
    }

    private void toConnectToDevice() {
        AutoDeviceConnectActivity.startActivityLoginOtherDevice(context, toDevModel.getDeviceId(), 3);
    }
}
