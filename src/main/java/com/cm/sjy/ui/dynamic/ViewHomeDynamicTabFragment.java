/*
 * Shows a short preview of one activity type on the home screen: at most five entries, with a
 * footer that opens the full DynamicActivity list when the server reports more. loadDatas is the
 * one entry point for fetching. It checks device support and an isLoading guard, clears the list
 * when self-action display is off, and otherwise requests five entries and converts them with
 * DynamicOneTabFrgment.modelsToList. Every path that sets isLoading reaches loadDataFinish, which
 * clears it, updates the empty view and footer, and calls the caller's listener. The hosting
 * layout drives reloads through checkDataToSelectTab and reloadDatasInDisplay.
 */
package com.cm.sjy.ui.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.dynamic.adapter.DynamicOneTabAdapter;
import com.cm.sjy.ui.dynamic.service.ActionListReq;
import com.cm.sjy.ui.dynamic.service.ActionListResp;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class ViewHomeDynamicTabFragment extends BaseSupportFragment {

    @ViewInject(R.id.recycler)
    RecyclerView mRecyHome;
    DynamicOneTabAdapter mRecyHomeAdapter;
    /**
     * Added as the adapter's footer and shown only when a load finds more entries than the preview
     * holds.
     */
    View mFootView;
    @ViewInject(R.id.dynamic_empty)
    View dynamic_empty;
    @ViewInject(R.id.image_view)
    ImageView image_view;
    @ViewInject(wspeer.R.id.text)
    TextView text;
    @ViewInject(R.id.empty_loading)
    AVLoadingIndicatorView empty_loading;
    private int mDynamicType = DynamicService.DynamicType.TYPE_ALL;
    private DynamicService api = new DynamicService();

    /**
     * The type is stored under "DATA", the key initView reads back.
     */
    public static ViewHomeDynamicTabFragment newInstance(int dtType) {
        Bundle args = new Bundle();
        ViewHomeDynamicTabFragment fragment = new ViewHomeDynamicTabFragment();
        args.putInt("DATA", dtType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.view_home_dynamic_tab_fragment;
    }

    @Override
    protected void initView() {
        mDynamicType = getArguments().getInt("DATA", DynamicService.DynamicType.TYPE_ALL);

        mRecyHomeAdapter = new DynamicOneTabAdapter(null);

        mRecyHome.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.dp12))
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.white))
                .build());
        mRecyHome.setLayoutManager(new GridLayoutManager(context, 1));
        mRecyHomeAdapter.bindToRecyclerView(mRecyHome);

        mFootView = inflate(R.layout.view_home_dynamic_list_footview);
        mRecyHomeAdapter.addFooterView(mFootView);
        // Hidden until loadDataFinish learns that more entries exist.
        mFootView.setVisibility(View.GONE);

        mFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
                // Opens the full paged list for the same type as this preview.
                DynamicActivity.startActivity(getContext(), mDynamicType);
            }
        });
    }

    /**
     * Swaps the empty view between incompatible-device content and normal empty content; either
     * way, the loading spinner is hidden.
     */
    public void setIncompatibility(boolean isIncompatibility) {
        if (isIncompatibility) {
            image_view.setImageResource(R.drawable.framily_dt_incompatibility);
            text.setText(R.string.incompatibility_tips);
        } else {
            image_view.setImageResource(R.drawable.family_dt_empty);
            text.setText(R.string.family_dt_empty_tips);
        }
        MethodUtils.setVisible(empty_loading, false);
    }

    /**
     * Set by reloadDatasInDisplay when a refresh happens while this tab is not current, and
     * consumed on the next selection.
     */
    boolean reLoadData = false;

    public void checkDataToSelectTab() {
        // Loads without a listener, because selecting a tab has no refresh indicator to stop.
        if (mRecyHomeAdapter.getData().isEmpty() || reLoadData) {
            reLoadData = false;
            loadDatas(null);
        }
    }

    public void reloadDatasInDisplay() {
        reLoadData = true;
    }
    private void showDynamicEmpty() {
        // Unsupported devices always show the incompatibility message, even with data present;
        // otherwise the empty view follows the adapter's list.
        if (!CMDeviceUtils.canUsedUploadDTFun()) {
            MethodUtils.setVisible(dynamic_empty, true);
            setIncompatibility(true);
        } else if (mRecyHomeAdapter.getData().isEmpty()) {
            MethodUtils.setVisible(dynamic_empty, true);
            setIncompatibility(false);
        } else {
            MethodUtils.setVisible(dynamic_empty, false);
        }
    }

    public void loadDatas(DynamicRefreshListener finish) {
        if (!CMDeviceUtils.canUsedUploadDTFun()) {
            showDynamicEmpty();
            if (finish != null) {
                finish.onFinish();
            }
            return;
        }
        // Drops overlapping requests; a listener passed while a load runs is called at once.
        if (isLoading) {
            if (finish != null) {
                finish.onFinish();
            }
            return;
        }
        // The spinner shows only over an empty list, so refreshing existing entries keeps them
        // visible.
        MethodUtils.setVisible(empty_loading, mRecyHomeAdapter.getData().isEmpty());
        // Cleared only in loadDataFinish, which both branches below reach.
        isLoading = true;

        // With self-action display off, the list is emptied and finished without a network call;
        // posting keeps the adapter update on the UI task queue.
        if (CMDeviceUtils.getDeviceInfo2().showSelfAction == 0) {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    mRecyHomeAdapter.setNewData(new ArrayList<>());
                    loadDataFinish(false, finish);
                }
            });
            return;
        }

        // The 5 here matches the preview cap in modelsToList and the footer check below.
        ActionListReq actionListReq = new ActionListReq(1, 5, mDynamicType);
        new DynamicService().getActionList(actionListReq, new WXJHttpBaseInter() {
            // Read by onFinish, so it stays false when onHttpBaseSuccess does not run.
            boolean isHasMoreDynamic = false;

            @Override
            public void onFinish() {
                loadDataFinish(isHasMoreDynamic, finish);
            }

            @Override
            public void onFailure(StateException error, String data) {
            }

            @Override
            public void onHttpBaseSuccess(int resultCode, String resultMsg, String data) throws JSONException {
                ActionListResp actionListResp = GsonUtils.createGson().fromJson(data, ActionListResp.class);
                mRecyHomeAdapter.setNewData(DynamicOneTabFrgment.modelsToList(actionListResp, false));
                // For example, fileNum 7 shows the footer, while 5 hides it, since all five fit in
                // the preview.
                isHasMoreDynamic = actionListResp.getFileNum() > 5;
            }
        });
    }

    boolean isLoading = false;

    private void loadDataFinish(boolean isHasMoreDynamic, DynamicRefreshListener finish) {
        isLoading = false;
        showDynamicEmpty();
        MethodUtils.setVisible(mFootView, isHasMoreDynamic);
        // Only reached after loadDatas has found the feature supported, so the empty view is reset
        // to the normal empty content.
        setIncompatibility(false);
        if (finish != null) {
            finish.onFinish();
        }
    }

    /**
     * Lets a caller such as a pull-to-refresh stop its indicator; loadDatas calls it on every
     * path, including early returns.
     */
    public interface DynamicRefreshListener {
        public void onFinish();
    }
}
