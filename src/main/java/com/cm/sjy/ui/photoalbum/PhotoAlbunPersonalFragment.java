/*
 * Shows the personal album list as a single column, loading pages from the album list API and
 * turning each response into AlbumModel items tagged as personal. Each item's owner is looked up
 * from the response's user infos. Tapping an item opens its album info unless the adapter is in
 * edit mode. The "more" button offers moving the album to a family or deleting it after a
 * confirmation, and either path ends in a refresh. Pull-to-refresh is enabled only while the list
 * is empty. PhotoAlbumMainFragment calls sendSuccess to leave edit mode, and EventBus
 * RefreshActionEvents either patch a cached album in place or mark the next load for a full HTTP
 * reload.
 */
package com.cm.sjy.ui.photoalbum;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.ui.home.logic.MainAddBtnLogic;
import com.cm.sjy.ui.photoalbum.adaper.PhotoAlbumAllListAdapter;
import com.cm.sjy.ui.photoalbum.base.PhotoAdapter;
import com.cm.sjy.ui.photoalbum.base.PhotoBaseModel;
import com.cm.sjy.ui.photoalbum.base.PhotoLMFragment;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.ui.photoalbum.service.DeleteAlbumReq;
import com.cm.sjy.ui.photoalbum.service.PhotoAlbumAllListReq;
import com.cm.sjy.ui.photoalbum.service.PhotoAlbumAllListResp;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 个人相册列表
 */
public class PhotoAlbunPersonalFragment extends PhotoLMFragment<PhotoAlbumAllListResp, PhotoAlbumAllListAdapter> implements PhotoAlbumAllListAdapter.DeleteAction {
    public static PhotoAlbunPersonalFragment newInstance() {

        Bundle args = new Bundle();

        PhotoAlbunPersonalFragment fragment = new PhotoAlbunPersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compared with the adapter's item count in sendSuccess, and a reload runs only when the two
     * differ; with 0 here and 3 albums listed, the sizes differ and onRefresh is called.
     */
    private int deleteBeforeSize = 0;

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        // The empty view's action opens album creation, guarded against fast double taps.
        setEmptyViewContent(R.drawable.photoalbum_empty_logo, R.string.photoalbum_empty_tocreate, R.string.family_dt_empty_tips_to_create, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewClickUtil.isFastDoubleClick(view.getId())) return;

                MainAddBtnLogic.toCreateAlbum(context);
            }
        });
        // Taps, child clicks and long presses on rows are routed through OnAdapterItemClick.
        mRecyclerView.addOnItemTouchListener(new OnAdapterItemClick());
    }

    /**
     * 列表为空时才支持下拉刷新
     */
    @Override
    protected boolean isSupportRefresh() {
        // Before the adapter exists this returns false; afterwards swipe refresh is allowed only
        // when it holds no items, so a populated list cannot be pulled to refresh.
        if (mAdapter == null) return false;
        if (mAdapter.getData().isEmpty()) return true;
        return false;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // Starts with no data, since rows arrive from convertResponse2ListPathEntity; this
        // fragment is registered as the adapter's delete callback.
        PhotoAlbumAllListAdapter adapter = new PhotoAlbumAllListAdapter(null);
        adapter.setOnDeleteAction(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // A span count of 1 makes the grid a single-column list.
        return new GridLayoutManager(context, 1);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each row gets 16dp on the left, right and bottom and no top inset, so spacing
                // between rows comes only from the bottom offset.
                outRect.left = getDimen(R.dimen.dp16);
                outRect.right = getDimen(R.dimen.dp16);
                outRect.bottom = getDimen(R.dimen.dp16);
            }
        };
    }

    @Override
    protected void getData() {
        // Loading is deferred through postDelayed instead of running inside the getData call.
        postDelayed(() -> loadDatas());
    }


    /**
     * 获取相册列表
     */
    private void loadDatas() {
        PhotoAlbumAllListReq req = new PhotoAlbumAllListReq(pageNo, 2, 0);
        // pageSize is read back from the request so the base class pages with the same size the
        // request was built with.
        pageSize = req.pageSize;
        api().getPhotoAlbumList(req, PraseBack());
    }

    /**
     * Keyed by access id and kept across pages, so owners from earlier responses stay resolvable;
     * a repeated id replaces the earlier entry.
     */
    private HashMap<String, UserInfosBean> userMap = new HashMap<>();

    @Override
    protected List<PhotoBaseModel> convertResponse2ListPathEntity(PhotoAlbumAllListResp response) {
        List<PhotoBaseModel> list = new ArrayList<PhotoBaseModel>();
        // The map is filled before the album loop so each album's owner can be found; an owner
        // missing from the map resolves to null.
        for (UserInfosBean userInfosBean : response.getUserInfos()) {
            userMap.put(userInfosBean.getAccessId(), userInfosBean);
        }
        for (AlbumsBean item : response.getAlbums()) {
            // NORMAL_PERSONAL is the item type the adapter uses. TYPE_PERSONAL is set on the bean
            // as well, matching the type checked in onRefreshActionEvent.
            AlbumModel data = new AlbumModel(PhotoAdapter.NORMAL_PERSONAL);
            item.setType(PhotoService.AlbumType.TYPE_PERSONAL);
            data.setAlbumsBean(item);
            // 设置相册拥有者
            data.setUserInfosBean(userMap.get(item.getOwner()));

            // The list item's file entry is built from the album's file model through DataUtils.
            data.setFileItem(DataUtils.createBaseFileItem(item.getFileModel()));
            list.add(data);
        }
        return list;
    }

    public boolean isEditModel() {
        // Reads the adapter's flag, so the adapter must already be created.
        return mAdapter.isEdited();
    }

    /**
     * 编辑完成
     */
    public void sendSuccess() {
        // Runs only in edit mode: it leaves edit mode, unlocks swipe refresh, and reloads behind a
        // progress dialog only when the item count changed.
        if (isEditModel()) {
            mAdapter.setEdited(false);
            lockSwipeRefresh(false);
            if (deleteBeforeSize != mAdapter.getData().size()) {
                PDialogUtil.startProgress(context);
                onRefresh();
            }
        }
    }

    @Override
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {

    }

    public class OnAdapterItemClick extends OnItemClickListener {

        @Override
        public void onSimpleItemClick(final BaseQuickAdapter adapter, final View view, final int pos) {
            // In edit mode a tap does not open the album.
            if (mAdapter.isEdited()) {
                return;
            }
            AlbumModel data = mAdapter.getItem(pos);
            PhotoAlbumActivity.starActivityAlbumInfo(context, data);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (ViewClickUtil.isFastDoubleClick(view.getId()))
                return;
            // Only the "more" button opens a menu; other child views are ignored.
            if (view.getId() == R.id.more) {
                AlbumModel data = mAdapter.getItem(position);
                final AlbumModel albumModel = data;
                new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Index 0 is the first entry added in datas (move to family); any other
                        // index deletes, so the order of list.add calls must stay in step with
                        // this check.
                        if (position == 0) {
                            changePerToHome(albumModel);
                        } else {
                            deleteAlbumnTips(albumModel);
                        }
                    }

                    @Override
                    public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                        list.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_album_to_share)));
                        list.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_album_delete)).setActionNameColor(R.color.dialog_item_color_1));
                        return super.datas(list);
                    }
                }).show();
            }
        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        }
    }

    /**
     * 转移家庭
     */
    private void changePerToHome(AlbumModel albumModel) {
        MethodUtils.onUMengEvent(context, "EVENT_381");
        // Opens FamilyPermissionSetFragment inside PhotoAlbumActivity with this album's bean.
        PhotoAlbumActivity.starActivity(context, FamilyPermissionSetFragment.class.getName(), albumModel.getAlbumsBean());
    }


    /**
     * 删除确认
     */
    private void deleteAlbumnTips(AlbumModel albumModel) {
        MethodUtils.onUMengEvent(context, "EVENT_383");

        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                // The confirmation list holds one "ok" entry, so any item click sends a delete
                // request for this single album id behind a progress dialog.
                PDialogUtil.startProgress(context);
                DeleteAlbumReq req = new DeleteAlbumReq();
                req.addDeleteAlbumId(albumModel.getAlbumsBean().getId());
                api().deleteAlbum(req, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String message, String resp) {
                        // onFinish runs regardless of the returned code, so the dialog is always
                        // closed and the list reloaded.
                        PDialogUtil.stopProgress();
                        onRefresh();
                    }
                });
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.string_album_delete2_title),getStr(R.string.string_album_delete_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                list.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_ok)).setActionNameColor(R.color.dialog_item_color_1));
                return super.datas(list);
            }
        }).show();
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_all_list;
    }

    @Override
    public void onDelete(AlbumModel albumModel) {

    }

    /**
     * 监听事件刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshActionEvent(PhotoAlbumAllListFragment.RefreshActionEvent event) {
        // Events for other album types are ignored.
        if (event.type == PhotoService.AlbumType.TYPE_PERSONAL) {
            // Deleted or unknown albums need a full reload. Setting mRefreshType to RefreshType.HTTP
            // marks that for the next load.
            if (event.isDelete || event.albumsBean == null) {
                mRefreshType=RefreshType.HTTP;
                LogUtils.e("相册列表重新载入时候，需要重新获取数据");
            } else {
                // Known, undeleted albums are patched in the adapter's cache and every row is
                // redrawn, without a network reload.
                mAdapter.setCacheAlbumsBeans(event.albumsBean);
                mAdapter.notifyDataSetChanged();
                LogUtils.e("更新:albumsBean:"+event.albumsBean.getName()+" Update:FileNum:"+event.albumsBean.getFileNum());
            }
        }
    }
}
