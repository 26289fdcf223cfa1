/*
 * Shows the detail list of one BT task. initView reads the BtTaskBean from the arguments, sets up
 * the list with dividers and a header showing the file name, then calls getDetail; pull-to-refresh
 * calls getDetail again. getDetail asks a lazily created BtService for the task's details by its
 * download id. Its callbacks fill the adapter and switch the MultiStateView between content, empty
 * and error. Error states, and the empty state for a null parse, appear only while the adapter has
 * no rows, so a failed refresh keeps earlier rows visible.
 */
package com.cm.sjy.ui.bt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.bean.bt.BtTaskBean;
import com.cm.sjy.bean.bt.BtTaskDetailListBean;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.bt.BtTaskDetailReq;
import com.cm.sjy.service.BtService;
import com.cm.sjy.ui.bt.adapter.BtTaskDetailAdapter;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class BtDetailContentFragment extends BaseSupportFragment implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.stateview)
    MultiStateView multiStateView;
    @ViewInject(R.id.recycler)
    RecyclerView recycler;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    BtService service;
    ViewHeader header;
    BtTaskDetailAdapter mAdapater;
    BtTaskBean bean;

    public static BtDetailContentFragment newInstance(Bundle args) {
        BtDetailContentFragment fragment = new BtDetailContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bt_detail;
    }

    @Override
    protected void initView() {
        // The arguments must carry a BtTaskBean under "DATA". getDetail and ViewHeader.init both
        // read this field, so it has to be set before either runs.
        bean = (BtTaskBean) getArguments().getSerializable("DATA");
        // The adapter starts with null data, so the callbacks' checks treat a null list the same
        // as an empty one.
        mAdapater = new BtTaskDetailAdapter(null);
        swipeLayout.setOnRefreshListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.addItemDecoration(initItemDecoration());
        recycler.setAdapter(mAdapater);
        // The header is inflated with no parent, then xUtils injects its views into ViewHeader.
        // init must come after inject because it writes to the injected fileName TextView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bt_task_detail_header, null, false);
        header = new ViewHeader();
        x.view().inject(header, view);
        header.init();
        mAdapater.addHeaderView(view);
        getDetail();
    }

    @Override
    public void onRefresh() {
        getDetail();
    }

    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(context)
                .marginResId(R.dimen.dp_16, R.dimen.dp_16)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.divider_1))
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.divider)).build();
    }

    private void getDetail() {
        if (service == null)
            service = new BtService();
        service.bt_GetTaskDetail(new BtTaskDetailReq(bean.getDownId()), new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onHttpBaseSuccess(int callbackCode, String msg, String result) throws JSONException {
                try {
                    // This local bean is the parsed response and hides the BtTaskBean field inside
                    // this callback.
                    BtTaskDetailListBean bean = new Gson().fromJson(result, BtTaskDetailListBean.class);
                    // A null parse result shows EMPTY only when the list has no rows; otherwise
                    // the earlier rows stay.
                    if (bean == null) {
                        if (mAdapater.getData() == null || mAdapater.getData().size() == 0) {
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                        return;
                    }
                    // A child count of zero or less always shows EMPTY, even over rows loaded
                    // earlier, and leaves the adapter's data as it was.
                    if (bean.getChildCount() <= 0) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        return;
                    }
                    mAdapater.setNewData(bean.getChildList());
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mAdapater.getData() == null || mAdapater.getData().size() == 0) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onFailure(StateException stateException, String msg) {
                if (mAdapater.getData() == null || mAdapater.getData().size() == 0) {
                    multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, msg);
                }
                showToast(msg);
            }

            @Override
            public void onHttpBaseFinished(int callbackCode, String msg, String result) {
                super.onHttpBaseFinished(callbackCode, msg, result);

                // Uses the same rule as onFailure: earlier rows stay visible and only a toast
                // reports msg.
                if (mAdapater.getData() == null || mAdapater.getData().size() == 0) {
                    multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, msg);
                }
                showToast(msg);
            }
        });
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
    }

    private class ViewHeader {
        @ViewInject(R.id.txt_file_name)
        private TextView fileName;

        void init() {
            // Reads the outer bean field, so init only works after initView has loaded the
            // arguments.
            fileName.setText(bean.getFileName());
        }
    }
}
