/*
 * Shows a bottom-sheet notice about the device disk, with its title, message and button texts
 * chosen by a status code and by whether the user is an admin. The constructor stores the status,
 * admin flag, optional goDisk flag and host activity; onCreateView picks the texts, and the click
 * handler uses the same fields to choose a destination. Admin users can be sent to the disk
 * manager page or the operate-code page, both opened through DMBaseBottomActivity. Every button
 * press ends by dismissing the sheet, and show() must be called on an instance built with a
 * non-null activity.
 */
package com.cm.sjy.ui.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.ui.device.manager.disk.DiskContentFragment;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.operatecode.OpCodeContentFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClickDiskTipsDialog extends BaseFullBottomSheetFragment {

    @ViewInject(R.id.top_dialog_tx1)
    TextView top_dialog_tx1;
    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.btn1)
    Button btn1;
    @ViewInject(R.id.btn2)
    Button btn2;
    /**
     * Status codes passed to the constructor; onCreateView and onClick compare status against
     * these four values.
     */
    public static final int STATUS_MOUNT_FAIL=0;
    public static final int STATUS_NEED_INIT=1;
    public static final int STATUS_NO_DISK=2;
    public static final int STATUS_CSH=3;

    /**
     * Defaults to 0, which equals STATUS_MOUNT_FAIL, so the no-argument constructor gets the
     * mount-in-progress texts.
     */
    private int status = 0;
    private boolean isAdmin = false;
    private boolean goDisk = false;
    private SupportActivity activity;

    public ClickDiskTipsDialog() {
    }

    public ClickDiskTipsDialog(int status,boolean isAdmin, SupportActivity activity) {
        this.status=status;
        this.activity = activity;
        this.isAdmin = isAdmin;
    }


    /**
     * goDisk is only read when status is STATUS_CSH and isAdmin is true. There it sends btn1 to
     * the disk page instead of the operate-code page.
     */
    public ClickDiskTipsDialog(int status,boolean isAdmin,boolean goDisk, SupportActivity activity) {
        this.status=status;
        this.activity = activity;
        this.isAdmin = isAdmin;
        this.goDisk=goDisk;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a restore, the constructor's fields are gone, so the sheet closes.
        if (activity == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = View.inflate(getContext(), R.layout.dialog_click_disk_tips, null);
        x.view().inject(this, view);
        // btn2 starts hidden and is shown only for admins under STATUS_NEED_INIT or STATUS_CSH.
        // Any other status value leaves the texts as the layout inflated them.
        btn2.setVisibility(View.GONE);
        if(status== ClickDiskTipsDialog.STATUS_MOUNT_FAIL){
            top_dialog_tx1.setText(R.string.string_hint);
            content.setText(R.string.in_the_mount_please_wait);
            btn1.setText(R.string.i_konw);
        }else if(status==ClickDiskTipsDialog.STATUS_NEED_INIT){
            top_dialog_tx1.setText(R.string.dialog_click_disk_tips_title);
            if (isAdmin){
                btn1.setText(R.string.dialog_click_disk_tips_btn2);
                btn2.setVisibility(View.VISIBLE);
                content.setText(R.string.disk_is_no_format_message);
            } else {
                btn1.setText(R.string.i_konw);
                content.setText(R.string.disk_is_no_format_message_user);
            }
        }else if(status==ClickDiskTipsDialog.STATUS_NO_DISK){
            top_dialog_tx1.setText(R.string.dialog_click_disk_tips_title2);
            btn1.setText(R.string.i_konw);
            content.setText(isAdmin?R.string.no_disk_admin:R.string.no_disk_user);

        }else if(status==ClickDiskTipsDialog.STATUS_CSH){
            top_dialog_tx1.setText(R.string.init_device);
            content.setText(isAdmin?R.string.use_device_pre_admin:R.string.use_device_pre_user);
            if (isAdmin){
                btn1.setText(R.string.to_setting);
                btn2.setVisibility(View.VISIBLE);
            } else {
                btn1.setText(R.string.i_konw);
            }
        }
        return view;
    }


    @Event({R.id.btn1,R.id.btn2})
    private void onClick(View view) {
        // A fast repeat tap on the same view id is dropped before any navigation or dismiss.
        if (ViewClickUtil.isFastDoubleClick(view.getId())){
            return;
        }
        if (view.getId()==R.id.btn1){
            // For example, STATUS_NEED_INIT with isAdmin true opens the disk manager.
            // STATUS_MOUNT_FAIL with an admin does the same, even though its button reads as a
            // plain acknowledgement. Non-admins get no navigation.
            if((status==ClickDiskTipsDialog.STATUS_NEED_INIT||status==ClickDiskTipsDialog.STATUS_MOUNT_FAIL)&& isAdmin){
                goDiskPage();
            }if((status==ClickDiskTipsDialog.STATUS_CSH)&& isAdmin){
                if(goDisk){
                    goDiskPage();
                }else{
                    goOperateCode();
                }
            }
        }else if (view.getId()==R.id.btn2){

        }
        // Reached after btn1 navigation or after btn2, which has no action of its own, so either
        // button closes the sheet.
        dismiss();
    }

    private void goDiskPage(){
        DMBaseBottomActivity.startActivity(activity, DiskContentFragment.newInstance(),
                MethodUtils.getString(R.string.disk_manager), true);
    }

    private void goOperateCode(){
        DMBaseBottomActivity.startActivity(activity, OpCodeContentFragment.newInstance(),
                MethodUtils.getString(R.string._txt_create_operate_code), true);
    }
    public void show() {
        // Uses the current time in milliseconds as the fragment tag, so each showing gets its own
        // tag.
        show(activity.getSupportFragmentManager(), "" + System.currentTimeMillis());
    }
}
