/*
 * Lets the user pick a destination folder on a U disk, SD card or samba share, one level per
 * fragment, and posts the choice as a sticky SDirEvent. initArguments takes the folder path and
 * name from the SMoveEvent and extends a display path kept in the static diskName, which every
 * instance shares. getHttpData sends a samba, SD or U disk request by type, and
 * convertResponse2ListPathEntity copies each entry into an ExternalFileSection. Tapping a folder
 * starts a new instance for it with cloned bean and event and root false, and onSupportVisible
 * puts the shared path back to this level's value.
 */
package com.cm.sjy.ui.upload;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.UploadToExternalAdapter;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.section.ExternalFileSection;
import com.cm.sjy.dialog.TipAndCheckDialog;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.GetSambaPath;
import com.cm.sjy.protocol.wxj.GetUDiskPathReq;
import com.cm.sjy.protocol.wxj.GetUDiskPathResponse;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择外部存储（U盘 / SD卡 / samba）中的目标文件夹
 */
public class UploadToExtermalDirFragment extends RemoteESRVFragment<ExternalFileSection, GetUDiskPathResponse, UploadToExternalAdapter> {
    /**
     * This level's path and display name, copied from the event in initArguments.
     */
    String parentPath;
    String parentName;
    boolean root;
    /**
     * Chooses the request in getHttpData and is passed to each child, each list item and the
     * header; values other than 2 or 5 use the U disk request.
     */
    int deviceType = 1;
    private SMoveEvent mEvent;
    private Button mBtnConfirm;
    /**
     * Shared by all instances: holds the display path of the level most recently initialised or
     * made visible, which a newly created child appends to.
     */
    private static String diskName = "";
    /**
     * This level's own display path, used in the result event and to restore diskName.
     */
    private String mDiskName = "";

    public static UploadToExtermalDirFragment newInstance(ClassficationBean classificationBean, SMoveEvent event, int type, String filePath, boolean isRoot) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(classificationBean);
        bundle.putSerializable("getFileListFromClassType", classificationBean);
        bundle.putSerializable("DATA", event);
        bundle.putString("filePath", filePath);
        bundle.putInt("uploadDirType", type);  // 1 U盘   2 SD卡   5 samba目录
        bundle.putBoolean("root", isRoot); // 是否为根目录，是则重新开始拼接显示名称
        UploadToExtermalDirFragment fragment = new UploadToExtermalDirFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        Bundle bundle = getArguments();
        mEvent = (SMoveEvent) bundle.getSerializable("DATA");
        // The event now holds this folder's path, so requests, the clone given to children and the
        // header all start from it.
        mEvent.parentPath = bundle.getString("filePath");
        parentPath = mEvent.parentPath;
        parentName = mEvent.parentName;
        root = bundle.getBoolean("root");
        deviceType = getArguments().getInt("uploadDirType", 1);
        // E.g. root "Share" gives "Share", its child "Docs" gives "Share/Docs"; back at the root,
        // opening "Pics" gives "Share/Pics" because onSupportVisible restored "Share".
        diskName = (root ? "" : diskName + "/") + parentName;
        mDiskName = diskName;
    }

    @Override
    protected void initView() {
        super.initView();
        // The bottom bar stays hidden until loadFinish shows it.
        MethodUtils.setVisible(mBottomBar, false);
    }

    @Override
    protected void getHttpData() {
        dataIsNullShowContent = true;
        postDelayed(() -> {
            // The samba request asks for directories only; the SD and U disk requests have no such
            // flag, and files they return are ignored by onItemClick.
            if (deviceType == 5) {
                GetSambaPath reqSamba = new GetSambaPath(pageNo, mEvent.parentPath);
                reqSamba.isDir = true;
                reqSamba.orderByType = 2;
                reqSamba.isSort = false;
                DeviceCmdAgent.postDevice(reqSamba, "getSambPath", getHttpDataCallback);
            } else {
                GetUDiskPathReq req = new GetUDiskPathReq(mEvent.parentPath, pageNo);
                if (deviceType == 2) {
                    DeviceCmdAgent.getInstance().getSDPath(req, getHttpDataCallback);
                } else {
                    DeviceCmdAgent.getInstance().getUDiskPath(req, getHttpDataCallback);
                }
            }
        });
    }

    @Override
    protected List<ExternalFileSection> convertResponse2ListPathEntity(GetUDiskPathResponse o) {
        List<GetUDiskPathResponse.DirFileEntity> listPath = o.getListPath();
        List<ExternalFileSection> list = new ArrayList<>();
        for (GetUDiskPathResponse.DirFileEntity entity : listPath) {
            ExternalFileItem item = new ExternalFileItem();
            item.name = entity.name;
            item.filePath = entity.filePath;
            item.isFile = entity.isFile;
            item.lastModified = entity.lastModified;
            item.createTime = entity.lastModified;
            item.fileLen = entity.fileLen;
            item.importStatus = entity.isImport;
            item.parent = entity.parent;
            // Each item is tagged with this fragment's deviceType.
            item.deviceType = deviceType;
            item.isDevice = entity.isDevice;
            item.freeCapacity = entity.freeCapacity;
            item.totalCapacity = entity.totalCapacity;
            item.setFileUrl$Lan(entity.url$LAN);
            list.add(new ExternalFileSection(item));
        }
        return list;
    }

    @Override
    protected UploadToExternalAdapter initAdapter() {
        return new UploadToExternalAdapter();
    }

    @Override
    public void onItemClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection item) {
        try {
            ExternalFileItem data = item.t;
            if (data.isFile) return;
            ClassficationBean classficationbean = mClassficationbean.clone();
            SMoveEvent event = mEvent.clone();
            event.parentName = data.name;
            event.diskSerial = mEvent.diskSerial;
            start(newInstance(classficationbean, event, deviceType, data.filePath, false));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection t) {

    }

    @Override
    protected SupportFragment getStickyHeaderFragment() {
        return UpdateToDirHeaderFragment.newInstance(mEvent, deviceType);
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        MethodUtils.setVisible(mBottomBar, true);
    }


    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        return list;
    }

    @Override
    protected View[] initStickFooter() {
        View inflate = inflate(R.layout.footer_btn);
        // Cancel behaves as in the device-folder picker.
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
                context.setResult(Activity.RESULT_OK);
            }
            context.finish();
        });
        mBtnConfirm = (Button) inflate.findViewById(R.id.btn_confirm);
        // For a copy, confirming first shows a tip dialog until the user turns it off; both dialog
        // buttons store the checkbox state, but only the right one confirms the folder.
        if (UpdateToDirHeaderFragment.isCopyAction(mEvent)) {
            mBtnConfirm.setText(R.string.copy_file_confirm);
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UploadToDirFragment.hasShowCopyFirstTipsDialog()) {
                        new TipAndCheckDialog(getContext(), new TipAndCheckDialog.Click() {
                            @Override
                            public void onLeft(boolean isCheck) {
                                UploadToDirFragment.setShowCopyFirstTipsDialogNO(isCheck);
                            }

                            @Override
                            public void onRight(boolean isCheck) {
                                UploadToDirFragment.setShowCopyFirstTipsDialogNO(isCheck);
                                selectUploadFolder();
                            }
                        }).setTitleRes(R.string.copy_file_tips)
                                .setOkBtnRes(R.string.copy_file_confirm2)
                                .show();
                        return;
                    }
                    selectUploadFolder();
                }


            });
        } else {
            mBtnConfirm.setText(R.string.ok_string);
            mBtnConfirm.setOnClickListener(v -> {
                selectUploadFolder();
            });
        }
        return new View[]{inflate};
    }

    /********
     * 确认选择当前文件夹，关闭页面并发送目标文件夹事件
     */
    private void selectUploadFolder() {
        context.setResult(Activity.RESULT_OK);
        context.finish();
        SDirEvent event = new SDirEvent();
        event.TAG = mEvent.TAG;
        event.isExternal = true;
        event.moveEvent = mEvent;
        event.isSamba = deviceType == 5;
        event.externalPath = parentPath;
        event.diskSerial = mEvent.diskSerial;
        event.isSafeBoxMoveOut = mEvent.isSafeBoxMoveOut;
        event.classficationBean = mClassficationbean;
        event.isSafeBox = mClassficationbean.isSafeBox();
        event.externalName = mDiskName;
        EventBus.getDefault().postSticky(event);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Restores the shared display path to this level, e.g. after returning from a child that
        // had set it to a deeper path.
        diskName = mDiskName;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_upload_external_dir;
    }
}
