/*
 * Lists the user's music playlists in a two-column grid, loading 10 per page through MPLManager
 * and parsing each JSON response into MPLAllListResp. Tapping a card opens MPLInfoFragment, the
 * card's more button offers deletion, and the floating button or the empty view's button opens
 * MPLCreateFragment. Other screens keep the list current by posting
 * MusicPlayListRefreshActionEvent: a deletion removes the playlist locally, an edited model
 * replaces its entry in place, and an event carrying neither reloads from the server. The floating
 * button is hidden while the list is empty, so creation is then offered through the empty view
 * instead.
 */
package com.cm.sjy.ui.musicplaylist;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.musicplaylist.adapter.MPLAdapter;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.ui.musicplaylist.service.MPLAllListResp;
import com.cm.sjy.ui.musicplaylist.service.MPLManager;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MPLAllListFragment extends LoadMoreFragment<MPLAdapter> {

    public static MPLAllListFragment newInstance() {

        Bundle args = new Bundle();
        MPLAllListFragment fragment = new MPLAllListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.fab)
    FloatingActionButton fCreateButton;

    /**
     * Pull-to-refresh is enabled only when the adapter exists and holds no playlists; a filled
     * list can be refreshed only through onRefresh calls.
     */
    @Override
    protected boolean isSupportRefresh() {
        if (mAdapter == null) {
            return false;
        }
        if (mAdapter.getData().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    protected boolean ListenerRefreshType() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.music_list_title);
        // The empty view's button forwards to the floating button, so both go through the same
        // debounce and the same creation page.
        setEmptyViewContent(R.drawable.photoalbum_empty_logo, R.string.music_list_empty_tocreate,
            R.string.music_list_empty_tips_to_create, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ViewClickUtil.isFastDoubleClick(view.getId())) {
                        return;
                    }
                    fCreateButton.performClick();
                }
            });
    }

    @Event(R.id.fab)
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        DMBaseBottomActivity.OpenDialogEvent event =
            new DMBaseBottomActivity.OpenDialogEvent(MPLCreateFragment.class.getName(), new Bundle());
        event.isNewPage = true;
        event.showNoTitleToobar = true;
        event.supportFragment = MPLCreateFragment.newInstance();
        DMBaseBottomActivity.startActivity(context, event, true);
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        MPLAdapter adapter = new MPLAdapter();
        // Item taps read the playlist from mAdapter by position and open its detail page.
        adapter.setOnItemClickListener((adapter1, view, position) -> NormalBaseActivity.startActivity(
            (SupportActivity) getContext(), MPLInfoFragment.newInstance(mAdapter.getItem(position)),
            new boolean[]{true}));
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // Only the more button among the child views acts, and it goes to the delete dialog.
            if (view.getId() == R.id.musicplaylist_more) {
                onDeleteAction(mAdapter.getItem(position));
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        return new GridLayoutManager(context, 2);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
                // Even adapter positions are the left column and odd ones the right, so each card
                // gets the wide dp13 margin on its outer side and dp5 on the inner side, giving a
                // gap of two dp5 margins between columns.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = getDimen(R.dimen.dp13);
                    outRect.right = getDimen(R.dimen.dp5);
                } else {
                    outRect.left = getDimen(R.dimen.dp5);
                    outRect.right = getDimen(R.dimen.dp13);
                }
                outRect.bottom = getDimen(R.dimen.dp13);
            }
        };
    }

    @Override
    protected void getData() {
        // Loading is deferred via postDelayed.
        postDelayed(() -> {
            loadDatas();
        });
    }

    private void loadDatas() {
        BaseReq req = new BaseReq(pageNo);
        // The page size of 10 goes into both the request and the pageSize field, so calToalPage
        // compares against the same number that was requested.
        pageSize = req.pageSize = 10;
        MPLManager.instance()
            .getPlaylistList(req, HttpInter(new Back<MPLAdapter>() {

                @Override
                public void onSuccess() {
                    // Runs after each successful load; the floating button shows only when
                    // playlists exist, leaving the empty view's button as the way to create one
                    // otherwise.
                    MethodUtils.setVisible(fCreateButton, !mAdapter.getData().isEmpty());
                }

                @Override
                public List responseToListPathEntity(String json) {
                    MPLAllListResp bean = GsonUtils.createGson().fromJson(json, MPLAllListResp.class);
                    return bean.playlists;
                }
            }));
    }

    /**
     * A further page is assumed only when a full page (pageSize, 10) arrived.
     */
    @Override
    protected void calToalPage(int mRealLoadSuccessNum) {
        if (mRealLoadSuccessNum >= pageSize) {
            // Incremented rather than set, so each full page of 10 extends the count by one; a
            // page of 7 leaves it, which ends paging.
            totalPage++;
        }
    }

    private void onDeleteAction(MusicPlayListModel item) {
        // Confirms deletion in a dialog titled with a warning and a single red delete action.
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                PDialogUtil.startProgress(context);
                MPLManager.instance().deletePlaylist(item, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String reason, String content) {
                        // The progress dialog closes on both outcomes; success reloads the list
                        // through onRefresh, and failure shows the server's reason.
                        PDialogUtil.stopProgress();
                        if (isSuccess()) {
                            onRefresh();
                        } else {
                            MethodUtils.showToast(context, reason);
                        }
                    }
                });
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.music_list_delete),
                    getStr(R.string.music_list_delete_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> actionBeans) {
                actionBeans.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.delete)).setActionNameColor(R.color.red));
                return super.datas(actionBeans);
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshActionEvent(MusicPlayListRefreshActionEvent event) {

        // Deletion needs a real id; the list is rebuilt without every entry with that id and set
        // as new data. A delete event with id -1 falls through to the other branch.
        if (event.isDeleteAction && event.playlistId != -1) {
            List<MusicPlayListModel> sources = new ArrayList<>();
            for (MusicPlayListModel p : mAdapter.getData()) {
                if (p.getId() != event.playlistId) {
                    sources.add(p);
                }
            }
            mAdapter.setNewData(sources);
        } else {
            if (event.model != null) {
                // An edited model replaces the first entry with the same id, and the whole list is
                // then redrawn by notifyDataSetChanged.
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mAdapter.getData().get(i).getId() == event.model.getId()) {
                        mAdapter.getData().set(i, event.model);
                        break;
                    }
                }
            } else {
                // With no model, for example the event posted after creation, the list is reloaded
                // over HTTP; the return skips the redraw, since the reload replaces the data.
                mRefreshType = RefreshType.HTTP;
                onRefresh();
                return;
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_music_play_list;
    }


    /**
     * Event posted by other screens; the defaults of -1 and false together with a null model mean
     * a full reload.
     */
    public static class MusicPlayListRefreshActionEvent {
        int playlistId = -1;
        boolean isDeleteAction = false;

        public MusicPlayListRefreshActionEvent() {
        }

        public MusicPlayListRefreshActionEvent(int playlistId, boolean isDeleteAction) {
            this.playlistId = playlistId;
            this.isDeleteAction = isDeleteAction;
        }

        /**
         * Returns the event itself so the model can be attached when the event is built.
         */
        public MusicPlayListRefreshActionEvent setModel(MusicPlayListModel model) {
            this.model = model;
            return this;
        }

        MusicPlayListModel model;
    }
}
