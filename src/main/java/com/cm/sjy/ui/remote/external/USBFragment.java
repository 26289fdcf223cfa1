/*
 * Shows the files and folders on an external storage (USB disk, SD card and similar) through
 * device commands, as a paged section list that can be edited. getHttpData asks the device for a
 * directory, and convertResponse2ListPathEntity turns the reply into rows; on a USB listing where
 * copying is allowed, it first adds an entry for the phone itself. Clicking a folder pushes a new
 * instance of this fragment for that path, and clicking a file starts the audio player or posts a
 * sticky event and opens the file browser. In edit mode the bottom bar downloads, deletes in
 * chained batches, or copies the selected items. An import result arrives as a sticky EventBus
 * event and marks the matching row.
 */
package com.cm.sjy.ui.remote.external;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.cume.usb.device.UsbManager;
import cc.cume.usb.device.view.PhoneMemoryUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.adapter.ExternalFileESAdapter;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.section.ExternalFileSection;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.DownloadManager;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.ImportFileMoreResp;
import com.cm.sjy.event.TabFileDirChangeEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.popupwindow.v3.ActionProgress;
import com.cm.sjy.protocol.wxj.DeleteFileProtocol;
import com.cm.sjy.protocol.wxj.DeleteFileResultEntity;
import com.cm.sjy.protocol.wxj.GetUDiskPathReq;
import com.cm.sjy.protocol.wxj.GetUDiskPathResponse;
import com.cm.sjy.service.IDownloadService;
import com.cm.sjy.service.USBDownloadService;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.remote.browser.ExFileBrowserFragment;
import com.cm.sjy.ui.remote.browser.ExFileBrowserStickyEvent;
import com.cm.sjy.ui.remote.classification.GetDateOfFileListFragment;
import com.cm.sjy.ui.share.addfile.AddFromExternalFileListFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.vellaria.ui.FileManagerActivity;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;

/**
 * USB/SD 等外部存储的文件列表
 *
 */
public class USBFragment extends RemoteESRVFragment<ExternalFileSection, GetUDiskPathResponse, ExternalFileESAdapter> {

    /**
     * Device type codes, kept in deviceType and copied into each ExternalFileItem. TYPE_SD makes
     * getHttpData call getSDPath, and every other code calls getUDiskPath. TYPE_OTG marks the
     * phone entry, whose clicks open FileManagerActivity instead of a listing.
     */
    public final static int TYPE_USB = 1;
    public final static int TYPE_SD = 2;
    public final static int TYPE_OTG = 3;
    public final static int TYPE_TEMP = 4;
    public final static int TYPE_SMBA = 5;

    /**
     * Starts as TYPE_USB, is set by newInstance, and is read again from the arguments in initView,
     * so the bundle value is the one that counts when only the arguments are restored.
     */
    public int deviceType = TYPE_USB;
    /**
     * Set to true once a listing is known to be the top of the disk, either because an empty
     * pathName was filled from the reply's parent or because of the USB isDirectory shortcut. From
     * then on getHttpData sends a null pathName for later pages and refreshes.
     */
    boolean isRoot = false;

    /**
     * Builds the fragment for a class bean and device type. The bean must not be null. The bundle
     * gets no homeTab or homeRoot keys, so initView leaves both false.
     */
    public static USBFragment newInstance(ClassficationBean classficationbean, int deviceType){
        Bundle bundle = new Bundle();

        CheckUtils.checkNotNull(classficationbean);
        bundle.putSerializable("getFileListFromClassType",classficationbean);

        USBFragment usbFragment =  new USBFragment();
        // deviceType is kept in the field and in the arguments bundle.
        bundle.putInt("deviceType",deviceType);
        usbFragment.deviceType = deviceType;
        usbFragment.setArguments(bundle);
        return usbFragment;
    }

    /**
     * Same as the other factory, but it also stores homeTab and homeRoot. onItemClick uses it with
     * homeRoot set to false, so a child folder is never treated as the top of the tab.
     */
    public static USBFragment newInstance(ClassficationBean classficationbean, int deviceType, boolean homeTab,boolean homeRoot){
        Bundle bundle = new Bundle();

        CheckUtils.checkNotNull(classficationbean);
        bundle.putSerializable("getFileListFromClassType",classficationbean);
        bundle.putBoolean("homeTab",homeTab);
        bundle.putBoolean("homeRoot",homeRoot);
        bundle.putInt("deviceType",deviceType);

        USBFragment usbFragment =  new USBFragment();
        usbFragment.deviceType = deviceType;
        usbFragment.setArguments(bundle);
        return usbFragment;
    }

    //tab类型
    private boolean homeTab;

    //tab顶层，也就是 USB/OTG等
    private boolean homeRoot;

    @Override
    protected void initView() {
        // Read before super.initView so that anything the base setup runs sees the type from the
        // arguments. The current field value is the fallback when the key is absent.
        deviceType = getArguments().getInt("deviceType", deviceType);
        super.initView();
        // The containsKey check covers instances made by the two-argument newInstance, which never
        // store these flags. They default to false.
        homeTab = getArguments().containsKey("homeTab") ? getArguments().getBoolean("homeTab",false) : false;
        homeRoot = getArguments().containsKey("homeRoot") ? getArguments().getBoolean("homeRoot",false) : false;
    }

    //分批删除参数
    private List<List<String>> splitFileNames;

    /**
     * splitPageSize is the number of paths passed to MethodUtils.split for each delete request.
     * splitCurrentPage counts batches already sent and is raised before each post. splitPageNum is
     * the number of batches split returned. isDismiss goes true when the progress popup closes,
     * and deleteFile then stops sending.
     */
    private int splitPageSize = 10;
    private int splitCurrentPage = 0;
    private int splitPageNum = 1;
    private boolean isDismiss = false;

    @Override
    protected void getHttpData() {
        //向设备请求目录列表
        GetUDiskPathReq getUDiskPathReq = new GetUDiskPathReq(mClassficationbean.getPathName(), pageNo);
        // At the root the device is sent no path, so it returns its top-level listing instead of
        // the stored parent path.
        if (isRoot) {
            getUDiskPathReq.pathName = null;
        }
        // Only SD uses getSDPath. TYPE_TEMP, USB and the other codes all use getUDiskPath. Both
        // hand the reply to the shared getHttpDataCallback.
        if (deviceType == TYPE_SD) {
            DeviceCmdAgent.getInstance().getSDPath(getUDiskPathReq, getHttpDataCallback);
        } else if (deviceType == TYPE_TEMP) {
            DeviceCmdAgent.getInstance().getUDiskPath(getUDiskPathReq, getHttpDataCallback);
        } else {
            DeviceCmdAgent.getInstance().getUDiskPath(getUDiskPathReq, getHttpDataCallback);
        }
    }

    @Override
    protected boolean showToast() {
        // Returns false only for a non-root USB listing with a non-null bean while UsbManager
        // allows copying. That is the same case in which convertResponse2ListPathEntity adds the
        // phone entry, so the list is never really empty then.
        return mClassficationbean == null || mClassficationbean.isDiskRoot || deviceType != TYPE_USB || !UsbManager.getInstance().isCanCopyFile();
    }

    @Override
    protected List<ExternalFileSection> convertResponse2ListPathEntity(GetUDiskPathResponse getUDiskPathResponse) {
        // In the USB-with-copy case below, an isDirectory reply returns before this list is read,
        // so its entries are not shown.
        List<GetUDiskPathResponse.DirFileEntity> getUDiskPathList = getUDiskPathResponse.getListPath();
        List<ExternalFileSection> getUDiskPathSectionList = new ArrayList<>();

        //USB类型且可复制文件时，先加入本机OTG入口
        if (mClassficationbean != null && !mClassficationbean.isDiskRoot && deviceType == TYPE_USB
                && UsbManager.getInstance().isCanCopyFile()) {
            // The phone entry is added first so it sits at the top of the USB listing.
            getUDiskPathSectionList.add(newOtgEx());
            // For an isDirectory reply the page holds only the phone entry and a fixed USB disk
            // entry. isRoot is set so that later requests send a null path.
            if(getUDiskPathResponse.isDirectory){
                getUDiskPathSectionList.add(newUsbOtgEx());
                isRoot = true;
                return getUDiskPathSectionList;
            }
        }

        // Each reply entity is copied field by field into a new item. The reply's lastModified
        // fills both lastModified and createTime.
        for (GetUDiskPathResponse.DirFileEntity dirFileEntity : getUDiskPathList) {
            ExternalFileItem externalFileItem = new ExternalFileItem();
            externalFileItem.name = dirFileEntity.name;
            externalFileItem.filePath = dirFileEntity.filePath;
            externalFileItem.isFile = dirFileEntity.isFile;
            externalFileItem.lastModified = dirFileEntity.lastModified;
            externalFileItem.createTime = dirFileEntity.lastModified;
            externalFileItem.fileLen = dirFileEntity.fileLen;
            // The device's import flag seeds importStatus. onImportFinish later sets it to 3 when
            // an import into this folder finishes.
            externalFileItem.importStatus = dirFileEntity.isImport;

            //根据返回的 parent 精确显示 parent 和 pathName
            externalFileItem.parent = dirFileEntity.parent;
            externalFileItem.deviceType = deviceType;
            // When the bean has no path (a top-level request), the first entry's parent becomes
            // the bean's path and isRoot is set. Later entries then see a non-empty path, so only
            // the first one counts. onSupportVisible and onImportFinish both read this path.
            if(StringUtils.isEmpty(mClassficationbean.getPathName())){
                mClassficationbean.setPathName(dirFileEntity.parent);
                isRoot = true;
            }
            externalFileItem.isDevice = dirFileEntity.isDevice;
            externalFileItem.freeCapacity = dirFileEntity.freeCapacity;
            externalFileItem.totalCapacity = dirFileEntity.totalCapacity;
            // The LAN URL goes through DownloadManager.checkDownLoadUrl before it is stored on the
            // item.
            externalFileItem.setFileUrl$Lan(DownloadManager.checkDownLoadUrl(dirFileEntity.url$LAN));
            getUDiskPathSectionList.add(new ExternalFileSection(externalFileItem));
        }

        // Empty when the device lists nothing and no phone entry was added. setEmptyContent then
        // decides what is shown.
        return getUDiskPathSectionList;
    }

    @Override
    protected ExternalFileESAdapter initAdapter() {
        return new ExternalFileESAdapter();
    }

    @Override
    public void onItemClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection section) {
        ExternalFileItem item = section.mItem;
        // The phone entry has no device path, so it opens the local OTG file manager instead of
        // being listed.
        if (item.deviceType == TYPE_OTG) {
            FileManagerActivity.otgStartActivity(context);
            return;
        }
        //跳转path目录
        /**
         * parent 父级目录
         * pathName 请求的目录
         */
        if (!item.isFile) {
            try {
                // The bean is cloned so the child's path and name changes do not alter this
                // fragment's bean. Setting isDiskRoot to true makes showToast return true in the
                // child and keeps the phone entry out of its listings.
                ClassficationBean classficationBeanCopy = mClassficationbean.clone();
                classficationBeanCopy.isDiskRoot = true;
                classficationBeanCopy.addClassFicationName(item.name);
                classficationBeanCopy.setPathName(item.filePath);
                Bundle bundle = new Bundle();
                classficationBeanCopy.setClassficationName(item.name);
                bundle.putSerializable("getFileListFromClassType", classficationBeanCopy);
                // Pushes a new USBFragment for the folder with the same device type and homeTab,
                // and homeRoot set to false. The catch also covers a failed clone.
                start(newInstance(classficationBeanCopy,deviceType,homeTab,false));
            } catch (Exception e){
                e.printStackTrace();
                LogUtils.e(e.toString());
            }

        }else{
            // Gathers the loaded files of the clicked file's type, including the clicked file
            // itself, so the player or browser can move between them.
            List<ExternalFileItem> externalFileItemList = filterFileBrowserItem(item);
            ArrayList<ExternalFileItem> audioList = new ArrayList<ExternalFileItem>(externalFileItemList);
            // All filtered items share the clicked file's type, so the first item's mime type
            // decides between the audio player and the file browser.
            if(externalFileItemList.size()>0&&externalFileItemList.get(0).mime_type.contains("audio/")){
                //播放本地声音
                AudioPlayerManager.getInstance().startMusicPlayer(audioList,item);
            }else{
                //设置粘性事件
                EventBus.getDefault().postSticky(
                        new ExFileBrowserStickyEvent(externalFileItemList,item,mClassficationbean));
                // The sticky event is posted before the browser opens, because EventBus hands
                // sticky events to subscribers when they register.
                startFileBrowser();
            }
        }
    }

    /**
     * Walks the adapter rows in order and skips headers, rows without an item, and folders. It
     * keeps the files whose CMFileUtils type equals the type of the given item. Only pages already
     * loaded are searched.
     */
    private List<ExternalFileItem> filterFileBrowserItem(ExternalFileItem fileBrowserItem){
        List<ExternalFileItem> fileBrowserItems = new ArrayList<>();
        int type = CMFileUtils.getFileType(fileBrowserItem);
        for (ExternalFileSection section: mAdapter.getData()) {
            if(!section.isHeader&&section.t!=null&&section.t.isFile){
                if(type == CMFileUtils.getFileType(section.t)){
                    fileBrowserItems.add(section.t);
                }
            }
        }
        return fileBrowserItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's resume to the openFileUtils helper. onDetach is passed on the same
        // way.
        openFileUtils().onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        openFileUtils().onDetach();
    }

    /**
     * Describes the phone itself, with the device model as its name and the phone memory sizes as
     * capacities. It has no filePath, and TYPE_OTG routes its clicks to FileManagerActivity.
     */
    private ExternalFileSection newOtgEx() {
        ExternalFileItem external = new ExternalFileItem();
        external.name = DeviceUtils.getModel();
        external.freeCapacity = PhoneMemoryUtils.getAvailableSize();
        external.totalCapacity = PhoneMemoryUtils.getAllSize();
        external.isDevice = true;
        external.deviceType = TYPE_OTG;
        return new ExternalFileSection(external);
    }

    /**
     * A fixed disk entry whose name is the disk_name string with index 1. The capacities are
     * constants, not read from the device. It is shown only in the isDirectory shortcut.
     */
    private ExternalFileSection newUsbOtgEx() {
        ExternalFileItem item = new ExternalFileItem();
        item.name = MethodUtils.getString(R.string.disk_name,1);
        item.freeCapacity = 100000L;
        item.totalCapacity = 2125633556L;
        item.isDevice = true;
        item.deviceType = TYPE_USB;
        return new ExternalFileSection(item);
    }

    @Override
    protected void setEmptyContent(String emptyContent) {
        // While USB copying is possible, an empty listing still shows the phone entry in the
        // content state instead of the empty view. The entry is added only when the adapter is
        // empty, so it is not duplicated when a listing already holds it.
        if (deviceType == TYPE_USB && UsbManager.getInstance().isCanCopyFile()) {
            if (mAdapter.getData().size() <= 0) {
                mAdapter.addData(newOtgEx());
            }
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            return;
        }
        super.setEmptyContent(emptyContent);
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection section){
        ExternalFileItem item = section.t;
        // The phone entry skips the base child-click handling. Other rows get the base handling
        // and then the right-area click handling.
        if (item.deviceType == TYPE_OTG) {
            FileManagerActivity.otgStartActivity(context);
            return;
        }
        super.onItemChildClick(adapter, view, position, section);
        onItemViewRightClick(adapter, view, position,section);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // These three items use ids that bottomMenuAction dispatches on. bottomMenuAction also
        // handles copy_to_userfile and copy_to_groupfile, which are not among these three.
        BottomMenuBean menuBean0 = new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string._yp_download));
        BottomMenuBean menuBean1 = new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, getStr(R.string.delete));
        BottomMenuBean menuBean2 = new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string._yp_import));

        bottomMenuBeans.add(menuBean0);
        bottomMenuBeans.add(menuBean1);
        bottomMenuBeans.add(menuBean2);

        mBottomBar.initCopyFileActionMenuDialog(true);

        return bottomMenuBeans;
    }

    @Override
    protected void showSelectedNum(int selectNum) {
        super.showSelectedNum(selectNum);
        // Under the new USB copy logic, import is enabled whenever something is selected.
        // Otherwise InfoTransLogic must also report isNear.
        if(CMDeviceUtils.userNewCopyUsbLogic()) {
            mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, selectNum > 0);
        }else{
            mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, InfoTransLogic.getInstance().isNear() && selectNum > 0);
        }
    }

    /**
     * 底部菜单操作
     */
    @Override
    protected void onBottomClick(View v, int position) {
        // The base class resolves the clicked view to its menu bean and passes it to
        // bottomMenuAction.
        onBottomClickToBottomMenuBean(v,this::bottomMenuAction);
    }

    @Override
    protected void bottomMenuAction(BottomMenuBean bean) {
        if(bean.id == R.id.cmbottombar_download){
            downloadFile();
        }else if(bean.id == R.id.cmbottombar_delete){
            delete();
        }else if(bean.id == R.id.cmbottombar_copy_to||bean.id == R.id.cmbottombar_copy_to_userfile){
            // Copies the selected items to the device, keyed by this fragment's hashCode, then
            // leaves edit mode. The group copy below follows the same steps.
            ExFileBrowserFragment.otherToDeviceAction(context,deviceType,mAdapter.getSelectItem(),hashCode,null);
            setEditStatus(false);
        }else if(bean.id == R.id.cmbottombar_copy_to_groupfile){
            AddFromExternalFileListFragment.copyExternalFileToGroup(context,hashCode,mAdapter.getSelectItem(),null,false);
            setEditStatus(false);
        }
    }

    /**
     * 删除所选文件
     */
    private void delete() {
        List<ExternalFileItem> selectItems = mAdapter.getSelectItem();

        // With nothing selected, only a toast is shown and no dialog opens.
        if (selectItems.size() == 0) {
            MethodUtils.showToast(context, getString(R.string.please_select_delete_file));
            return;
        }

        // The confirmation dialog shows the number of selected files in its title and adds a red
        // delete action. Its onItemClick starts deletion without checking which position was
        // tapped.
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.dialog_title_tips),
                        String.format(MethodUtils.getString(R.string.string_not_to_recycle_tip2),selectItems.size()));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> data) {
                data.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_delete),"").setActionNameColor(R.color.red));
                return super.datas(data);
            }

            @Override
            public void onItemClick(int position) {
                List<String> deleteList = new ArrayList<>();
                for (ExternalFileItem item : selectItems) {
                    deleteList.add(item.filePath);
                }
                // The counters and isDismiss are reset so a previous run's state does not carry
                // over. The progress popup is sized to the total path count. Closing it sets
                // isDismiss, which stops the chain at the next deleteFile call. Only the first
                // batch is sent here, and the rest follow from onFinish.
                splitFileNames = MethodUtils.split(deleteList, splitPageSize);
                splitCurrentPage = 0;
                splitPageNum = splitFileNames.size();
                isDismiss = false;

                ActionProgress.showActionProgress(context,deleteList.size(),1);
                ActionProgress.addDismissListener(new BasePopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isDismiss = true;
                    }
                });

                deleteFile(splitFileNames.get(splitCurrentPage));
            }
        }).show();
    }

    /**
     * 向设备端分批发送删除文件请求
     */
    private void deleteFile(List<String> fileNames) {
        // Nothing is sent once the progress popup has been dismissed. splitCurrentPage is raised
        // before posting, so inside the callbacks it equals the number of batches sent and reaches
        // splitPageNum only on the last batch.
        try {
            if(isDismiss){
                return;
            }
            final DeleteFileProtocol deleteFileProtocol = new DeleteFileProtocol(fileNames);
            splitCurrentPage ++;
            DeviceCmdAgent.postDevice(deleteFileProtocol, "deleteFile", new ActionCallback() {
                @Override
                public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                    DeleteFileResultEntity deleteFileResultEntity = null;
                    try {
                        // Only the last batch's reply is parsed. A null data string or a null
                        // parse result is logged and the method returns.
                        if (splitCurrentPage >= splitPageNum) {
                            if (null != data) {
                                Gson gson = new Gson();
                                deleteFileResultEntity = gson.fromJson(data, DeleteFileResultEntity.class);
                            } else {
                                LogUtils.e(TAG, "null == data");
                                return;
                            }
                            if (null == deleteFileResultEntity) {
                                LogUtils.e(TAG, "null == deleteFileResultEntity");
                                return;
                            }
                        }
                    } catch (Exception e){
                        LogUtils.e(e.toString());
                    }
                }

                @Override
                protected void onFinish(boolean success, String msg) {
                    // The device message is shown only when the last batch succeeds. Earlier
                    // batches show no toast.
                    if(success){
                        if (splitCurrentPage >= splitPageNum) {
                            MethodUtils.showToast(context,msg);
                        }
                    }

                    // The next batch is sent whether or not this one succeeded. With three
                    // batches, finishing the first gives 1 < 3, so batch index 1 is sent. After
                    // the third, 3 >= 3, so the list is restored, refreshed, edit mode ends and
                    // the progress popup closes.
                    if(splitCurrentPage<splitPageNum){
                        ActionProgress.addCompleteSize(fileNames.size());
                        deleteFile(splitFileNames.get(splitCurrentPage));
                    }else{
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        onRefresh();
                        //操作完成 关闭编辑状态
                        setEditStatus(false);
                        ActionProgress.stopActionProgress();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
       }
    }

    /**
     * 下载所选文件
     */
    private void downloadFile() {
        // The progress dialog opens before the task starts and is closed by getChildFileHandler,
        // or right here if starting fails.
        try{
            PDialogUtil.startProgress(context, WorkApp.workApp.getString(R.string.info_ready_download));
            GetChildFileAsyncTask getChildFileAsyncTask = new GetChildFileAsyncTask();
            getChildFileAsyncTask.execute();
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
            PDialogUtil.stopProgress();
        }
    }

    /**
     * 获取所选目录下的全部子文件并下载
     */
    public class GetChildFileAsyncTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Every selected item is added to the list. A file gets a new taskId and marks the list as
         * downloadable. A folder is flagged isTop, gets a taskId, and has all its children from
         * USBDownloadService appended after it. A folder also makes the list downloadable when
         * getDirCount is below the number of children, for example 2 against 5.
         */
        @Override
        protected String doInBackground(Integer... params) {
            List<ExternalFileItem> externalFileItemList = mAdapter.getSelectItem();
            boolean localDirCount = false;
            List<ExternalFileItem> usbChildFileItemList = new ArrayList<>();
            for (ExternalFileItem dir : externalFileItemList) {
                usbChildFileItemList.add(dir);
                if (dir.isFile) {
                    dir.taskId = UUID.randomUUID().toString();
                    localDirCount = true;
                    continue;
                }
                IDownloadService<ExternalFileSection, ExternalFileItem> downloadService = new USBDownloadService(deviceType );
                dir.isTop = true;
                dir.taskId = UUID.randomUUID().toString();
                List<ExternalFileSection> list = downloadService.getAllChildFile(1,dir,false);
                if(list!=null&&list.size()>0){
                    for (ExternalFileSection section:list) {
                        usbChildFileItemList.add(section.t);
                    }

                    if(downloadService.getDirCount()<list.size()){
                        localDirCount = true;
                    }
                }
            }

            // The whole list, folders included, goes to DownLoadNewManager. The result is sent as
            // a message code because this method runs off the main thread.
            if (localDirCount) {
                DownLoadNewManager.getInstance().download(usbChildFileItemList);
                getChildFileHandler.sendEmptyMessage(1);
            } else {
                //文件夹下没有文件，不能下载
                getChildFileHandler.sendEmptyMessage(-1);
            }

            return null;
        }
    }

    /**
     * The Handler uses the looper of the thread that constructs the fragment. Code -1 shows the
     * empty-folder toast and code 1 leaves edit mode. The progress dialog is stopped in every
     * case.
     */
    Handler getChildFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    MethodUtils.showToast(context,getStr(R.string.not_download_empty_dictory));
                    break;
                case 1:
                    setEditStatus(false);
                    break;
                default:
                    break;
            }
            PDialogUtil.stopProgress();
        }
    };

    /**
     * Because the subscriber is sticky, a fragment that registers after the import still receives
     * it. It runs on a background thread, so the adapter refresh is posted through x.task(). Only
     * an instance whose path equals the imported file's parent reacts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onImportFinish(ImportFileMoreResp importFileMoreResp) {
        try {
            if(mAdapter == null){
                return;
            }

            File file = new File(importFileMoreResp.pathName);
            if((mClassficationbean.getPathName() == null && file.getParent() == null)||(mClassficationbean.getPathName().equals(file.getParent()))){
                for (ExternalFileSection section : mAdapter.getData()) {
                    if(section.isHeader){
                        continue;
                    }
                    // A row matches by exact filePath equality, or, for a row without a filePath,
                    // when the event path is null or contains no slash. Only the first match is
                    // marked.
                    if(section.mItem != null &&
                            (
                                    (
                                        section.mItem.filePath == null && (importFileMoreResp.pathName == null ||!importFileMoreResp.pathName.contains("/"))
                                    )||
                                    importFileMoreResp.pathName.equals(section.mItem.filePath)
                            )
                    ){
                        section.mItem.importStatus = 3;
                        x.task().post(() -> {
                            try {
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.e(e.toString());
                            }
                        });

                        LogUtils.i(TAG,"更新导入状态成功");

                        break;
                    }
                }
                // The sticky event is removed only by the instance showing the matching folder, so
                // instances of other folders do not consume it.
                EventBus.getDefault().removeStickyEvent(importFileMoreResp);
            }
            LogUtils.i(TAG,importFileMoreResp.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onItemEditChildClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection section) {
        int id = view.getId();
        // The checkbox and the right area toggle selection, except on the phone entry, which opens
        // the OTG manager. A tap on any other view acts as a normal item click.
        if (id == R.id.cb_selected || id == R.id.layout_right) {
            if (section.t.deviceType == TYPE_OTG) {
                FileManagerActivity.otgStartActivity(context);
                return;
            }
            CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView, position);
            setSelected(mAdapter,position, section, holder,!(mAdapter).isSelected(section));
        } else {
            onItemClick(adapter, view, position, section);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        if (mClassficationbean != null) {
            // dirId is a static field on GetDateOfFileListFragment, so it holds the path of
            // whichever instance became visible last.
            GetDateOfFileListFragment.dirId = mClassficationbean.getPathName();
            if(homeRoot){
               //homeRoot -> 解决打开USB显示 USB/... 的问题 因为pathName为隐藏路径
                EventBus.getDefault().post(new TabFileDirChangeEvent(
                        mClassficationbean.getClassficationName(),""));
            }else{
                EventBus.getDefault().post(new TabFileDirChangeEvent(
                        mClassficationbean.getClassficationName(),mClassficationbean.getPathName()));
            }
        }
    }

    //不使用动画
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    /**
     * Returns true when this instance was not created as the top of the tab.
     */
    public boolean isHomeRoot(){
        return !homeRoot;
    }

    @Override
    public boolean onBackPressedSupport() {
        // A home-tab instance leaves back handling to the base class. Otherwise back first leaves
        // edit mode, then pops the parent's child stack while it holds more than one entry, and
        // only then falls back to the base class.
        if(homeTab){
            return super.onBackPressedSupport();
        }

        if(mAdapter.isEdited){
            setEditStatus(false);
            return true;
        }

        if(getParentFragment().getChildFragmentManager().getBackStackEntryCount()>1){
            ((BaseSupportFragment)getParentFragment()).popChild();
            return true;
        }
        return super.onBackPressedSupport();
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
