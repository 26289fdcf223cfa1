/*
 * Shows the member list in a load-more list, first filled from the list cached in
 * V2UserListHelper. On the first load, if that cache is not empty, no request is made; otherwise
 * the list is fetched, and the parsed response is stored back in the helper. Each finished load
 * posts ReSetTitleEvent, so the parent manager fragment rebuilds its tab title with the member
 * count. Tapping a row posts StartFmEvent so the parent opens that member's detail fragment. The
 * ApplyListItemView header reloads its list whenever the fragment becomes visible and when a
 * RefreshApplyListEvent arrives.
 */
package com.cm.sjy.ui.users.v3;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.GetV2UserListReq;
import com.cm.sjy.protocol.response.GetV2UserListResp;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class V3UserListFragment extends LoadMoreFragment<V3UserListAdapter> {

    public static V3UserListFragment newInstance() {
        Bundle args = new Bundle();
        V3UserListFragment fragment = new V3UserListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True only until the first getData call, which lets that one call reuse the cached list.
     */
    private boolean checkFirstInit = true;

    @ViewInject(R.id.layout_admin_info)
    ApplyListItemView mApplyListItemView;


    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Dividers are 1dp high and white.
        return new HorizontalDividerItemDecoration.Builder(context)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.dp1))
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.white))
                .build();
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_user_list;
    }


    @Override
    protected void initView() {
        super.initView();
        mRecyclerView.setBackgroundResource(R.color.white);
    }

    @Override
    protected V3UserListAdapter initAdapter() {
        V3UserListAdapter adapter = new V3UserListAdapter(loadCacheList());
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            try {
                // Reads the adapter held by the base class, not the local variable; an exception
                // such as an out-of-range index is caught and printed, and nothing opens.
                Member member = mAdapter.getData().get(i);
                EventBus.getDefault().post(new V3UsersManagerFragment.StartFmEvent(V3UserFragment.newInstance(member)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return adapter;
    }

    private List<Member> loadCacheList() {
        return V2UserListHelper.getInstance().mUserListMember();
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        EventBus.getDefault().post(new V3UsersManagerFragment.ReSetTitleEvent());
    }

    @Override
    protected void getData() {
        // Example: on the first call with 5 cached members the else branch runs and no request is
        // made. On the first call with an empty cache, and on every later call such as a refresh,
        // the list is requested. Both branches clear checkFirstInit, so only the first call can
        // skip the request.
        if (!checkFirstInit || mAdapter.getData().isEmpty()) {
            checkFirstInit = false;
            V2UserListHelper.getInstance().loadV2UserList(new GetV2UserListReq(), HttpInter(new Back<Member>() {
                @Override
                public List<Member> responseToListPathEntity(String json) {
                    // The helper keeps the whole response before the list is returned, so other
                    // readers of the helper can see the new data.
                    GetV2UserListResp getv2UserListResp = GsonUtils.createGson().fromJson(json, GetV2UserListResp.class);
                    V2UserListHelper.getInstance().setGetV2UserListResp(getv2UserListResp);
                    return getv2UserListResp.list;
                }

                @Override
                public void onSuccess() {
                }
            }));
        } else {
            // Switches to the content state and still calls loadFinish, so the title event is
            // posted even when the request is skipped.
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            loadFinish();
            checkFirstInit = false;
        }
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The header's list is reloaded every time this fragment becomes visible, not only once.
        mApplyListItemView.loadVerfList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshApplyListEvent(RefreshApplyListEvent event) {
        mApplyListItemView.onRefreshApplyListEvent(event);
        // The header view gets every event, but the member list is refreshed only when the event
        // reports success.
        if (event.isSuccess)
            onRefresh();
    }


}
