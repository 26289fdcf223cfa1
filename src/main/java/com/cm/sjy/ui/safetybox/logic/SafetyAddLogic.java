/*
 * Drives the add button on the safety-box main screen. A click passes device and upload checks,
 * then shows a popup of choices built from getMenuTop (new folder) and getMenuBottom (photo,
 * video, file). A choice either asks the fragment for its new-folder dialog, or, after storage
 * permission, copies the fragment's current folder and disk into the item and starts the matching
 * picker. The popup is built once and reused, and each path that acts on a choice closes it. The
 * static startChooseFileToSatefyBox is a separate entry point that opens the disk chooser, or a
 * lone disk's root directly, in safety-box mode.
 */
package com.cm.sjy.ui.safetybox.logic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.safetybox.fragment.SBMainFm;
import com.cm.sjy.ui.upload.SelectFileTypePopMenus;
import com.cm.sjy.ui.upload.disk.RemoteFileForDiskContentFragment;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.weixiangji.R;
import com.vellaria.ui.FileManagerActivity;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 保险柜添加文件
 */
public class SafetyAddLogic implements View.OnClickListener {
    /**
     * Taken from the fragment at construction, so the fragment must already be attached to a
     * BaseSupportActivity or the cast fails.
     */
    BaseSupportActivity context;
    SBMainFm mainFragment;

    public SafetyAddLogic(SBMainFm fragment, ImageButton imageButton) {
        context = (BaseSupportActivity) fragment.getContext();
        this.mainFragment = fragment;
        // This object becomes the button's click handler and replaces any listener set before.
        imageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The event is logged before the fast-double-click check, so rapid repeat taps are still
        // counted.
        MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_323_4");
        if (ViewClickUtil.isFastDoubleClick(v.getId()))
            return;
        // True from isSupportLaunchUpdate ends the click, and so does false from either of the
        // next two checks; a failed gate shows nothing from this class.
        if (CMDeviceUtils.isSupportLaunchUpdate(context)) {
            return;
        }
        if (!CMDeviceUtils.checkDeviceStatus(context)) {
            return;
        }
        if (!CMDeviceUtils.isDeviceExist()) {
            return;
        }
        userUpload();
    }


    SelectFileTypePopMenus mSelectFileTypePopMenus;

    /**
     * 用户点击上传按钮触发
     */
    private void userUpload() {

        // Two more gates, for the upload conditions and the personal-file permission, run before
        // any menu is shown.
        if (!CMDeviceUtils.isCanUploadFileNoCheckTransferOnlyWifi(context)) {
            return;
        }

        if (!CMDeviceUtils.checkCanUsedPersonalFilePermission(true)) {
            return;
        }


        // The popup is built once, with 3 by 3 layout counts and both titles. Later clicks only
        // refresh its two lists and restart its animation with false before showing it again.
        if (mSelectFileTypePopMenus == null) {
            mSelectFileTypePopMenus = new SelectFileTypePopMenus(context, onItemClickListener, onClickListener);
            mSelectFileTypePopMenus.setLayoutManagerCount(3, 3);
            mSelectFileTypePopMenus.setTitle(MethodUtils.getString(R.string.plus_add_title2), MethodUtils.getString(R.string.plus_add_title1));
            mSelectFileTypePopMenus.setNewData(getMenuBottom(), getMenuTop());
        } else {
            mSelectFileTypePopMenus.setNewData(getMenuBottom(), getMenuTop());
            mSelectFileTypePopMenus.startAnimation(false);
        }
        mSelectFileTypePopMenus.showPopupWindow();

    }

    /**
     * The popup's close action; it only dismisses the popup.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectFileTypePopMenus.dismiss();
        }
    };

    /**
     * 点击事件监听
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            try {
                if (ViewClickUtil.isFastDoubleClick()) return;
                final ClassficationBean item = (ClassficationBean) adapter.getItem(position);
                if (item == null) {
                    LogUtils.i("if return");
                    return;
                }
                // Marks the item as coming from this add menu before it is passed on to a picker.
                item.isPlusUpload = true;
                // FOLDER is the create-folder entry from getMenuTop. It bypasses the
                // storage-permission check because it creates a folder on the device side.
                if (item.getClassficationType() == Constants.CFileType.FOLDER) {//创建文件夹
                    createFolder();
                    mSelectFileTypePopMenus.dismiss();
                    MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_323_5");
                } else {
                    // A picker opens only from hasPermission. hasNoPermission does nothing, so the
                    // popup stays open.
                    SplashActivity.checkStoragePermission(context, new SplashActivity.StoragePermissionBack() {

                        @Override
                        public void hasPermission() {
                            // Type codes 3, 4, 16 and 17 also need the all-storage grant. If it is
                            // refused, chooseUploadType is not called and the menu stays up.
                            int classficationType = item.getClassficationType();
                            // 这些类型需要全部存储权限
                            if (classficationType == 3
                                    || classficationType == 4
                                    || classficationType == 16
                                    || classficationType == 17) {
                                XXPermissionsHelper.permissionsStorageAll(AllActivity.getTopActivity(), (allGranted) -> {
                                    if (allGranted) {
                                        chooseUploadType(item);
                                    }
                                });
                            } else {
                                chooseUploadType(item);
                            }
                        }

                        @Override
                        public void hasNoPermission() {

                        }
                    });
                }
            } catch (Exception e) {
                // Errors are only logged, and the popup is left as it was.
                LogUtils.e(e.toString());
            }
        }
    };

    private void chooseUploadType(ClassficationBean item) {
        try {
            // Any sticky SDirEvent from an earlier selection is cleared before this one starts.
            EventBus.getDefault().removeStickyEvent(SDirEvent.class);
            // The item takes the folder the fragment currently shows, with its name, as its
            // target.
            item.dirId = mainFragment.getDirId();
            item.classficationNamelist = mainFragment.getDirName();
            // When the item carries no disk serial, the value stored under diskSerial in shared
            // settings is used.
            if (StringUtils.isEmptyOrNull(item.diskSerial)) {
                item.diskSerial = WorkApp.getShare().getString("diskSerial");
            }
            // PICTURE and VIDEO open the same picker and differ only in the analytics event. Unlisted
            // types do nothing except close the menu.
            switch (item.getClassficationType()) {
                case Constants.CFileType.PICTURE: {//相册
                    MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_323_6");
                    Intent intent = new Intent(context, FilesActivity.class);
                    intent.putExtra("getFileListFromClassType", item);
                    startActivity(intent);
                    break;
                }
                case Constants.CFileType.VIDEO: {
                    MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_323_7");
                    Intent intent = new Intent(context, FilesActivity.class);
                    intent.putExtra("getFileListFromClassType", item);
                    startActivity(intent);
                    break;
                }
                case Constants.CFileType.OTHER:
                    MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_323_8");
                    // The file browser is opened with true and the item, while photo and video go
                    // through FilesActivity instead.
                    FileManagerActivity.startActivity(context, true, item);
                    break;
                case Constants.CFileType.FOLDER:
                    createFolder();
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs after the switch and after any caught error, so the popup closes for every type.
        mSelectFileTypePopMenus.dismiss();
    }

    private void createFolder() {
        // Delegates to the fragment and passes its own current dirId, so both click paths reach
        // the same dialog.
        mainFragment.showAddDirDialog(true, mainFragment.getDirId());
    }

    /**
     * 给图片保险柜选择文件
     */
    public static void startChooseFileToSatefyBox(SupportActivity context) {

        // SAFETYBOX_TYPE_ADD with the safety-box class names marks the picker as a selection for the safety
        // box. showType SAFETYBOX_IN goes along in the bundle.
        ClassficationBean classfication = new ClassficationBean();
        classfication.setClassficationType(Constants.CFileType.SAFETYBOX_TYPE_ADD);
        classfication.setClassName(Constants.ClassName.SAFETYBOX_ADD);
        classfication.setClassficationName(Constants.ClassficationShowName.SAFETYBOX_TYPE_ADD);
        Bundle bundle = new Bundle();
        bundle.putSerializable("getFileListFromClassType", classfication);
        bundle.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.SAFETYBOX_IN);
        //选取单个分区的设备直接进入
        if (CMDeviceUtils.getDeviceInfo2() != null && CMDeviceUtils.getDeviceInfo2().diskNum == 1) {
            List<DiskInfoBean> diskInfoBeans = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
            if (diskInfoBeans != null && diskInfoBeans.size() == 1) {
                DiskInfoBean mDiskInfoBean = diskInfoBeans.get(0);
                if (StringUtils.isEmpty(mDiskInfoBean.getSerialNo())) {
                    BottomSheetActivity.startChooseDisk(context, bundle);
                    return;
                }
                // The bundle gains the disk's serial, sn and name plus root true, and the flow
                // goes straight to RemoteFileActivity.
                bundle.putString("diskSerial", mDiskInfoBean.getSerialNo());
                bundle.putString("diskSn", mDiskInfoBean.getDiskSn());
                bundle.putString("diskName", mDiskInfoBean.getName());
                Intent intent = new Intent();
                bundle.putBoolean("root", true);
                intent.putExtras(bundle);
                Intent intent1 = new Intent(context, RemoteFileActivity.class);
                intent1.putExtras(bundle);
                context.startActivity(intent1);
                return;
            }
        }
        BottomSheetActivity.startChooseDisk(context, bundle);
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    protected void startActivity(Class<? extends FragmentActivity> clasz, Bundle bundle) {
        Intent intent = new Intent(context, clasz);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void startActivity(Intent intent) {
        context.startActivity(intent);
    }


    /**
     * A resource id is turned into text through MethodUtils before the toast.
     */
    private void showToast(int msg) {
        showToast(MethodUtils.getString(msg));
    }

    private void showToast(String msg) {
        MethodUtils.showToast(context, msg);
    }


    /**
     * 菜单项item
     */
    public List<ClassficationBean> getMenuBottom() {
        // Items are added only after all three are built and flagged, so a failure while building
        // returns an empty list rather than a partial one.
        List<ClassficationBean> clists = new ArrayList<ClassficationBean>();
        try {

            // Each item carries its CFileType, icon, label, two numeric values and a class name;
            // the type is the value the click handlers branch on.
            ClassficationBean photoBean = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.plus_choose_pic, MethodUtils.getString(R.string.string_photo), 301, 3, Constants.ClassName.PHOTO, R.drawable.plus_choose_pic);
            ClassficationBean videoBean = new ClassficationBean(Constants.CFileType.VIDEO, R.drawable.plus_choose_video, MethodUtils.getString(R.string.string_video), 302, 3, Constants.ClassName.VIDEO, R.drawable.plus_choose_video);
            ClassficationBean fileBean = new ClassficationBean(Constants.CFileType.OTHER, R.drawable.plus_choose_file, MethodUtils.getString(R.string.string_file), 306, 3, Constants.ClassName.OTHER, R.drawable.plus_choose_file);

            photoBean.setSafeBox(true);
            videoBean.setSafeBox(true);
            fileBean.setSafeBox(true);


            clists.add(photoBean);
            clists.add(videoBean);
            clists.add(fileBean);

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return clists;
    }

    /**
     * 菜单项头
     */
    public List<ClassficationBean> getMenuTop() {
        // Always a single entry, the folder creator, passed as the second list to setNewData.
        List<ClassficationBean> clists = new ArrayList<ClassficationBean>();

        // FOLDER routes to createFolder in both click paths.
        ClassficationBean createFolder = new ClassficationBean(Constants.CFileType.FOLDER, R.drawable.plus_new_folder, MethodUtils.getString(R.string.menu_add_dir), 0, 0, "", R.drawable.plus_new_folder);
        clists.add(createFolder);
        return clists;

    }

}
