/*
 * Handles the add-file button of a group file list. A click passes a debounce and device and
 * upload checks, then shows a popup that offers on-device sources from getMenuBottom next to
 * phone-side file types from LocalDataProvider. A device source goes through the two static start
 * methods, which open AddFileActivity directly when exactly one disk or USB drive is known, and
 * otherwise open a disk chooser sheet. A phone type goes through the storage-permission checks
 * into chooseUploadType, which stamps group and directory data onto the bean and opens a file
 * picker. The popup is built once and reused, and both of its listeners read the same fragment and
 * activity fields.
 */
package com.cm.sjy.ui.share.logic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.protocol.response.GetUDiskRootPathResp;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.share.PubGroupFileListFm;
import com.cm.sjy.ui.share.addfile.AddFileActivity;
import com.cm.sjy.ui.upload.SelectFileTypePopMenus;
import com.cm.sjy.ui.upload.disk.RemoteFileForDiskContentFragment;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LocalDataProvider;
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

public class GroupFileAddBtnLogic {
  /**
   * Taken from the fragment when this object is built, and used for every check, launch and toast
   * below.
   */
  BaseSupportActivity context;
   PubGroupFileListFm mainFragment;
  SelectFileTypePopMenus mSelectFileTypePopMenus;

  public GroupFileAddBtnLogic(PubGroupFileListFm mainFragment) {
    // The fragment must be attached when this runs, or getContext gives null and every later call
    // that uses context fails. Its host must be a BaseSupportActivity for the cast to succeed.
    this.context = (BaseSupportActivity) mainFragment.getContext();
    this.mainFragment = mainFragment;
  }

  /**
   * Each guard returns quietly, so a rejected click gives no feedback here. The debounce is keyed
   * by the view id and runs first, so a double tap does not repeat the device checks.
   */
  public void onAddClick(View view) {
    if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
    if (!CMDeviceUtils.checkDeviceStatus(context)) return;
    if (!CMDeviceUtils.isDeviceExist()) {
      return;
    }
    userUpload();
  }

  private void userUpload() {
    // 检查是否能上传
    if (!CMDeviceUtils.isCanUploadFileNoCheckTransferOnlyWifi(context))
      return;

    // The popup is created on the first open only. Later opens rebuild its data because
    // getMenuBottom checks USB presence again, so a drive plugged in between opens shows up. They
    // also restart the show animation.
    if (mSelectFileTypePopMenus == null) {
      mSelectFileTypePopMenus = new SelectFileTypePopMenus(context, onItemClickListener, onClickListener);
      mSelectFileTypePopMenus.setLayoutManagerCount(4, 4);
      mSelectFileTypePopMenus.setTitle(MethodUtils.getString(R.string.pub_group_file_add_from_cumebox), MethodUtils.getString(R.string.pub_group_file_add_from_phone));
      mSelectFileTypePopMenus
          .setNewData(getMenuBottom(), LocalDataProvider
              .getInstance().getUploadFileType());
    } else {
      mSelectFileTypePopMenus.setNewData(getMenuBottom(), LocalDataProvider
          .getInstance().getUploadFileType());
      mSelectFileTypePopMenus.startAnimation(false);
    }
    mSelectFileTypePopMenus.showPopupWindow();
  }

  /**
   * Skips the disk chooser only when the device reports diskNum 1, the disk list has exactly one
   * entry and that entry's serial is non-empty. For example, diskNum 1 with a two-entry list, or a
   * single disk with an empty serial, still opens the chooser sheet with the same bundle.
   */
  public static void startChooseFileToGroupFileFromBoxFile(SupportActivity activity, ClassficationBean uploadData) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("getFileListFromClassType", uploadData);
    bundle.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.GROUP_FILE_IN);
    if (CMDeviceUtils.getDeviceInfo2() != null && CMDeviceUtils.getDeviceInfo2().diskNum == 1) {
      List<DiskInfoBean> diskInfos = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
      if (diskInfos != null && diskInfos.size() == 1) {
        DiskInfoBean diskInfoBean = diskInfos.get(0);
        if (StringUtils.isEmpty(diskInfoBean.getSerialNo())) {
          BottomSheetActivity.startChooseDisk(activity, bundle);
        } else {

          // These extras identify the disk to AddFileActivity, because no chooser step ran to
          // supply them.
          bundle.putString("diskSerial", diskInfoBean.getSerialNo());

          bundle.putString("diskSn", diskInfoBean.getDiskSn());
          bundle.putString("diskName", diskInfoBean.getName());
          Intent intent = new Intent();
          intent.putExtras(bundle);
          Intent intent1 = new Intent(activity, AddFileActivity.class);
          intent1.putExtras(bundle);
          activity.startActivity(intent1);
        }
      } else {
        BottomSheetActivity.startChooseDisk(activity, bundle);
      }
    } else {
      BottomSheetActivity.startChooseDisk(activity, bundle);
    }

  }

  /**
   * A single USB root path means the only drive is known, so the bean takes its sn as path name
   * and its name as label. Any other count, zero included, falls back to the chooser sheet.
   */
  public static void startChooseFileToGroupFileFromBoxUsb(SupportActivity activity, ClassficationBean uploadData) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("getFileListFromClassType", uploadData);
    bundle.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.GROUP_FILE_IN);
    GetUDiskRootPathResp uDiskRootPathResp = CMDeviceUtils.getUDiskRootPathResp();
    if (uDiskRootPathResp.listPath != null && uDiskRootPathResp.listPath.size() == 1) {
      GetDiskListWXJHttpBaseInter.Model model = GetDiskListWXJHttpBaseInter.getOnlyOneUDiskPan();
      uploadData.setPathName(model.sn);
      uploadData.setClassficationName(model.name);
      // Put again after the bean's path and name were changed, so the bundle carries the updated
      // bean.
      bundle.putSerializable("getFileListFromClassType", uploadData);
      // The drive's type goes to AddFileActivity as uploadDirType, and the disk branch above sends
      // no such extra.
      bundle.putInt("uploadDirType", model.type);
      Intent intent1 = new Intent(activity, AddFileActivity.class);
      intent1.putExtras(bundle);
      activity.startActivity(intent1);
    } else {
      BottomSheetActivity.startChooseDisk(activity, bundle);
    }
  }

  // 底部菜单的Item的单击回调
  private OnItemClickListener onItemClickListener = new OnItemClickListener() {
    @Override
    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
      try {

        // Here the debounce is global rather than per view id, because the item views share one
        // listener.
        if (ViewClickUtil.isFastDoubleClick())
          return;
        final ClassficationBean classficationBean = (ClassficationBean) adapter.getItem(position);
        if (classficationBean == null) {
          LogUtils.i("if return");
          return;
        }
        // These flags and ids are set before the branch below, so both device sources and phone
        // types carry the target group and directory.
        classficationBean.isPlusUpload = true;
        classficationBean.isGroupFile = true;
        classficationBean.pubGroupId = mainFragment.getGroupListModel().getId();
        classficationBean.pubGroupDirId = mainFragment.getDirId();

        // ADD_GROUP_FILE_FROM_BOX_FILE and ADD_GROUP_FILE_FROM_BOX_EXTERNAL are the two on-device entries built by getMenuBottom(), not phone-side
        // file types. They leave here before the storage-permission check, since they browse the
        // device rather than local storage.
        if (classficationBean.getClassficationType() == Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_FILE) {
          // Device sources return before the storage check, and the popup is dismissed right after
          // the next screen is launched.
          startChooseFileToGroupFileFromBoxFile(context, classficationBean);
          mSelectFileTypePopMenus.dismiss();
          return;
        } else if (classficationBean.getClassficationType() == Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_EXTERNAL) {
          startChooseFileToGroupFileFromBoxUsb(context, classficationBean);
          mSelectFileTypePopMenus.dismiss();
          return;
        }
        // The popup stays open if permission is refused, because hasNoPermission does nothing.
        SplashActivity.checkStoragePermission(context, new SplashActivity.StoragePermissionBack() {
          @Override
          public void hasPermission() {
            int classficationType = classficationBean.getClassficationType();
            // these types browse the whole storage and need the full storage permission
            if (classficationType == 3 || classficationType == 4
                || classficationType == 16 || classficationType == 17) {
              // The request is made against the current top activity, and the picker opens only
              // once the full storage permission is granted.
              XXPermissionsHelper.permissionsStorageAll(AllActivity.getTopActivity(), granted -> {
                if (granted)
                  chooseUploadType(classficationBean);
              });
              return;
            }
            chooseUploadType(classficationBean);
          }

          @Override
          public void hasNoPermission() {
          }
        });
      } catch (Exception e) {
        // Any failure in this handler, including from the fragment getters, is only logged, and
        // the popup stays open.
        LogUtils.e(e.toString());
      }
    }
  };

  /**
   * The popup's close action.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mSelectFileTypePopMenus.dismiss();
    }
  };


  /**
   * Runs only for phone-side types, after storage permission has been granted. It overwrites
   * pubGroupId, which was already set in the item handler, and adds the directory path names and
   * the group's disk serial.
   */
  private void chooseUploadType(ClassficationBean classificationBean) {
    Intent intent;
    try {
      // Sets dirId alongside the pubGroupDirId set earlier, both from the fragment's current
      // directory.
      classificationBean.dirId = mainFragment.getDirId();
      classificationBean.setClassficationName(mainFragment.getGroupListModel().getName());
      classificationBean.classficationNamelist = mainFragment.getDirNames();
      classificationBean.diskSerial = mainFragment.getGroupListModel().getDiskSerial();
      classificationBean.pubGroupId = mainFragment.getGroupListModel().getId();
      classificationBean.pubGroupName = mainFragment.getGroupListModel().getName();
      // PICTURE, VIDEO, MUSIC, DOC, APK and ZIP open FilesActivity with the bean, and OTHER opens
      // FileManagerActivity. Any other type launches nothing but still dismisses the popup.
      switch (classificationBean.getClassficationType()) {
        case Constants.CFileType.PICTURE:
          // Each case logs its analytics event before launching, except OTHER, which logs it
          // after.
          MethodUtils.onUMengEvent(context, "EVENT_361");
          intent = new Intent(context, FilesActivity.class);
          intent.putExtra("getFileListFromClassType", classificationBean);
          startActivity(intent);
          break;
        case Constants.CFileType.VIDEO:
          MethodUtils.onUMengEvent(context, "EVENT_363");
          intent = new Intent(context, FilesActivity.class);
          intent.putExtra("getFileListFromClassType", classificationBean);
          startActivity(intent);
          break;
        case Constants.CFileType.MUSIC:
          MethodUtils.onUMengEvent(context, "EVENT_362");
          intent = new Intent(context, FilesActivity.class);
          intent.putExtra("getFileListFromClassType", classificationBean);
          startActivity(intent);
          break;
        case Constants.CFileType.DOC:
          MethodUtils.onUMengEvent(context, "EVENT_364");
          intent = new Intent(context, FilesActivity.class);
          intent.putExtra("getFileListFromClassType", classificationBean);
          startActivity(intent);
          break;
        case Constants.CFileType.OTHER:
          FileManagerActivity.startActivity(context, false, classificationBean);
          MethodUtils.onUMengEvent(context, "EVENT_366");
          break;
        case Constants.CFileType.APK:
        case Constants.CFileType.ZIP:
          MethodUtils.onUMengEvent(context, "EVENT_365");
          intent = new Intent(context, FilesActivity.class);
          intent.putExtra("getFileListFromClassType", classificationBean);
          startActivity(intent);
          break;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // Runs for every type, including those the switch does not handle.
    mSelectFileTypePopMenus.dismiss();
  }


  /**
   * A null bundle starts the activity with no extras.
   */
  protected void startActivity(Class<? extends FragmentActivity> modile, Bundle bundle) {
    Intent intent = new Intent(context, modile);
    if (bundle != null)
      intent.putExtras(bundle);
    context.startActivity(intent);
  }

  private void startActivity(Intent intent) {
    context.startActivity(intent);
  }

  /**
   * Shows a toast through MethodUtils on the activity.
   */
  private void showToast(String info) {
    MethodUtils.showToast(context, info);
  }




  /**
   * Builds the device-source list for the popup. The disk entry is always present and always
   * first, and the USB entry may follow it.
   */
  public List<ClassficationBean> getMenuBottom() {
    List<ClassficationBean> uploadTypeList = new ArrayList<>();
    try {
      // The same label string serves as both the display name and the class name.
      ClassficationBean fromCumebox = new ClassficationBean(Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_FILE, R.drawable.plus_choose_file_from_cumebox, MethodUtils.getString(R.string.pub_group_file_add_from_cumebox_file));
      fromCumebox.setClassName(MethodUtils
          .getString(R.string.pub_group_file_add_from_cumebox_file));
      uploadTypeList.add(fromCumebox);
      // The USB entry (ADD_GROUP_FILE_FROM_BOX_EXTERNAL) is offered only when at least one USB root path is listed. A null
      // list counts as no USB.
      boolean isHasUSB = !(CMDeviceUtils.getUDiskRootPathResp().listPath == null || CMDeviceUtils.getUDiskRootPathResp().listPath.size() == 0);
      if (isHasUSB) {
        ClassficationBean fromUsb = new ClassficationBean(Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_EXTERNAL, R.drawable.plus_choose_file_from_usb, MethodUtils.getString(R.string.pub_group_file_add_from_cumebox_usb));
        fromUsb.setClassName(MethodUtils
            .getString(R.string.pub_group_file_add_from_cumebox_usb));
        uploadTypeList.add(fromUsb);
      }
    } catch (Exception e) {
      LogUtils.e(e.toString());
    }
    return uploadTypeList;
  }

}
