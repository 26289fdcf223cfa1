/*
 * Builds the header for picking a destination folder. It reads an SMoveEvent and an upload dir
 * type from its arguments. The title is a spannable whose wording depends on whether the event is
 * a copy, a move or a plain selection. The add-folder button is hidden for external targets.
 * Clicks bound through xUtils annotations open the add-folder dialog, go back, or open the device
 * list. onSupportVisible shows the current-device row when shareFile is true and
 * WorkApp.isNotFirstDevice() is false.
 */
package com.cm.sjy.ui.upload;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpannableStringUtils;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class UpdateToDirHeaderFragment extends BaseSupportFragment  {


    @ViewInject(R.id.txt_title)
    private TextView mTxtTitle;
    @ViewInject(R.id.add_label)
    ImageButton add_label;

    @ViewInject(R.id.txt_header_curr_device)
    TextView txt_header_curr_device;
    @ViewInject(R.id.img_header_cur_device_right)
    ImageView img_header_cur_device_right;
    @ViewInject(R.id.layout_header_device)
    LinearLayout layout_header_device;
    private SMoveEvent mEvent;

    /**
     * An uploadDirType of 0 means an internal target; any other value makes initView treat the
     * target as external.
     */
    public static UpdateToDirHeaderFragment newInstance(SMoveEvent ware, int uploadDirType) {
        Bundle args = new Bundle();
        args.putInt("uploadDirType", uploadDirType);
        args.putSerializable("DATA", ware);
        UpdateToDirHeaderFragment connectionFragment = new UpdateToDirHeaderFragment();
        connectionFragment.setArguments(args);
        return connectionFragment;
    }
    boolean  shareFile=false;
    boolean isExternal=false;

    @Override
    protected void initView() {
        // The arguments and the DATA event are read without null checks, so the fragment must be
        // created through newInstance with a non-null event.
        mEvent = (SMoveEvent) getArguments().getSerializable("DATA");
        setTitleDes(mEvent.parentName);
        isExternal= getArguments().getInt("uploadDirType", 0)!=0;
        if (isExternal){
            add_label.setVisibility(View.GONE);
        }else {add_label.setVisibility(View.VISIBLE);}
    }

    private void setTitleDes(String name) {
        // selectedNum fills the count placeholder in the copy, move and selection format strings.
        int size = mEvent.selectedNum;
        SpannableStringBuilder titleText = null;
        if (isCopyAction(mEvent)) {
            String chooseTitle = getStr(R.string.copy_file_choose);
            String title = String.format(getStr(R.string.copy_file), size);
            // Copy and move titles stack a choose line at size 16, then the count text and the
            // folder name at size 12.
            titleText = new SpannableStringUtils.Builder()
                    .append(chooseTitle).setFontSize(16, true)
                    .append(title).setFontSize(12, true)
                    .append(name + "")
                    .setFontSize(12, true).create();
        } else if (isMoveAction(mEvent)) {
            String title = String.format(getStr(R.string.move_file), size);
            String chooseTitle = getStr(R.string.move_file_choose);
            titleText = new SpannableStringUtils.Builder()
                    .append(chooseTitle).setFontSize(16, true)
                    .append(title).setFontSize(12, true)
                    .append(name + "")
                    .setFontSize(12, true).create();
        } else {
            String title = String.format(getStr(R.string.select_des_folder), size);
            // A plain selection has no choose line: the count text is set at size 10 and the
            // folder name at size 16.
            titleText = new SpannableStringUtils.Builder()
                    .append(title)
                    .setFontSize(10, true).append(name + "")
                    .setFontSize(16, true).create();
        }
        mTxtTitle.setText(titleText);
    }

    /**
     * The COPY_ statuses count as copy, and isMoveAction covers the MOVE_ ones. Anything else
     * falls to plain selection.
     */
    public static boolean isCopyAction(SMoveEvent mEvent) {
        // A null event gives false, so setTitleDes falls through to the plain selection title.
        return mEvent != null &&(
                mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FROM_SHARE
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FROM_SAMBA
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FROM_UDISK
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FILE_TO_USER
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FILE_TO_GROUP
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FILE_TO_EXTERNAL
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_USER
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_EXTERNAL
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_EXTERNAL_FILE_TO_GROUP
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_SAMBA_FILE_TO_GROUP
                        || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_GROUP);
    }

    public static boolean isMoveAction(SMoveEvent mEvent) {
        // A null event gives false; setTitleDes checks this only after isCopyAction, so a status
        // matching both would get the copy title.
        return mEvent != null && (mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_FILE_TO_GROUP
                || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_FILE_TO_USER
                || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_GROUP_FILE_TO_GROUP
                || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_FILE_TO_USER);
    }

    @Event(value = {R.id.add_label})
    private void onClick2(View v) {
        // Passes the event's isSafeBox flag on to the add-folder dialog.
        showAddDirDialog(mEvent.isSafeBox);
    }
    @Event(value = {R.id.back})
    private void onClick3(View v) {
        // Hands the back button over to the host activity's own back handling.
        context.onBackPressed();
    }
    @Event(value = {R.id.layout_header_device})
    private void onClick4(View v) {
        DeviceListActivity.startActivityFromShare(context);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_s_new_file_header;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The row appears only when shareFile is true and WorkApp.isNotFirstDevice() is false.
        // With at most one device in WorkApp.deviceLists, the arrow is hidden and the row
        // disabled, so tapping it cannot open the device list through onClick4.
        if (shareFile&&!WorkApp.isNotFirstDevice()){
            if (WorkApp.deviceLists.size()<=1) {
                img_header_cur_device_right.setVisibility(View.GONE);
                layout_header_device.setEnabled(false);
            }
            layout_header_device.setVisibility(View.VISIBLE);
            // The label is the share_file_title string formatted with the title from
            // CMDeviceUtils.getTitle().
            txt_header_curr_device.setText(getString(R.string.share_file_title, CMDeviceUtils.getTitle()));
        }
    }
}
