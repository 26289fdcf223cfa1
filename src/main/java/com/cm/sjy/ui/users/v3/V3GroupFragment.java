/*
 * Shows a paged list of groups and lets the user open one or create a new one. getData requests
 * the current pageNo through DeviceCmdAgent, parses the JSON reply with Gson into that page's
 * groups, and stores the server's page count in the inherited totalPage field. Tapping a row posts
 * a GroupInfoEvent carrying that group. When the list is empty, the empty view offers a create
 * action that opens GroupUserDialog in add mode. A successful create posts RefreshGroupEvent,
 * which this fragment handles by calling onRefresh.
 */
package com.cm.sjy.ui.users.v3;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.dialog.usermanager.GroupUserDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.Group;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.Share.GetGroupListReq;
import com.cm.sjy.protocol.response.GetGroupListResp;
import com.cm.sjy.ui.users.GroupInfoEvent;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class V3GroupFragment extends LoadMoreFragment<V3GroupAdapter> {
    public static V3GroupFragment newInstance() {
        Bundle args = new Bundle();
        V3GroupFragment fragment = new V3GroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_group;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Each divider is a transparent 16dp gap, so rows are spaced apart without a visible line.
        return new HorizontalDividerItemDecoration.Builder(context).
                marginResId(R.dimen.dp16).
                sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.dp16))
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.transparent)).build();
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            try {
                // The group is looked up by position in the adapter's current data; any exception,
                // such as one from a stale position, is only printed.
                EventBus.getDefault().post(new GroupInfoEvent(mAdapter.getData().get(position)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected V3GroupAdapter initAdapter() {
        return new V3GroupAdapter(new ArrayList<>());
    }


    @Override
    protected void getData() {
        DeviceCmdAgent.getInstance().getGroupList(new GetGroupListReq(pageNo), HttpInter(new LoadMoreFragment.Back<Group>() {
            @Override
            public List<Group> responseToListPathEntity(String response) {
                // The reply yields two things: the page count, written to totalPage, and this
                // page's list, returned to the base class.
                GetGroupListResp getGroupListResp = new Gson().fromJson(response, GetGroupListResp.class);
                totalPage = getGroupListResp.totalPages;
                return getGroupListResp.list;
            }

            @Override
            public void onSuccess() {
            }
        }));
    }

    @Override
    protected boolean showlistEndFlootview() {
        // The end-of-list footer appears only once more than one page has been requested, so a
        // single page shows no footer.
        return pageNo > 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGroupEvent(RefreshGroupEvent groupEvent) {
        // RefreshGroupEvent is posted after a group is created here, and by the group detail
        // screen after a change or a deletion.
        onRefresh();
    }

    @Override
    protected void setEmptyState() {
        // The empty-view image, text and create action are set only when the state view exists,
        // and before the base class applies the empty state.
        if (mMultiStateView != null) {
            mMultiStateView.setEmptyViewImg(R.drawable.empty_no_group);
            mMultiStateView.setEmptyViewContent(MethodUtils.getString(R.string.string_no_group));
            mMultiStateView.setEmptyViewClickContent(MethodUtils.getString(R.string.create_group_user), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps on the create action are ignored, so a burst of taps
                    // opens only one dialog.
                    if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
                    addGroup((SupportActivity) getContext());
                }
            });
        }
        super.setEmptyState();
    }

    /**
     * Static, so it needs only a SupportActivity and no state from this fragment. The listener
     * supplies no preset or disabled members, group id 0, and add mode.
     */
    public static void addGroup(SupportActivity activity) {
        new GroupUserDialog(activity, new GroupUserDialog.Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(List<Member> members) {
                // Success only broadcasts RefreshGroupEvent; the list reloads through
                // onRefreshGroupEvent, and any other subscriber reacts too.
                EventBus.getDefault().post(new RefreshGroupEvent());
            }

            @Override
            public List<Member> datas() {
                return null;
            }

            @Override
            public int gId() {
                return 0;
            }

            @Override
            public boolean isAdd() {
                return true;
            }

            @Override
            public List<Member> disableData() {
                return null;
            }
        }).show();
    }

    @Override
    protected int noMoreDateFootViewBg() {
        return R.color.transparent;
    }
}
