/*
 * A paged list of a Samba share that the device exposes, where the user can open, download, delete
 * or export entries. getHttpData posts a GetSambaPath request for the current path and page, using
 * the sort settings of a lazily built SambaSortView, and convertResponse2ListPathEntity turns each
 * returned entry into a Samba-flagged section item. Tapping a folder either pushes another
 * SambaFileFragment on the home tab or opens RemoteFileActivity, and tapping a file gathers
 * same-type siblings for the audio player or the file browser. Deletion sends the selected paths
 * in chunks, each chunk started from the previous chunk's callback through the shared split
 * fields. Download expands folders on a background AsyncTask and reports back through a Handler.
 */
package com.cm.sjy.ui.remote.external;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.adapter.ExternalFileESAdapter;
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
import com.cm.sjy.event.TabFileDirChangeEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.popupwindow.v3.ActionProgress;
import com.cm.sjy.protocol.request.GetSambaPath;
import com.cm.sjy.protocol.wxj.DeleteFileProtocol;
import com.cm.sjy.protocol.wxj.DeleteFileResultEntity;
import com.cm.sjy.protocol.wxj.GetUDiskPathResponse;
import com.cm.sjy.service.IDownloadService;
import com.cm.sjy.service.SambaDownloadService;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.remote.action.OtherToDeviceAction;
import com.cm.sjy.ui.remote.browser.ExFileBrowserStickyEvent;
import com.cm.sjy.ui.remote.classification.GetDateOfFileListFragment;
import com.cm.sjy.ui.remote.sort.SambaSortView;
import com.cm.sjy.ui.share.addfile.AddFromExternalFileListFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;

import razerdp.basepopup.BasePopupWindow;

/**
 * Ties the generic remote list base to ExternalFileSection rows, GetUDiskPathResponse pages and
 * ExternalFileESAdapter.
 */
public class SambaFileFragment extends RemoteESRVFragment<ExternalFileSection, GetUDiskPathResponse,
        ExternalFileESAdapter> {
    /**
     * Container for the sort header; it is filled only when the deviceAppCode4041_5014 check
     * passes for the current device serial.
     */
    @ViewInject(R.id.fragment_header_stub)
    FrameLayout fragment_header_stub;
    /**
     * Built on demand by loadSortHeaderFm; getHttpData reads the sort order from it, so every
     * request path calls loadSortHeaderFm first.
     */
    SambaSortView mSambaSortView;
    /*****分页删除********************************************************************************/
    //删除开始,每页数量(10)
    private List<List<String>> splitFileNames;
    private int splitPageSize = 10;
    //删除开始,当前页(默认第一页)
    private int splitCurrentPage = 0;
    //删除开始,总共多少页
    private int splitPageNum = 1;
    /****分页删除结束********************************************************************************/

    public static SambaFileFragment newInstance(ClassficationBean classficationBean, boolean isHomeTab) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationBean);
        args.putSerializable("getFileListFromClassType", classficationBean);
        args.putBoolean("homeTab", isHomeTab);
        SambaFileFragment fragment = new SambaFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        boolean home = false;
        // A missing "homeTab" argument leaves the fragment in the non-home mode.
        if (getArguments().containsKey("homeTab")) {
            home = getArguments().getBoolean("homeTab", false);
        }
        this.homeTab = home;
        // Only home-tab pages get the search header.
        if (homeTab) {
            View home_head_view = inflate(R.layout.item_satefybox_main_headview_search);
            setOtherHeadView(home_head_view);
        }
    }

    /**
     * Creates the sort view once and reuses it; repeated calls return the same instance.
     */
    public SambaSortView loadSortHeaderFm() {
        if (null == mSambaSortView) {
            mSambaSortView = new SambaSortView(context);
            mSambaSortView.setFragment(this);
        }
        return mSambaSortView;
    }

    /**
     * Always returns null, so no sticky fragment is used; on qualifying devices the sort view is
     * placed in the header stub instead.
     */
    @Override
    protected SupportFragment getStickyHeaderFragment() {
        loadSortHeaderFm();
        if (CMDeviceUtils.deviceAppCode4041_5014(WorkApp.getDeviceModel().deviceSN)) {
            // A sort-header click leaves edit mode via onRefresh, shows a progress dialog and asks
            // for a reload with the new sort order.
            mSambaSortView.setExternalSortHeaderClick(() -> {
                onRefresh();
                PDialogUtil.startProgress(context);
                sendRefreshAction();
            });
            fragment_header_stub.removeAllViews();
            fragment_header_stub.addView(mSambaSortView);
        }
        return null;
    }

    @Override
    protected void showTotalFromJson(GetUDiskPathResponse response) {
        super.showTotalFromJson(response);
    }

    @Override
    protected void getHttpData() {
        // Requests the current page number for the directory held by the classification bean; the
        // reply goes to the inherited getHttpDataCallback.
        GetSambaPath getSambaPath = new GetSambaPath(pageNo, mClassficationbean.getPathName());
        loadSortHeaderFm();
        // Index 0 holds the order type and index 1 the sort flag, where only the value 1 turns
        // isSort on.
        int[] sortType = mSambaSortView.fileTabSortType();
        getSambaPath.orderByType = sortType[0];
        getSambaPath.isSort = (sortType[1] == 1);
        DeviceCmdAgent.postDevice(getSambaPath, "getSambPath", getHttpDataCallback);
    }

    /**
     * Copies each response entry field by field into an ExternalFileItem marked isSamba;
     * createTime is filled from lastModified as well.
     */
    @Override
    protected List<ExternalFileSection> convertResponse2ListPathEntity(GetUDiskPathResponse response) {
        List<GetUDiskPathResponse.DirFileEntity> listPath = response.getListPath();
        List<ExternalFileSection> list = new ArrayList<>();
        for (GetUDiskPathResponse.DirFileEntity entity : listPath) {
            ExternalFileItem externalFileItem = new ExternalFileItem();
            externalFileItem.name = entity.name;
            externalFileItem.filePath = entity.filePath;
            externalFileItem.isFile = entity.isFile;
            externalFileItem.lastModified = entity.lastModified;
            externalFileItem.createTime = entity.lastModified;
            externalFileItem.fileLen = entity.fileLen;
            externalFileItem.importStatus = entity.isImport;
            externalFileItem.parent = entity.parent;
            externalFileItem.isSamba = true;
            // At the share root the bean has no path yet, so it takes the parent of the first
            // entry; later entries skip this once that parent is non-empty, which gives child
            // navigation and onSupportVisible a directory to use.
            if (StringUtils.isEmpty(mClassficationbean.getPathName())) {
                mClassficationbean.setPathName(entity.parent);
            }
            externalFileItem.isDevice = entity.isDevice;
            externalFileItem.freeCapacity = entity.freeCapacity;
            externalFileItem.totalCapacity = entity.totalCapacity;
            // The LAN URL is passed through DownloadManager.checkDownLoadUrl before being stored
            // on the item.
            externalFileItem.setFileUrl$Lan(DownloadManager.checkDownLoadUrl(entity.url$LAN));
            list.add(new ExternalFileSection(externalFileItem));
        }
        return list;
    }

    @Override
    protected ExternalFileESAdapter initAdapter() {
        return new ExternalFileESAdapter();
    }

    /**
     * Folders open a new listing and files open a viewer; what a folder tap does depends on
     * homeTab.
     */
    @Override
    public void onItemClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection item) {
        ExternalFileItem extenalFileItem = item.mItem;
        if (!extenalFileItem.isFile) {
            if (!homeTab) {
                try {
                    // The bean is cloned so the current page keeps its own path and breadcrumb
                    // while the child gets the folder's path and name appended.
                    ClassficationBean classficationbeanSon = mClassficationbean.clone();
                    classficationbeanSon.setPathName(extenalFileItem.filePath);
                    classficationbeanSon.addClassFicationName(extenalFileItem.name);
                    Bundle bundle = new Bundle();
                    classficationbeanSon.setClassficationName(extenalFileItem.name);
                    bundle.putSerializable("getFileListFromClassType", classficationbeanSon);
                    startActivity(RemoteFileActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            } else {
                // On the home tab the child is pushed inside the same fragment stack, flagged as a
                // disk root, not a search, and typed SAMBA_FILE.
                try {
                    Bundle bundle = new Bundle();
                    ClassficationBean classficationbeanSon = mClassficationbean.clone();
                    classficationbeanSon.isSearch = false;
                    classficationbeanSon.isDiskRoot = true;
                    classficationbeanSon.addClassFicationName(extenalFileItem.name);
                    classficationbeanSon.setPathName(extenalFileItem.filePath);
                    classficationbeanSon.setClassficationType(Constants.CFileType.SAMBA_FILE);
                    classficationbeanSon.setClassficationName(extenalFileItem.name);
                    bundle.putBoolean("homeTab", true);
                    bundle.putSerializable("getFileListFromClassType", classficationbeanSon);
                    bundle.putSerializable("getFileListFromClassType", classficationbeanSon);
                    start(SambaFileFragment.newInstance(classficationbeanSon, true));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            }
        } else {
            // Collects every loaded file of the same type as the tapped one so the player or
            // browser can move between them.
            List<ExternalFileItem> listExternalFile = filterFileBrowserItem(extenalFileItem);
            ArrayList mediaItems = new ArrayList<>(listExternalFile);
            // The size check avoids reading index 0 of an empty list; audio is decided from the
            // first sibling's mime type alone.
            if ((listExternalFile.size() > 0) && listExternalFile.get(0).mime_type.contains("audio/")) {
                AudioPlayerManager.getInstance().startMusicPlayer(mediaItems, extenalFileItem);
            } else {
                // Posted as sticky so the browser can still receive it after it starts.
                EventBus.getDefault().postSticky(new ExFileBrowserStickyEvent(listExternalFile, extenalFileItem, mClassficationbean));
                startFileBrowser();
            }
        }
    }

    /****
     * 查找当前列表中同类型文件
     */
    private List<ExternalFileItem> filterFileBrowserItem(ExternalFileItem initFileBrowserItem) {
        // Skips headers, null items and folders, and keeps files whose CMFileUtils type matches
        // the tapped item, in adapter order; the tapped item is kept too if it is in the adapter
        // data.
        List<ExternalFileItem> list = new ArrayList();
        int fileType = CMFileUtils.getFileType(initFileBrowserItem);
        List<ExternalFileSection> data = mAdapter.getData();
        for (ExternalFileSection section : data) {
            if (!section.isHeader && null != section.t && section.t.isFile) {
                if (fileType == CMFileUtils.getFileType(section.t)) {
                    list.add(section.t);
                }
            }
        }
        return list;
    }

    /**
     * Runs the base handling first, then opens the per-item action menu.
     */
    @Override
    public void onItemChildClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection item) {
        super.onItemChildClick(adapter, view, position, item);
        onItemViewRightClick(adapter, view, position, item);
    }

    /*****菜单***/
    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // Download, delete and export entries; bottomMenuAction also handles the user-file and
        // group-file copy ids.
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string.download)));
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, getStr(R.string.delete)));
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string.export)));
        mBottomBar.initCopyFileActionMenuDialog(true);
        return bottomMenuBeans;
    }

    @Override
    protected void showSelectedNum(int count) {
        super.showSelectedNum(count);
    }

    @Override
    protected void onBottomClick(View v, int position) {
        onBottomClickToBottomMenuBean(v, menu -> {
            bottomMenuAction(menu);
        });
    }

    /**
     * Dispatches by menu id; an export with nothing selected only shows a toast.
     */
    @Override
    protected void bottomMenuAction(BottomMenuBean menu) {
        if (menu.id == R.id.cmbottombar_download) {
            downloadFile();
        } else if (menu.id == R.id.cmbottombar_delete) {
            delete();
        } else if (menu.id == R.id.cmbottombar_copy_to || menu.id == R.id.cmbottombar_copy_to_userfile) {
            List<ExternalFileItem> selectFileItem = mAdapter.getSelectItem();
            if (selectFileItem.size() == 0) {
                MethodUtils.showToast(context, getString(R.string.please_select));
                return;
            }
            // Edit mode is left from OtherToDeviceAction's completion callback, not right away.
            new OtherToDeviceAction(context, selectFileItem, hashCode, 0, () -> setEditStatus(false)).copyTo();
        } else if (menu.id == R.id.cmbottombar_copy_to_groupfile) {
            AddFromExternalFileListFragment.copyExternalFileToGroup(context, hashCode, mAdapter.getSelectItem(), mClassficationbean.diskSerial, true);
            // Unlike export, the group copy leaves edit mode as soon as it is started.
            setEditStatus(false);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        setEditStatus(false);
    }

    /*****下载********************************************************************************************************/
    private boolean isDismiss = false;

    /**
     * Receives the download task's result: -1 means only empty folders were selected, and 1 means
     * tasks were queued, so edit mode ends. Both cases close the progress dialog opened by
     * downloadFile.
     */
    Handler getChildFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                MethodUtils.showToast(context, getStr(R.string.not_download_empty_dictory));
            } else if (msg.what == 1) {
                setEditStatus(false);
            }
            PDialogUtil.stopProgress();
        }
    };

    /**
     * Needs a non-empty selection, then asks for confirmation; the dialog's only action starts the
     * chunked deletion of the selected file paths.
     */
    protected void delete() {
        List<ExternalFileItem> selectFileItem = mAdapter.getSelectItem();
        if (selectFileItem.size() == 0) {
            MethodUtils.showToast(context, getString(R.string.please_select_delete_file));
            return;
        }
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {

            @Override
            public void onItemClick(int position) {
                List<String> fileNames = new ArrayList<>();
                for (ExternalFileItem file : selectFileItem) {
                    fileNames.add(file.filePath);
                }
                //分批删除
                splitFileNames = MethodUtils.split(fileNames, splitPageSize);
                // Resets the chunk counters and the dismissed flag so a previous run cannot affect
                // this one.
                splitCurrentPage = 0;
                splitPageNum = splitFileNames.size();
                isDismiss = false;
                // The progress popup is sized by the total number of paths, not by chunks, because
                // chunk completions add their path counts.
                ActionProgress.showActionProgress(context, fileNames.size(), 1);
                ActionProgress.addDismissListener(new BasePopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isDismiss = true;
                    }
                });
                deleteFile(splitFileNames.get(splitCurrentPage));
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.dialog_title_tips), String.format(MethodUtils.getString(R.string.string_not_to_recycle_tip2), selectFileItem.size()));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> data) {
                data.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_delete), "").setActionNameColor(R.color.red));
                return super.datas(data);
            }
        }).show();
    }

    /**
     * Sends one chunk and continues from its callback. With three chunks, the first call moves the
     * page index to 1, the callback sends chunk 1 (index 2) and then chunk 2 (index 3), and at 3
     * the callback finishes. If isDismiss is set it returns before posting, so the finishing
     * branch and its refresh do not run.
     */
    private void deleteFile(List<String> fileNames) {
        try {
            if (isDismiss) {
                return;
            }
            DeleteFileProtocol deleteFileProtocol = new DeleteFileProtocol(fileNames);
            // Incremented before the post so the callback can tell whether this was the last
            // chunk.
            splitCurrentPage++;
            DeviceCmdAgent.postDevice(deleteFileProtocol, "deleteFile", new ActionCallback() {
                @Override
                protected void onFinish(boolean success, String errormsg) {
                    // Only the final chunk's successful reply shows a toast, using the message
                    // text returned with it.
                    if (success && splitCurrentPage >= splitPageNum) {
                        MethodUtils.showToast(context, errormsg);
                    }
                    //分批删除
                    if (splitCurrentPage < splitPageNum) {
                        ActionProgress.addCompleteSize(fileNames.size());
                        deleteFile(splitFileNames.get(splitCurrentPage));
                    } else {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        PDialogUtil.stopProgress();
                        onRefresh();
                        ActionProgress.stopActionProgress();
                    }
                }

                @Override
                public void onHttpBaseSuccess(int errno, String errmsg, String dataString) throws JSONException {
                    try {
                        // Only the last chunk's reply is parsed; null data or a null parse result
                        // is just logged, and parse errors are caught and logged.
                        if (splitCurrentPage >= splitPageNum) {
                            if (null == dataString) {
                                LogUtils.e(TAG, "null == data");
                                return;
                            }
                            Gson gson = new Gson();
                            DeleteFileResultEntity deleteFileResultEntity = gson.fromJson(dataString, DeleteFileResultEntity.class);
                            if (null == deleteFileResultEntity) {
                                LogUtils.e(TAG, "null == deleteFileResultEntity");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Shows a progress dialog, which the Handler later closes; if starting the task throws, the
     * dialog is closed here instead.
     */
    private void downloadFile() {
        try {
            PDialogUtil.startProgress(context, WorkApp.workApp.getString(R.string.info_ready_download));
            new GetChildFileAsyncTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            PDialogUtil.stopProgress();
        }
    }

    /**
     * Builds the download task list off the main thread and sends the outcome to
     * getChildFileHandler.
     */
    public class GetChildFileAsyncTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            List<ExternalFileItem> selectFileEntity = mAdapter.getSelectItem();
            List<ExternalFileItem> selectTasks = new ArrayList<>();
            boolean flag = false;
            for (ExternalFileItem fileEntity : selectFileEntity) {
                selectTasks.add(fileEntity);
                // A plain file gets a fresh taskId and by itself makes the download worth
                // starting.
                if (fileEntity.isFile) {
                    fileEntity.taskId = UUID.randomUUID().toString();
                    flag = true;
                    continue;
                }
                // A new SambaDownloadService is made for each folder; the folder is marked as the
                // top task and its expanded children are added after it.
                IDownloadService<ExternalFileSection, ExternalFileItem> iDownloadService = new SambaDownloadService();
                fileEntity.isTop = true;
                fileEntity.taskId = UUID.randomUUID().toString();
                List<ExternalFileSection> alldownloadItems = iDownloadService.getAllChildFile(1, fileEntity, false);
                if (null != alldownloadItems && alldownloadItems.size() > 0) {
                    for (ExternalFileSection section : alldownloadItems) {
                        selectTasks.add(section.t);
                    }
                    // only directories found means nothing to download
                    if (iDownloadService.getDirCount() < alldownloadItems.size()) {
                        flag = true;
                    }
                }
            }

            // When a download starts, the whole list goes to DownLoadNewManager, folders included.
            if (flag) {
                DownLoadNewManager.getInstance().download(selectTasks);
                getChildFileHandler.sendEmptyMessage(1);
            } else {
                getChildFileHandler.sendEmptyMessage(-1);
            }
            return null;
        }
    }

    /*****下载结束********************************************************************************************************/

    @Override
    public void onItemEditChildClick(EditSectionAdapter<ExternalFileSection> adapter, View view, int position, ExternalFileSection item) {
        int id = view.getId();
        if (id == R.id.cb_selected || id == R.id.layout_right) {
            CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView, position);
            setSelected(mAdapter, position, item, holder, !mAdapter.isSelected(item));
        } else {
            onItemClick(adapter, view, position, item);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // On the home tab, the shown directory is published to GetDateOfFileListFragment.dirId and
        // announced with TabFileDirChangeEvent each time the page becomes visible.
        if (null != mClassficationbean && homeTab) {
            GetDateOfFileListFragment.dirId = mClassficationbean.getPathName();
            EventBus.getDefault().post(new TabFileDirChangeEvent(mClassficationbean.getClassficationName(), GetDateOfFileListFragment.dirId));
        }
    }

    /**
     * Home-tab pages switch without animation, and all others slide horizontally; the choice is
     * read straight from the arguments.
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        Bundle bundle = getArguments();
        if (null != bundle && bundle.containsKey("homeTab") &&
                bundle.getBoolean("homeTab", false)) {
            return new DefaultNoAnimator();
        }
        return new DefaultHorizontalAnimator();
    }

    /**
     * Set from the arguments in initView; it controls the header, folder navigation, the animator
     * and the directory announcement in onSupportVisible.
     */
    boolean homeTab = false;

    public boolean isHomeRoot() {
        return homeTab;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }
}
