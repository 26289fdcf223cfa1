/*
 * Handles taps on the main screen's add button and what the user picks next. A tap is debounced
 * and gated by device checks. It then either opens album creation, when the album page is current,
 * or shows a popup menu of upload and create types. A menu pick is routed by type: sharing the
 * device, creating a group, a folder or a label are handled at once, while the other types pass
 * storage permission checks and reach chooseUploadType. That method fills the picked bean with a
 * target location taken from the current remote page and opens the matching picker or screen. The
 * popup is built once and reused, and MainFragment's current page decides the album or upload
 * route and the upload target.
 */
package com.cm.sjy.ui.home.logic;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FileEmptyFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.dialog.EditFileNameDialog;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.StateException;
import com.cm.sjy.listener.OnUpdateListener;
import com.cm.sjy.protocol.request.CreateDirReq;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.sharedevice.V3ShareDeviceFragment;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.photoalbum.CreatePhotoAlbumFragment;
import com.cm.sjy.ui.photoalbum.PhotoAlbumActivity;
import com.cm.sjy.ui.photoalbum.PhotoAlbumInfoAddFragment;
import com.cm.sjy.ui.photoalbum.PhotoAlbumMainFragment;
import com.cm.sjy.ui.remote.RemoteFileFragment;
import com.cm.sjy.ui.remote.classification.GetDateOfFileListFragment;
import com.cm.sjy.ui.remote.external.SambaFileFragment;
import com.cm.sjy.ui.remote.external.USBFragment;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.ui.share.ShareMainFragment;
import com.cm.sjy.ui.upload.SelectFileTypePopMenus;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.sjy.widget.BottomBar;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;
import com.vellaria.ui.FileManagerActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Acts as the add button's click listener, registered in the constructor, and also owns the
 * popup's item and close listeners declared at the end.
 */
public class MainAddBtnLogic implements View.OnClickListener {

    /**
     * The host activity, cast from the fragment's context; used for analytics, dialogs, toasts and
     * starting screens.
     */
    BaseSupportActivity context;
    BottomBar mBottomBar;
    /**
     * Stays null until the first upload tap; later taps reuse the same instance.
     */
    SelectFileTypePopMenus mSelectFileTypePopMenus;
    MainFragment mainFragment;

    public MainAddBtnLogic(MainFragment mainFragment, BottomBar mBottomBar, ImageButton addImageBtn) {
        // The cast throws ClassCastException if the fragment's host activity is not a
        // BaseSupportActivity.
        this.context = (BaseSupportActivity) mainFragment.getContext();
        this.mainFragment = mainFragment;
        this.mBottomBar = mBottomBar;
        // From here on, every tap on the button ends in onClick and so in clickAllButton.
        addImageBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        clickAllButton();
    }

    public void clickAllButton() {

        // The analytics event is sent before the debounce check, so a tap that is then dropped is
        // still counted.
        MethodUtils.onUMengEvent(context, "EVENT_359");
        // Debounce keyed on this instance's hash code with a 500 window; when it reports a fast
        // double tap, the tap does nothing more.
        if (ViewClickUtil.isFastDoubleClick(this.hashCode(), 500)) {
            return;
        }

        //是否支持固件升级
        if (CMDeviceUtils.isSupportLaunchUpdate(context)) {
            return;
        }

        //检查设备磁盘和U盘
        if (!CMDeviceUtils.checkDeviceDiskAndUDisk(context)) {
            return;
        }


        // When no device exists, the tap ends here with no message from this method.
        if (CMDeviceUtils.isDeviceExist()) {
            // On the album page the add button creates an album instead of showing the upload
            // menu.
            if (mainFragment.getCurrFragment() instanceof PhotoAlbumMainFragment) {
                toCreateAlbum(context);
                return;
            }
            userUpload();
        }
    }

    /**
     * Static, so it needs only a SupportActivity and no instance of this class; it passes null as
     * the second argument to PhotoAlbumInfoAddFragment.start.
     */
    public static void toCreateAlbum(SupportActivity context) {
        MethodUtils.onUMengEvent(context, "EVENT_380");
        PhotoAlbumInfoAddFragment.start(context, null);
    }


    /**
     * 获取上传文件类型
     */
    private void userUpload() {
        // If the upload check fails, the menu is not shown; any message comes from the check
        // itself.
        if (!CMDeviceUtils.isCanUploadFileNoCheckTransferOnlyWifi(context)) {
            return;
        }

        // The first call builds the menu with both listeners; later calls only call setNewData on
        // the existing menu before showing it.
        if (mSelectFileTypePopMenus == null) {
            mSelectFileTypePopMenus = new SelectFileTypePopMenus(context, onItemClickListener, onClickListener);
        } else {
            mSelectFileTypePopMenus.setNewData();
        }
        mSelectFileTypePopMenus.showPopupWindow();
    }

    /**
     * 选择上传文件类型
     */
    private void chooseUploadType(ClassficationBean data) {
        // Any Throwable thrown while routing is printed and swallowed, so the popup is still
        // dismissed below.
        try {
            //无论选哪个类型跳选文件页面，把之前的粘性事件删除
            EventBus.getDefault().removeStickyEvent(SDirEvent.class);

            //检查是否选择远程目录的路径，1 表示上传到USB
            int getFileListFromClassType = 0;
            SupportFragment currFragment = mainFragment.getCurrFragment();
            if (currFragment instanceof RemoteFileFragment) {
                ISupportFragment topFragment = currFragment.getTopChildFragment();
                // A remote target is copied only from a date-based file list, a USB page, or a
                // Samba page when a Samba upload task can be created; any other page leaves the
                // bean's location as it was.
                if (topFragment instanceof GetDateOfFileListFragment
                        || topFragment instanceof USBFragment
                        || (topFragment instanceof SambaFileFragment && CMDeviceUtils.canCreateSambaUploadTask())) {
                    // Reads the bean stored under the "getFileListFromClassType" argument key of
                    // the top child page; if it is missing, the exception is caught below and the
                    // menu just closes.
                    ClassficationBean remoteFileNameAndDir = (ClassficationBean) ((BaseSupportFragment) currFragment.getTopChildFragment()).getArguments().getSerializable("getFileListFromClassType");
                    // The bean passed in is changed in place, so the location travels with it into
                    // the intents built below.
                    data.dirId = remoteFileNameAndDir.dirId;
                    data.diskSerial = remoteFileNameAndDir.diskSerial;
                    data.classficationNamelist = remoteFileNameAndDir.classficationNamelist;

                    if (topFragment instanceof USBFragment || topFragment instanceof SambaFileFragment) {
                        // Only USB and Samba targets get their path rewritten through
                        // pathAddFirstStorage; a date-based list keeps the bean's own path.
                        data.setPathName(GetDiskListWXJHttpBaseInter.pathAddFirstStorage(remoteFileNameAndDir.getPathName()));
                    }
                    //如果是USB，不需要传递diskSerial
                    if (topFragment instanceof USBFragment) {
                        data.diskSerial = "";
                        getFileListFromClassType = 1;
                    }
                    LogUtils.i("chooseUploadType====:" + data.getPathName());
                }
            }

            //如果不是上传到USB，而且没有对应的diskSerial,强制赋值
            if (getFileListFromClassType == 0 && StringUtils.isEmptyOrNull(data.diskSerial)) {
                // Example: a Samba target whose copied diskSerial is empty gets the "diskSerial"
                // value from shared storage, while a USB target keeps the empty serial because the
                // flag is 1.
                data.diskSerial = WorkApp.getShare().getString("diskSerial");
            }
            // PICTURE, VIDEO, MUSIC, DOC, APK and ZIP open the same file picker with the bean. They
            // differ only in the analytics event sent.
            switch (data.getClassficationType()) {
                case Constants.CFileType.PICTURE: {
                    MethodUtils.onUMengEvent(context, "EVENT_361");
                    Intent intent = new Intent(context, FilesActivity.class);
                    intent.putExtra("getFileListFromClassType", data);
                    startActivity(intent);
                    break;
                }
                case Constants.CFileType.VIDEO: {
                    MethodUtils.onUMengEvent(context, "EVENT_363");
                    Intent intent = new Intent(context, FilesActivity.class);
                    intent.putExtra("getFileListFromClassType", data);
                    startActivity(intent);
                    break;
                }
                case Constants.CFileType.MUSIC: {
                    MethodUtils.onUMengEvent(context, "EVENT_362");
                    Intent intent = new Intent(context, FilesActivity.class);
                    intent.putExtra("getFileListFromClassType", data);
                    startActivity(intent);
                    break;
                }
                case Constants.CFileType.DOC: {
                    MethodUtils.onUMengEvent(context, "EVENT_364");
                    Intent intent = new Intent(context, FilesActivity.class);
                    intent.putExtra("getFileListFromClassType", data);
                    startActivity(intent);
                    break;
                }
                case Constants.CFileType.OTHER:
                    //本地文件管理器
                    FileManagerActivity.startActivity(context, false, data);
                    MethodUtils.onUMengEvent(context, "EVENT_366");
                    break;
                // LABEL and FOLDER are also handled in the item listener before
                // permissions are checked, so they normally never reach this switch.
                case Constants.CFileType.LABEL:
                    //创建标签
                    createNewLabel();
                    break;
                // APK and ZIP are handled the same way and share one event.
                case Constants.CFileType.APK:
                case Constants.CFileType.ZIP: {
                    MethodUtils.onUMengEvent(context, "EVENT_365");
                    Intent intent = new Intent(context, FilesActivity.class);
                    intent.putExtra("getFileListFromClassType", data);
                    startActivity(intent);
                    break;
                }
                case Constants.CFileType.FOLDER:
                    //新建文件夹
                    createFolder();
                    break;
                case Constants.CFileType.PLUS_SAFETY:
                    // Ignores the bean's location and opens the safety box with a true flag.
                    SafetyBoxActivity.startActivityToOpen(context, true);
                    break;
                case Constants.CFileType.PLUS_ALBUM:
                    //创建相册
                    PhotoAlbumActivity.starActivity(context, CreatePhotoAlbumFragment.class.getName());
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs after every branch and after a caught Throwable, so the menu closes whatever was
        // chosen.
        mSelectFileTypePopMenus.dismiss(false);
    }

    private void createFolder() {
        LogUtils.d("新建文件夹:默认在第一个磁盘根目录下新建");

        // The current page picks the path: a remote file page hands off to MainFragment's own
        // dialog, and any other page builds a name dialog here.
        SupportFragment currFragment = mainFragment.getCurrFragment();
        if (currFragment instanceof RemoteFileFragment) {
            //目前Samba和USB下不能进行新建
            if (currFragment.getTopChildFragment() instanceof SambaFileFragment || currFragment.getTopChildFragment() instanceof USBFragment
                    || currFragment.getTopChildFragment() instanceof FileEmptyFragment) {
                showToast(R.string.no_create_folder);
                return;
            }
            // Create-folder in the remote file browser goes through MainFragment, with a false
            // argument.
            mainFragment.showAddDirDialog(false);
        } else {
            // Outside the remote browser, the device status check must pass before the name dialog
            // is shown.
            if (!CMDeviceUtils.checkDeviceStatus(context)) {
                return;
            }

            EditFileNameDialog editFileNameDialog = new EditFileNameDialog(context, "", new OnUpdateListener() {
                @Override
                public void update(String newFileName) {
                    // Progress starts before the serial check, so the early return below has to
                    // stop it itself.
                    PDialogUtil.startProgress(context);
                    // The request is built from the typed name and 0.
                    CreateDirReq createDirReq = new CreateDirReq(newFileName, 0);
                    // The serial is set only when non-empty; otherwise the request keeps whatever
                    // serial its constructor gave it.
                    String normalDiskSerialno = CMDeviceUtils.getNormalDiskSerialno();
                    if (!StringUtils.isEmptyOrNull(normalDiskSerialno)) {
                        createDirReq.diskSerial = normalDiskSerialno;
                    }


                    // Only new-level devices need a disk serial; other device types still send the
                    // request without one.
                    if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE && StringUtils.isEmptyOrNull(normalDiskSerialno)) {
                        showToast(R.string.disk_get_fail);
                        PDialogUtil.stopProgress();
                        return;
                    }

                    // Each callback stops the progress dialog, and onFinish stops it too, so it
                    // may be stopped twice for one request.
                    DeviceCmdAgent.getInstance().createDir(createDirReq, new ActionCallback() {
                        @Override
                        public void onHttpBaseSuccess(int code, String info, String result) throws JSONException {
                            showToast(R.string.add_dir_success);
                            PDialogUtil.stopProgress();
                        }

                        @Override
                        public void onHttpBaseFinished(int code, String info, String result) {
                            super.onHttpBaseFinished(code, info, result);
                            // On a finished-but-not-successful reply, the reply's info is shown
                            // as the toast.
                            showToast(info);
                            PDialogUtil.stopProgress();
                        }

                        @Override
                        public void onFailure(StateException e, String message) {
                            super.onFailure(e, message);
                            showToast(message);
                            PDialogUtil.stopProgress();
                        }

                        @Override
                        protected void onFinish(boolean success, String message) {
                            PDialogUtil.stopProgress();
                        }
                    });
                }
            });
            editFileNameDialog.setMyTitle(MethodUtils.getString(R.string.add_dir_title));
            editFileNameDialog.setHint(MethodUtils.getString(R.string.add_dir_hint));
            // The hint string doubles as the empty-name tip.
            editFileNameDialog.setNotEmptyTip(MethodUtils.getString(R.string.add_dir_hint));
            editFileNameDialog.show();
        }
    }

    //新建标签
    private void createNewLabel() {
        // Has no device or page check of its own; callers reach it from the item listener or the
        // LABEL case in chooseUploadType.
        EditFileNameDialog editFileNameDialog = new EditFileNameDialog(context, "", new OnUpdateListener() {
            @Override
            public void update(String newFileName) {
                // An exception while starting the request is only logged.
                try {
                    PDialogUtil.startProgress(context);
                    ActionRemoteDS.getInstance().createLabel(newFileName, new ActionCallback() {
                        @Override
                        public void onHttpBaseSuccess(int code, String info, String result) throws JSONException {
                            super.onHttpBaseSuccess(code, info, result);
                            showToast(R.string.string_success);
                            PDialogUtil.stopProgress();
                        }

                        @Override
                        public void onHttpBaseFinished(int code, String info, String result) {
                            super.onHttpBaseFinished(code, info, result);
                            showToast(info);
                            PDialogUtil.stopProgress();
                        }

                        @Override
                        public void onFailure(StateException e, String message) {
                            super.onFailure(e, message);
                            showToast(message);
                            PDialogUtil.stopProgress();
                        }

                        // Left empty; the progress dialog is stopped in the other three callbacks.
                        @Override
                        protected void onFinish(boolean success, String message) {

                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        });
        // Title and hint share one string, and the empty-name tip uses a separate one.
        editFileNameDialog.setMyTitle(MethodUtils.getString(R.string._create_dir_tag_name_dialog_tip));
        editFileNameDialog.setHint(MethodUtils.getString(R.string._create_dir_tag_name_dialog_tip));
        editFileNameDialog.setNotEmptyTip(MethodUtils.getString(R.string.edit_label_not_null));
        editFileNameDialog.show();
    }

    private void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Resolves the string resource and sends it to the String overload, so every toast goes
     * through MethodUtils with the host activity.
     */
    private void showToast(int strId) {
        showToast(MethodUtils.getString(strId));
    }

    private void showToast(String errorMessage) {
        MethodUtils.showToast(context, errorMessage);
    }

    /**
     * Close listener handed to the popup; it calls dismiss() with no argument, unlike the
     * dismiss(false) calls used after a pick.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectFileTypePopMenus.dismiss();
        }
    };
    /**
     * Routes a menu pick: some types are handled here directly, and the rest go through storage
     * permission checks to chooseUploadType.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            try {
                //检查快速点击
                if (ViewClickUtil.isFastDoubleClick()) {
                    return;
                }
                final ClassficationBean item = (ClassficationBean) adapter.getItem(position);
                if (item == null) {
                    LogUtils.i("if return");
                    return;
                }
                // The flag is set on the adapter's bean before routing, so every later path sees
                // it as an add-button upload.
                item.isPlusUpload = true;

                //分享设备
                if (item.getClassficationType() == Constants.CFileType.ADD_USER) {
                    MethodUtils.onUMengEvent(context, "EVENT_367");
                    if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                        DMBaseBottomActivity.startActivity(context, V3ShareDeviceFragment.newInstance(false), "", true);
                        mSelectFileTypePopMenus.dismiss(false);
                    }
                    return;
                }

                //检查个人文件权限
                if (!CMDeviceUtils.checkCanUsedPersonalFilePermission(true)) {
                    return;
                }

                //新建组
                if (item.getClassficationType() == Constants.CFileType.CREATE_GROUP_FILE) {
                    ShareMainFragment.createGroupFile(context);
                    mSelectFileTypePopMenus.dismiss(false);
                    return;
                }

                //创建文件夹
                if (item.getClassficationType() == Constants.CFileType.FOLDER) {
                    MethodUtils.onUMengEvent(context, "EVENT_360");
                    createFolder();
                    mSelectFileTypePopMenus.dismiss(false);
                    return;
                }

                //创建标签
                if (item.getClassficationType() == Constants.CFileType.LABEL) {
                    createNewLabel();
                    mSelectFileTypePopMenus.dismiss(false);
                    return;
                }

                // If storage permission is missing, hasNoPermission does nothing and the menu
                // stays open.
                SplashActivity.checkStoragePermission(context, new SplashActivity.StoragePermissionBack() {
                    @Override
                    public void hasPermission() {
                        //这些类型还需要完整的存储权限
                        switch (item.getClassficationType()) {
                            // APK, ZIP, DOC and OTHER also need the full storage grant; e.g. a
                            // VIDEO pick calls chooseUploadType at once, while a ZIP pick waits
                            // for the grant, and a refusal leaves the menu open.
                            case Constants.CFileType.APK:
                            case Constants.CFileType.ZIP:
                            case Constants.CFileType.DOC:
                            case Constants.CFileType.OTHER: {
                                // The request is made from the current top activity rather than
                                // the stored context.
                                XXPermissionsHelper.permissionsStorageAll(AllActivity.getTopActivity(), granted -> {
                                    if (granted) {
                                        chooseUploadType(item);
                                    }
                                });
                                return;
                            }
                            default: {
                                chooseUploadType(item);
                                return;
                            }
                        }
                    }

                    @Override
                    public void hasNoPermission() {

                    }
                });
            } catch (Exception e) {
                // Any exception during routing is logged, and the menu stays as it was.
                LogUtils.e(e.toString());
            }
        }
    };
}
