/*
 * Screen for naming and creating a shared group on one disk of the current device. initView caps
 * the name with a custom length filter and keeps a live character counter, and onLazyInitView
 * chooses the disk. With one disk it is picked silently; with several, the first is shown in a
 * card that opens a picker, and the picked disk comes back through a sticky EventBus
 * SelectDiskEvent that rebinds the card. chooseDisk and isDiskCanUsed carry the disk choice from
 * those steps to toCreateGroupFile, which sends the request and opens the next page.
 */
package com.cm.sjy.ui.share;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.upload.disk.RemoteFileForDiskContentFragment;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class GroupFileCreateFragment extends BackFragment {
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.txt_name_tip)
    private TextView txt_name_tip;
    private int minLength = 1;
    /**
     * Shared by the input filter, the counter text and the too-long validation message.
     */
    public static final int maxLength = 15;

    /**
     * Arguments are an empty Bundle; the screen reads no arguments.
     */
    public static GroupFileCreateFragment newInstance() {
        GroupFileCreateFragment fragment = new GroupFileCreateFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_group_file_create;
    }

    @Override
    protected void initView() {
        // Counter starts at 0 of maxLength before any typing.
        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
        // The override replaces LengthFilter's own logic: it returns null to accept input
        // unchanged, "" to reject it, or a shortened prefix. Example with maxLength 15: the field
        // holds 13 chars, nothing is selected, and 5 chars are pasted (start 0, end 5). keep = 15
        // - 13 = 2, which is less than 5, so source.subSequence(0, 2) is inserted.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int nStart = dstart;
                int nEnd = dend;

                // room left after the replaced range is removed
                int keep = maxLength - (dest.length() - (nEnd - nStart));

                // The field is already full once the replaced range is taken out, so the whole
                // insertion is dropped and the user is told the limit.
                if (keep <= 0) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.more_char_tip, maxLength));
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    keep += start;
                    // If the cut would end on a high surrogate, one more char is dropped so a
                    // surrogate pair such as an emoji is never split. If that leaves nothing, the
                    // input is rejected.
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                        --keep;
                        if (keep == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
        }});

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the trimmed length, while the filter counts raw chars including
                // spaces; "  ab " shows 2.
                txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, et_name.getText().toString().trim().length(), maxLength));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // Raises the soft keyboard for the name field once the view is set up.
        MethodUtils.delayShowSoft(et_name);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // With an empty disk list neither branch runs, so chooseDisk stays null and creating shows
        // get_disk_info_fail.
        List<DiskInfoBean> diskInfoBeanList = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
        if (diskInfoBeanList.size() > 0) {
            // A single disk hides the card and is marked usable directly, without the mount and
            // init checks in createiskView.
            if (diskInfoBeanList.size() == 1) {
                MethodUtils.setVisible(disk_layout,false);
                chooseDisk = diskInfoBeanList.get(0);
                isDiskCanUsed = true;
            }else{
                // With several disks the first is preselected and goes through createiskView's
                // usability checks.
                DiskInfoBean diskInfoBean = diskInfoBeanList.get(0);
                createiskView(diskInfoBean);
            }
        }
    }

    @ViewInject(R.id.disk_layout)
    View disk_layout;
    @ViewInject(R.id.disk)
    View diskView;

    @Event({R.id.txt_edit_left, R.id.txt_edit_right})
    private void onClick(View view) {
        // Repeated taps on the same button within the guard's window are ignored, which prevents
        // duplicate create requests.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        // Both buttons hide the keyboard first; the left one only closes the screen.
        if (view.getId() == R.id.txt_edit_left) {
            MethodUtils.hideSoft(context, et_name);
            finishActivity();
        } else if (view.getId() == R.id.txt_edit_right) {
            MethodUtils.hideSoft(context, et_name);
            toCreateGroupFile();
        }
    }

    @Event({R.id.image_delete_cover})
    private void onDeleteText(View view) {
        // Clears the name and resets the counter to 0.
        et_name.setText("");
        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
    }

    boolean isDiskCanUsed = false;
    DiskInfoBean chooseDisk=null;

    private void toCreateGroupFile() {
        // Disk checks come before name checks, so an unusable disk is reported even when the name
        // is also empty.
        if (chooseDisk==null||!isDiskCanUsed) {
            MethodUtils.showToast(context, R.string.get_disk_info_fail);
            return;
        }
        String str = getStr(R.string.share_main_groupfile_create_edit_hint_tip);
        final String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            String temp = MethodUtils.getString(R.string.input_tip_is_not_null, str);
            MethodUtils.showToast(context, temp);
            return;
        } else if (name.length() > maxLength) {
            String temp = MethodUtils.getString(R.string.input_tip_is_more_number, str, maxLength);
            MethodUtils.showToast(context, temp);
            return;
        }

        // The progress dialog is stopped at the start of onFinish, on both success and failure.
        PDialogUtil.startProgress(context, "");
        ShareDatasHelper.getInstance().createPubGroup(
                name, chooseDisk.getSerialNo(), new ActionWithCodeCallBack(){
                    @Override
                    protected void onFinish(int code, String msg, String body) {
                        PDialogUtil.stopProgress();
                        if (isSuccess()) {
                            // id stays -1 only when the body cannot be parsed as JSON. In that
                            // case no next page opens, but the screen still closes and the refresh
                            // event is still posted.
                            int id = -1;
                            try {
                                JSONObject jsonObject=new JSONObject(body);
                                id=jsonObject.optInt("groupId");
                            }catch (Throwable throwable){
                                throwable.printStackTrace();
                            }

                            if(id!=-1) {
                                PubGroupListModel bean = new PubGroupListModel();
                                bean.setName(name);
                                bean.setId(id);
                                bean.setDiskSerial(chooseDisk.getSerialNo());
                                // The current user's accessId is recorded as the owner of the new
                                // group.
                                bean.setOwer(WorkApp.accessId);

                                // The group member page opens with isFirstCreate set only when
                                // other users share this device; otherwise the group file list
                                // opens.
                                if (V2UserListHelper.getInstance().hasOtherUserInThisDevices()) {
                                    bean.isFirstCreate = true;
                                    ShareMainActivity.startActivityToHelp(context, ShareMainActivity.GROUP_MEMBER, bean);
                                }else{
                                    ShareMainActivity.startActivityToHelp(context, ShareMainActivity.GROUP_FILE_List, bean);
                                }
                            }

                            // Runs after the next page has been started, so the user lands there
                            // instead of returning to the creation screen.
                            finishActivity();
                            //刷新列表
                            EventBus.getDefault().postSticky(new ShareMainGroupFragment.GroupFileListDataChangeEvent());
                        } else {
                            MethodUtils.showToast(context, "" + msg);
                        }
                    }
        });
    }

    /**
     * Binds the disk card, decides whether the disk is usable, stores it as chooseDisk, and makes
     * the card open the disk picker. It is called from onLazyInitView and again each time a disk
     * is picked.
     */
    private View createiskView(DiskInfoBean diskInfoBean){
        disk_layout.setVisibility(View.VISIBLE);
        diskView.setElevation(10.0F);
        diskView.findViewById(R.id.arrow_right_icon).setVisibility(View.VISIBLE);

        TextView migration_disk_name = diskView.findViewById(R.id.migration_disk_name);
        TextView migration_disk_space = diskView.findViewById(R.id.migration_disk_space);
        TextView migration_disk_space_nosupport = diskView.findViewById(R.id.migration_disk_space_nosupport);
        migration_disk_name.setText(diskInfoBean.getName());

        // Shows used over total capacity, each value converted to a readable size by
        // byte2FitMemorySize.
        migration_disk_space.setText(MethodUtils.getString(R.string.disk_use_space, CMConvertUtils.byte2FitMemorySize(diskInfoBean.getUserdCapacity()) + "/" + CMConvertUtils.byte2FitMemorySize(diskInfoBean.getCapacity())));
        // The checks run in order: a disk needing init overrides the capacity text, and a mount
        // status of "1" shows a warning; only the final branch sets isDiskCanUsed to true.
        isDiskCanUsed=false;
        if (diskInfoBean.isDiskMountNeedInit()) {
            migration_disk_space.setText(R.string.disk_is_no_format);
            migration_disk_space.setTextColor(getColor(R.color.red));
        } else if (diskInfoBean.getDiskMountStatus().equals("1")) {
            migration_disk_space_nosupport.setBackgroundResource(R.drawable.migration_confirmation_disk_mount_tip);
            migration_disk_space_nosupport.setTextColor(Color.parseColor("#FF9900"));
            migration_disk_space_nosupport.setText(R.string.migration_disk_no_mount);
            MethodUtils.setVisible(migration_disk_space_nosupport, true);
        } else {
            migration_disk_space_nosupport.setBackgroundResource(R.drawable.migration_confirmation_disk_space_tip);
            migration_disk_space_nosupport.setTextColor(Color.parseColor("#ED6E3B"));
            migration_disk_space_nosupport.setText(R.string.migration_disk_insufficient_space);
            MethodUtils.setVisible(migration_disk_space_nosupport, false);
            // isDiskCanUsed is cleared before the checks, so a later pick of an unusable disk
            // fails the check in toCreateGroupFile.
            isDiskCanUsed=true;
        }
        // The disk is stored even when it is unusable; only isDiskCanUsed stops creation on such a
        // disk.
        chooseDisk=diskInfoBean;
        diskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These args with CLOSE_PAGE false and SHOW_TYPE SELECT_DISK go to the picker
                // fragment itself. The dialog event gets its own empty Bundle.
                Bundle args=new Bundle();
                args.putBoolean("CLOSE_PAGE",false);
                args.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.SELECT_DISK);
                DMBaseBottomActivity.OpenDialogEvent dialogEvent = new DMBaseBottomActivity.OpenDialogEvent(RemoteFileForDiskContentFragment.class.getName(), new Bundle());
                dialogEvent.isNewPage = false;
                dialogEvent.showNoTitleToobar = true;
                dialogEvent.supportFragment = RemoteFileForDiskContentFragment.newInstance(args);
                DMBaseBottomActivity.startActivity(context, dialogEvent, false);
            }
        });
        return diskView;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnSelectDiskEvent(RemoteFileForDiskContentFragment.SelectDiskEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        createiskView(event.diskInfoBean);
    }
}
