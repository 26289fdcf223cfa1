/*
 * Shows a horizontally paged browser over files from one dynamic feed entry, with bottom menus and
 * paging that depend on the entry's kind. newInstance copies the sticky event's items, current
 * item, album or group model and feed entry into static fields, which the overridden getters and
 * all later callbacks read, so it must run before the fragment's view is built and all instances
 * share that state. On init an async helper resolves the album or group behind the entry and
 * refreshes the menus. Pulling past the right edge loads the next page by offset; once an album or
 * group entry is fully loaded, it opens that album or group instead and closes this screen.
 */
package com.cm.sjy.ui.dynamic;

import android.os.Bundle;

import com.cm.sjy.adapter.browser.BaseFileBrowserAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.http.BrowserLoadMoreHttpBaseInter;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.sjy.ui.dynamic.service.ActionDetailReq;
import com.cm.sjy.ui.dynamic.service.ActionDetailResp;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.dynamic.service.LoadDynamicRefIdModeHelper;
import com.cm.sjy.ui.photoalbum.PhotoAlbumActivity;
import com.cm.sjy.ui.photoalbum.PhotoAlbumInfoFragment;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.ui.remote.browser.BaseFileBrowserFragment;
import com.cm.sjy.ui.remote.browser.BrowserLoadDatasEvent;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.sjy.ui.remote.event.DataSourceChangeEvent;
import com.cm.sjy.ui.share.ShareMainActivity;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout;
import xiao.free.horizontalrefreshlayout.RefreshCallBack;
import xiao.free.horizontalrefreshlayout.refreshhead.LoadingMoreHeader;
import xiao.free.horizontalrefreshlayout.refreshhead.MaterialRefreshHeader;

public class DynamicBrowserFragment extends BaseFileBrowserFragment implements RefreshCallBack {
    /**
     * Static, so it is filled before the fragment exists and handed to the base class through
     * getArgumentsData; the next newInstance call replaces it for every instance.
     */
    private static List<BaseFileItem> data;
    private static BaseFileItem currentItem;

    private static AlbumsBean albumsBean;
    private static PubGroupListModel pubGroupListModel;
    private static DynamicOneTabItem dynamicOneTabItem;

    /**
     * Becomes true once an album or group entry has all its items loaded, turning the next right
     * pull into navigation instead of a page load.
     */
    private boolean rightToMore = false;

    /**
     * The event's items are copied into a new list, so later additions to event.items don't reach
     * this fragment; the classification bean goes through the arguments Bundle rather than a
     * static field.
     */
    public static DynamicBrowserFragment newInstance(FileBrowserActivity.DynamicBrowseStickyEvent event) {
        data = new ArrayList<>();
        data.addAll(event.items);
        currentItem = event.currentItem;
        // Both fields are cleared first, so only the one matching this event is set.
        albumsBean = null;
        pubGroupListModel = null;
        if (event.object instanceof AlbumsBean) {
            albumsBean = (AlbumsBean) event.object;
        } else if (event.object instanceof PubGroupListModel) {
            pubGroupListModel = (PubGroupListModel) event.object;
        }
        dynamicOneTabItem = event.dynamicOneTabItem;
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", event.classficationBean);
        DynamicBrowserFragment fragment = new DynamicBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<BaseFileItem> getArgumentsData() {
        return data;
    }

    @Override
    protected BaseFileItem getArgumentsCurrentItem() {
        return currentItem;
    }

    @Override
    protected void initView() {
        super.initView();
        // The start side gets a header but left loading is disabled, so only the right edge
        // triggers onRightRefreshing.
        horizontal_refresh_layout.setRefreshCallback(this);
        horizontal_refresh_layout.setRefreshHeader(new MaterialRefreshHeader(HorizontalRefreshLayout.START), HorizontalRefreshLayout.START);
        horizontal_refresh_layout.setRefreshHeader(new MaterialRefreshHeader(HorizontalRefreshLayout.END), HorizontalRefreshLayout.END);
        horizontal_refresh_layout.setLoadLeftEnable(false);
        // Checks the initial items, so if they already cover the entry's count the end header
        // switches to the load-more header almost at once.
        chcekHasRightMore(1);
        LoadDynamicRefIdModeHelper loadDynamicRefIdModeHelper = new LoadDynamicRefIdModeHelper(_mActivity);
        // A non-null result replaces the model taken from the event and refreshes the menus for
        // its permissions; a null result keeps the event's value.
        loadDynamicRefIdModeHelper.loadDynamicRefModel(dynamicOneTabItem, new LoadDynamicRefIdModeHelper.CallBack() {
            @Override
            public void isAlbum(AlbumsBean albumsBean1) {
                if (albumsBean1 != null) {
                    albumsBean = albumsBean1;
                    refreshChildUi();
                }
            }

            @Override
            public void isGroupFile(PubGroupListModel pubGroupListModel1) {
                if (pubGroupListModel1 != null) {
                    pubGroupListModel = pubGroupListModel1;
                    refreshChildUi();
                }
            }
        });
    }

    @Override
    protected BaseFileBrowserAdapter getAdapter() {
        return new BaseFileBrowserAdapter();
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> menuBean) {
        // Album files get download and remove-from-album, group file lists get the full file
        // action set, share files depend on ownership, and any other entry falls back to the base
        // menu.
        if (LoadDynamicRefIdModeHelper.isAlbumFile(dynamicOneTabItem)) {
            menuBean.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.cmtoolbar_down)));
            menuBean.add(new BottomMenuBean(R.id.cmbottombar_album_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.cmtoolbar_remove)));
            return menuBean;
        } else if (LoadDynamicRefIdModeHelper.isGroupFileList(dynamicOneTabItem)) {
            menuBean.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.download)));
            menuBean.add(new BottomMenuBean(R.id.cmbottombar_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move)));
            menuBean.add(new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename, MethodUtils.getString(R.string.rename)));
            menuBean.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, MethodUtils.getString(R.string.export)));
            mBottomBar.initCopyFileActionMenuDialog(false);
            menuBean.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, MethodUtils.getString(R.string.delete)));
            // Group permissions may not be known yet while the menu is built, so refreshChildUi
            // runs again after 300 ms to hide edit actions the group doesn't grant.
            x.task().postDelayed(() -> {
                refreshChildUi();
            }, 300);
            return menuBean;
        } else if (dynamicOneTabItem.isShareFile()) {
            if (isOwner()) {
                menuBean.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector, MethodUtils.getString(R.string.set_private)));
            } else {
                // Non-owners can download; export is added only when the personal file permission
                // check passes.
                menuBean.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string.download)));
                if (CMDeviceUtils.checkCanUsedPersonalFilePermission(false)) {
                    menuBean.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string.export)));
                }
            }
            return menuBean;
        }
        return super.getBottomMenuBean(menuBean);
    }

    @Override
    protected void bottomMenuAction(BottomMenuBean bottomMenuBean) {
        // The permission check uses the first current item, while the helper is given all current
        // items.
        if (bottomMenuBean.id == R.id.cmbottombar_album_move) {
            BaseFileItem fileItem = getCurrentItems().get(0);
            if (canMove(fileItem)) {
                BottomActionHelper.instance().init(this, null).delRelateAlbum(new BottomActionHelper.LoadDatas() {
                    // Kept on the anonymous object so refreshUi reports the same items that were
                    // handed to the helper.
                    List<BaseFileItem> fileItems = new ArrayList<>();

                    @Override
                    public List<BaseFileItem> fileItems() {
                        fileItems.addAll(getCurrentItems());
                        return fileItems;
                    }

                    @Override
                    public void refreshUi(boolean isDelete) {
                        if (isDelete) {
                            // After removal, delete, feed-reload and album-info events are posted
                            // so other views update, then the progress dialog is stopped.
                            remove();
                        }
                        DataSourceChangeEvent.postStickyDeleteEvent(fileItems, mClassBean);
                        DynamicService.ReloadDynamicDataEvent.reload();
                        EventBus.getDefault().postSticky(new PhotoAlbumInfoFragment.AddToAlbumResultEvent());
                        PDialogUtil.stopProgress();
                    }
                }, albumsBean.getId());
            }
        } else {
            super.bottomMenuAction(bottomMenuBean);
        }
    }

    /**
     * True only with a known album and file, and when the user is a device admin, owns the album
     * or owns the file; the owner id is turned into a string to compare with accessId, e.g. owner
     * 42 becomes "42".
     */
    public boolean canMove(BaseFileItem fileItem) {
        return albumsBean != null && fileItem != null
                && (CMDeviceUtils.isDeviceAdmin() ||
                WorkApp.accessId.equals(albumsBean.getOwner() + "") || fileItem.isMyFile());
    }

    @Override
    public void refreshChildUi() {
        if (LoadDynamicRefIdModeHelper.isAlbumFile(dynamicOneTabItem)) {
            // Tells listeners which index is displayed, then updates the remove action and looks
            // up the displayed file's owner; any throwable is printed and ignored.
            EventBus.getDefault().post(new BrowserLoadDatasEvent().setDisplayIndex(getCurrentPosition()));
            BaseFileItem fileItem = getCurrentFileItem();
            if (fileItem == null)
                return;
            try {
                if (mBottomBar != null) {
                    mBottomBar.setMenuVisable(R.id.cmbottombar_album_move, canMove(fileItem));
                }
                V2UserListHelper.getInstance().getMemberByOwerId(fileItem.getOwnerId());
                LogUtils.i("refreshChildUi--horizontal_refresh_layout.canChildScrollLeft()" + horizontal_refresh_layout.canChildScrollLeft());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (LoadDynamicRefIdModeHelper.isGroupFileList(dynamicOneTabItem)) {
            // pubGroupListModel may still be null before the async load or delayed refresh
            // completes; the menus are then left until it is known.
            if (pubGroupListModel == null)
                return;
            // Each edit action is visible only with full group authority; download stays visible
            // either way.
            mBottomBar.setMenuVisable(R.id.cmbottombar_rename, pubGroupListModel.hasAllAuthority());
            mBottomBar.setMenuVisable(R.id.cmbottombar_move, pubGroupListModel.hasAllAuthority());
            mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, pubGroupListModel.hasAllAuthority());
            mBottomBar.setMenuVisable(R.id.cmbottombar_delete, pubGroupListModel.hasAllAuthority());
        } else {
            super.refreshChildUi();
        }
    }

    /**
     * Left loading is disabled in initView, so this callback needs no work.
     */
    @Override
    public void onLeftRefreshing() {

    }

    @Override
    public void onRightRefreshing() {
        // The pull is always completed first so the header does not stay in its refreshing state.
        if (rightToMore) {
            horizontal_refresh_layout.onRefreshComplete();
            if (LoadDynamicRefIdModeHelper.isAlbumFile(dynamicOneTabItem)) {
                AlbumModel albumModel = new AlbumModel();
                albumModel.setAlbumsBean(albumsBean);
                // Opens the album's own screen, then this screen closes after 300 ms.
                PhotoAlbumActivity.starActivityAlbumInfo(context, albumModel);
                x.task().postDelayed(() -> {
                    finishActivity();
                }, 300);
            } else if (LoadDynamicRefIdModeHelper.isGroupFileList(dynamicOneTabItem)) {
                // GROUP_FILE_List is passed as given to ShareMainActivity.
                ShareMainActivity.startActivityToHelp(context, ShareMainActivity.GROUP_FILE_List, pubGroupListModel);
                x.task().postDelayed(() -> {
                    finishActivity();
                }, 300);
            }
            return;
        }
        // Otherwise the pull fetches the next page.
        loadDatas();
    }

    private void loadDatas() {
        // The count already loaded is the request offset: with 20 items the request starts at
        // index 20, and an offset of 0 replaces the list instead of appending.
        int lastIndex = mAdapter.getData().size();
        new DynamicService().getActionDetail(new ActionDetailReq(dynamicOneTabItem.getId(), lastIndex), new BrowserLoadMoreHttpBaseInter<ActionDetailResp>() {
            @Override
            protected void convertResponse2ListPathEntity(ActionDetailResp resp) {
                List<BaseFileItem> fileItems = new ArrayList<>();
                if (LoadDynamicRefIdModeHelper.isAlbumFile(dynamicOneTabItem)) {
                    for (CMFile file : resp.list) {
                        BaseFileItem fileItem = DataUtils.createBaseFileItem(file);
                        // Album items carry the album id, or -1 while the album is not yet
                        // resolved.
                        fileItem.setAlbumId(albumsBean != null ? albumsBean.getId() : -1);
                        fileItems.add(fileItem);
                    }
                } else if (LoadDynamicRefIdModeHelper.isGroupFileList(dynamicOneTabItem)) {
                    for (CMFile file : resp.list) {
                        BaseFileItem fileItem = DataUtils.createBaseFileItem(file);
                        fileItems.add(fileItem);
                    }
                } else if (dynamicOneTabItem.isShareFile()) {
                    for (CMFile file : resp.list) {
                        BaseFileItem fileItem = DataUtils.createBaseFileItem(file);
                        // Share entries flag each item as shared.
                        fileItem.isShare = true;
                        fileItems.add(fileItem);
                    }
                } else {
                    for (CMFile file : resp.list) {
                        BaseFileItem fileItem = DataUtils.createBaseFileItem(file);
                        fileItems.add(fileItem);
                    }
                }

                if (lastIndex == 0)
                    mAdapter.setNewData(fileItems);
                else
                    mAdapter.addData(fileItems);

                // Sections are rebuilt for the whole adapter list, not just the new page, so
                // listeners receive the complete data set with a fixed show type.
                List<BaseFileSection> fileSections = new ArrayList<>();
                for (BaseFileItem fileItem : mAdapter.getData()) {
                    BaseFileSection fileSection = new BaseFileSection(fileItem);
                    fileSection.itemShowType = 1200127;
                    fileSections.add(fileSection);
                }
                EventBus.getDefault().post(new BrowserLoadDatasEvent().setFileSections(fileSections));
                // Rechecked after each page, with a 1000 ms delay, in case this page reached the
                // entry's count.
                chcekHasRightMore(1000);
            }

            @Override
            protected void onEnd() {
                // If the user sat on the last item before the load (index 19 with 20 loaded) and
                // new items arrived, the pager moves to the first new item at index 20.
                if (lastIndex - 1 == getCurrentPosition() && lastIndex < mAdapter.getData().size()) {
                    mRecyclerViewPager.smoothScrollToPosition(lastIndex);
                }
                horizontal_refresh_layout.onRefreshComplete();
            }

            @Override
            protected void onError() {

            }
        });
    }

    private void chcekHasRightMore(long time) {
        // Only album and group entries switch to navigation; share and other entries keep loading
        // pages. With getNum 30 and 30 items loaded, rightToMore becomes true and, after the
        // delay, the end header becomes a load-more header.
        if ((LoadDynamicRefIdModeHelper.isAlbumFile(dynamicOneTabItem) ||
                LoadDynamicRefIdModeHelper.isGroupFileList(dynamicOneTabItem)) &&
                mAdapter.getData().size() >= dynamicOneTabItem.getNum()
        ) {
            rightToMore = true;
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontal_refresh_layout.setRefreshHeaderNew(new LoadingMoreHeader(context), HorizontalRefreshLayout.END, false);
                }
            }, time);
        }
    }
}
