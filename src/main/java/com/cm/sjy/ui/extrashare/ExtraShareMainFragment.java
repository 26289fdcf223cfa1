/*
 * Lets the user upload files shared into the app to the connected device. It shows the shared
 * file, or a count and total size for several, lets the user pick a destination directory, disk or
 * external storage, and then starts the upload. initView fills the destination label from the disk
 * remembered in shared preferences, and initFilelayout reads the "shareFile" argument. The folder
 * picker's callback sets dirId, diskSerial, isExternal and externalFilePath, which the main button
 * passes with the overwrite checkbox to CreateUploadTaskHelper. addToUploadList builds XPhoto
 * entries itself and hands them to UploadManager.
 */
package com.cm.sjy.ui.extrashare;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.database.MediaUtils;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.service.UploadService;
import com.cm.sjy.ui.remote.action.DiskAndDirChoose;
import com.cm.sjy.ui.upload.files.CreateUploadTaskHelper;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExtraShareMainFragment extends BackFragment{
    @ViewInject(R.id.img_thumb)
    private ImageView img_thumb;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_size)
    private TextView txt_size;
    @ViewInject(R.id.tv_cannot_preview)
    private TextView tv_cannot_preview;

    /**
     * Serial of the target disk; unset until a disk is remembered or chosen, and checked before
     * uploading on new-level devices.
     */
    String diskSerial;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;

    @ViewInject(R.id.fragment_files_folder_value)
    private TextView fragment_files_folder_value;
    @ViewInject(R.id.fragment_files_below_layout)
    private LinearLayout fragment_files_below_layout;

    @ViewInject(R.id.btn_main)
    private Button btn_main;
    @ViewInject(R.id.checkbox_file)
    private CheckBox checkbox_file;


    private List<XPhoto> listSelect = new ArrayList<>();

    /**
     * Paths from the "shareFile" argument; the button handlers read it, so they depend on
     * initFilelayout having set it.
     */
    ArrayList<String> filePath;
    /**
     * Destination directory id; 0 is the root, shown as "all".
     */
    int dirId = 0;
    /**
     * True when the picker chose external storage; externalFilePath is then the target instead of
     * dirId.
     */
    boolean isExternal = false;
    String externalFilePath;

    public static ExtraShareMainFragment newInstance(ClassficationBean classficationBean) {
         Bundle bundle=new Bundle();
         bundle.putSerializable("getFileListFromClassType",classficationBean);
        ExtraShareMainFragment fragment = new ExtraShareMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The list goes under "shareFile", the only argument key initFilelayout reads.
     */
    public static ExtraShareMainFragment newInStance(ArrayList<String> filePath) {
        Bundle  bundle=new Bundle();
        bundle.putStringArrayList("shareFile",filePath);
        ExtraShareMainFragment fragment = new ExtraShareMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // Any exception while filling the views is only logged, which can leave the screen partly
        // set up.
        try {
            btn_main.setText(R.string.string_upload);

            if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
                // The saved disk is reused only when "lastDeviceDisk" matches the current device
                // id; a disk saved for another device leaves the label at "all" and diskSerial
                // unset.
                if (WorkApp.getDeviceModel().getDeviceId().equals(WorkApp.getShare().getString("lastDeviceDisk"))) {
                    String diskName = WorkApp.getShare().getString("diskName");
                    diskSerial = WorkApp.getShare().getString("diskSerial");
                    fragment_files_folder_value.setText(StringUtils.isEmpty(diskName) ? getStr(R.string.all) : diskName);
                } else {
                    fragment_files_folder_value.setText(getStr(R.string.all));
                }
            } else {
                fragment_files_folder_value.setText(getStr(R.string.all));
            }
            initFilelayout();
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
        }
    }

    private void initFilelayout() {
        // The overwrite checkbox starts from the saved "isCover" preference, or true if nothing
        // was saved; addToUploadList writes it back.
        checkbox_file.setChecked(WorkApp.getShare().getBoolean("isCover", true));
        Bundle args = getArguments();
        // A present key holding a null list also falls to the else branch, which shows a toast and
        // finishes the activity.
        if(args.containsKey("shareFile") && (args.getStringArrayList("shareFile")!=null)){
            filePath=args.getStringArrayList("shareFile");
            // The list is known to be non-null here, so only an empty list triggers the toast and
            // closes the activity.
            if (filePath== null || filePath.size() <= 0) {
                MethodUtils.showToast(context,getStr(R.string.share_file_is_empty_try_again));
                context.finish();
                return;
            }
            // One file: the title and name show its file name, the icon comes from its MIME type
            // and upper-case extension, and its size is shown.
            if (filePath.size() == 1) {
                File file = new File(filePath.get(0));
                String fileName = file.getName();
                setTitle(fileName);
                String mineType = MethodUtils.getMimeType(file);
                String extensionName = MethodUtils.getExtensionUpper("" + fileName);
                int drawableId = CMExtensionUtils.getInstance().getDrawableIdV2(mineType, extensionName);
                img_thumb.setImageResource(drawableId);
                txt_size.setText(CMConvertUtils.byte2FitMemorySize(file.length()));
                txt_name.setText(fileName);
                tv_cannot_preview.setText(getString(R.string.other_app_share_file, WorkApp.getDeviceModel().getDeviceOwnerName()));

            } else {
                // Only paths that exist add to the size: with three paths and one missing, the
                // size is the other two's total while the count still says 3.
                long longSize = 0;
                for (String ph : filePath) {
                    File file = new File(ph);
                    if (file.exists()) {
                        longSize += file.length();
                    }
                }
                txt_name.setText(getString(R.string.n_file, filePath.size()));
                setTitle(getString(R.string.select_n_file, filePath.size()));
                img_thumb.setImageResource(R.drawable.type_files);
                tv_cannot_preview.setText(getString(R.string.other_app_share_file, WorkApp.getDeviceModel().getDeviceOwnerName()));

                txt_size.setText(CMConvertUtils.byte2FitMemorySize(longSize));
            }
        }else{
            MethodUtils.showToast(context,getStr(R.string.share_file_is_empty_try_again));
            context.finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_extrashare_main;
    }

    @Override
    protected void initData() {

    }

    @Event(value = {R.id.btn_main, R.id.fragment_files_select_folder})
    private void onNewClick(View view) {
        // A second tap on the same view within 1000 ms is dropped.
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 1000)) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_main:
                LogUtils.i("..showCreateUploadTask:" + filePath.size());

                // An external target needs a chosen externalFilePath before uploading.
                if (isExternal) {
                    if (StringUtils.isEmpty(externalFilePath)) {
                        showToast(R.string.please_select_dir);
                        return;
                    }
                    showCreateUploadTask(filePath);
                } else {
                    // On a new-level device, an empty diskSerial with dirId 0 is blocked with a
                    // toast, while dirId 12 passes even without a serial.
                    if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE && StringUtils.isEmpty(diskSerial)&&dirId==0) {
                        MethodUtils.showToast(context,getStr(R.string.please_select_disk));
                        return;
                    }
                    showCreateUploadTask(filePath);
                }
                break;
            case R.id.fragment_files_select_folder:
                // The picker opens at the root, parentId 0 named "all", with the first shared
                // file's icon; TAG ties the choice to this fragment through hashCode.
                SMoveEvent sMoveEvent = new SMoveEvent();
                sMoveEvent.TAG = hashCode;
                sMoveEvent.parentId = 0;
                sMoveEvent.parentName = getStr(R.string.all);
                File file = new File(filePath.get(0));
                String extensionName = MethodUtils.getExtensionUpper("" + file.getName());
                sMoveEvent.titleDrawableId = CMExtensionUtils.getInstance().getDrawableIdV2(MethodUtils.getMimeType(file), extensionName);
                Bundle bundle = new Bundle();
                ClassficationBean classficationBean = new ClassficationBean();
                classficationBean.dirId = sMoveEvent.parentId;
                classficationBean.setClassficationName(sMoveEvent.parentName);
                bundle.putSerializable("getFileListFromClassType", classficationBean);
                bundle.putSerializable("DATA", sMoveEvent);
                // As the upload from the phone: with one disk, its serial and name go to the picker.
                GetDiskListWXJHttpBaseInter.Model onlyOnePan = GetDiskListWXJHttpBaseInter.getOnlyOnePan();
                if (onlyOnePan != null && WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
                    bundle.putString("diskSerial", onlyOnePan.diskSerial);
                    bundle.putString("diskName", onlyOnePan.name);
                    bundle.putString("diskSn", onlyOnePan.sn);
                }
                BottomSheetActivity.startUploadToDir(context, bundle);

                 // Registered under this fragment's hashCode; it runs when the picker returns and
                 // fills the destination fields read by showCreateUploadTask.
                 DiskAndDirChoose.getInstance().setCallBack(new DiskAndDirChoose.SDirEventChooseCallBack() {
                    @Override
                    public void onSDirEvent(SDirEvent sDirEvent) {
                        try {
                            // Skipped once the activity is finishing, since its views are going
                            // away.
                            if (context.isFinishing()) {
                                LogUtils.i("activity 结束了");
                                return;
                            }
                            // Clears the sticky SDirEvent so a later subscriber does not receive
                            // the same choice again.
                            EventBus.getDefault().removeStickyEvent(SDirEvent.class);
                            if (!sDirEvent.isExternal) {
                                isExternal = false;
                                BaseFileItem item = sDirEvent.dirItem;

                                // A null dirItem resets to the root: dirId 0 and an empty
                                // diskSerial.
                                dirId = item != null ? item.id : 0;
                                diskSerial = item != null ? item.diskSerial : "";
                                if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
                                    fragment_files_folder_value.setText(item.diskName + "" + item.parentPath);
                                } else {
                                    if (dirId == 0) {
                                        fragment_files_folder_value.setText(getStr(R.string.all));
                                    } else {
                                        // Drops the first character of parentPath, so
                                        // "/Photos/Trip" shows as "Photos/Trip".
                                        fragment_files_folder_value.setText(item.parentPath.substring(1, item.parentPath.length()));
                                    }
                                }
                            } else {
                                // An external choice leaves dirId as it was; only diskSerial, the
                                // label, the flag and the path change.
                                diskSerial = sDirEvent.diskSerial;
                                fragment_files_folder_value.setText(sDirEvent.externalName);
                                isExternal = true;
                                externalFilePath = sDirEvent.externalPath;
                            }
                            LogUtils.i(sDirEvent.toString());
                        } catch (Exception e) {
                            LogUtils.e(e.toString());
                        }
                    }
                },hashCode);
                break;
        }

    }

    /**
     * Passes the current dirId, diskSerial, isExternal and externalFilePath, the checkbox state
     * and the label text, with the safety box and OTG turned off.
     */
    public void showCreateUploadTask(ArrayList<String> selectPaths) {
        CreateUploadTaskHelper createUploadTask = new CreateUploadTaskHelper(selectPaths, externalFilePath);
        createUploadTask.setActivity(context)
                .setSafeTyBox(false)
                .setDirId(dirId)
                .setExternal(isExternal)
                .setDiskSerial(diskSerial)
                .setCover(checkbox_file.isChecked())
                .setFilesFolderValue(fragment_files_folder_value.getText().toString())
                .setOtgAction(false)
                .uploadAction();
    }

    /**
     * Shows a progress dialog and validates the disk serial through UploadService. Then, on the
     * main thread, it creates one XPhoto per path, saves the overwrite choice and hands the list
     * to UploadManager.
     */
    private void addToUploadList(boolean otg, ArrayList<String> selectPaths, NetworkStrategy networkStrategy) {
        PDialogUtil.startProgress(context);
        // Validation is requested only for a non-OTG upload to a new-level device.
        boolean vailSerial = true;
        if (!otg && WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
            vailSerial = true;
        } else {
            vailSerial = false;
        }
        // The callback given to vailSerial posts its work to the UI thread through the xUtils task
        // controller, where the views can be read.
        new UploadService().vailSerial(diskSerial, () -> x.task().post(() -> {
            try {
                boolean isCover = checkbox_file.isChecked();
                List<XPhoto> xphotos = new ArrayList<>();
                if (selectPaths != null && selectPaths.size() > 0) {
                    for (String ph : selectPaths) {
                        XPhoto xPhoto = MediaUtils.getInstance().getXphotByFilePath2(ph);
                        // Takes the uuid of a freshly built XPhoto, so the entry carries that id
                        // instead of the one read for the path.
                        xPhoto.uuid = new XPhoto().uuid;
                        // OTG entries target the external path with the storage prefix added,
                        // while the others target dirId; both carry diskSerial.
                        if (otg) {
                            xPhoto.setDiskSerial(diskSerial);
                            xPhoto.setExternalPath(GetDiskListWXJHttpBaseInter.pathAddFirstStorage(externalFilePath));
                            xPhoto.setIsExternal(true);
                        } else {
                            xPhoto.setUploadDirId(dirId);
                            xPhoto.setDiskSerial(diskSerial);
                        }
                        xPhoto.setUploadPath(fragment_files_folder_value.getText().toString());
                        xPhoto.setNetworkStrategy(networkStrategy);
                        xPhoto.setIsCover(isCover ? 1 : 0);
                        xphotos.add(xPhoto);
                    }
                }
                WorkApp.getShare().put("isCover", isCover);
                UploadManager.getInstance().upload(xphotos);
                MethodUtils.showToast(WorkApp.workApp, getStr(R.string.create_upload_task));
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
              PDialogUtil.stopProgress();
                context.finish();
              MethodUtils.startMainActivityV2(context);
            }
        }), vailSerial);
    }

}
