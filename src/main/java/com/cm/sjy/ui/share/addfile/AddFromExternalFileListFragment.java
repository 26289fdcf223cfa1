/*
 * Browses a USB disk, SD card or Samba share one folder at a time and copies picked files into a
 * group folder. The folder path comes from the ClassficationBean passed in the arguments, and a
 * device code selects which device command loads each page. Each page's entries are turned into
 * sections for the adapter. A folder tap pushes a new fragment for that folder. A file tap opens
 * the audio player or a file browser. The copy entry in the bottom menu builds a CopyToActionEvent
 * on a background task and hands it to BaseFileBrowserFragment.copyToAction.
 */
package com.cm.sjy.ui.share.addfile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.adapter.ExternalFileESAdapter;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.section.ExternalFileSection;
import com.cm.sjy.data.source.remote.download.DownloadManager;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.CopyToActionEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.GetSambaPath;
import com.cm.sjy.protocol.wxj.GetUDiskPathReq;
import com.cm.sjy.protocol.wxj.GetUDiskPathResponse;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.remote.action.DiskAndDirChoose;
import com.cm.sjy.ui.remote.browser.BaseFileBrowserFragment;
import com.cm.sjy.ui.remote.browser.ExFileBrowserStickyEvent;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

/**
 * Lists the folders and files of a USB disk, SD card or Samba share so that they can be picked and
 * copied into a group folder. Each opened subfolder is pushed as a new instance of this fragment
 * with its own copy of the arguments Bundle.
 */
public class AddFromExternalFileListFragment extends RemoteESRVFragment<ExternalFileSection, GetUDiskPathResponse, ExternalFileESAdapter> {
    /**
     * Device code for this listing: 5 means Samba, 2 means SD card, and any other value means USB
     * disk. It stays -1 until initView reads it from the arguments.
     */
    public int deviceType=-1;
    public static AddFromExternalFileListFragment newInstance(Bundle bundle) {
        AddFromExternalFileListFragment fragment = new AddFromExternalFileListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolbar(View mView) {
        super.initToolbar(mView);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        // The argument is read only while the field still holds -1, so a value already in the
        // field is kept when the view is rebuilt. A missing "uploadDirType" gives 1, which takes
        // the USB disk path in getHttpData.
        if (deviceType==-1){
           deviceType=getArguments().getInt("uploadDirType", 1);
        }
        setV3CenterTitle(mClassficationbean.getClassficationName());
    }

    @Override
    protected void getHttpData() {
        // The request is sent 200 ms later, so pageNo and the path are read when the Runnable
        // runs, not when getHttpData is called.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 5: Samba, 2: SD card, otherwise USB disk
                if (deviceType==5) {
                    GetSambaPath req=new GetSambaPath(pageNo,mClassficationbean.getPathName());
                    req.orderByType=2;
                    req.isSort=false;
                    DeviceCmdAgent.postDevice(req, "getSambPath", getHttpDataCallback);

                }else {
                    GetUDiskPathReq getUDiskPathReq = new GetUDiskPathReq(mClassficationbean.getPathName(), pageNo);
                    if (deviceType==2){
                        DeviceCmdAgent.getInstance().getSDPath(getUDiskPathReq, getHttpDataCallback);
                    }else {
                        DeviceCmdAgent.getInstance().getUDiskPath(getUDiskPathReq, getHttpDataCallback);
                    }
                }
            }
        },200);
    }

    @Override
    protected List<ExternalFileSection> convertResponse2ListPathEntity(GetUDiskPathResponse result) {
        // Each DirFileEntity becomes one ExternalFileItem wrapped in its own section, in response
        // order. The item is tagged with this fragment's deviceType so later actions know the
        // source.
        List<GetUDiskPathResponse.DirFileEntity> listPath=result.getListPath();
        List<ExternalFileSection> data = new ArrayList<>();
        for (GetUDiskPathResponse.DirFileEntity dirFileEntity:listPath){
            ExternalFileItem item=new ExternalFileItem();
            item.name=dirFileEntity.name;
            item.filePath=dirFileEntity.filePath;
            item.isFile=dirFileEntity.isFile;
            item.lastModified=dirFileEntity.lastModified;
            // createTime takes lastModified because the response supplies no separate creation
            // time here.
            item.createTime=dirFileEntity.lastModified;
            item.fileLen=dirFileEntity.fileLen;
            item.importStatus=dirFileEntity.isImport;
            item.parent=dirFileEntity.parent;
            item.deviceType=deviceType;
            item.isDevice=dirFileEntity.isDevice;
            item.freeCapacity=dirFileEntity.freeCapacity;
            item.totalCapacity=dirFileEntity.totalCapacity;
            // The LAN url is passed through DownloadManager.checkDownLoadUrl before it is stored.
            item.setFileUrl$Lan(DownloadManager.checkDownLoadUrl(dirFileEntity.url$LAN));
            data.add(new ExternalFileSection(item));
        }
        return data;
    }

    @Override
    protected ExternalFileESAdapter initAdapter() {
        return new ExternalFileESAdapter() ;
    }

    @Override
    public void onItemClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection item) {
        ExternalFileItem item1=item.mItem;
        // Folders push a new instance of this fragment, one level deeper. Files open in a viewer.
        if (!item1.isFile){
            try {
                // The bean is cloned so that the name and path changes for the subfolder do not
                // alter the bean this fragment still lists.
                ClassficationBean bean = mClassficationbean.clone();
                bean.addClassFicationName(item1.name);
                bean.setPathName(item1.filePath);
                bean.setClassficationName(item1.name);
                // The new fragment gets a copy of the arguments Bundle with the new path and
                // type, so this one keeps its own.
                Bundle args = new Bundle(getArguments());
                args.putInt("uploadDirType",deviceType);
                args.putSerializable("getFileListFromClassType", bean);
                start(newInstance(args));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
            }
        }else {
            List<ExternalFileItem> externalFileItems=filterFileBrowserItem(item1);
            ArrayList list=new ArrayList<>(externalFileItems);
            // Only the first item's MIME type is checked. filterFileBrowserItem keeps only items
            // of the clicked file's type, so that type stands for the whole list. An empty list
            // goes to the file browser branch.
            if (externalFileItems.size()>0&&externalFileItems.get(0).mime_type.contains("audio/")){
                AudioPlayerManager.getInstance().startMusicPlayer(list,item1);
            }else {
                // The browser reads its list, the starting item and the bean from a sticky event,
                // so the event is posted before startFileBrowser opens it. hideBottom hides the
                // browser's bottom bar.
                ExFileBrowserStickyEvent exFileBrowserStickyEvent = new ExFileBrowserStickyEvent(externalFileItems, item1,mClassficationbean);
                exFileBrowserStickyEvent.hideBottom=true;
                EventBus.getDefault().postSticky(exFileBrowserStickyEvent);
                startFileBrowser();
            }
        }
    }
    /**
     * Walks the adapter's current data in order. It skips header sections and null items and keeps
     * files whose CMFileUtils.getFileType matches the clicked item, so swiping in the viewer stays
     * within one file type.
     */
    private List<ExternalFileItem> filterFileBrowserItem(ExternalFileItem originItem){
        List<ExternalFileItem> data=new ArrayList<>();
        int type=CMFileUtils.getFileType(originItem);
        for (ExternalFileSection section:mAdapter.getData()){
            if (!section.isHeader){
                if (section.t!=null&&section.t.isFile&&type==CMFileUtils.getFileType(section.t)){
                    data.add(section.t);
                }
            }
        }
        return data;
    }
    @Override
    public void onItemChildClick(EditSectionAdapter<ExternalFileSection> adapter, View view, final int position, ExternalFileSection item) {
        super.onItemChildClick(adapter, view, position, item);
        // After the base handling, a child click is treated the same as a tap on the right part of
        // the row.
        onItemViewRightClick(adapter, view, position, item);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottom) {
        // Adds one entry, copy to group file, to the menu list it is given and returns that same
        // list.
        bottom.add(new BottomMenuBean(R.id.cmbottombar_copy_to_group_file, R.drawable.cmtoolbar_copy_to, getStr(R.string.copy_to_group_file)));
        return bottom;
    }
    @Override
    protected void onBottomClick(View view, int id) {
        onBottomClickToBottomMenuBean(view,bean -> {
            if (bean.id==R.id.cmbottombar_copy_to_group_file){
                // The copy runs only through the callback given to CMFileUtils.checkCopyAction. It
                // passes isFinish true, so the hosting activity closes once copyToAction has been
                // called. Edit mode is switched off right after the copy is started.
                CMFileUtils.checkCopyAction(getContext(),()->{
                    copyExternalFileToGroup(context,mAdapter.getSelectItem(),mClassficationbean,getArguments().getString("diskSerial"),deviceType==5,true);
                    setEditStatus(false);
                });
            }
        });
    }
    /**
     * Opens the upload-to-directory bottom sheet with an empty ClassficationBean and an SMoveEvent
     * for the selected count. It then registers a DiskAndDirChoose callback under TAG. When a
     * directory is chosen, that callback runs the copy without closing the activity.
     */
    public static void copyExternalFileToGroup(final SupportActivity activity, int TAG,List<ExternalFileItem> items,String diskSerial, boolean isSamba){
        SMoveEvent moveEvent=new SMoveEvent();
        moveEvent.TAG=TAG;
        moveEvent.selectedNum=items.size();
        // COPY_EXTERNAL_FILE_TO_GROUP marks the picker as opened for a copy from external storage.
        // This happens even when isSamba is true; COPY_SAMBA_FILE_TO_GROUP is only set in the copy
        // step.
        moveEvent.mEventDiskStatus=Constants.MoveEventDiskStatus.COPY_EXTERNAL_FILE_TO_GROUP;
        Bundle bundle=new Bundle();
        bundle.putSerializable("getFileListFromClassType",new ClassficationBean());
        bundle.putSerializable("DATA", moveEvent);
        BottomSheetActivity.startUploadToDir(activity,bundle);
        DiskAndDirChoose.getInstance().setCallBack(event -> {
            // The chosen directory's id becomes the target group folder id before the copy event
            // is built from the bean.
            event.classficationBean.pubGroupDirId=event.dirItem.id;
            copyExternalFileToGroup(activity, items,event.classficationBean,diskSerial,isSamba,false);
        },TAG);
    }

    /**
     * Shows a progress dialog, builds the copy event on an xUtils background task, then calls
     * copyToAction and hides the dialog on success. When isFinish is true, context must be a
     * BaseSupportActivity, because it is cast so it can be finished.
     */
    private static void copyExternalFileToGroup(final Context context, List<ExternalFileItem> items, ClassficationBean mClassficationbean, String diskSerial, boolean isSamba, boolean isFinish){
        PDialogUtil.startProgress(context);
        org.xutils.x.task().start(new AbsTask<Object>() {
            CopyToActionEvent event=null;
            @Override
            protected Object doBackground() throws Throwable {
                SMoveEvent move_event = new SMoveEvent();
                // The copy mode is chosen by isSamba: Samba shares use COPY_SAMBA_FILE_TO_GROUP,
                // and USB disk or SD card use COPY_EXTERNAL_FILE_TO_GROUP.
                move_event.mEventDiskStatus=isSamba?Constants.MoveEventDiskStatus.COPY_SAMBA_FILE_TO_GROUP:Constants.MoveEventDiskStatus.COPY_EXTERNAL_FILE_TO_GROUP;
                event=new CopyToActionEvent(new ArrayList<>(),"");
                event.moveEvent=move_event;
                event.classficationBean=mClassficationbean;
                event.diskSerial=mClassficationbean.diskSerial;
                event.saveDirId=mClassficationbean.pubGroupDirId;
                event.groupId=mClassficationbean.pubGroupId;
                // This second assignment replaces the bean's diskSerial, so the event carries the
                // diskSerial argument.
                event.diskSerial=diskSerial;
                List<String> list=new ArrayList<>();
                // Only the file paths of the selected items are sent, in selection order, as the
                // event's file names.
                for (ExternalFileItem externalFileItem:items){
                    list.add(externalFileItem.filePath);
                }
                event.fileNames=list;
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                BaseFileBrowserFragment.copyToAction(context,event);
                PDialogUtil.stopProgress();
                if (isFinish){
                    ((BaseSupportActivity)context).finish();
                }
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {

            }
        });
    }

    @Override
    public void onItemEditChildClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection item) {
        switch (view.getId()) {
            // In edit mode, the checkbox and the right-hand area toggle the row's selection. Any
            // other view acts as a normal tap and opens the folder or file.
            case R.id.cb_selected:
            case R.id.layout_right:
                CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView,position);
                setSelected(mAdapter,position,item,holder,!mAdapter.isSelected(item));
                break;
            default:
                onItemClick(adapter,view,position,item);
                break;
        }
    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_toolbar;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }
}
