/*
 * Shows one album type and subtype as a two-column grid of albums, paged through the
 * PhotoLMFragment base class. initView reads the AlbumTypeModel from the arguments, and every
 * later step depends on it. getData defers loadDatas, which requests the current page.
 * convertResponse2ListPathEntity then turns each returned album into an AlbumModel that carries
 * its owner's user info and file item. Deletion starts from the adapter's DeleteAction callback,
 * RefreshActionEvent messages on the EventBus patch or reload the list, and each scroll posts the
 * tab's running offset as a ScrollEvent.
 */
package com.cm.sjy.ui.photoalbum;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.cm.sjy.ui.photoalbum.model.AlbumTypeModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.ui.photoalbum.service.DeleteAlbumReq;
import com.cm.sjy.ui.photoalbum.service.PhotoAlbumAllListReq;
import com.cm.sjy.ui.photoalbum.service.PhotoAlbumAllListResp;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有相册列表
 */
public class PhotoAlbumAllListFragment extends PhotoLMFragment<PhotoAlbumAllListResp, PhotoAlbumAllListAdapter> implements PhotoAlbumAllListAdapter.DeleteAction {

    /**
     * Set only in initView from the "ALBUM_MODEL" argument; its type and subtype drive the
     * request, the empty-view action, the scroll event and the refresh-event filter.
     */
    private AlbumTypeModel albumTypeModel;

    /**
     * Keyed by access id and filled from every page's user list; nothing here clears it, so owners
     * seen on earlier pages stay available for later ones.
     */
    private HashMap<String, UserInfosBean> userMap = new HashMap<>();

    /**
     * The argument is optional here, but initView casts it and calls getSubType, so callers must
     * pass a non-null AlbumTypeModel.
     */
    public static PhotoAlbumAllListFragment newInstance(Serializable albumTypeModel) {
        Bundle args = new Bundle();
        if (albumTypeModel != null) {
            args.putSerializable("ALBUM_MODEL", albumTypeModel);
        }
        PhotoAlbumAllListFragment fragment = new PhotoAlbumAllListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View bind) {
        super.initToolbar(bind);
        setBack();
    }

    @Override
    protected boolean isSupportRefresh() {
        // Refresh is allowed only once the adapter exists and holds no items; a list with one
        // album or more disables it.
        if (mAdapter == null) {
            return false;
        }
        return mAdapter.getData().isEmpty();
    }

    @Override
    protected void initView() {
        super.initView();
        isFirst = true;
        albumTypeModel = (AlbumTypeModel) (getArguments().getSerializable("ALBUM_MODEL"));
        // A subtype of 0 puts the adapter into all-type mode.
        mAdapter.setAllType(albumTypeModel.getSubType() == 0);
        setEmptyViewContent(R.drawable.photoalbum_empty_logo, R.string.photoalbum_empty_tocreate, R.string.family_dt_empty_tips_to_create, (view) -> {
            if (ViewClickUtil.isFastDoubleClick(view.getId())) {
                return;
            }

            // A non-zero subtype is handed to the create screen through its static field before
            // creation opens; subtype 0 leaves that field as it was.
            if (albumTypeModel.getSubType() != 0) {
                CreatePhotoAlbumFragment.albumSubTypeToAdd = albumTypeModel.getSubType();
            }
            MainAddBtnLogic.toCreateAlbum(context);
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Lives as long as this listener and is never reset; dy is subtracted, so scrolling
            // down by 30 and then 10 gives -40.
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy -= dy;
                // A new event is posted on every scroll callback, and it carries this tab's model
                // so receivers can tell tabs apart.
                EventBus.getDefault().post(new PhotoAlbumFragment.ScrollEvent(albumTypeModel, totalDy));
            }
        });
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        PhotoAlbumAllListAdapter adapter = new PhotoAlbumAllListAdapter(null);
        adapter.setOnDeleteAction(this);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // Taps are ignored while the adapter is in edit mode, so selecting for deletion does
            // not open the album.
            if (mAdapter.isEdited()) {
                return;
            }
            AlbumModel albumModel = mAdapter.getItem(position);
            PhotoAlbumActivity.starActivityAlbumInfo(context, albumModel);
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // Two columns, with the span lookup below deciding which items take one column and which
        // take two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // album items share a row, everything else spans the full width
                if (mAdapter.getItemViewType(position) == PhotoAdapter.NORMAL) {
                    return 1;
                }
                return 2;
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Spacing follows the parity of the adapter position: position 0 gets 16 on the
                // left and 5 on the right, position 1 the reverse. Full-width items are counted in
                // that parity too. Every item gets a bottom gap of 16.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = getDimen(R.dimen.dp16);
                    outRect.right = getDimen(R.dimen.dp5);
                } else {
                    outRect.left = getDimen(R.dimen.dp5);
                    outRect.right = getDimen(R.dimen.dp16);
                }
                outRect.bottom = getDimen(R.dimen.dp16);
            }
        };
    }

    @Override
    protected void getData() {
        // Loading is deferred through the base class's postDelayed rather than run inline.
        postDelayed(() -> {
            loadDatas();
        });
    }

    private void loadDatas() {
        // Built from the current pageNo. The request's own pageSize is copied back so the base
        // paging uses the same page size the server was asked for.
        PhotoAlbumAllListReq photoAlbumAllListReq = new PhotoAlbumAllListReq(pageNo, albumTypeModel.getType(), albumTypeModel.getSubType());
        pageSize = photoAlbumAllListReq.pageSize;
        api().getPhotoAlbumList(photoAlbumAllListReq, PraseBack());
    }

    @Override
    protected List<PhotoBaseModel> convertResponse2ListPathEntity(PhotoAlbumAllListResp resp) {
        // Users are cached before the albums are converted, so owners from this same page can be
        // found.
        List list = new ArrayList<PhotoBaseModel>();
        for (UserInfosBean userInfosBean : resp.getUserInfos()) {
            userMap.put(userInfosBean.getAccessId(), userInfosBean);
        }
        for (AlbumsBean reqAlbum : resp.getAlbums()) {
            AlbumModel albumModel = new AlbumModel(PhotoAdapter.NORMAL);
            // Each album is marked TYPE_FAMILY, which is the type onRefreshActionEvent checks
            // before it acts.
            reqAlbum.setType(PhotoService.AlbumType.TYPE_FAMILY);
            albumModel.setAlbumsBean(reqAlbum);
            // HashMap.get returns null for an owner missing from every page seen so far, so that
            // item gets no user info.
            albumModel.setUserInfosBean(userMap.get(reqAlbum.getOwner()));
            albumModel.setFileItem(DataUtils.createBaseFileItem(reqAlbum.getFileModel()));
            list.add(albumModel);
        }
        return list;
    }

    @Override
    public void onDelete(AlbumModel model) {
        // Shows a dialog with a delete entry and hint. Picking an entry starts a progress spinner
        // and sends the delete request for this album's id.
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int index) {
                PDialogUtil.startProgress(context);
                DeleteAlbumReq deleteAlbumReq = new DeleteAlbumReq();
                deleteAlbumReq.addDeleteAlbumId(model.getAlbumsBean().getId());
                api().deleteAlbum(deleteAlbumReq, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String msg, String failedtips) {
                        // Whatever code arrives, the spinner stops and the model is removed from
                        // the adapter data before a full redraw.
                        PDialogUtil.stopProgress();
                        mAdapter.getData().remove(model);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                // Runs right after the request is sent, not after it finishes.
                PhotoService.onAlbumChangeReloadDynamicDataEvent(model.getAlbumsBean().getType());
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> dataList) {
                dataList.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_album_delete), getStr(R.string.string_album_delete_hint)));
                return super.datas(dataList);
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshActionEvent(RefreshActionEvent event) {
        // Only TYPE_FAMILY events count, and only when they are for this tab's subtype or this
        // tab shows every subtype (SUBTYPE_ALL).
        if (event.type == PhotoService.AlbumType.TYPE_FAMILY && (event.getSubType() == albumTypeModel.getSubType() || albumTypeModel.getSubType() == PhotoService.AlbumSubType.SUBTYPE_ALL)) {
            if (!event.isDelete && event.albumsBean != null) {
                mAdapter.setCacheAlbumsBeans(event.albumsBean);
                mAdapter.notifyDataSetChanged();
                LogUtils.e("更新:albumsBean:" + event.albumsBean.getName() + " Update:FileNum:" + event.albumsBean.getFileNum());
            } else {
                mRefreshType = RefreshType.HTTP;
                LogUtils.e("相册列表重新载入时候，mRefreshType-:" + mRefreshType);
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * Lets the hosting screen ask whether this list is in edit mode.
     */
    public boolean isEditModel() {
        return mAdapter.isEdited();
    }

    @Override
    protected boolean ListenerRefreshType() {
        return true;
    }

    @Override
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_all_list;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    /**
     * Posted to update or reload album lists; the fields stay package-private and are read
     * directly by onRefreshActionEvent.
     */
    public static class RefreshActionEvent {

        int subType = -1;
        int type = -1;

        /**
         * Leaves albumsBean null and isDelete false, so the handler always takes the HTTP-reload
         * branch for this form.
         */
        public RefreshActionEvent(int type, int subType) {
            this.type = type;
            this.subType = subType;
        }

        AlbumsBean albumsBean;
        boolean isDelete;

        /**
         * Type and subtype are taken from the bean, with the subtype read from getSubject, so the
         * bean must not be null.
         */
        public RefreshActionEvent(AlbumsBean albumsBean, boolean isDelete) {
            this.type = albumsBean.getType();
            this.subType = albumsBean.getSubject();
            this.albumsBean = albumsBean;
            this.isDelete = isDelete;
        }

        public int getSubType() {
            return subType;
        }
    }
}
