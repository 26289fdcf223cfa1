/*
 * Lists the shared links saved locally for the current accessId and lets the user copy, delete or
 * open each one. getData reads the database through loadExlinkList, which also refills shareIds.
 * It shows that list at once and then asks the server about those ids. A background task marks
 * every link the server does not return, or reports as banned, as inaccessible, and then refreshes
 * the adapter on the main thread. Deleting a link removes it through ExLinkHelper, clears its
 * cached info and reloads the list.
 */
package com.cm.sjy.ui.exlink;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.base.RefreshFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.ui.exlink.adapter.ExLinkAdapter;
import com.cm.sjy.ui.exlink.base.ExLinkInfoTransLogic;
import com.cm.sjy.ui.exlink.model.ExLinkCheckModel;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class UserExLinkFragment extends RefreshFragment<ExLinkAdapter> {

    /**
     * Filled only by loadExlinkList, in the same order as the adapter data; getData sends it to
     * the server.
     */
    List<String> shareIds = new ArrayList<>();

    public UserExLinkFragment() {
    }

    public static UserExLinkFragment newInstance() {
        Bundle args = new Bundle();
        UserExLinkFragment fragment = new UserExLinkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public ExLinkAdapter getAdapter() {
        return mAdapter;
    }

    public MultiStateView getMultiStateView() {
        return mMultiStateView;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        ExLinkAdapter adapter = new ExLinkAdapter(this, false);
        // The item's model is looked up by position in the adapter data. The clicked child view's
        // id selects copy, delete or open, and any id that is neither copy nor delete opens the
        // link.
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            ExLinkTokenModel exLinkTokenModel = (ExLinkTokenModel) baseQuickAdapter.getData().get(position);
            if (view.getId() == R.id.exlink_copy) {
                ExLinkHelper.instance().showClickShareDialog(context, exLinkTokenModel.title, exLinkTokenModel.exLink_link,
                        exLinkTokenModel.exLink_code);
                return;
            }
            if (view.getId() == R.id.exlink_delete) {
                // The delete steps run only inside the confirmation callback. The local record and
                // the cached info are both removed before onRefresh reloads the list from the
                // database.
                ExLinkHelper.instance().deleteDialogTips(getSupportActivity(), () -> {
                    ExLinkHelper.instance().delete(exLinkTokenModel);
                    ExLinkInfoTransLogic.instance().clearExLinkCache(exLinkTokenModel.shareId);
                    onRefresh();
                });
                return;
            }
            // The shareId is extracted from the stored link text rather than taken from the
            // model's shareId field, and the stored access code is passed along with it.
            String shareId = ExLinkHelper.instance().checkExLinkShareId(exLinkTokenModel.exLink_link);
            ExLinkHelper.instance().getShareInfo(context, shareId, new ExLinkHelper.SuccessToExLinkRes() {
                @Override
                public void onResult(boolean success) {
                }
            }, exLinkTokenModel.exLink_code);
        });
        return adapter;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item, including the first, gets a top gap of dp16.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }

    @Override
    protected void getData() {
        List<ExLinkTokenModel> temp = loadExlinkList();
        // The local rows are shown before the server check, so the list appears even if that check
        // fails or takes time.
        mAdapter.setNewData(temp);
        loadFinish();
        // An empty database result switches the view to its empty or failed state.
        if (temp.isEmpty())
            loadFail(false, "");
        // Load-more is turned off because loadExlinkList returns every saved link in one call.
        mAdapter.setEnableLoadMore(false);
        if (!shareIds.isEmpty()) {
            DeviceCmdAgent.getInstance().getDeviceShareInfos(shareIds, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int code, String message, String data) {
                    if (isSuccess()) {
                        x.task().start(new AbsTask<Object>() {
                            @Override
                            protected Object doBackground() throws Throwable {
                                ExLinkCheckModel exLinkCheckModel = GsonUtils.createGson().fromJson(data, ExLinkCheckModel.class);
                                HashMap<String, ExLinkCheckModel.ListBean> maps = new HashMap<>();
                                // The server entries are indexed by shareId so that each adapter
                                // row costs a single map lookup.
                                for (int i = 0; i < exLinkCheckModel.getList().size(); i++) {
                                    maps.put(exLinkCheckModel.getList().get(i).getShareId(), exLinkCheckModel.getList().get(i));
                                }

                                // Links that are unknown to the server or banned become inaccessible
                                for (int i = 0; i < mAdapter.getData().size(); i++) {
                                    ExLinkCheckModel.ListBean shareIdItem = maps.get(mAdapter.getData().get(i).shareId);
                                    if (shareIdItem != null && !shareIdItem.getIsBaned())
                                        continue;
                                    mAdapter.getData().get(i).exLink_access = false;
                                }
                                return null;
                            }

                            @Override
                            protected void onSuccess(Object o) {
                                // onSuccess runs after doBackground returns, so the rows changed
                                // above are redrawn in one pass.
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            protected void onError(Throwable ex, boolean isCallbackError) {

                            }
                        });
                    }
                }
            });
        }
    }

    public List<ExLinkTokenModel> loadExlinkList() {
        List<ExLinkTokenModel> temp = new ArrayList<>();
        try {

            // The query selects rows for the current WorkApp.accessId in descending id order, as
            // the true argument requests.
            List<ExLinkTokenModel> localList = WorkApp.getWXJMediaDb().selector(ExLinkTokenModel.class).where("accessId", "=",
                    WorkApp.accessId).orderBy("id", true).findAll();
            // shareIds is cleared only after the query succeeds, then rebuilt in step with temp so
            // both lists hold the same links in the same order.
            shareIds.clear();
            for (ExLinkTokenModel model : localList) {
                temp.add(model);
                shareIds.add(model.shareId);
            }
        } catch (Throwable throwable) {
            // If reading fails, the error is printed and whatever rows were collected so far are
            // returned, which is an empty list when the query itself threw.
            throwable.printStackTrace();
        }
        return temp;
    }

    public void addExLinkModel() {
        ExLinkInputDialog exLinkInputDialog = new ExLinkInputDialog(getSupportActivity());
        exLinkInputDialog.show();
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_user_exlink_list;
    }

    @Override
    protected boolean isSupportRefresh() {
        return true;
    }

}
