/*
 * Builds upload tasks from the files a user picked and sends them either to the device over the
 * network or to a USB OTG drive. Callers configure the helper with chained setters and then call
 * uploadAction. That call goes straight to the OTG path, or first asks for a network strategy and
 * then takes the network path. Both paths run their checks in a background ComAsyncTask. The
 * network path expands folders recursively into a flat list, stamps each entry with destination,
 * disk, cover flag and uuid, adds local sizes into allUploadSize, and checks capacity before
 * handing the list to UploadManager. The activity must be set before uploadAction, since the
 * tasks, toasts and navigation all use it.
 */
package com.cm.sjy.ui.upload.files;

import android.app.Activity;

import cc.cume.usb.device.UsbManager;
import cc.cume.usb.device.upload.OtgUploadManager;
import cc.cume.usb.event.OtgUploadEvent;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.database.MediaUtils;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.service.UploadService;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMStringUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.vellaria.util.FileManagerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class CreateUploadTaskHelper {
    /**
     * The chosen entries. With the path-list constructor this starts empty and is filled in the
     * background from filePaths.
     */
    private List<XPhoto> selects;
    private String filePath;
    /**
     * Only the value 25 enables the pass in addXPhotoFromDir that drops entries already covered by
     * a selected folder.
     */
    private int mFileType = 0;
    Activity activity;
    /**
     * Adds up the bytes of every non-external entry during expansion and is never reset, so a
     * second run on the same helper adds to the earlier total.
     */
    private long allUploadSize = 0;
    /**
     * Set only after the disk-info fetch succeeds, so external uploads, which skip that fetch,
     * also skip the capacity check.
     */
    boolean willCheckUploadSize = false;
    boolean isUploadToGroup = false;
    /**
     * Filled only by checkStorageCanUploadInAction when it fails; onPostExecute shows a dialog
     * only when both are non-empty.
     */
    String dialogTitle = null, dialogContent = null;
    String diskSerial;
    boolean isSafeTyBox = false;
    /**
     * The default is -1, so on NEW_LEVEL_DEVICE the no-disk toast fires only when a caller sets 0
     * and leaves diskSerial empty.
     */
    int dirId = -1;
    boolean isExternal = false;
    ClassficationBean classficationBean;
    boolean isCover = false;//是否覆盖选中的文件夹

    public CreateUploadTaskHelper(List<XPhoto> selects, String filePath, int fileType) {
        this.selects = selects;
        this.filePath = filePath;
        this.mFileType = fileType;
    }

    ArrayList<String> filePaths;

    /**
     * mFileType stays 0 here, so the folder-dedup pass never runs for path-list uploads.
     */
    public CreateUploadTaskHelper(ArrayList<String> filePaths, String filePath) {
        this.filePaths = filePaths;
        this.filePath = filePath;
        this.selects = new ArrayList<>();
    }

    public CreateUploadTaskHelper setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CreateUploadTaskHelper setSafeTyBox(boolean safeTyBox) {
        isSafeTyBox = safeTyBox;
        return this;
    }

    public CreateUploadTaskHelper setDirId(int dirId) {
        this.dirId = dirId;
        return this;
    }

    public CreateUploadTaskHelper setDiskSerial(String diskSerial) {
        this.diskSerial = diskSerial;
        return this;
    }

    public CreateUploadTaskHelper setExternal(boolean external) {
        isExternal = external;
        return this;
    }

    public CreateUploadTaskHelper setCover(boolean cover) {
        isCover = cover;
        return this;
    }

    String filesFolderValue = "";

    public CreateUploadTaskHelper setFilesFolderValue(String filesFolderValue) {
        this.filesFolderValue = filesFolderValue;
        return this;
    }

    boolean isOtgAction = false;

    public CreateUploadTaskHelper setOtgAction(boolean isOtgAction) {
        this.isOtgAction = isOtgAction;
        return this;
    }

    public CreateUploadTaskHelper setClassficationBean(ClassficationBean classficationBean) {
        this.classficationBean = classficationBean;
        return this;
    }

    /**
     * If the network dialog is cancelled, the upload still goes ahead with ONLY_WIFI rather than
     * stopping.
     */
    public void uploadAction() {
        if (isOtgAction) {
            uploadOTGAction();
        } else
            CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(activity, 1, 0, new CMDeviceUtils.OnCheckClickListener() {
                @Override
                public void onNext(boolean isWifi, NetworkStrategy networkStrategy) {
                    showCreateUploadTaskAction(selects, networkStrategy);
                }

                @Override
                public void onCancle() {
                    showCreateUploadTaskAction(selects, NetworkStrategy.ONLY_WIFI);
                }
            });
    }

    /**
     * Returns false after filling the dialog fields. Example with upload permission 1 and a limit
     * of 2: the limit is 2147483648 bytes, and userSize 2000000000 plus 200000000 to upload
     * exceeds it, so the check fails. Permission 2 always fails for non-group uploads. Group
     * uploads skip both of these per-user rules.
     */
    public boolean checkStorageCanUploadInAction(boolean isGroup) {
        if (!isGroup) {
            if (CMDeviceUtils.getDeviceInfo2().getUploadPermission() == 1) {
                // The L literals make the product a long, so limits of 2 GB and above do not wrap.
                if ((CMDeviceUtils.getDeviceInfo2().getLimitCapacity() * 1024L * 1024L * 1024L) < (CMDeviceUtils.getDeviceInfo2().userSize + allUploadSize)) {
                    dialogTitle = MethodUtils.getString(R.string.string_wxtips);
                    dialogContent = MethodUtils.getString(R.string.dialog_tips_space_permission1, CMDeviceUtils.getDeviceInfo2().getLimitCapacity());
                    return false;
                }
            } else if (CMDeviceUtils.getDeviceInfo2().getUploadPermission() == 2) {
                dialogTitle = MethodUtils.getString(R.string.string_wxtips);
                dialogContent = MethodUtils.getString(R.string.dialog_tips_space_permission2);
                return false;
            }
        }
        // This device-wide capacity check applies to group and non-group uploads alike.
        long usedCapacity = CMDeviceUtils.getDeviceInfo2().userdCapacity;
        if (CMDeviceUtils.getDeviceInfo2().capacity < usedCapacity + allUploadSize) {
            dialogTitle = MethodUtils.getString(R.string.string_wxtips);
            dialogContent = MethodUtils.getString(R.string.stroage_space_no_enough);
            return false;
        }
        return true;
    }

    private void showCreateUploadTaskAction(List<XPhoto> selects_, NetworkStrategy networkStrategy) {
        new ComAsyncTask(activity, true) {
            boolean isSuccess = false;
            List<XPhoto> findAllUploadXphoto = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // Resolved entries are appended to the list passed in, which is the helper's own
                // selects list.
                if (filePaths != null && filePaths.size() != 0) {
                    for (String path : filePaths) {
                        XPhoto xPhoto = MediaUtils.getInstance().getXphotByFilePath2(path);
                        selects_.add(xPhoto);
                    }
                }
                if (selects_ == null || selects_.size() == 0) {
                    showToast(R.string._wxj_txt_selectfile_tip);
                    return null;
                }
                // External targets need only a folder. They skip disk selection and the disk-info
                // fetch, so no capacity check follows.
                if (isExternal) {
                    if (StringUtils.isEmpty(filePath)) {
                        showToast(R.string.please_select_dir);
                        return null;
                    }
                    uploadAction(selects_, networkStrategy);
                    return null;
                }
                boolean isDashi = WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE;
                if (isDashi) {
                    //未选择硬盘
                    if (StringUtils.isEmpty(diskSerial) && dirId == 0) {
                        showToast(R.string.please_select_disk);
                        return null;
                    }
                }
                //不论是否选择目录 都要获取硬盘剩余空间
                String result = new UploadService().getDiskListInfoSync(diskSerial, isDashi);
                // An empty or null result means success; any other text is an error message shown
                // as-is.
                if (StringUtils.isEmptyOrNull(result)) {
                    willCheckUploadSize = true;
                    uploadAction(selects_, networkStrategy);
                } else {
                    showToast(result);
                }

                return null;
            }

            // Expansion must run before the capacity check, because allUploadSize is only summed
            // while entries are stamped. isSuccess is set only after the list is handed to
            // UploadManager.
            void uploadAction(List<XPhoto> xPhotoList, NetworkStrategy networkStrategy) {
                if (xPhotoList != null && xPhotoList.size() > 0) {
                    //处理当前目录下的文件 文件夹数据
                    addXPhotoFromDir(xPhotoList, isCover, GetDiskListWXJHttpBaseInter.pathAddFirstStorage(filePath), filesFolderValue);
                }
                if (willCheckUploadSize && !checkStorageCanUploadInAction(isUploadToGroup)) {
                    return;
                }
                WorkApp.getShare().put("isCover", isCover);
                UploadManager.getInstance().upload(findAllUploadXphoto);
                isSuccess = true;
            }

            /**
             * 展开文件夹文件
             */
            private void addXPhotoFromDir(List<XPhoto> xPhotoList, boolean isCover, String externalFilePath, String relativeFilePath) {
                // Called once for the selection and again for each folder's children, appending
                // every entry to findAllUploadXphoto with the folder name added to both
                // destination paths.
                List<XPhoto> datas = new ArrayList<>();
                int len = xPhotoList.size();
                // A list counts as top-level when its first entry has no parentUUid. Walking it
                // backwards drops any entry that lies inside a folder later in the list. Example:
                // for [/a/b/x.jpg, /a/b], /a/b is kept first, then x.jpg starts with "/a/b/" and
                // is dropped. Inserting at index 0 keeps the original order.
                if (mFileType == 25) {
                    if (len == 0) {
                    } else {
                        //已选文件夹下的条目不再单独添加
                        if (StringUtils.isEmptyOrNull(xPhotoList.get(0).parentUUid)) {
                            //文件的 从后往前 覆盖 相同父级的文件夹
                            for (int i = len - 1; i >= 0; i--) {
                                String path = xPhotoList.get(i).getFile_path();
                                boolean needAdd = true;
                                for (XPhoto xPhoto : datas) {
                                    // Matches the folder itself or an entry below it, so a folder
                                    // "/a/b" does not absorb a sibling like "/a/bc".
                                    String dirPath = xPhoto.getFile_path();
                                    if (!xPhoto.isFile() && (path.equals(dirPath) || path.startsWith(dirPath.endsWith("/") ? dirPath : dirPath + "/"))) {
                                        needAdd = false;
                                        break;
                                    }
                                }
                                if (needAdd) {
                                    datas.add(0, xPhotoList.get(i));
                                }
                            }
                        } else {
                            // Children produced by recursion are taken unfiltered.
                            datas.addAll(xPhotoList);
                        }
                    }
                } else datas.addAll(xPhotoList);
                for (XPhoto xPhoto : datas) {
                    xPhoto.setUploadPath(relativeFilePath);
                    if (isExternal) {
                        xPhoto.setDiskSerial(diskSerial);
                        xPhoto.setExternalPath(externalFilePath);
                        xPhoto.setIsExternal(true);
                    } else {
                        // Entries bound for the safety box are marked 1, all others 0.
                        xPhoto.setUploadDataStatus(isSafeTyBox ? 1 : 0);
                        xPhoto.setUploadDirId(dirId);
                        xPhoto.setDiskSerial(diskSerial);
                        allUploadSize += new File(xPhoto.getFile_path()).length();
                    }
                    // Setting isUploadToGroup makes the later capacity check skip the per-user
                    // permission rules.
                    if (classficationBean != null && classficationBean.isGroupFile) {
                        xPhoto.setUploadType(1);
                        xPhoto.setPubGroupId(classficationBean.pubGroupId);
                        isUploadToGroup = true;
                    }
                    xPhoto.setIsCover(isCover ? 1 : 0);
                    xPhoto.setNetworkStrategy(networkStrategy);
                    // Top-level uuids become a hash of the entry's uuid. Children become parent
                    // uuid + "-" + hash, so three levels give something like "h1-h2-h3". Children
                    // also get upload dir id -100.
                    if (StringUtils.isEmptyOrNull(xPhoto.parentUUid)) {//父级uuid
                        xPhoto.uuid = "" + CMStringUtils.toHash(xPhoto.uuid);
                    } else {//子级
                        xPhoto.uuid = xPhoto.parentUUid + "-" + CMStringUtils.toHash(xPhoto.uuid);
                        xPhoto.setUploadDirId(-100);
                    }
                    findAllUploadXphoto.add(xPhoto);
                    // A folder is queued itself and then its contents; a folder missing on disk is
                    // still queued but not expanded.
                    if (!xPhoto.isFile()) {
                        File file = new File(xPhoto.getFile_path());
                        if (!file.exists()) continue;
                        File[] files = file.listFiles();
                        // The folder's new uuid is passed as the parent, so its children take the
                        // child branch of the uuid step.
                        List<XPhoto> childLists = FileManagerHelper.getInstance().fileToXphoto(files, xPhoto.uuid, 1);
                        addXPhotoFromDir(childLists, isCover, externalFilePath + "/" + file.getName(), relativeFilePath + "/" + file.getName());
                    }
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // On success, safety-box and group uploads close the file chooser; all others open
                // the main screen.
                if (isSuccess) {
                    showToast(R.string.create_upload_task);
                    activity.finish();
                    if (isSafeTyBox || (classficationBean != null && classficationBean.isGroupFile)) {//传输安全文件夹 或者是传到群文件夹
                        AllActivity.closeChooseFileActivity();
                    } else
                        MethodUtils.startMainActivityV2(activity);
                } else if (!StringUtils.isEmptyOrNull(dialogContent) && !StringUtils.isEmptyOrNull(dialogTitle)) {
                    new ConfirmDialog(AllActivity.getTopActivity(), dialogTitle, dialogContent, null, true, MethodUtils.getString(R.string.i_konw)).show();
                }
            }
        }.execute();
    }

    /**
     * otg 上传
     */
    private void uploadOTGAction() {
        // The OTG path does no folder expansion and no capacity check; it stamps the selected
        // entries directly.
        new ComAsyncTask(activity, true) {
            boolean isSuccess = false;

            @Override
            protected Void doInBackground(Void... voids) {
                // Network (external) sources are refused before any other check.
                if (isExternal) {
                    showToast(R.string.unsupport_copy_to_usb_from_samba);
                    return null;
                }
                if (selects == null || selects.size() == 0) {
                    showToast(R.string._wxj_txt_selectfile_tip);
                    return null;
                }
                // Copying stops unless the USB drive is both connected and able to take files.
                if (!UsbManager.getInstance().isCanCopyFile() || !UsbManager.getInstance().isOtgConnected()) {
                    showToast(R.string.otg_disconnect_tip_);
                    return null;
                }
                boolean isDashi = WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE;
                if (isDashi) {
                    //未选择硬盘
                    if (StringUtils.isEmpty(diskSerial) && dirId == 0) {
                        showToast(R.string.please_select_disk);
                        return null;
                    }
                }
                String result = new UploadService().getDiskListInfoSync(diskSerial, isDashi);
                if (StringUtils.isEmptyOrNull(result)) {
                    if (selects.size() > 0) {
                        for (XPhoto xPhoto : selects) {
                            xPhoto.setUploadDirId(dirId);
                            xPhoto.setDiskSerial(diskSerial);
                            xPhoto.setIsCover(isCover ? 1 : 0);
                        }
                    }
                    WorkApp.getShare().put("isCover", isCover);
                    OtgUploadManager.getInstance().upload(selects);
                    showToast(R.string.create_otg_upload_task);
                    //sticky
                    EventBus.getDefault().postSticky(new OtgUploadEvent(selects.size(), filesFolderValue));
                    isSuccess = true;
                } else {
                    showToast(result);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The OTG task already gave its own success toast, so it only navigates here.
                if (isSuccess) {
                    MethodUtils.startMainActivityV2(activity);
                    activity.finish();
                }
            }
        }.execute();
    }

    /**
     * Resolves the string resource, then sends it through the posting overload below.
     */
    private void showToast(int text) {
        showToast(MethodUtils.getString(text));
    }

    /**
     * doInBackground calls this method, so the toast is posted through the xUtils task manager
     * rather than shown directly.
     */
    private void showToast(final String text) {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                MethodUtils.showToast(activity, text);
            }
        });
    }

}
