/*
 * Shows photos in a horizontal pager and lets the user download them, add them to an album or
 * remove them from the album, using data that newInstance stores in static fields before the
 * fragment exists. The static addDataId picks the mode. A negative value disables both pull
 * directions, fills userInfosBeans from the album's users and centres the title. Any other value
 * keeps only the right pull, which loads the next batch through loadDatas or, once allSize items
 * are held, opens the album's detail page. refreshChildUi reads the current item to set the owner
 * header and which bottom menu entries are visible. Because the state is static, each newInstance
 * call overwrites what the previous call stored.
 */
package com.cm.sjy.ui.photoalbum;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cm.sjy.adapter.browser.BaseFileBrowserAdapter;
import com.cm.sjy.base.AbsFileBrowserFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.http.BrowserLoadMoreHttpBaseInter;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.ui.photoalbum.service.AlbumInfoFileListReq;
import com.cm.sjy.ui.photoalbum.service.AlbumInfoFileListResp;
import com.cm.sjy.ui.photoalbum.service.HomeActionPhotoListReq;
import com.cm.sjy.ui.photoalbum.service.HomeActionPhotoListResp;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout;
import xiao.free.horizontalrefreshlayout.RefreshCallBack;
import xiao.free.horizontalrefreshlayout.refreshhead.LoadingMoreHeader;
import xiao.free.horizontalrefreshlayout.refreshhead.MaterialRefreshHeader;

/**
 * Implements RefreshCallBack so the horizontal refresh layout can call onLeftRefreshing and
 * onRightRefreshing when the user pulls past either end of the pager.
 */
public class PhotoAlbumFileBrowserFragment
        extends AbsFileBrowserFragment<BaseFileItem, BaseFileBrowserAdapter> implements RefreshCallBack {
    private boolean hideBottom = false;
    @ViewInject(R.id.horizontal_refresh_layout)
    private HorizontalRefreshLayout horizontal_refresh_layout;
    /**
     * Holds -100 until newInstance sets it. In loadDatas exactly -100 selects the album file list
     * request, and any other value is sent as the id in HomeActionPhotoListReq. initView tests it
     * with < 0 instead.
     */
    private static long addDataId = -100;
    /**
     * Expected total number of items. Once the adapter holds at least this many, the right pull
     * stops loading and opens the album page instead.
     */
    private static int allSize;
    /**
     * Returned by getArgumentsData in place of a value read from the arguments bundle.
     */
    private static List<BaseFileItem> data;
    private static BaseFileItem currentItem;

    PhotoService photoService = new PhotoService();
    /**
     * Supplies the album id, the owner and the user list. initView is the only place that checks
     * it for null.
     */
    private static AlbumsBean albumModel;

    @ViewInject(R.id.img_user_thumb)
    ImageView img_user_thumb;

    @ViewInject(R.id.txt_title_username)
    TextView txt_title_username;
    /**
     * Once true, a right pull opens the album info page instead of requesting another batch.
     */
    private boolean rightToMore = false;

    /**
     * Nothing is put into the bundle; all inputs go into the static fields.
     */
    public static PhotoAlbumFileBrowserFragment newInstance(long data_id, List<BaseFileItem> list,
                                                            BaseFileItem currentItem, AlbumsBean albumsBean, int size) {
        Bundle bundle = new Bundle();
        addDataId = data_id;
        albumModel = albumsBean;
        PhotoAlbumFileBrowserFragment.data = new ArrayList<>();
        // The list object is new, but the items are the caller's own, so later changes to an item
        // show up on both sides.
        PhotoAlbumFileBrowserFragment.data.addAll(list);
        allSize = size;
        PhotoAlbumFileBrowserFragment.currentItem = currentItem;
        PhotoAlbumFileBrowserFragment fragment = new PhotoAlbumFileBrowserFragment();
        fragment.setArguments(bundle);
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
        // Restored by the system after the app was killed, newInstance never ran and the static
        // album and list are gone, so the page closes at once.
        if (albumModel == null) {
            _mActivity.finish();
            return;
        }
        // Falls back to false when the arguments have no "hideBottom" key.
        this.hideBottom = getArguments().getBoolean("hideBottom", false);
        // Registers this fragment for both pull directions and gives each end its own
        // MaterialRefreshHeader.
        horizontal_refresh_layout.setRefreshCallback(this);
         horizontal_refresh_layout.setRefreshHeader(new MaterialRefreshHeader(HorizontalRefreshLayout.START), HorizontalRefreshLayout.START);
         horizontal_refresh_layout.setRefreshHeader(new MaterialRefreshHeader(HorizontalRefreshLayout.END), HorizontalRefreshLayout.END);
        if (addDataId < 0) {
            horizontal_refresh_layout.setLoadLeftEnable(false);
            horizontal_refresh_layout.setLoadRightEnable(false);
            // Runs after initView returns. It maps each user's access id to that user, so a later
            // duplicate id replaces an earlier one, then calls refreshChildUi so the header can
            // show the current item's owner.
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < albumModel.getUserInfos().size(); i++) {
                        UserInfosBean userInfosBean = albumModel.getUserInfos().get(i);
                        userInfosBeans.put(userInfosBean.getAccessId(), userInfosBean);
                    }
                    refreshChildUi();
                }
            });
            // Centres the title inside the toolbar and records this in isTitleCenter.
            mLayout_title.setGravity(Gravity.CENTER);
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER;
            mLayout_title.setLayoutParams(params);
            isTitleCenter = true;
        } else {
            // Only the right pull is offered here. If the list handed in already reaches allSize
            // (for example 20 items with allSize 20), the end header is swapped for
            // LoadingMoreHeader and the right pull opens the album page.
            horizontal_refresh_layout.setLoadLeftEnable(false);
            if (mAdapter.getData().size() >= allSize) {
                rightToMore=true;
                horizontal_refresh_layout.setRefreshHeaderNew(new LoadingMoreHeader(context), HorizontalRefreshLayout.END, false);
            }
        }
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> beans) {
        // Adds two entries, download and remove-from-album, to the beans list passed in, then
        // returns that same list.
        beans.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.cmtoolbar_down)));
        beans.add(new BottomMenuBean(R.id.cmbottombar_album_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.cmtoolbar_remove)));
        return beans;
    }

    @Override
    protected void onBottomClick(View view, int position) {
        onBottomClickToBottomMenuBean(view, new BottomMenuBeanListener() {
            @Override
            public void onAdapterItemPosition(BottomMenuBean bean) {
                if (bean.id == R.id.cmbottombar_download) {
                    BottomActionHelper.instance().init(PhotoAlbumFileBrowserFragment.this, null).download(new BottomActionHelper.LoadDatas() {
                        @Override
                        public List<BaseFileItem> fileItems() {
                            // Gives every selected item a fresh random taskId before handing it
                            // over, so downloading the same photo twice creates two separate
                            // tasks. The items are changed in place.
                            List<BaseFileItem> fileItems = getCurrentItems();
                            for (BaseFileItem baseFileItem : fileItems) {
                                baseFileItem.taskId = UUID.randomUUID().toString();
                            }
                            return fileItems;
                        }

                        @Override
                        public void refreshUi(boolean isShowAni) {

                        }
                    });
                } else if (bean.id == R.id.cmbottombar_to_album) {
                    // Builds a new AlbumsBean that carries only the current album's id, and passes
                    // it to addImageToAlbum.
                    AlbumsBean _albumBean = new AlbumsBean();
                    _albumBean.setId(albumModel.getId());
                    BottomActionHelper.instance().init(PhotoAlbumFileBrowserFragment.this,
                            null).addImageToAlbum(new BottomActionHelper.LoadDatas() {
                        @Override
                        public List<BaseFileItem> fileItems() {
                            return getCurrentItems();
                        }
                        @Override
                        public void refreshUi(boolean isShowAni) {
                        }
                    }, _albumBean);
                } else if (bean.id == R.id.cmbottombar_album_move) {
                    // The permission check looks only at the first selected item. It uses the same
                    // test that refreshChildUi uses to show this menu entry.
                    BaseFileItem currentFileItem = getCurrentItems().get(0);
                    if (CMDeviceUtils.isDeviceAdmin() || albumModel.getOwner().equals(WorkApp.accessId) || currentFileItem.isMyFile()) {
                        BottomActionHelper.instance().init(PhotoAlbumFileBrowserFragment.this, null).
                                delRelateAlbum(new BottomActionHelper.LoadDatas() {
                                    @Override
                                    public List<BaseFileItem> fileItems() {
                                        return getCurrentItems();
                                    }
                                    @Override
                                    public void refreshUi(boolean isShowAni) {
                                        // isShowAni decides whether the item is taken out of the
                                        // pager. The sticky event is posted either way, so a
                                        // PhotoAlbumInfoFragment subscribed later still receives
                                        // it. The progress dialog is closed here.
                                        if (isShowAni) {
                                            remove();
                                        }
                                        EventBus.getDefault().postSticky(new PhotoAlbumInfoFragment.AddToAlbumResultEvent());
                                        PDialogUtil.stopProgress();
                                    }
                                }, albumModel.getId());
                    }
                }
            }
        });
    }

    @Override
    protected String getCurrentFilePath(BaseFileItem item) {
        return null;
    }

    @Override
    protected void download(List<BaseFileItem> fileList) {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_file_browser_album;
    }


    @Override
    public void refreshChildUi() {
        // The current item is used without a null check. Both the menu visibility and the owner
        // header depend on it.
        BaseFileItem baseFileItem = getCurrentFileItem();
        if (mBottomBar != null) {
            // Remove-from-album is shown to a device admin, the album owner or the file's owner.
            // Add-to-album is shown only for the user's own files.
            mBottomBar.setMenuVisable(R.id.cmbottombar_album_move, CMDeviceUtils.isDeviceAdmin()
                    || albumModel.getOwner().equals(WorkApp.accessId) || baseFileItem.isMyFile());
            mBottomBar.setMenuVisable(R.id.cmbottombar_to_album, baseFileItem.isMyFile());
        }

        // The map is filled only by the task posted in the negative-id mode. In the other mode the
        // lookup always misses, and the name and avatar stay hidden.
        if (userInfosBeans.containsKey(baseFileItem.getOwnerId())) {
            txt_title_username.setVisibility(View.VISIBLE);
            img_user_thumb.setVisibility(View.VISIBLE);
            txt_title_username.setText(userInfosBeans.get(baseFileItem.getOwnerId()).getNickName());
            WorkApp.finalBitmap.displayCircle(img_user_thumb,
                    userInfosBeans.get(baseFileItem.getOwnerId()).getHeadImg());
        } else {
            txt_title_username.setVisibility(View.GONE);
            img_user_thumb.setVisibility(View.GONE);
        }
        LogUtils.i("refreshChildUi"+"--horizontal_refresh_layout.canChildScrollLeft()"+
                horizontal_refresh_layout.canChildScrollLeft());
    }

    /**
     * Album users keyed by access id. refreshChildUi uses it to find the name and avatar of the
     * current item's owner.
     */
    private HashMap<String, UserInfosBean> userInfosBeans =
            new HashMap<String, UserInfosBean>();

    /**
     * Page number, starting at 1. Page 1 makes a response replace the adapter's data; any later
     * page appends to it. A failed request steps it back.
     */
    private int pageNo=1;
    @Override
    public void onLeftRefreshing() {
        // Resets to the first page, so the response replaces everything already in the pager.
        pageNo=1;
        loadDatas();
    }

    @Override
    public void onRightRefreshing() {
        if(rightToMore){
            // Ends the pull animation before leaving for the album page. The album is wrapped in a
            // new AlbumModel for starActivityAlbumInfo.
            horizontal_refresh_layout.onRefreshComplete();
            AlbumModel albumModel=new AlbumModel();
            albumModel.setAlbumsBean(this.albumModel);
            PhotoAlbumActivity.starActivityAlbumInfo(context, albumModel);
        }else{
            // Moves to the next page before the request. onError undoes the step, so a retry asks
            // for the same page again.
            pageNo++;
            loadDatas();
        }
    }

    private void loadDatas() {
        if (addDataId == -100) {
            AlbumInfoFileListReq request = new AlbumInfoFileListReq
                    (albumModel.getId(), pageNo);
            // Records the count before the request. onEnd uses it to tell whether the user was on
            // the last item when the pull began.
            final int size = mAdapter.getData().size();
            photoService.getAlbumFileList(request, new
                    BrowserLoadMoreHttpBaseInter<AlbumInfoFileListResp>() {
                        @Override
                        protected void convertResponse2ListPathEntity(AlbumInfoFileListResp resp) {
                            List<BaseFileItem> baseFileItems = new ArrayList<>();
                            for (int i = 0; i < resp.listPath.size(); i++) {
                                baseFileItems.add(DataUtils.createBaseFileItem(resp.listPath.get(i)));
                            }
                            // A batch of 60 or more keeps the right pull enabled; a shorter batch,
                            // such as 45 items, is treated as the last page and turns it off.
                            horizontal_refresh_layout.setLoadRightEnable(baseFileItems.size() >= 60);
                            if(pageNo==1) {
                                mAdapter.setNewData(baseFileItems);
                            }else {
                                mAdapter.addData(baseFileItems);
                            }
                        }

                        @Override
                        protected void onEnd() {
                            // Example: with 20 items and position 19 (the last item), a load that
                            // brings the total to 40 scrolls to position 20, the first new photo.
                            // If the user was elsewhere, or nothing was added, the pager stays
                            // where it is.
                            if (size - 1 == getCurrentPosition() && size < mAdapter.getData().size()) {
                                mRecyclerViewPager.smoothScrollToPosition(size);
                            }
                            horizontal_refresh_layout.onRefreshComplete();
                        }
                        @Override
                        protected void onError() {
                            pageNo--;
                        }
                    });
        } else {
            final int size = mAdapter.getData().size();
            // This request is paged by an offset, the number of items already held, not by pageNo.
            // pageNo still decides whether the result replaces the list or is appended to it.
            photoService.getHomeActionPhotoList(new HomeActionPhotoListReq(mAdapter.getData().size(), addDataId),
                    new BrowserLoadMoreHttpBaseInter<HomeActionPhotoListResp>() {
                        @Override
                        protected void convertResponse2ListPathEntity(HomeActionPhotoListResp resp) {
                            List<BaseFileItem> baseFileItems = new ArrayList<>();
                            for (CMFile cmFile : resp.getListPath()) {
                                BaseFileItem baseFileItem = DataUtils.createBaseFileItem(cmFile);
                                // Tags each item with the current album's id.
                                baseFileItem.setAlbumId(albumModel.getId());
                                baseFileItems.add(baseFileItem);
                            }
                            if (pageNo == 1) {
                                mAdapter.setNewData(baseFileItems);
                            } else {
                                mAdapter.addData(baseFileItems);
                            }
                            // After the total reaches allSize, later right pulls open the album
                            // page. The header swap runs 1000 ms later as a task posted through
                            // x.task().
                            if (mAdapter.getData().size() >= allSize) {
                                rightToMore=true;
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        horizontal_refresh_layout.setRefreshHeaderNew(new LoadingMoreHeader(context),
                                                HorizontalRefreshLayout.END, false);
                                    }
                                }, 1000);
                            }
                        }

                        @Override
                        protected void onEnd() {
                            if (size - 1 == getCurrentPosition() && size < mAdapter.getData().size()) {
                                mRecyclerViewPager.smoothScrollToPosition(size);
                            }
                            horizontal_refresh_layout.onRefreshComplete();
                        }
                        @Override
                        protected void onError() {
                            // Undoes the increment made in onRightRefreshing. Here pageNo only
                            // affects replace-versus-append, because the request uses the item
                            // count.
                            pageNo--;
                        }
                    });
        }
    }
}
