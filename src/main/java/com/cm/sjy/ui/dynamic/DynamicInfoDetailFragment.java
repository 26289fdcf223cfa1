/*
 * Shows the files behind one dynamic entry in an editable file list, paged from DynamicService.
 * Menus, moves, exports and browsing change depending on whether the entry refers to an album, a
 * group-file list or shared files. newInstance packs the entry and a classification bean into the
 * arguments, and getBean reads the entry back lazily; nearly every override branches on it through
 * LoadDynamicRefIdModeHelper. initView asks that helper for the referenced album or group model,
 * and its callbacks store the model and reveal the bottom jump button. Until then getAlbumsBean
 * and getPubModel build fallbacks from the entry's refId and name.
 */
package com.cm.sjy.ui.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.config.ListType;
import com.cm.sjy.data.source.MemberRepository;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.sjy.ui.dynamic.service.ActionDetailReq;
import com.cm.sjy.ui.dynamic.service.ActionDetailResp;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.dynamic.service.LoadDynamicRefIdModeHelper;
import com.cm.sjy.ui.photoalbum.PhotoAlbumActivity;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.remote.browser.BrowserLoadDatasEvent;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.sjy.ui.remote.event.DataSourceChangeEvent;
import com.cm.sjy.ui.share.ShareMainActivity;
import com.cm.sjy.ui.share.ShareMainUserFragment;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 动态详情详情
public class DynamicInfoDetailFragment extends BaseFileFragment<BaseFileSection, ActionDetailResp, BaseFileESAdapter> {

    /**
     * Puts the entry under "DATA" and a ClassficationBean under "getFileListFromClassType", after
     * checkNotNull has run on the entry. A dynamic that is neither a group nor a share file keeps
     * ALL_TYPE, and one that is not all-image keeps the bean's default column.
     */
    public static DynamicInfoDetailFragment newInstance(DynamicOneTabItem bean) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(bean);
        args.putSerializable("DATA", bean);
        ClassficationBean classficationBean = new ClassficationBean();
        classficationBean.setClassficationType(Constants.CFileType.ALL_TYPE);
        // Group-file dynamics take priority over share-file ones; each branch overrides the
        // default classification type ALL_TYPE.
        if (LoadDynamicRefIdModeHelper.isGroupFileList(bean)) {
            classficationBean.isGroupFile = true;
            classficationBean.pubGroupId = bean.getRefId();
            classficationBean.pubGroupName = bean.getName();
            classficationBean.setClassficationType(Constants.CFileType.GROUP_FILE);
        } else if (bean.isShareFile()) {
            classficationBean.setClassficationType(Constants.CFileType.PUBLIC_FILE_FULL);
            classficationBean.formSharePage=true;
        }
        // All-image dynamics show as a three-column grid; initLayoutManager and
        // initItemDecoration read this column count back.
        if(bean.getMix()==DynamicService.DynamicMixType.ALL_IMAGE)
        {
            classficationBean.column=ListType.grid$3;
        }
        args.putSerializable("getFileListFromClassType", classficationBean);
        DynamicInfoDetailFragment fragment = new DynamicInfoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Cached copy of the "DATA" argument, filled by getBean on first use; read it only through
     * getBean.
     */
    DynamicOneTabItem bean;
    DynamicService api = new DynamicService();

    /**
     * Album and group models delivered by the helper callbacks in initView. Both stay null until
     * the helper reports one, so getAlbumsBean, getPubModel and postStartFileBrowseEvent must cope
     * with null.
     */
    AlbumsBean albumsBean;
    PubGroupListModel pubGroupListModel;

    /**
     * Lazily reads the entry from the arguments, so any override can call it as long as
     * newInstance supplied them.
     */
    protected DynamicOneTabItem getBean() {
        if (bean == null) {
            bean = (DynamicOneTabItem) getArguments().getSerializable("DATA");
        }
        return bean;
    }

    /**
     * Opens the album detail for an album entry or the group-file list for a group entry, then
     * finishes the activity 300 ms later through the x task handler. For an entry that is neither,
     * the button only closes the screen.
     */
    @Event(R.id.btn_bottom_to_album)
    private void toAlbum(View v) {
        if (LoadDynamicRefIdModeHelper.isAlbumFile(getBean())) {
            AlbumModel model = new AlbumModel();
            model.setAlbumsBean(getAlbumsBean());
            PhotoAlbumActivity.starActivityAlbumInfo(_mActivity, model);
        } else if (LoadDynamicRefIdModeHelper.isGroupFileList(getBean())) {
            ShareMainActivity.startActivityToHelp(_mActivity, ShareMainActivity.GROUP_FILE_List, getPubModel());
        }
        x.task().postDelayed(() -> finishActivity(), 300);
    }

    /**
     * Returns the helper's album model if one arrived, otherwise a new AlbumsBean built from the
     * entry's refId and name. The fallback is not stored, so each call made before the callback
     * builds a fresh object.
     */
    public AlbumsBean getAlbumsBean() {
        AlbumsBean b = albumsBean;
        if (b == null) {
            b = new AlbumsBean();
            b.setId(getBean().getRefId());
            b.setName(getBean().getName());
        }
        return b;
    }

    /**
     * Follows the same fallback pattern for the group model, with member authority 2 on the built
     * one. showSelectedNum reads hasAllAuthority from whichever model this returns to decide which
     * group menus appear.
     */
    public PubGroupListModel getPubModel() {
        PubGroupListModel b = pubGroupListModel;
        if (b == null) {
            b = new PubGroupListModel();
            b.setMemberAuthority(2);
            b.setId(getBean().getRefId());
            b.setName(getBean().getName());
        }
        return b;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_tv_toolbar_dynamic;
    }

    @Override
    protected void initView() {
        super.initView();
        getTitle().setEms(20);
        setTitle(getBean().dynamicTimeDesc(false));
        // The helper works out what the entry refers to and calls isAlbum or isGroupFile. Only
        // then does the jump button become visible with matching text, and a non-null model
        // replaces the fallbacks.
        new LoadDynamicRefIdModeHelper(_mActivity).loadDynamicRefModel(getBean(), new LoadDynamicRefIdModeHelper.CallBack() {
            @Override
            public void isAlbum(AlbumsBean albumsBean) {
                MethodUtils.setVisible(btn_bottom_to_album_layout, true);
                btn_bottom_to_album.setText(R.string.dynamic_to_albums);
                if (albumsBean != null) {
                    DynamicInfoDetailFragment.this.albumsBean = albumsBean;
                }
            }

            @Override
            public void isGroupFile(PubGroupListModel b) {
                MethodUtils.setVisible(btn_bottom_to_album_layout, true);
                btn_bottom_to_album.setText(R.string.dynamic_to_groupfile);
                if (b != null) {
                    pubGroupListModel = b;
                    // Also names the classification after the group, so later actions that pass
                    // mClassficationbean carry that name.
                    mClassficationbean.setClassficationName(pubGroupListModel.getName());
                }
            }
        });
    }

    /**
     * The jump button hides while the edit toolbar shows and reappears when it goes. This applies
     * only to album or group entries and only while this fragment is visible.
     */
    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent event) {
        super.setEditToolbarVisible(event);
        if (isSupportVisible()) {
            if (LoadDynamicRefIdModeHelper.isAlbumFile(getBean()) || LoadDynamicRefIdModeHelper.isGroupFileList(getBean())) {
                MethodUtils.setVisible(btn_bottom_to_album_layout, !event.isVisible);
            }
        }
    }

    @ViewInject(R.id.btn_bottom_to_album_layout)
    View btn_bottom_to_album_layout;
    @ViewInject(R.id.btn_bottom_to_album)
    Button btn_bottom_to_album;

    @Override
    protected void getHttpData() {
        // Offset paging: page 1 requests from 0, and later pages request from the number of items
        // already in the adapter. For example, with 60 items loaded the next request starts at 60.
        int offset = mAdapter.getData().size();
        offset = (pageNo == 1) ? 0 : offset;
        api.getActionDetail(new ActionDetailReq(getBean().getId(), offset), getHttpDataCallback);
    }

    @Override
    protected void checkTotalPages(int size) {
        // A result of 60 or more announces one more page (pageNo 1 gives totalPages 2). A shorter
        // result sets pageNo equal to totalPages.
        if (size >= 60) {
            totalPages = pageNo + 1;
        } else {
            pageNo = totalPages;
        }
    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        // Share-file lists hide the item description tag.
        BaseFileESAdapter b = new BaseFileESAdapter(null);
        if (getBean().isShareFile()) {
            b.hideItemDesTag = true;
        }
        return b;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        return new NoBugGridLayoutManager(context, getClassBean().column);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        if (getBean().getMix() == DynamicService.DynamicMixType.ALL_IMAGE) {
            return CMItemDecUtils.gridItemDecSection(context, getClassBean().column);
        } else {
            return super.initItemDecoration();
        }
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    /**
     * Returning true makes the album-removal callback below post a sticky DataSourceChangeEvent
     * instead of calling onRefresh.
     */
    @Override
    public boolean onDataSourceChangeEventToRefresh() {
        return true;
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(ActionDetailResp resp) {
        // Group and share entries pass the entry's refId to getBaseFileSections, and other entries
        // do not. Share sections are then flagged isShare on both s.t and s.mItem.
        List<BaseFileSection> list = new ArrayList<>();
        if (LoadDynamicRefIdModeHelper.isGroupFileList(getBean())) {
            list.addAll(getBaseFileSections(resp.list, null, getBean().getRefId()));
        } else if (getBean().isShareFile()) {
            list.addAll(getBaseFileSections(resp.list, null, getBean().getRefId()));
            for (BaseFileSection s : list) {
                s.t.isShare = true;
                s.mItem.isShare = true;
            }
        } else {
            list.addAll(getBaseFileSections(resp.list, null));
        }
        // All-image dynamics switch every section to the grid display type used with the
        // three-column layout.
        if (getBean().getMix() == DynamicService.DynamicMixType.ALL_IMAGE) {
            for (BaseFileSection s : list) {
                s.itemShowType = 1200127;
            }
        }
        return list;
    }

    /**
     * Receives the file browser's data on the main thread. A non-empty list replaces the adapter
     * data. A display index other than -1 scrolls only when it falls inside the current data, so
     * index 5 with 3 items is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserLoadDatasEvent(BrowserLoadDatasEvent event) {
        if (!event.getFileSections().isEmpty()) {
            mAdapter.setNewData(event.getFileSections());
        }
        if (event.getDisplayIndex() != -1) {
            if (event.getDisplayIndex() < mAdapter.getData().size()) {
                mRecyclerView.scrollToPosition(event.getDisplayIndex());
            }
        }
    }

    @Override
    protected void showSelectedNum(int selectedSize) {
        super.showSelectedNum(selectedSize);
        // For group entries, rename, move, export and delete are shown only when the group model
        // has full authority. They are then enabled by selection count: rename needs exactly one
        // item, the others at least one.
        if (LoadDynamicRefIdModeHelper.isGroupFileList(getBean())) {
            mBottomBar.setMenuEnable(R.id.cmbottombar_download, selectedSize > 0);
            mBottomBar.setMenuVisable(R.id.cmbottombar_rename, getPubModel().hasAllAuthority());
            mBottomBar.setMenuVisable(R.id.cmbottombar_move, getPubModel().hasAllAuthority());
            mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, getPubModel().hasAllAuthority());
            mBottomBar.setMenuVisable(R.id.cmbottombar_delete, getPubModel().hasAllAuthority());
            mBottomBar.setMenuEnable(R.id.cmbottombar_rename, selectedSize == 1);
            mBottomBar.setMenuEnable(R.id.cmbottombar_move, selectedSize > 0);
            mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, selectedSize > 0);
            mBottomBar.setMenuEnable(R.id.cmbottombar_delete, selectedSize > 0);
        }
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        // Album entries get download, plus album removal when the entry's first file belongs to
        // WorkApp.accessId. Group entries get the full group set. Share entries give the owner
        // only set-private, and give others download plus export when personal-file permission
        // allows. Any other entry gets the base menu.
        if (LoadDynamicRefIdModeHelper.isAlbumFile(getBean())) {
            list.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.cmtoolbar_down)));
            if (getBean().getFileItem(0).getOwnerId().equals(WorkApp.accessId)) {
                list.add(new BottomMenuBean(R.id.cmbottombar_album_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.cmtoolbar_remove)));
            }
            return list;
        } else if (LoadDynamicRefIdModeHelper.isGroupFileList(getBean())) {
            list.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.download)));
            list.add(new BottomMenuBean(R.id.cmbottombar_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move)));
            list.add(new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename, MethodUtils.getString(R.string.rename)));
            list.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, MethodUtils.getString(R.string.export)));
            mBottomBar.initCopyFileActionMenuDialog(false);
            list.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, MethodUtils.getString(R.string.delete)));
            return list;
        } else if (getBean().isShareFile()) {
            if (isOwner()) {
                list.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector, MethodUtils.getString(R.string.set_private)));
            } else {
                list.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string.download)));
                if (CMDeviceUtils.checkCanUsedPersonalFilePermission(false)) {
                    list.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string.export)));
                }
            }
            return list;
        }
        return super.getBottomMenuBean(list);
    }

    @Override
    public void moveFile(boolean childContent, int srcFileType) {
        // Group-file moves always use MOVE_GROUP_FILE_TO_GROUP, whatever type the caller passes.
        super.moveFile(childContent, LoadDynamicRefIdModeHelper.isGroupFileList(getBean()) ? Constants.MoveEventDiskStatus.MOVE_GROUP_FILE_TO_GROUP : srcFileType);
    }

    /**
     * A share entry counts as owned when its first file item's owner equals the current access id;
     * other entries defer to the base check.
     */
    @Override
    protected boolean isOwner() {
        if (getBean().isShareFile()) {
            return getBean().getFileItems().get(0).getOwnerId().equals(WorkApp.accessId);
        }
        return super.isOwner();
    }

    @Override
    protected void onDirItemClick(EditSectionAdapter<BaseFileSection> editSectionAdapter, View view, int position, BaseFileItem f) {
        // For share entries, a folder tap opens the owner's shared folder in RemoteFileActivity
        // using a clone of mClassficationbean. An owner missing from MemberRepository yields an
        // empty id, and any exception is printed and the tap does nothing.
        if (getBean().isShareFile()) {
            try {
                BaseFileItem item = editSectionAdapter.getData().get(position).t;
                Member member = MemberRepository.getInstance().getMember(item.owerId);
                ClassficationBean b = mClassficationbean.clone();
                String id = (member != null) ? member.accessId : "";
                startActivity(RemoteFileActivity.class, ShareMainUserFragment.toShareDir(b, f, id));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } else {
            super.onDirItemClick(editSectionAdapter, view, position, f);
        }
    }

    @Override
    protected void exportFile(int type) {
        if (LoadDynamicRefIdModeHelper.isGroupFileList(getBean())) {
            // map the export types to their group-file counterparts
            if (type == Constants.MoveEventDiskStatus.COPY_FILE_TO_USER) {
                type = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_USER;
            }
            if (type == Constants.MoveEventDiskStatus.COPY_FILE_TO_EXTERNAL) {
                type = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_EXTERNAL;
            }
            if (type == Constants.MoveEventDiskStatus.COPY_FILE_TO_GROUP) {
                type = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_GROUP;
            }
        }
        super.exportFile(type);
    }

    @Override
    protected void delete() {
        // After the base delete, posts the dynamic reload event because the entry's file set has
        // changed.
        super.delete();
        DynamicService.ReloadDynamicDataEvent.reload();
    }


    @Override
    protected void cmbottombar_album_move() {
        // Removes the selected files from the album whose id getAlbumsBean returns. The selection
        // is captured once, when the callback object is created, so the same list drives the
        // request and the later delete event.
        BottomActionHelper.instance().init(this, null).delRelateAlbum(new BottomActionHelper.LoadDatas() {
            List<BaseFileItem> items = getSelectFileItem();

            @Override
            public List<BaseFileItem> fileItems() {
                return items;
            }

            @Override
            public void refreshUi(boolean refresh) {
                // On success this posts the reload event and a sticky delete event for the
                // captured items. The progress dialog stops whether or not the removal succeeded.
                if (refresh) {
                    DynamicService.ReloadDynamicDataEvent.reload();
                    if (onDataSourceChangeEventToRefresh()) {
                        DataSourceChangeEvent.postStickyDeleteEvent(items, mClassficationbean);
                    } else {
                        onRefresh();
                    }
                }
                PDialogUtil.stopProgress();
            }
        }, getAlbumsBean().getId());
    }

    @Override
    protected void postStartFileBrowseEvent(List<BaseFileItem> items, BaseFileItem item) {
        // All-image dynamics open the browser through a sticky event carrying the album or
        // group model; that model is null if the helper has not supplied one yet.
        if (getBean().getMix() == DynamicService.DynamicMixType.ALL_IMAGE) {
            Object object = null;
            if (LoadDynamicRefIdModeHelper.isAlbumFile(getBean())) {
                object = albumsBean;
            } else if (LoadDynamicRefIdModeHelper.isGroupFileList(getBean())) {
                object = pubGroupListModel;
            }
            FileBrowserActivity.DynamicBrowseStickyEvent event = new FileBrowserActivity.DynamicBrowseStickyEvent(getBean(), object, items, item, mClassficationbean);
            // The sticky event is posted before the activity starts, and EventBus keeps it, so
            // FileBrowserActivity receives it when it registers.
            EventBus.getDefault().postSticky(event);
            startActivity(new Intent(_mActivity, FileBrowserActivity.class));
        } else {
            super.postStartFileBrowseEvent(items, item);
        }
    }

}
