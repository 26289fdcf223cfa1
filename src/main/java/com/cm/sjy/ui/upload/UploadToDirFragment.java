/*
 * Lets the user pick a device folder as the destination of an upload, copy or move, one folder
 * level per fragment, and confirm it with a footer button. initArguments takes the SMoveEvent from
 * the arguments and writes the current folder's name and safe-box flag into it. getHttpData then
 * lists either shared-group folders or device folders, and convertResponse2ListPathEntity turns
 * the reply into sections together with the ids already chosen for the action. Tapping a folder
 * clones the bean and event and starts a new instance for it, or the external picker for a samba
 * share, so each level keeps its own copies. Confirming finishes the activity and posts a sticky
 * SDirEvent for the current folder.
 */
package com.cm.sjy.ui.upload;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.SBaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.action.AddDirEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.request.PubGroupFileListReq;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择目标文件夹（上传 / 复制 / 移动），新建文件夹后会进入该文件夹
 */
public class UploadToDirFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, SBaseFileESAdapter> {

    /**
     * Rebuilt on every getHttpData call, and onItemClick reads its diskSerial for samba taps, so a
     * listing request is made before any folder can be tapped.
     */
    GetDirPathReq reqDir;
    private SMoveEvent mEvent;
    private Button mBtnConfirm;

    /**
     * Puts the bean under the key the base class reads and the event under "DATA"; the bean must
     * not be null. No disk arguments are stored, so getHttpData does not set reqDir.diskSerial.
     */
    public static UploadToDirFragment newInstance(ClassficationBean classificationBean, SMoveEvent event) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(classificationBean);
        bundle.putSerializable("getFileListFromClassType", classificationBean);
        bundle.putSerializable("DATA", event);
        UploadToDirFragment fragment = new UploadToDirFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds the disk serial, name and sn to the two-argument form. getHttpData sends the serial
     * with the listing, selectUploadFolder copies the values into the result, and toNetDir passes
     * all three on unchanged to each deeper folder.
     */
    public static UploadToDirFragment newInstance(ClassficationBean classificationBean, SMoveEvent event,
                                                  String diskSerial, String diskName, String diskSn) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(classificationBean);
        bundle.putSerializable("getFileListFromClassType", classificationBean);
        bundle.putSerializable("DATA", event);
        bundle.putString("diskSerial", diskSerial);
        bundle.putString("diskName", diskName);
        bundle.putString("diskSn", diskSn);
        UploadToDirFragment fragment = new UploadToDirFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        Bundle arguments = getArguments();
        mEvent = (SMoveEvent) arguments.getSerializable("DATA");
        // mClassficationbean is used straight after super.initArguments, so that call must come
        // first; the list type is forced to column whatever the caller passed.
        mClassficationbean.column = ListType.column$1;
        // The event's parentName follows this folder's name when it has one; otherwise the name
        // already in the event stays.
        if (!StringUtils.isEmptyOrNull(mClassficationbean.getClassficationName())) {
            mEvent.parentName = mClassficationbean.getClassficationName();
        }
        mEvent.isSafeBox = mClassficationbean.isSafeBox();
    }


    @Override
    protected void getHttpData() {
        dataIsNullShowContent = true;
        // Picking a folder inside a shared group uses the group file list, limited to directories,
        // instead of the device listing.
        if (mEvent.isChooseGroupFileAction) {
            PubGroupFileListReq reqList = new PubGroupFileListReq(pageNo);
            reqList.condition = 3;
            reqList.isSort = false;
            reqList.pageSize = 60;
            // Offset is the number of rows already loaded, e.g. after one full page of 60 the next
            // request starts at 60. Page 1 always starts at 0, so a refresh ignores the old rows.
            reqList.offset = pageNo == 1 ? 0 : mAdapter.getData().size();
            reqList.groupId = mClassficationbean.pubGroupId;
            reqList.fileId = mClassficationbean.dirId;
            reqList.isDir = true;
            postDelayed(() ->
                    ShareDatasHelper.getInstance().getPubFileList(reqList, getHttpDataCallback)
            );
            return;
        }
        reqDir = new GetDirPathReq(pageNo, mClassficationbean.dirId);
        reqDir.samba = false;
        reqDir.isSafeBox = mClassficationbean.isSafeBox();
        // Only the non-safe-box root (dirId 0) may list samba shares, and only when the disk
        // status is neither COPY_FROM_SAMBA nor COPY_FROM_UDISK. Every other folder is queried
        // with samba off.
        if (!reqDir.isSafeBox && mClassficationbean.dirId == 0) {
            if (mEvent.mEventDiskStatus != Constants.MoveEventDiskStatus.COPY_FROM_SAMBA && mEvent.mEventDiskStatus != Constants.MoveEventDiskStatus.COPY_FROM_UDISK)
                reqDir.samba = true;
            else
                reqDir.samba = false;
        } else {
            reqDir.samba = false;
        }
        // Present only when the five-argument newInstance was used and the serial was not null.
        if (getArguments().containsKey("diskSerial") && getArguments().getString("diskSerial") != null) {
            reqDir.diskSerial = getArguments().getString("diskSerial");
        }
        postDelayed(() -> {
            DeviceCmdAgent.getInstance().getFileDirPath(reqDir, getHttpDataCallback);
        });
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp o) {
        // Ids of the items currently selected under this event's TAG are passed to
        // getBaseFileSections with the listing; e.g. moving items 7 and 9 gives [7, 9].
        List<Integer> selectItems = new ArrayList<>();
        for (BaseFileItem baseFileItem : MethodUtils.getSMoveEventSelectItems(mEvent.TAG)) {
            selectItems.add(baseFileItem.id);
        }
        return getBaseFileSections(o.listPath, selectItems);
    }

    @Override
    protected SBaseFileESAdapter initAdapter() {
        return new SBaseFileESAdapter(null);
    }

    @Override
    public void onItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection item) {
        // A second tap on the same view within the fast-click window is dropped, so the same
        // folder is not pushed twice.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        BaseFileItem data = item.t;
        // Files cannot be destinations, so tapping one does nothing.
        if (data.isFile) return;
        // A samba share opens in the external picker with type 5 and root true, so its
        // display-path chain starts again from the parentName built here.
        if (data.isSamba) {
            try {
                ClassficationBean classficationbean = mClassficationbean.clone();
                SMoveEvent event = mEvent.clone();
                String parentName = mEvent.parentName;
                // Names longer than five characters are cut, e.g. "Documents" becomes "Docum..."
                // before "/" and the share name are appended.
                if (parentName.length() > 5) {
                    parentName = parentName.substring(0, 5) + "...";
                }
                event.parentName = parentName + "/" + item.t.name;
                // Taken from the last listing request so the external picker stays on the same
                // disk.
                event.diskSerial = reqDir.diskSerial;
                start(UploadToExtermalDirFragment.newInstance(classficationbean, event, 5, data.filePath, true));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        toNetDir(data.id, data.name);
    }

    /**
     * Opens folder id/name in a new instance built from clones, so going back leaves this level's
     * bean and event unchanged. addDirSuccess uses it too.
     */
    private void toNetDir(int id, String name) {
        try {
            ClassficationBean classficationbean = mClassficationbean.clone();
            SMoveEvent event = mEvent.clone();
            // At the root (dirId 0) the child's path is empty, otherwise this level's path plus
            // "/" and its name; e.g. root to "A" gives "", then "A" to "B" gives "/A".
            event.parentPath = classficationbean.dirId == 0 ? "" : (mEvent.parentPath + "/" + mEvent.parentName);
            classficationbean.dirId = id;
            classficationbean.setClassficationName(name);
            // New-level devices carry the disk arguments down so the listing and the result stay
            // on the same disk.
            if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
                start(newInstance(classficationbean, event, getArguments().getString("diskSerial"),
                        getArguments().getString("diskName"), getArguments().getString("diskSn")));
            } else {
                start(newInstance(classficationbean, event));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection t) {

    }

    @Override
    public void onItemLongClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection t) {

    }

    @Override
    protected void addDirSuccess(AddDirEvent data, int dirId) {
        super.addDirSuccess(data, dirId);
        // The new folder is entered right away, after the base class has handled the creation.
        toNetDir(dirId, data.name);
    }

    @Override
    public void onItemChildLongClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection t) {

    }

    @Override
    protected SupportFragment getStickyHeaderFragment() {
        // Header type 0 is used for the device-folder picker; the external picker passes its own
        // type.
        return UpdateToDirHeaderFragment.newInstance(mEvent, 0);
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        return list;
    }

    @Override
    protected View[] initStickFooter() {
        View inflate = inflate(R.layout.footer_btn);
        // Cancel finishes the activity, reporting RESULT_OK only on new-level devices.
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
                context.setResult(Activity.RESULT_OK);
            }
            context.finish();
        });
        mBtnConfirm = (Button) inflate.findViewById(R.id.btn_confirm);
        // Copy and move actions get their own button text and pass through the CMFileUtils check
        // before selectUploadFolder; any other action confirms directly.
        if (UpdateToDirHeaderFragment.isCopyAction(mEvent)) {
            mBtnConfirm.setText(R.string.copy_file_confirm);
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMFileUtils.checkCopyAction(getContext(), () -> selectUploadFolder());
                }


            });
        } else if (UpdateToDirHeaderFragment.isMoveAction(mEvent)) {
            mBtnConfirm.setText(R.string.move_file_confirm);
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMFileUtils.checkMoveAction(getContext(), () -> selectUploadFolder());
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
        // finish only schedules the close, so the rest of this method still runs and posts the
        // result.
        context.setResult(Activity.RESULT_OK);
        context.finish();
        BaseFileItem item = new BaseFileItem();
        item.id = mClassficationbean.dirId;
        item.name = mClassficationbean.getClassficationName();

        // Same path rule as toNetDir, so the chosen folder's parentPath matches what its children
        // would receive.
        item.parentPath = mClassficationbean.dirId == 0 ? "" : (mEvent.parentPath + "/" + mEvent.parentName);
        if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
            Bundle arguments = getArguments();
            if (arguments.containsKey("diskSerial") && arguments.getString("diskSerial") != null) {
                item.diskSerial = arguments.getString("diskSerial");
                item.diskName = arguments.getString("diskName");
                // The disk is saved for the device only while the stored "diskSerial" value is
                // empty, so the first selection stores it and later ones leave it.
                if (StringUtils.isEmpty(WorkApp.getShare().getString("diskSerial"))) {
                    GetDiskListWXJHttpBaseInter.saveDeviceDisk(WorkApp.getDeviceModel().getDeviceId(),
                            item.diskSerial, item.diskName, arguments.getString("diskSn"));
                }
            }
        }
        SDirEvent event = new SDirEvent(item);
        event.moveEvent = mEvent;
        event.isSafeBox = mClassficationbean.isSafeBox();
        event.TAG = mEvent.TAG;
        event.isSafeBoxMoveOut = mEvent.isSafeBoxMoveOut;
        event.classficationBean = mClassficationbean;
        // Posted sticky so a subscriber that registers after this activity closes still receives
        // it.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // onLazyInitData is called every time this fragment becomes visible, including on return
        // from a deeper folder.
        onLazyInitData();
    }

    public static boolean hasShowCopyFirstTipsDialog() {
        // Returns true when nothing is stored yet.
        return WorkApp.getShare().getBoolean("COPY_TIPS_DIALOG", true);
    }

    public static void setShowCopyFirstTipsDialogNO(boolean b) {
        // Stores the inverse: checking the box (b true) stores false, after which
        // hasShowCopyFirstTipsDialog returns false.
        WorkApp.getShare().put("COPY_TIPS_DIALOG", !b);
    }
}
