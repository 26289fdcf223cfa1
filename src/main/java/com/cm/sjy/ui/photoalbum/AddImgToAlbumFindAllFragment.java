/*
 * Lists the user's albums one per row so several can be picked as targets for adding images,
 * leaving out the album passed in under "ALBUM_MODEL". getData defers loadDatas, which requests a
 * page of albums of the type from PhotoService.type_all(). The base fragment hands each response
 * to convertResponse2ListPathEntity, which joins every album to its owner's user info by access
 * id. The adapter's selection count drives the bottom bar. A bottom-bar click posts a
 * ChooseAlbumToAddEvent with the chosen album ids and closes the activity. A sticky onRefreshEvent
 * is the only way to reload, since pull-to-refresh is off.
 */
package com.cm.sjy.ui.photoalbum;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.ui.photoalbum.adaper.PhotoAlbumAllListAdapter;
import com.cm.sjy.ui.photoalbum.base.PhotoAdapter;
import com.cm.sjy.ui.photoalbum.base.PhotoBaseModel;
import com.cm.sjy.ui.photoalbum.base.PhotoLMFragment;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumTypeModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.DModel;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.ui.photoalbum.service.PhotoAlbumAllListReq;
import com.cm.sjy.ui.photoalbum.service.PhotoAlbumAllListResp;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddImgToAlbumFindAllFragment extends
        PhotoLMFragment<PhotoAlbumAllListResp, PhotoAlbumAllListAdapter> {
    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.getDefault(context);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_album_create;
    }

    /**
     * This flag is not read or written anywhere else in this class.
     */
    private boolean isFirstInit = true;

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        setBack();
    }


    public static AddImgToAlbumFindAllFragment newInstance(Serializable data) {

        Bundle args = new Bundle();
        // A null argument leaves the bundle empty, so initView finds no "ALBUM_MODEL" key and no
        // album is excluded.
        if (data != null)
            args.putSerializable("ALBUM_MODEL", data);
        AddImgToAlbumFindAllFragment fragment = new AddImgToAlbumFindAllFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is static and shared by every instance, so it is emptied in place here rather
        // than set to null.
        if (fileItems != null) fileItems.clear();
    }

    @Override
    protected void initView() {
        super.initView();
        // The bundle always exists because newInstance sets it, but the key is present only when
        // newInstance got a non-null album.
        if (getArguments().containsKey("ALBUM_MODEL")) {
            albumsBean = (AlbumsBean) getArguments().getSerializable("ALBUM_MODEL");
        }
        setV3CenterTitle(R.string.cmtoolbar_toAblum);
    }

    public static List<BaseFileItem> fileItems;
    /**
     * Every page request reads the type and sub-type from this model.
     */
    private AlbumTypeModel albumTypeModel = PhotoService.type_all();
    /**
     * Entries add up across pages and are never cleared, so an owner listed on an earlier page can
     * still be matched on a later one.
     */
    private HashMap<String, UserInfosBean> userMap = new HashMap<>();

    @Override
    protected BaseQuickAdapter initAdapter() {
        PhotoAlbumAllListAdapter fileAdapter = new PhotoAlbumAllListAdapter(null);


        fileAdapter.setSelectAction(new PhotoAdapter.SelectAction() {

            @Override
            public void showSelectedNum(int num) {
                // The bottom bar shows only while at least one album is selected. Deselecting the
                // last one also turns edit mode off, so an empty selection never stays in edit
                // mode.
                MethodUtils.setVisible(mBottomBar, num > 0);
                if (num == 0 && mAdapter.isEdited()) {
                    mAdapter.setEdited(false);
                }
            }

            @Override
            public void onItemClick(BaseFileItem fileItem) {
            }


            @Override
            public void onItemLongClick(DModel DModel, boolean isSelect) {

            }

        });

        return fileAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // A span of 1 gives one album per row, which matches the NORMAL_ONELINE item type built in
        // convertResponse2ListPathEntity.
        return new GridLayoutManager(context, 1);
    }

    @Override
    protected boolean isSupportRefresh() {
        return false;
    }

    @Override
    protected void getData() {
        // The load runs later through postDelayed rather than directly inside the base fragment's
        // getData call.
        postDelayed(() -> loadDatas());
    }

    private void loadDatas() {
        PhotoAlbumAllListReq req = new PhotoAlbumAllListReq
                (pageNo, albumTypeModel.getType(), albumTypeModel.getSubType());
        // The page size is copied from the request so the base fragment's paging uses the size
        // that was actually asked for.
        this.pageSize = req.pageSize;
        api().getSelectPhotoAlbumList(req, PraseBack());
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
    }

    @Override
    protected List<PhotoBaseModel> convertResponse2ListPathEntity(PhotoAlbumAllListResp info) {
        List<PhotoBaseModel> lists = new ArrayList<>();

        // Each user is indexed by access id so owners can be looked up below. A repeated id
        // overwrites the earlier entry.
        for (UserInfosBean bean : info.getUserInfos()) {
            userMap.put(bean.getAccessId(), bean);
        }
        for (AlbumsBean bean : info.getAlbums()) {
            AlbumModel albumModel = new AlbumModel(PhotoAdapter.NORMAL_ONELINE);
            albumModel.setAlbumsBean(bean);
            // If the owner's id is not in userMap, HashMap.get returns null and the row has no
            // user info.
            albumModel.setUserInfosBean(userMap.get(bean.getOwner()));
            BaseFileItem baseFileItem = DataUtils.createBaseFileItem(bean.getFileModel());
            // The album id is stored on the file item because onBottomClick reads ids back from
            // the selected file items.
            baseFileItem.setAlbumId(albumModel.getAlbumsBean().getId());
            albumModel.setFileItem(baseFileItem);


            // The skip comes after the model is built and only drops it from the list. For
            // example, if the fragment was opened with album 7, album 7 never appears.
            if (albumsBean != null && albumsBean.getId() == bean.getId()) continue;
            lists.add(albumModel);
        }
        return lists;

    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> sysBeans) {
        // Adds a blue OK entry to the bottom-bar entries that the base fragment supplies.
        sysBeans.add(new BottomMenuBean(R.id.cmbottombar_ok_string, R.drawable.toolbar_public_selector, MethodUtils.getString(R.string.ok_string))
                .setBackColor(R.color.base_blue));

        return sysBeans;
    }

    /**
     * Holds the ids of the albums the user picked and is posted on EventBus from onBottomClick.
     */
    public static class ChooseAlbumToAddEvent {
        List<Integer> albumIds = new ArrayList<>();

        public List<Integer> getAlbumIds() {
            return albumIds;
        }

        public void addAlbumIs(int id) {
            albumIds.add(id);
        }
    }

    @Override
    protected void onBottomClick(View v, int id) {
        super.onBottomClick(v, id);
        PhotoAlbumAllListAdapter adapter = mAdapter;
        List<BaseFileItem> selectImgedItems = adapter.getSelects();

        // With nothing selected, a toast is shown and the screen stays open.
        if (selectImgedItems.size() <= 0) {
            MethodUtils.showToast(context, getStr(R.string.please_choose));
            return;
        }
        ChooseAlbumToAddEvent chooseAlbumToAdd = new ChooseAlbumToAddEvent();
        for (BaseFileItem fileItem : selectImgedItems) {
            // Adds one id per selected row in selection order, with no duplicate check.
            chooseAlbumToAdd.addAlbumIs(fileItem.getAlbumId());
        }


        // The event is not sticky, so only subscribers registered at this moment receive it. It is
        // posted before finishActivity closes the screen.
        EventBus.getDefault().post(chooseAlbumToAdd);
        finishActivity();
    }

    AlbumsBean albumsBean;

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // This method returns true for every menu item, so all items are consumed here. Only the
        // create item opens CreatePhotoAlbumFragment, and repeated fast taps are ignored.
        if (menuItem.getItemId() == R.id.item_album_create && !ViewClickUtil.isFastDoubleClick(menuItem.getItemId())) {
            AlbumsBean albumsBean = new AlbumsBean();
            albumsBean.setId(-100);
            start(CreatePhotoAlbumFragment.newInstance(albumsBean));
        }
        return true;
    }


    public static class onRefreshEvent {
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshEvent(onRefreshEvent refreshEvent) {
        // The sticky copy is removed first so it is not delivered again when this fragment
        // re-registers, then the list reloads.
        EventBus.getDefault().removeStickyEvent(onRefreshEvent.class);
        onRefresh();
    }

    @Override
    protected boolean ListenerRefreshType() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_add_toolbar_48;
    }

}
