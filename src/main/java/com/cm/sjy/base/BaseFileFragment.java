/*
 * Shows a remote file list in a RecyclerView and runs the batch actions on it. Tapping a file
 * opens a file browser or the audio player with its sibling files, and tapping a folder opens it
 * in a new activity. Bottom-bar menu items act on the adapter's selection: download, move, share,
 * delete, rename, collect, label, export and safety box. Most EventBus handlers return early
 * unless this page is visible, so only the page on screen reacts to a shared event. After a remote
 * action the page either reloads with onRefresh or, when onDataSourceChangeEventToRefresh returns
 * true, posts a DataSourceChangeEvent. Each page with the same classification type then patches
 * its list through removeDeleteItem or changeItems.
 */
package com.cm.sjy.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.AbsFileESAdapter;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.base.SelectItemBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.AbsFileSection;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.http.GroupActionUICallBack;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.dialog.EditFileNameDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.SortTypeDialog;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.CopyToActionEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.SelectLabelEvent;
import com.cm.sjy.event.SelectObjLabelEvent;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.event.action.AddDirEvent;
import com.cm.sjy.event.action.LocalShareEvent;
import com.cm.sjy.event.action.MenuListTypeEvent;
import com.cm.sjy.event.action.MenuSortTypeEvent;
import com.cm.sjy.event.action.ShareFileEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.CreateDirReq;
import com.cm.sjy.protocol.response.CreateDirResp;
import com.cm.sjy.provider.MenuActionCloseProvider;
import com.cm.sjy.service.IDownloadService;
import com.cm.sjy.service.ShareDownloadService;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.exlink.ExLinkCreateFragment;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.remote.RemoteFileFragment;
import com.cm.sjy.ui.remote.action.DiskAndDirChoose;
import com.cm.sjy.ui.remote.browser.BaseFileBrowserFragment;
import com.cm.sjy.ui.remote.browser.utils.LocalShareUtils;
import com.cm.sjy.ui.remote.classification.GetFileFromClassForDateV3Fragment;
import com.cm.sjy.ui.remote.event.DataSourceChangeEvent;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.ui.safetybox.SafetyBoxService;
import com.cm.sjy.ui.share.AppSharePop;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.SortTypeUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.config.DateType;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * Generic over the section type, the raw response type and the adapter. Most methods cast a
 * section's payload t to BaseFileItem without checking, so every selected section and every
 * non-header section with a payload is expected to carry one.
 */
public abstract class BaseFileFragment<SectionBean extends AbsFileSection, ResponseData, ESAdapter extends AbsFileESAdapter<SectionBean>>
        extends RemoteESRVFragment<SectionBean, ResponseData, ESAdapter> {

    /*
     * 当前正在显示的文件总数
     * */
    protected int totalNum;

    //被分享者
    protected Member mMember = null;
    /**
     * Set to true when the user starts a label edit (saveOrUpdateLabel) or a move
     * (moveFilesAction).
     */
    protected boolean isUserAction = false;
    /**
     * Maps file id to item for the latest selection snapshot. getSelectFileItem() and
     * getSelectFileItemIds() replace it with a fresh map each time, and the safety box result
     * callbacks read it to resolve ids back to items. It therefore holds only what the most recent
     * snapshot call saw.
     */
    public ConcurrentHashMap<Integer, BaseFileItem> idFileMap = new ConcurrentHashMap<>();
    /**
     * Holds the section of the last folder created through addDirSuccess, which is the one
     * inserted at the top of the list.
     */
    public BaseFileSection newFloder;


    /**
     * The sort type is read once from SortTypeUtil and written to both the classification bean and
     * the adapter, so grouping and display use the same value. In the favourites category every
     * shown item is already collected, so the collect button starts selected and labelled as
     * cancel.
     */
    @Override
    protected void initView() {
        super.initView();

        mClassficationbean.dateType = mAdapter.dateType = SortTypeUtil.getSortType();

        if (mClassficationbean.getClassficationType() == Constants.CFileType.FAVORITE) {
            mBottomBar.setMenuSelected(R.id.cmbottombar_collect, true);
            mBottomBar.setMenuText(R.id.cmbottombar_collect,getStr(R.string.cancel_collect));
        }
    }

    /**
     * Picture lists that are not search results use the bean's column count. Every other list uses
     * a one-column grid rather than a LinearLayoutManager, which keeps changeListType able to
     * change the span count later, because it only acts on a GridLayoutManager.
     */
    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        if (!mClassficationbean.isSearch && mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE) {
            return new GridLayoutManager(context, mClassficationbean.column);
        } else {
            return new GridLayoutManager(context, 1);
        }
    }

    /**
     * 显示文件总数
     */
    protected void showTotalNum(int totalNum) {
        // Caches the count in totalNum before the superclass renders the localized file-count
        // text.
        this.totalNum = totalNum;
        super.showTotalNum(R.string.file_num, totalNum);
    }

    /**
     * Re-evaluates the bottom bar each time the selection count changes. Rename needs exactly one
     * item, because showRename reads element 0. Export needs at least one item. The collect toggle
     * and the to-album entry are updated only if the current menu contains them.
     */
    @Override
    protected void showSelectedNum(int selectedNum) {
        super.showSelectedNum(selectedNum);
        if (mBottomBar != null) {
            mBottomBar.setMenuEnable(R.id.cmbottombar_rename, selectedNum == 1);
            //导出到USB
            mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, selectedNum > 0);
            if (mBottomBar.hasMenuById(R.id.cmbottombar_collect)) {
                // When the adapter check returns true the button reads cancel-collect. setCollect
                // uses the same check to decide between collecting and uncollecting.
                boolean b = mAdapter.checkSelectItemCollectStatus();
                mBottomBar.setMenuSelected(R.id.cmbottombar_collect, b);
                mBottomBar.setMenuText(R.id.cmbottombar_collect,getStr(b?R.string.cancel_collect:R.string.collect));
            }

            if (mBottomBar.hasMenuById(R.id.cmbottombar_to_album)) {
                //是否只有图片/视频  -->图库
                boolean b = mAdapter.checkSelectItemOnlyImageAndVideo();
                mBottomBar.setMenuVisable(R.id.cmbottombar_to_album, b);
            }
        }
    }

    /**
     * Conversion is delegated to DataUtils with the current classification bean, so the same
     * CMFile may map differently depending on the category being shown.
     */
    protected void convert2LocalFileItem(CMFile file, BaseFileItem baseFileItem) {
        DataUtils.convert2LocalFileItem(file, baseFileItem, mClassficationbean);
    }


    /**
     * A child-view click is handled by the superclass first and then forwarded to
     * onItemViewRightClick.
     */
    @Override
    public void onItemChildClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean item) {
        super.onItemChildClick(adapter, view, position, item);
        onItemViewRightClick(adapter, view, position, item);

    }

    /**
     * Repeated taps on the same view id within 1000 ms are dropped. Files open with every list
     * item of the same getFileType group, so the viewer can page between siblings. Folders go to
     * onDirItemClick.
     */
    @Override
    public void onItemClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean item) {
        System.out.println("onItemClick======" + view.getId());
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 1000L)) {
            return;
        }
        super.onItemClick(adapter, view, position, item);

        // Sections without a BaseFileItem payload, such as headers, are ignored after the
        // superclass has handled the click.
        if (!filterItem(item)) return;

        BaseFileItem baseFileItem = (BaseFileItem) item.t;
        if (baseFileItem.isFile) {
            // The list is built from the adapter in display order and includes the tapped item
            // itself. For example, tapping a photo gives every image and video currently loaded,
            // with folders excluded.
            List<BaseFileItem> list = filterFileBrowserItem(baseFileItem);
            ArrayList<BaseFileItem> baseFileItems = new ArrayList<>(list);

            //音乐
            if (list.size() > 0 && list.get(0).mime_type.contains("audio/")) {//第一个也是音频
                // The last argument is false only when the bean is non-null and marks a share
                // list.
                AudioPlayerManager.getInstance().startMusicPlayer(baseFileItems, baseFileItem, !(mClassficationbean != null && mClassficationbean.isShare));
                // The music category also hands its bean to the player.
                if (mClassficationbean != null && mClassficationbean.getClassficationType() == Constants.CFileType.MUSIC) {
                    AudioPlayerManager.getInstance().mClassficationbean = mClassficationbean;
                }
            } else {
                postStartFileBrowseEvent(list, baseFileItem);
            }
        } else {
            onDirItemClick(adapter, view, position, baseFileItem);
        }
    }

    /**
     * Opens a child folder by cloning the current classification bean, pointing it at the folder
     * id and passing it under the key getFileListFromClassType. The shared member, if any, is
     * passed under DATA. Any exception, including one from clone(), is logged and the navigation
     * is dropped.
     */
    protected void onDirItemClick(EditSectionAdapter<SectionBean> adapter, View view, int position, BaseFileItem baseFileItem) {
        try {
            Bundle bundle = new Bundle();
            ClassficationBean classBean = mClassficationbean.clone();
            //这个在非单独 保密箱和回收站时不直接赋值使用，避免原来逻辑冲突
            if (!isSafetyBoxMain()) {
                classBean.isSearch = false;
            }
            classBean.dirId = baseFileItem.id;
            // Samba folders are addressed by path rather than id, so the clone switches to the
            // SAMBA_FILE type and carries the file path.
            if (baseFileItem.isSamba) {
                classBean.setPathName(baseFileItem.filePath);
                classBean.setClassficationType(Constants.CFileType.SAMBA_FILE);
            }

            //classBean 增加历史信息，方便打开文件后刷新
            classBean.addClassFicationName(baseFileItem.name);
            classBean.setClassficationName(baseFileItem.name);

            bundle.putSerializable("getFileListFromClassType", classBean);
            if (mMember != null) {
                bundle.putSerializable("DATA", mMember);
            }
            startActivity(RemoteFileActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * The event is posted as sticky before the browser starts, because EventBus hands sticky
     * events to subscribers that register later. The browser can then read the list after it is
     * created.
     */
    protected void postStartFileBrowseEvent(List<BaseFileItem> list, BaseFileItem baseFileItem) {
        EventBus.getDefault().postSticky(createStartFileBrowseStickyEvent(list, baseFileItem));
        startFileBrowser();
    }


    /**
     * Wraps the sibling list and the tapped item in the sticky event. diskSerial is copied only
     * when isNotFirstDevice() is true and a non-empty diskSerial argument exists. getArguments()
     * must be non-null here.
     */
    protected StartFileBrowseStickyEvent createStartFileBrowseStickyEvent(List<BaseFileItem> list, BaseFileItem baseFileItem) {

        StartFileBrowseStickyEvent stickyEvent = new StartFileBrowseStickyEvent(list, baseFileItem);
        if (WorkApp.isNotFirstDevice() && getArguments().containsKey("diskSerial") && !StringUtils.isEmpty(getArguments().getString("diskSerial"))) {
            stickyEvent.diskSerial = getArguments().getString("diskSerial");
        }
        return stickyEvent;
    }


    /**
     * Collects every file item whose getFileType group equals that of the given item. Headers,
     * payload-less sections and folders are skipped.
     */
    protected List<BaseFileItem> filterFileBrowserItem(BaseFileItem item) {
        List<BaseFileItem> list = new ArrayList<>();
        List<SectionBean> data = mAdapter.getData();

        int fileType = getFileType(item);

        for (SectionBean sectionBean : data) {
            if (!sectionBean.isHeader && sectionBean.t != null) {
                if (((BaseFileItem) sectionBean.t).isFile &&
                        fileType == getFileType(((BaseFileItem) sectionBean.t))) {
                    list.add((BaseFileItem) sectionBean.t);
                }
            }
        }
        return list;
    }

    /**
     * Buckets a file into 1 (image or video), 4 (audio) or 3 (anything else). The extension lookup
     * table overrides the stored mime type when it returns a value. Names that start with a dot
     * always fall into 3. For example, a.MP4 is lowered to mp4; if the table maps that to a video
     * type, the method returns 1.
     */
    protected int getFileType(BaseFileItem item) {
        //type 只会显示：图片/视频/文件/音乐 可选择的文件;
        //type=1;图片/视频  type=3,剩余文件，type=4,音频类型
        String mime_type = item.getMime_type();
        // A null name is replaced by an empty string for the extension lookup only.
        String extension = MethodUtils.getExtensionLower(item.name == null ? "" : item.name);
        String s = MimeTypeMore.getMineType(extension);//这边防止通过MIME库获取不到MIME信息的，通过查路表 获取MIME信息
        // A non-empty table result wins over the mime type stored on the item.
        if (!TextUtils.isEmpty(s)) mime_type = s;
        if (item.name.startsWith("."))
            mime_type = "";//文件名是'.'开头的，默认走剩余文件
        //补充特殊文件类型，vnd.tif 对应的格式
        if (extension.endsWith("tif")) {
            return 3;
        }

        if (mime_type.startsWith("image/") ||
                mime_type.startsWith("video/")) {
            return 1;
        } else if (mime_type.startsWith("audio/")) {
            return 4;
        } else {
            return 3;
        }

    }

    /**
     * instanceof is false for a null payload, so both header and empty sections are filtered out.
     */
    protected boolean filterItem(SectionBean item) {

        return item.t instanceof BaseFileItem;
    }

    /**
     * Grid layouts, as judged by the column count, get list spacing; single-column lists get a
     * decoration without divider lines.
     */
    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {

        if (AbsFileESAdapter.isGridType(mClassficationbean.column)) {
            return CMItemDecUtils.getListSpacingDecoration(context);
        } else {
            return CMItemDecUtils.noLineItemDecoration(context);
        }

    }

    /**
     * Recomputed every time the page becomes visible. The external-link menu entry is shown only
     * when the device supports link creation, the device info allows it and the category is all,
     * picture, music, doc or video.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (mBottomBar != null) {
            //设备支持创建外链且在这些分类下才显示外链分享
            boolean canExLink = CMDeviceUtils.deviceHasCreateExLink() && CMDeviceUtils.getDeviceInfo2().canCreateExlinkAction()
                    && (mClassficationbean.getClassficationType() == Constants.CFileType.ALL_TYPE || mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE
                    || mClassficationbean.getClassficationType() == Constants.CFileType.MUSIC || mClassficationbean.getClassficationType() == Constants.CFileType.DOC
                    || mClassficationbean.getClassficationType() == Constants.CFileType.VIDEO);
            mBottomBar.setMenuVisable(R.id.cmbottombar_to_externalChanShare, canExLink);
        }
    }

    /**
     * Returns the selected items in adapter order and, as a side effect, replaces idFileMap with a
     * map built from the same selection. If two items share an id, both are in the list but the
     * map keeps the later one.
     */
    public List<BaseFileItem> getSelectFileItem() {
        List<SectionBean> selectedSection = mAdapter.getSelectedSection();
        List<BaseFileItem> baseFileItems = new ArrayList<>();
        idFileMap = new ConcurrentHashMap<>();
        BaseFileItem baseFileItem = null;
        for (SectionBean sbs : selectedSection) {
            baseFileItem = (BaseFileItem) sbs.t;
            baseFileItems.add(baseFileItem);
            idFileMap.put(baseFileItem.id, baseFileItem);
        }
        return baseFileItems;
    }

    /**
     * Like getSelectFileItem(), but returns only ids. It also rebuilds idFileMap.
     */
    protected List<Integer> getSelectFileItemIds() {
        List<SectionBean> selectedSection = mAdapter.getSelectedSection();
        List<Integer> list = new ArrayList<>();
        BaseFileItem baseFileItem = null;
        idFileMap = new ConcurrentHashMap<>();
        for (SectionBean sbs : selectedSection) {
            baseFileItem = (BaseFileItem) sbs.t;
            list.add(baseFileItem.id);
            idFileMap.put(baseFileItem.id, baseFileItem);
        }
        return list;
    }


    /**
     * Removes the items whose file ids are keys of ids. The map is consumed as matches are found,
     * and the scan stops once it is empty, so the caller's map ends up holding only ids that were
     * not found. A section header is removed together with the last of its items. If the list
     * becomes empty, the page shows loading and reloads after 500 ms.
     */
    protected void removeDeleteItem(HashMap<Integer, Integer> ids) {
        List<SectionBean> data = mAdapter.getData();
        List<SectionBean> removes = new ArrayList<>();
        for (int index = 0; index < data.size(); index++) {
            SectionBean sectionBean = data.get(index);
            if (sectionBean.t == null) continue;
            BaseFileItem baseFileItem = (BaseFileItem) sectionBean.t;
            // Early exit once every requested id has been matched.
            if (ids.isEmpty()) break;
            if (ids.containsKey(baseFileItem.getFileId())) {
                removes.add(sectionBean);
                ids.remove(baseFileItem.getFileId());
                // The current item is already in removes when the header check runs, so it counts
                // as gone. Example: a header H with items A and B, deleting both. After A, B is
                // still present and null is returned. After B, both are in removes and H is added.
                SectionBean sectionBySectionId = getSectionBySectionId(sectionBean.sectionId, data, removes);
                if (sectionBySectionId != null) {
                    removes.add(sectionBySectionId);
                }
            }
        }

        // Positions shift after every removal, so each entry's index is looked up again instead of
        // reusing the scan index.
        for (SectionBean remove : removes) {
            int index = mAdapter.getData().indexOf(remove);
            if (index >= 0 && index <= mAdapter.getData().size() - 1) {
                mAdapter.remove(index);
            }
        }
        // An empty list after removal shows the loading state and schedules onRefresh 500 ms
        // later, which may bring in the next page of data.
        if (mAdapter.getData().isEmpty()) {
            if (multiStateView != null) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
            x.task().postDelayed(() -> {
                onRefresh();
            }, 500);
        }
    }

    /**
     * Replaces, in place, the payload of every section whose file id is a key of items. The map is
     * consumed like in removeDeleteItem. setNewData is then called with the same list so the
     * adapter redraws.
     */
    protected void changeItems(HashMap<Integer, BaseFileItem> items) {

        List<SectionBean> data = mAdapter.getData();
        for (int index = 0; index < data.size(); index++) {
            SectionBean sectionBean = data.get(index);
            if (sectionBean.t == null) continue;
            BaseFileItem baseFileItem = (BaseFileItem) sectionBean.t;
            if (items.isEmpty()) break;
            if (items.containsKey(baseFileItem.getFileId())) {
                BaseFileItem needChange = items.get(baseFileItem.getFileId());
                sectionBean.t = needChange;
                items.remove(baseFileItem.getFileId());
            }
        }
        mAdapter.setNewData(data);
    }

    /**
     * Returns the header entry of sectionId only when every non-header item of that section is
     * already in removes; otherwise it returns null. The scan stops at the first item with a
     * larger sectionId, so section ids are expected to rise in list order and headers to come
     * before their items.
     */
    public SectionBean getSectionBySectionId(int sectionId, List<SectionBean> data, List<SectionBean> removes) {
        boolean isSkip = false;
        SectionBean sb = null;
        for (SectionBean sectionBean : data) {
            if (!sectionBean.isHeader && sectionBean.t != null) {//非headView
                if (sectionBean.sectionId >= sectionId) {
                    if (sectionBean.sectionId == sectionId) {
                        if (!removes.contains(sectionBean)) {
                            isSkip = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                // Header entries, and entries without a payload, are matched by sectionId only.
                if (sectionBean.sectionId == sectionId) {
                    sb = sectionBean;
                }
            }
        }

        if (isSkip) return null;

        return sb;
    }

    /**
     * Builds the selection together with a flag that is true if at least one selected item is a
     * folder. Unlike getSelectFileItem(), it leaves idFileMap unchanged.
     */
    protected SelectItemBean getSelectFileItemByBean() {
        List<SectionBean> selectedSection = mAdapter.getSelectedSection();
        List<BaseFileItem> baseFileItems = new ArrayList<>();
        BaseFileItem baseFileItem = null;
        boolean hasFolder = false;
        for (SectionBean sbs : selectedSection) {
            baseFileItem = (BaseFileItem) sbs.t;
            baseFileItems.add(baseFileItem);
            if (!baseFileItem.isFile) {
                hasFolder = true;
            }
        }
        return new SelectItemBean(baseFileItems, hasFolder);
    }


    /**
     * Hook for the sections to download. It is called from GetChildFileAsyncTask.doInBackground,
     * so it runs off the main thread.
     */
    protected List<SectionBean> getDownLoadSection() {
        return mAdapter.getSelectedSection();
    }


    /**
     * Hook that maps the child sections returned by the download service to items. The default
     * returns the section payload.
     */
    protected BaseFileItem changeSectionToBaseFileItem(BaseFileSection sectionBean) {
        return sectionBean.t;
    }

    /**
     * The type is passed through to the adapter's filtered selection. idFileMap is not touched.
     */
    protected List<BaseFileItem> getSelectFileItem(int type) {
        List<SectionBean> selectedSection = mAdapter.getSelectedSection(type);
        List<BaseFileItem> baseFileItems = new ArrayList<>();
        BaseFileItem baseFileItem = null;
        for (SectionBean sbs : selectedSection) {
            baseFileItem = (BaseFileItem) sbs.t;
            baseFileItems.add(baseFileItem);
        }
        return baseFileItems;
    }


    /**
     * Starts a move. A SMoveEvent carries the selection count, the first selected item and the
     * current folder id, and is tagged with hashCode. The selection is stored under that tag and
     * the destination picker opens. The chosen destination is routed back to moveFilesAction. With
     * nothing selected, get(0) throws and the exception is only logged.
     */
    public void moveFile(boolean isSafeBox, int mEventDiskStatus) {
        try {
            Bundle bundle = new Bundle();
            int selectedNum = mAdapter.getSelectedNum();
            BaseFileItem value = (BaseFileItem) mAdapter.getSelectedSection().get(0).t;
            SMoveEvent energyEvent = new SMoveEvent(selectedNum, value, mClassficationbean.dirId);
            energyEvent.isSafeBox = isSafeBox;
            energyEvent.mEventDiskStatus = mEventDiskStatus;
            energyEvent.TAG = hashCode;
            if (WorkApp.isNotFirstDevice() && getArguments().containsKey("diskSerial") && !StringUtils.isEmpty(getArguments().getString("diskSerial"))) {
                energyEvent.diskSerial = getArguments().getString("diskSerial");
            }
            MethodUtils.addSelectItemList(energyEvent.TAG, mAdapter.getSelectItem());
            ClassficationBean fileListFromClassType = mClassficationbean.clone();
            // The picker gets a clone rooted at dirId 0, so browsing starts from the top level
            // whatever folder is open here.
            fileListFromClassType.dirId = 0;
            bundle.putSerializable("getFileListFromClassType", fileListFromClassType);
            bundle.putSerializable("DATA", energyEvent);
            BottomSheetActivity.startSMove(context, bundle);

            // The callback is registered under this fragment's hashCode, which is the same tag as
            // the event, so the picker's answer reaches only the fragment that asked.
            DiskAndDirChoose.getInstance().setCallBack(event -> moveFilesAction(event), hashCode);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Shows the transfer-network check first; both outcomes start a download. Any exception before
     * the task starts closes the progress dialog.
     */
    public void download() {
        try {
            CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(context, 2, 0, new CMDeviceUtils.OnCheckClickListener() {
                @Override
                public void onNext(boolean isChecked, NetworkStrategy strategy) {
                    PDialogUtil.startProgress(context, MethodUtils.getString(R.string.info_ready_download));
                    new GetChildFileAsyncTask(strategy).execute();
                }

                @Override
                public void onCancle() {
                    // Cancelling the dialog does not abort the download; it starts the same task
                    // limited to Wi-Fi.
                    PDialogUtil.startProgress(context, MethodUtils.getString(R.string.info_ready_download));
                    new GetChildFileAsyncTask(NetworkStrategy.ONLY_WIFI).execute();
                }
            }, isExlinkAction());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            PDialogUtil.stopProgress();
        }
    }


    /**
     * A non-static inner task, so it holds a reference to this fragment while it runs. It flattens
     * the selection into one download list. Files get a fresh taskId. Each folder is marked isTop,
     * gets a taskId and is followed by all of its descendants from ShareDownloadService. The whole
     * list goes to DownLoadNewManager in one call.
     */
    public class GetChildFileAsyncTask extends AsyncTask<Integer, Integer, String> {

        NetworkStrategy networkStrategy;


        public GetChildFileAsyncTask(NetworkStrategy networkStrategy) {
            this.networkStrategy = networkStrategy;
        }

        @Override
        protected String doInBackground(Integer[] integers) {
            List<SectionBean> sectionBeans = getDownLoadSection();
            List<BaseFileItem> downLoadFiles = new ArrayList<>();
            for (SectionBean s : sectionBeans) {
                BaseFileItem baseFileItem = (BaseFileItem) s.t;
                downLoadFiles.add(baseFileItem);
                if (baseFileItem.isFile) {//只是文件，不需要取孩子目录,文件 保存id
                    baseFileItem.taskId = UUID.randomUUID().toString();
                } else {//文件夹 得到所有子文件
                    // The service type is derived from the classification: 8 gives 1, group files
                    // give 2, 49 gives 3 and every other type gives 0.
                    int type = 0;
                    if (mClassficationbean.getClassficationType() == 8) {
                        type = 1;
                    } else if (mClassficationbean.getClassficationType() == Constants.CFileType.GROUP_FILE) {
                        type = 2;
                    } else if (mClassficationbean.getClassficationType() == 49) {
                        type = 3;
                    }
                    IDownloadService<BaseFileSection, BaseFileItem> downloadService = new ShareDownloadService(type, mClassficationbean);
                    // The folder itself is added before its children, so each top folder precedes
                    // its descendants in the queue.
                    baseFileItem.isTop = true;
                    baseFileItem.taskId = UUID.randomUUID().toString();
                    List<BaseFileSection> allChildFiles = downloadService.getAllChildFile(1, baseFileItem, isSafetyBoxMain());
                    // A folder with a null or empty child list is still queued on its own.
                    if (allChildFiles != null && allChildFiles.size() > 0) {
                        for (BaseFileSection baseFileSection : allChildFiles) {
                            downLoadFiles.add(changeSectionToBaseFileItem(baseFileSection));
                        }
                        int dirCount = downloadService.getDirCount();
                        int downCount = allChildFiles.size();
                    }
                }
            }
            // The download call runs on the background thread.
            DownLoadNewManager.getInstance().download(downLoadFiles, networkStrategy);
            // Edit mode is left through the handler, because view changes must run on the thread
            // that owns the UI.
            getChildFileHandler.sendEmptyMessage(1);
            return null;
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. what ==
     * 1 leaves edit mode; what == -1 shows the empty-folder toast and closes the progress dialog.
     */
    Handler getChildFileHandler = new Handler() {
        //处理handler信息  ,系统自动调用
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                MethodUtils.showToast(context, MethodUtils.getString(R.string.not_download_empty_dictory));
                PDialogUtil.stopProgress();
            }else if(msg.what == 1){
                setEditStatus(false);
            }
        }
    };


    /**
     * Owners publish the selection directly. Afterwards the page either posts a delete event or
     * reloads, and the dynamic feed reloads. Other users get the share popup instead.
     */
    protected void share() {
        if (isOwner()) {//传过来的 member 是自己；
            SelectItemBean selectItemBean = getSelectFileItemByBean();
            ActionRemoteDS.getInstance().shareFile(true, null, selectItemBean, new CommonGroupActionUICallback(false) {
                @Override
                void refreshUi() {
                    if (onDataSourceChangeEventToRefresh()) {
                        DataSourceChangeEvent.postStickyDeleteEvent(selectItemBean.baseFileItems, mClassficationbean);
                    } else {
                        onRefresh();
                    }
                    DynamicService.ReloadDynamicDataEvent.reload();
                }
            });
        } else {
            AppSharePop appSharePop = new AppSharePop(context);
            List<BaseFileItem> fileItems = mAdapter.getSelectItem();
            // showOtherShar stays true only if every selected item is a file. For example, [file,
            // folder] gives false, and a null or empty selection gives true.
            boolean showOtherShar = true;
            if ((fileItems != null) && (!fileItems.isEmpty())) {
                for (BaseFileItem fileItem : fileItems) {
                    if (fileItem.isFile) {
                        showOtherShar = true;
                    } else {
                        showOtherShar = false;
                        break;
                    }
                }
            }
            appSharePop.setShowOtherShar(showOtherShar);
            appSharePop.setFileType(-1);
            appSharePop.setFileItems(fileItems);
            appSharePop.showPopupWindow();
        }
    }

    /**
     * Only the visible page answers, so a single share event is not handled by every page on the
     * back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalShareEvent(LocalShareEvent event) {
        if (isSupportVisible()) {
            localShare(event.type);
        }
    }

    /**
     * Returns at once on a null selection. After the storage permission is confirmed, the
     * selection is read again at that moment, shared with the given type, and edit mode ends.
     * Without permission nothing happens.
     */
    private void localShare(int type) {
        List<BaseFileItem> selectItem = mAdapter.getSelectItem();
        if (selectItem == null) return;
        //检测读写SD卡权限模式
         SplashActivity.checkStoragePermission(_mActivity,new SplashActivity.StoragePermissionBack() {
             @Override
             public void hasPermission() {
                 new LocalShareUtils().action(context, type, true, mAdapter.getSelectItem());
                 setEditStatus(false);
             }

             @Override
             public void hasNoPermission() {

             }
         });

    }

    /**
     * -1 is the type used by the bottom-bar local-share entry.
     */
    private void localShare() {
        localShare(-1);
    }

    /**
     * When the device already has a safety box code, a confirm dialog leads to
     * addToSafetyBoxAction(). Otherwise the dialog leads to SafetyBoxActivity so the box can be
     * set up first.
     */
    public void addToSafetyBox() {
        if (CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode) {
            //说明有密码了 用户直接点击确定
            NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int i) {
                    addToSafetyBoxAction();
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(getString(R.string.SB_dialog_title2), getString(R.string.SB_dialog_tips2));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> bottomActionPopBeans) {
                    bottomActionPopBeans.add(new NormalListDialog.BottomActionPopBean(getString(R.string.SB_dialog_btn_ok), ""));
                    return super.datas(bottomActionPopBeans);
                }
            });
            normalListDialog.show();

        } else {
            //跳转到保密箱设置界面
            NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int i) {
                    startActivity(SafetyBoxActivity.class);
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(getString(R.string.SB_dialog_title1), getString(R.string.SB_dialog_tips1));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> bottomActionPopBeans) {
                    bottomActionPopBeans.add(new NormalListDialog.BottomActionPopBean(getString(R.string.SB_dialog_btn)));
                    return super.datas(bottomActionPopBeans);
                }
            });
            normalListDialog.show();


        }
    }

    /**
     * getSelectFileItem() also refreshes idFileMap, which the result lambda passes to
     * SafetyBoxService to resolve ids back to items. After the call finishes, the page either
     * posts a delete event or reloads.
     */
    protected void addToSafetyBoxAction() {
        List<BaseFileItem> items = getSelectFileItem();
        ActionRemoteDS.getInstance().addToSafetyBox(items, new CommonGroupActionUICallback(false, false) {
            @Override
            public void onFinish(boolean flag, String mesg) {
                super.onFinish(flag, mesg);
                if (onDataSourceChangeEventToRefresh()) {
                    DataSourceChangeEvent.postStickyDeleteEvent(items, mClassficationbean);
                } else {
                    onRefresh();
                }
            }
        }, (code, message, needAddToBox) -> SafetyBoxService.getInstance().addToBoxResult(context, needAddToBox, idFileMap));
    }

    /**
     * Changes the file type of the selection through BottomActionHelper, passing the current
     * classification type.
     */
    protected void changefiletype() {
        List<BaseFileItem> items = getSelectFileItem();
        BottomActionHelper.instance().init(this, new CommonGroupActionUICallback(false, false) {
            @Override
            public void onFinish(boolean flag, String mesg) {
                super.onFinish(flag, mesg);
                if (onDataSourceChangeEventToRefresh()) {
                    // In the picture, video, music and doc lists the changed items are posted as
                    // deleted, so they leave this page. In every other category they are posted as
                    // changed and updated in place.
                    if (mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE ||
                            mClassficationbean.getClassficationType() == Constants.CFileType.VIDEO ||
                            mClassficationbean.getClassficationType() == Constants.CFileType.MUSIC ||
                            mClassficationbean.getClassficationType() == Constants.CFileType.DOC) {
                        DataSourceChangeEvent.postStickyDeleteEvent(items, mClassficationbean);
                    } else {
                        DataSourceChangeEvent.postStickyChangeEvent(items, mClassficationbean);
                    }
                } else {
                    onRefresh();
                }
            }
        }).changeFileType(items, mClassficationbean.getClassficationType());
    }

    /**
     * Opens the label sheet for the selection, passing the count, the first selected item and
     * isFromSave in a SelectObjLabelEvent under LABEL_EVENT. At least one item must be selected.
     */
    private void saveOrUpdateLabel(boolean isFromSave) {//更新或保存标签
        int selectedNum = mAdapter.getSelectedNum();
        isUserAction = true;
        BaseFileItem value = (BaseFileItem) mAdapter.getSelectedSection().get(0).t;

        Bundle bundle = new Bundle();
        SelectObjLabelEvent energyEvent = new SelectObjLabelEvent(selectedNum, value, isFromSave);
        bundle.putSerializable("LABEL_EVENT", energyEvent);
        bundle.putSerializable("getFileListFromClassType", getClassBean());
        BottomSheetActivity.startLable(context, bundle);
    }

    /**
     * Edit mode ends when the export finishes, whatever the outcome. The classification type
     * chooses the destination.
     */
    protected void exportFile(int classificationType) {
        BottomActionHelper.instance().init(this, new GroupActionUICallBack() {
            @Override
            public void onFinish(boolean flag, String mesg) {
                setEditStatus(false);
            }
        }).exportFile(getSelectFileItem(), hashCode, classificationType);
    }

    /**
     * Hook for the album-move menu entry; it does nothing by default.
     */
    protected void cmbottombar_album_move() {
    }


    /**
     * From a share page, the export stops at once when the personal-file permission check fails.
     * Otherwise edit mode ends when the export finishes.
     */
    protected void exportUsb() {

        if (mClassficationbean.formSharePage && !CMDeviceUtils.checkCanUsedPersonalFilePermission(true)) {
            return;
        }

        BottomActionHelper.instance().init(this, new GroupActionUICallBack() {
            @Override
            public void onFinish(boolean flag, String mesg) {
                setEditStatus(false);
            }
        }).exportUsb(getSelectFileItem(), hashCode, mClassficationbean.formSharePage);
    }

    /**
     * In the label category, the label is built from the bean's label id and name and applied
     * straight to the selection, with fileLabel's first argument false. Elsewhere the label picker
     * opens in save mode.
     */
    private void fileLabel() {
        if (mClassficationbean.getClassficationType() == Constants.CFileType.LABEL) {//在标签文件夹下点击批量添加标签
            CMLabel cmLabel = new CMLabel();
            cmLabel.id = mClassficationbean.getLabelId();
            cmLabel.name = mClassficationbean.getClassficationName();

            List<CMLabel> labels = new ArrayList<>();
            labels.add(cmLabel);
            ActionRemoteDS.getInstance().fileLabel(false, labels, getSelectFileItem(), new CommonGroupActionUICallback(true));

        } else {
            saveOrUpdateLabel(true);
        }

    }

    /**
     * Builds the bottom menu in display order. Move, to-album, export, change-label and
     * change-file-type are added only under device or category conditions. The external-link entry
     * is always added here, but onSupportVisible() decides whether it is shown.
     */
    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.download)));
        //文件和文件夹都可以移动和复制
        if (BaseFileBrowserFragment.canUsedMoveFileAction(mClassficationbean)) {
            // Adding move also prepares the bottom bar's move dialog, and adding export prepares
            // its copy dialog.
            bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move)));
            mBottomBar.initMoveFileActionCopyMenuDialog();
        }
        //文件和文件夹都可以
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector, MethodUtils.getString(R.string.set_public_new)));
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete_selector, MethodUtils.getString(R.string.delete)));

        //创建外链分享
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_to_externalChanShare, R.color.white, MethodUtils.getString(R.string.exlink_create_title)));


        if (CMDeviceUtils.isNewDeviceVersion() || CMDeviceUtils.isCM1NewVersion()) {
            bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_to_album, R.color.white, MethodUtils.getString(R.string.cmtoolbar_toAblum)));
        }
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename, MethodUtils.getString(R.string.rename)));
        //有个CMM 导出不要
        if (!CMDeviceUtils.isCMM()) {
            bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string.export)));
            mBottomBar.initCopyFileActionMenuDialog(false);
        }
        //区分是否收藏
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_collect, R.drawable.toolbar_collect_selector, MethodUtils.getString(R.string.collect)));

        //标签分类下为移除标签，否则为添加标签
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_label, R.drawable.toolbar_tag, getStr(mClassficationbean.getClassficationType() == Constants.CFileType.LABEL ? R.string.remove_tag : R.string.tag)));
        //为标签分类时显示更改标签
        if (mClassficationbean.getClassficationType() == Constants.CFileType.LABEL) {

            // Both branches use the same id and icon and differ only in the text.
            if (CMDeviceUtils.userNewAddLabelLogic()) {
                bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_change_label, R.drawable.toolbar_tag, getStr(R.string.tag)));

            } else {
                //更改标签
                bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_change_label, R.drawable.toolbar_tag, getStr(R.string.change_tag)));

            }
        }


        // Change-file-type needs a non-CM1 device that supports it, and is not added when isCMM()
        // is true.
        if (!CMDeviceUtils.isCM1(WorkApp.getDeviceModel().deviceSN) && CMDeviceUtils.isSupportChangeFileType()) {//cm1v2及以上才有该功能
            if (!CMDeviceUtils.isCMM()) {//CMM没有图片/视频/文件的类型
                bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_changefiletype, R.color.white, MethodUtils.getString(R.string.changeFileType)));
            }
        }
        return bottomMenuBeans;
    }

    protected long getTime(CMFile file) {
        // SORT_CREATE_TIME sorts by creation time; every other type uses last modified time.
        if (SortTypeUtil.getSortType() == DateType.SORT_CREATE_TIME) {//创建时间
            return file.createTime;
        }
        return file.lastModified;
    }

    @Override
    protected void onBottomClick(View v, int position) {
        // Resolves the tapped view to its menu bean, then dispatches through bottomMenuAction.
        onBottomClickToBottomMenuBean(v, this::bottomMenuAction);
    }

    /**
     * Null or disabled entries are ignored. The generic move entry and the move-to-user entry both
     * move to user files. The two safety box entries share one handler. Change-label passes
     * userNewAddLabelLogic() as the save flag.
     */
    @Override
    protected void bottomMenuAction(BottomMenuBean menuBean) {
        if (null == menuBean || !menuBean.enable) {
            return;
        }
        switch (menuBean.id) {
            case R.id.cmbottombar_local_share:
                localShare();
                break;
            case R.id.cmbottombar_to_externalChanShare:
                externalLinkShare();
                break;
            case R.id.cmbottombar_copy_to:
                exportUsb();
                break;
            case R.id.cmbottombar_copy_to_external:
                exportFile(Constants.MoveEventDiskStatus.COPY_FILE_TO_EXTERNAL);
                break;
            case R.id.cmbottombar_copy_to_groupfile:
                exportFile(Constants.MoveEventDiskStatus.COPY_FILE_TO_GROUP);
                break;
            case R.id.cmbottombar_copy_to_userfile:
                exportFile(Constants.MoveEventDiskStatus.COPY_FILE_TO_USER);
                break;
            case R.id.cmbottombar_album_move:
                cmbottombar_album_move();
                break;
            // The selection is read lazily when the helper asks for it. Edit mode ends 100 ms
            // after the helper reports its UI refresh.
            case R.id.cmbottombar_to_album:
                BottomActionHelper
                        .instance()
                        .init(this, null)
                        .addImageToAlbum(new BottomActionHelper.LoadDatas() {
                            @Override
                            public List<BaseFileItem> fileItems() {
                                return getSelectFileItem();
                            }

                            @Override
                            public void refreshUi(boolean isBackGround) {
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setEditStatus(false);
                                    }
                                }, 100);
                            }
                        }, null);
                break;
            case R.id.cmbottombar_download:
                download();
                break;
            case R.id.cmbottombar_share:
                share();
                break;
            case R.id.cmbottombar_rename:
                showRename();
                break;
            case R.id.cmbottombar_delete:
                delete();
                break;
            case R.id.cmbottombar_move:
                moveFile(isSafetyBoxMain(), Constants.MoveEventDiskStatus.MOVE_FILE_TO_USER);
                break;
            case R.id.cmbottombar_move_to_userfile:
                moveFile(isSafetyBoxMain(), Constants.MoveEventDiskStatus.MOVE_FILE_TO_USER);
                break;
            case R.id.cmbottombar_move_to_groupfile:
                moveFile(isSafetyBoxMain(), Constants.MoveEventDiskStatus.MOVE_FILE_TO_GROUP);
                break;
            case R.id.cmbottombar_to_safetybox:
            case R.id.cmbottombar_move_to_safetybox:
                addToSafetyBox();
                break;
            case R.id.cmbottombar_collect:
                setCollect();
                break;
            case R.id.cmbottombar_label:
                fileLabel();
                break;
            case R.id.cmbottombar_change_label:
                saveOrUpdateLabel(CMDeviceUtils.userNewAddLabelLogic());//更改标签
                break;
            case R.id.cmbottombar_changefiletype:
                changefiletype();
                break;
            default:
        }
    }

    /**
     * Hook passed to the download network check; the default is false.
     */
    protected boolean isExlinkAction() {
        return false;
    }

    /**
     * Applies a new column count without replacing the layout manager: the decoration is swapped,
     * the span count set, and a RemoteFileFragment parent rebuilds its toolbar. Layout managers
     * other than a grid are left unchanged.
     */
    protected void changeListType() {
        if (mLayoutManager instanceof GridLayoutManager) {
            replaceItemDecoration(initItemDecoration());
            ((GridLayoutManager) mLayoutManager).setSpanCount(mClassficationbean.column);
            if (!isDetached()) {
                BaseSupportFragment parentFragment = (BaseSupportFragment) getParentFragment();
                if (parentFragment != null && parentFragment instanceof RemoteFileFragment) {
                    RemoteFileFragment fragment = (RemoteFileFragment) parentFragment;
                    fragment.initToolbar(null);
                }
            }
        }
    }

    /**
     * Ignored unless visible. Errors are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSortTypeEvent(MenuSortTypeEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见");
                return;
            }
            showNewSortTypeDialog(event.showUploadTime);
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * The clicked view's id is stored directly as the list sort type. A refresh runs only when it
     * differs from the current value, so picking the active option does nothing.
     */
    private void showNewSortTypeDialog(boolean showUploadTime) {
        SortTypeDialog sortTypeDialog = new SortTypeDialog(context, showUploadTime);
        sortTypeDialog.setOnClickListener(view -> {
            if (view.getId() != SortTypeUtil.getListSortType()) {
                SortTypeUtil.setListSortType(view.getId());
                onRefresh();
            }
        });
        sortTypeDialog.show();
    }


    /**
     * The chosen column count is written to the bean and saved through MenuActionCloseProvider
     * before the layout is changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuListTypeEvent(MenuListTypeEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见");
                return;
            }
            showListTypeDialog(mClassficationbean.column, column -> {
                mClassficationbean.column = column;
                MenuActionCloseProvider.setPicShowType(column);
                changeListType();
            });
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * Renames the first selected item. For a file the dot-extension is stripped, so only the base
     * name is edited, and it is added back on submit. For example, report.pdf shows report, and
     * the entry final becomes final.pdf. Folders edit their full name.
     */
    public void showRename() {
        BaseFileItem item = getSelectFileItem().get(0);
        String extension = "";
        if (item.isFile) {
            extension = MethodUtils.getDotExtension(item.name);
        }
        String baseName = item.name.replace(extension, "");
        String finalExtension = extension;

        EditFileNameDialog fileNameDialog = new EditFileNameDialog(context, baseName, newName -> {
            BaseFileItem baseFileItem = item;
            ActionRemoteDS.getInstance().modifyFileItemName(newName + finalExtension, item, isSafetyBoxMain(), new CommonGroupActionUICallback(false) {
                @Override
                void refreshUi() {
                    // On success the same item object is written to the local access history
                    // table.
                    AccessTableHelper.getInstance().update(baseFileItem);
                }
            });
        });
        fileNameDialog.show();
    }

    /**
     * In the favourites category the action always uncollects, with quiet set to true. Elsewhere
     * it toggles: when the adapter's collect check is true, the action uncollects, matching the
     * cancel-collect label set in showSelectedNum. On success every selected item's isCollect is
     * set and saved to the access history table.
     */
    protected void setCollect() {
        List<BaseFileItem> selectFileItem = getSelectFileItem();
        boolean isClick = (mClassficationbean.getClassficationType() == Constants.CFileType.FAVORITE);
        boolean quiet;
        boolean collect;
        if (isClick) {
            collect = false;
            quiet = true;
        } else {
            quiet = false;
            collect = !mAdapter.checkSelectItemCollectStatus();
        }
        boolean finalCollect = collect;

        ActionRemoteDS.getInstance().myLove2(collect, selectFileItem, new CommonGroupActionUICallback(quiet) {
                    @Override
                    void refreshUi() {
                        for (int i = 0; i < selectFileItem.size(); i++) {
                            BaseFileItem setLoveFile = selectFileItem.get(i);
                            setLoveFile.isCollect = finalCollect;
                            AccessTableHelper.getInstance().update(setLoveFile);
                        }
                    }
                }
        );
    }


    /**
     * The selection is captured before the helper runs. On finish the progress dialog closes, and
     * the page either posts the ids the remote action reported as successful or reloads.
     */
    protected void delete() {
        List<BaseFileItem> selectFileItem = getSelectFileItem();
        BottomActionHelper.instance()
                .init(this, null)
                .delete(new BottomActionHelper.LoadDatas() {
                    @Override
                    public List<BaseFileItem> fileItems() {
                        return selectFileItem;
                    }

                    @Override
                    public void refreshUi(boolean isBackGround) {
                        PDialogUtil.stopProgress();
                        if (onDataSourceChangeEventToRefresh()) {
                            DataSourceChangeEvent.postStickyDeleteEvent(ActionRemoteDS.getInstance().actionSuccessIds, mClassficationbean);
                        } else {
                            onRefresh();
                        }
                    }
                }, isSafetyBoxMain());

    }


    /**
     * The selection is appended to ExLinkCreateFragment's static fileItems list before the page
     * opens, so that list is the hand-off between the two screens. Edit mode ends first.
     */
    protected void externalLinkShare() {
        List<BaseFileItem> baseFileItems = getSelectFileItem();
        ExLinkCreateFragment.fileItems.addAll(baseFileItems);
        setEditStatus(false);
        NormalBaseActivity.startActivity(context, ExLinkCreateFragment.newInstance(new ClassficationBean(49)), false);
    }

    /**
     * Converts each CMFile into a section, skipping ids listed in showHideIds; null keeps all. For
     * example, ids 1, 2 and 3 with showHideIds [2] give sections for 1 and 3, in input order.
     */
    protected List<BaseFileSection> getBaseFileSections(List<CMFile> respDatas, List<Integer> showHideIds, int... notUsedIds) {
        List<BaseFileSection> baseFileSections = new ArrayList<>();
        for (CMFile share : respDatas) {
            if (showHideIds == null || !showHideIds.contains(share.id)) {
                BaseFileItem baseFileItem = new BaseFileItem();
                convert2LocalFileItem(share, baseFileItem);
                BaseFileSection section = new BaseFileSection(baseFileItem);
                baseFileSections.add(section);
            }
        }
        return baseFileSections;
    }

    protected List<BaseFileSection> getBaseFileSections(List<CMFile> respDatas) {
        // Passes null, so no file is hidden.
        return getBaseFileSections(respDatas, null);
    }


    /**
     * The safety box root (dirId 0) gets its own empty-state text. Safety box subfolders use the
     * generic text with the safety box image, and every other category uses the generic text.
     */
    @Override
    protected void initEmptyContent() {
        super.initEmptyContent();
        if (mClassficationbean.getClassficationType() != Constants.CFileType.SAFETYBOX_TYPE) {
            setEmptyContent(MethodUtils.getString(R.string.emptyFile));
        } else {
            //通过目录id判断是否根目录
            if (mClassficationbean.dirId != 0) {//不是根目录了
                setEmptyImg(R.drawable.safebox_empty);
                setEmptyContent(MethodUtils.getString(R.string.emptyFile));
            } else {
                setEmptyImg(R.drawable.safebox_empty);
                setEmptyContent(MethodUtils.getString(R.string.SB_list_empty_content));
            }
        }
    }

    /**
     * Hook that decides the share path; the default false sends share() to the popup.
     */
    protected boolean isOwner() {
        return false;
    }

    /**
     * Shares the current selection with the access ids carried by the event, then shows a success
     * toast and reloads the dynamic feed. Only the visible page reacts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFileEvent(ShareFileEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见");
                return;
            }
            ActionRemoteDS.getInstance().shareFile(false, event.accessIds, getSelectFileItemByBean(), new CommonGroupActionUICallback(false) {
                @Override
                void refreshUi() {
                    MethodUtils.showToastOperationSuccess(context);
                    DynamicService.ReloadDynamicDataEvent.reload();
                }
            });
            LogUtils.i(event.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only logs the request code after the superclass has handled the result.
        LogUtils.i(TAG + " requestCode = " + requestCode);
    }

    /**
     * Applies the labels picked in the label sheet to the current selection. The callback flag is
     * true only in the label category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectLabelEvent(SelectLabelEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见");
                return;
            }
            ActionRemoteDS.getInstance().fileLabel(true, event.cmLabels, getSelectFileItem(), new CommonGroupActionUICallback(mClassficationbean.getClassficationType() == Constants.CFileType.LABEL));
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Creates a folder in the visible page. Group folders go through ShareDatasHelper with the
     * bean's group id and disk serial. Other folders go to DeviceCmdAgent under the current
     * folder, or under the event's folder when it gives one. On success the new id is parsed from
     * the body and inserted locally; on failure a toast shows the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddDirEvent(AddDirEvent event) {
        try {//是不是当前分类类型
            if (!isSupportVisible()) {
                LogUtils.i("该层不可见,不可以新建文件夹");
                return;
            }
            PDialogUtil.startProgress(context);
            if (mClassficationbean.isGroupFile) {//公共文件夹
                // -1 means the event names no parent, so the group root 0 is used.
                CreateDirReq createDirReq = new CreateDirReq(event.name, event.dirId != -1 ? event.dirId : 0);
                createDirReq.dirName = event.name;
                createDirReq.groupId = mClassficationbean.pubGroupId;
                createDirReq.diskSerial = mClassficationbean.diskSerial;
                ShareDatasHelper.getInstance().createPubDir(createDirReq, new ActionWithCodeCallBack() {
                    private int id;

                    @Override
                    protected void onFinish(int errorCode, String errorMsg, String body) {
                        PDialogUtil.stopProgress();
                        if (isSuccess()) {
                            CreateDirResp createDirResp = GsonUtils.createGson().fromJson(body, CreateDirResp.class);
                            id = createDirResp.dirId;
                            addDirSuccess(event, id);
                        } else {
                            showToast(errorMsg);
                        }
                        // The content state is shown on both outcomes, so an empty-state page can
                        // display the new folder.
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                });
                return;
            }
            CreateDirReq createDirReq = new CreateDirReq(event.name, mClassficationbean.dirId);
            if (event.dirId != -1) {
                // An explicit parent in the event overrides the current dirId set in the
                // constructor.
                createDirReq.parentId = event.dirId;
            }
            createDirReq.isSafeBox = event.isSafetyBox;
            //这里新增了一个硬盘key 需要传递
            if (getArguments().containsKey("diskSerial") && getArguments().getString("diskSerial") != null) {
                createDirReq.diskSerial = getArguments().getString("diskSerial");
            }

            // A safety box request with no disk serial falls back to the normal disk serial, when
            // that is non-empty.
            if (createDirReq.isSafeBox && createDirReq.diskSerial == null) {
                String diskSerialno = CMDeviceUtils.getNormalDiskSerialno();
                if (!StringUtils.isEmptyOrNull(diskSerialno)) {
                    createDirReq.diskSerial = diskSerialno;
                }
            }

            DeviceCmdAgent.getInstance().createDir(createDirReq, new ActionWithCodeCallBack() {
                private int id;

                @Override
                protected void onFinish(int errorCode, String errorMsg, String body) {
                    PDialogUtil.stopProgress();
                    if (isSuccess()) {
                        CreateDirResp createDirResp = GsonUtils.createGson().fromJson(body, CreateDirResp.class);
                        id = createDirResp.dirId;
                        addDirSuccess(event, id);
                    } else {
                        showToast("" + errorMsg);
                    }
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            });
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Inserts the new folder at position 0 without a reload, stamping both create and modify times
     * with the current time. mTotalNum is pre-incremented, so the new total is shown and stored in
     * totalNum.
     */
    protected void addDirSuccess(AddDirEvent event, int id) {
        BaseFileItem baseFileItem = new BaseFileItem();
        baseFileItem.id = id;
        baseFileItem.name = event.name;
        baseFileItem.createTime = System.currentTimeMillis();
        baseFileItem.lastModified = System.currentTimeMillis();
        newFloder = new BaseFileSection(baseFileItem);
        //新建的文件夹放在列表最前面
        ((AbsFileESAdapter) mAdapter).addData(0, newFloder);
        showTotalNum(++mTotalNum);
    }

    /**
     * Runs the chosen move 200 ms later and first removes any sticky SDirEvent so it is not
     * delivered again. In the safety box main page a move-out removes items from the box.
     * Otherwise a normal move is built from the event and the current selection, rename tips are
     * shown, and a move event is posted when enabled. getSelectFileItem() refreshes idFileMap for
     * the safety box result callback.
     */
    public void moveFilesAction(SDirEvent event) {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    isUserAction = true;
                    EventBus.getDefault().removeStickyEvent(SDirEvent.class);
                    BaseFileItem dirItem = event.dirItem;
                    if (isSafetyBoxMain() && event.isSafeBoxMoveOut) {//从保密箱移出
                        ActionRemoteDS.getInstance().removeSafetyBoxs(dirItem.id, dirItem.diskSerial, getSelectFileItem(),
                                new CommonGroupActionUICallback(true),
                                (code, message, needRemove) -> SafetyBoxService.getInstance().removeFormBoxResult(context, needRemove, idFileMap));
                    } else {
                        ActionRemoteDS.MoveFileDatas moveFileDatas = BaseFileBrowserFragment.createMoveFileDatas(event, getSelectFileItem(), false);
                        ActionRemoteDS.getInstance().moveFiles(moveFileDatas, new CommonGroupActionUICallback(moveFileonRefresh()) {
                            @Override
                            public void onFinish(boolean flag, String mesg) {
                                super.onFinish(flag, mesg);
                                BottomActionHelper.showReNameTips(context, flag, mesg);
                                if (onDataSourceChangeEventToRefresh()) {
                                    DataSourceChangeEvent.postStickyMoveEvent(ActionRemoteDS.getInstance().actionSuccessIds, mClassficationbean);
                                }
                            }
                        });
                    }
                    LogUtils.i(event.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Hook passed to the move callback; the default is true.
     */
    protected boolean moveFileonRefresh() {//移动是否需要刷新
        return true;
    }

    /**
     * Sticky, so a copy result can arrive after this page is re-registered. Events whose hasCode
     * differs from this fragment's hashCode belong to another page and are left in place. A
     * matching event is removed before handling so it runs once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCopyToActionEvent(CopyToActionEvent event) {
        if (context.isFinishing()) return;
        if (hashCode != event.hasCode) return;
        EventBus.getDefault().removeStickyEvent(event);
        BaseFileBrowserFragment.copyToAction(context, event);

    }

    /**
     * Ignores events without a bean or with a different classification type. Deletes and moves
     * remove items, and changes replace items in place. The date-grouped V3 fragment skips move
     * events. The refresh type is reset to NONE 500 ms later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSourceChangeEvent(DataSourceChangeEvent event) {
        try {
            if (event.getClassBean() == null) return;
            if (event.getClassBean().getClassficationType() != mClassficationbean.getClassficationType()) return;


            LogUtils.i("-----------onDataSourceChangeEvent-:" + TAG);
            if (event.isDeleteEvent()) {//删除后，在当前页面移除这些条目
                removeDeleteItem(event.getDeleteSuccess());
            } else if (event.isChangeEvent()) {//条目修改后调用
                changeItems(event.getChangeItems());
            } else if (event.isMoveEvent()) {//移动了，在老的目录下删除
                if (this instanceof GetFileFromClassForDateV3Fragment) {
                    LogUtils.i("-----------onDataSourceChangeEvent-GetFileFromClassForDateV3Fragment-isMoveEvent-不处理数据");
                } else {
                    removeDeleteItem(event.getMoveSuccess());
                }
            }

            x.task().postDelayed(() -> {
                setmRefreshType(RefreshType.NONE);
            }, 500);

        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * Hook choosing how actions update pages. The default false makes each action call onRefresh()
     * instead of posting a DataSourceChangeEvent.
     */
    public boolean onDataSourceChangeEventToRefresh() {
        return false;
    }


}
