/*
 * Shows a full-height bottom sheet where the user picks members from a list, then creates a group,
 * adds members to a group or removes them, depending on the supplied Listener. The Listener sets
 * the mode through isAdd, the starting rows, the locked rows and the group id, and it receives the
 * selection. In add mode, getUsers fetches pages through HttpInter, which fills the adapter, works
 * out totalPage and wires up load-more; delete mode only shows the given rows. Every tap toggles
 * the shared selects list, which drives the checkboxes, the button label and the request ids.
 * Build it with a context, optionally call setAddPubGroupMember, then call show().
 */
package com.cm.sjy.dialog.usermanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.GetChooseUserListReq;
import com.cm.sjy.protocol.request.Share.AddGroupMemberReq;
import com.cm.sjy.protocol.request.Share.CreateGroupReq;
import com.cm.sjy.protocol.request.Share.DelGroupMemberReq;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;
import com.cm.sjy.protocol.response.GetV2UserListResp;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.share.model.PubGroupMemberModel;
import com.cm.sjy.ui.share.request.PubGroupMemberListReq;
import com.cm.sjy.ui.share.request.PubGroupMemberListResp;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选人
 */
public class GroupUserDialog extends BaseFullBottomSheetFragment implements
        BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Format string for the button label, filled with the selected count; initView picks it by
     * mode before the first setBtnText call.
     */
    int strRes = R.string.select_member_num;
    @ViewInject(R.id.stateview)
    protected MultiStateView mMultiStateView;
    /**
     * One-based page currently loaded; a load-more failure rolls it back in loadFail so the same
     * page is fetched again.
     */
    protected int pageNo = 1;
    protected int pageSize = 20;
    /**
     * Last page number, taken from calToalPage or from the server's totalPages;
     * onLoadMoreRequested and onFinish compare pageNo against it.
     */
    protected int totalPage = 0;
    @ViewInject(R.id.recy)
    private RecyclerView mRecyclerView;
    private PopAdapter mAdapter;
    @ViewInject(R.id.btn_operat)
    Button btn_operat;
    @ViewInject(R.id.top_layout)
    View top_layout;
    @ViewInject(R.id.top_dialog_tx1)
    TextView top_dialog_tx1;
    private Listener listener;
    /**
     * Selection in tap order, shared by the adapter binding, setBtnText, getGroupName and
     * getSelectAccessIds; contains and remove match rows through Member's equals.
     */
    List<Member> selects = new ArrayList<>();
    /**
     * Locked rows from the listener, which cannot be toggled; null or empty also means that add
     * mode creates a new group instead of adding to one.
     */
    List<Member> disables = new ArrayList<>();
    /**
     * Hosting activity, used for toasts, the progress dialog, footer inflation and the fragment
     * manager in show(); only the two-argument constructors set it.
     */
    private SupportActivity context;
    private PubGroupListModel pubGroupListModel = null;
    GroupFileAddMemberListener fileAddMemberListener;

    /**
     * Leaves listener null, so onCreate dismisses the sheet straight away.
     */
    public GroupUserDialog() {
    }

    /**
     * With a null listener it falls back to GroupFileAddMember, which is add mode with no preset
     * or locked rows.
     */
    public GroupUserDialog(SupportActivity context, Listener listener) {
        this.context = context;
        this.listener = listener;
        if (listener == null) {
            this.listener = new GroupFileAddMember();
        }
    }

    /**
     * The selection reaches fileAddMemberListener as accessIds through
     * GroupFileAddMember.onSuccess.
     */
    public GroupUserDialog(SupportActivity context, GroupFileAddMemberListener fileAddMemberListener) {
        this.context = context;
        this.listener = new GroupFileAddMember();
        this.fileAddMemberListener = fileAddMemberListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a restore, the constructor's fields are gone, so the sheet closes.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_group_user, null);
        // xUtils fills the @ViewInject fields and binds @Event handlers here, which must happen
        // before initView touches those views.
        x.view().inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        // Read before the adapter exists so that the first bind already sees the locked rows.
        this.disables = listener.disableData();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PopAdapter(listener.datas());
        // Locked rows ignore taps; other rows flip in or out of selects, and the whole list is
        // redrawn so each checkbox matches.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Member member = mAdapter.getData().get(position);
            if (disables != null) {
                if (disables.contains(member)) {
                    return;
                }
            }
            if (selects.contains(member)) {
                selects.remove(member);
            } else {
                selects.add(member);
            }
            setBtnText();
            mAdapter.notifyDataSetChanged();
        });

        // Example: add mode, no public group and an empty locked list gives the create-group
        // label; a non-empty locked list means adding to an existing group. Only add mode fetches
        // from the server.
        if (listener.isAdd()) {
            if (pubGroupListModel != null) {
                {
                    strRes = R.string.select_member_num;
                }
            } else {
                if (disables == null ||( disables != null && disables.size() == 0)) {
                    strRes = R.string.create_group_user;
                }
                else {
                    strRes = R.string.select_member_num;
                }
                top_dialog_tx1.setText(R.string.add_group_user_title);
            }
            getUsers();
        } else {
            // Delete mode shows the listener's rows as they are, with no fetch and no load-more.
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            strRes = R.string.select_member_num_delete;
            top_dialog_tx1.setText(R.string.add_group_user_title_delete);
        }

        setBtnText();
        btn_operat.setOnClickListener(view -> setOnClick());
        mRecyclerView.setAdapter(mAdapter);
    }


    private void setOnClick() {
        // An empty selection only shows a toast, so getGroupName and the requests always get at
        // least one member.
        if (selects == null || (selects != null && selects.size() == 0)) {
            MethodUtils.showToast(context, getString(R.string.please_select));
            return;
        }
        // In public-group mode the selection goes straight to the listener, with no request and no
        // dismiss here.
        if (pubGroupListModel != null) {
            listener.onSuccess(selects);
            return;
        }
        if (!listener.isAdd()) {
            // Deletion asks for confirmation first; only position 0 sends the request.
            NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        netWork();
                    }
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.delete_group_user_title), MethodUtils.getString(R.string.delete_group_user_tip));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                    list.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.ok_to_delete), "").setActionNameColor(R.color.dialog_item_color_1));
                    return super.datas(list);
                }
            });
            normalListDialog.show();
            return;
        }
        netWork();
    }

    /**
     * 网络请求
     */
    final void netWork() {
        // The progress dialog stays up until getCallback's onFinish stops it.
        PDialogUtil.startProgress(context, "");
        List<String> selectAccessIds = getSelectAccessIds();
        if (listener.isAdd()) {
            // Add with no locked rows creates a group named after the picked members; add with
            // locked rows adds the ids to listener.gId(); delete mode removes them from it. All
            // three share getCallback.
            if (disables == null || (disables != null && disables.size() == 0)) {
                String groupName = getGroupName();
                CreateGroupReq req = new CreateGroupReq(groupName, selectAccessIds);
                DeviceCmdAgent.getInstance().createGroup(req, getCallback());
            } else {
                AddGroupMemberReq req = new AddGroupMemberReq(listener.gId(), selectAccessIds);
                DeviceCmdAgent.getInstance().addGroupMember(req, getCallback());
            }
        } else {
            DelGroupMemberReq req = new DelGroupMemberReq(listener.gId(), selectAccessIds);
            DeviceCmdAgent.getInstance().delGroupMember(req, getCallback());
        }
    }

    private ActionCallback getCallback() {
        return new ActionCallback() {

            @Override
            protected void onFinish(boolean isError, String ErrorMsg) {
                // On error the sheet stays open with its selection, so the user can try again; on
                // success the listener gets the selection before the sheet closes.
                PDialogUtil.stopProgress();
                if (isError) {
                    MethodUtils.showToast(context, "" + ErrorMsg);
                    return;
                }
                listener.onSuccess(selects);
                // The reply may come after the app went to the background.
                dismissAllowingStateLoss();
            }
        };
    }

    /**
     * 设置小组名字
     */
    private String getGroupName() {
        // Joins markName values and drops the trailing comma, e.g. "A" and "B" give "A,B," and
        // then "A,B". This relies on setOnClick rejecting an empty selection; with no members,
        // deleteCharAt(-1) would throw.
        StringBuffer stringBuffer = new StringBuffer();
        for (Member member : selects) {
            stringBuffer.append(member.markName);
            stringBuffer.append(",");
        }
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }

    /**
     * 返回ID
     */
    public List<String> getSelectAccessIds() {
        List<String> adds = new ArrayList<>();
        for (Member member : selects) {
            adds.add(member.accessId);
        }
        return adds;
    }

    /**
     * Example: with 3 members selected, strRes is formatted with 3; with none, the button is
     * disabled and shows a plain add or delete label.
     */
    void setBtnText() {
        if (selects.size() > 0) {
            btn_operat.setEnabled(true);
            btn_operat.setText(MethodUtils.getString(strRes, selects.size()));
        } else {
            btn_operat.setEnabled(false);
            if (listener.isAdd()) {
                btn_operat.setText(R.string.string_add);
            } else {
                btn_operat.setText(R.string.string_delete);
            }
        }
    }

    /**
     * 加载可选成员列表
     */
    private void getUsers() {
        // Public-group source: the request carries the page, the group id and the current row
        // count, and each returned member is mapped to a Member with only accessId, headImg and
        // markName.
        if (pubGroupListModel != null) {
            int size = mAdapter.getData().size();
            PubGroupMemberListReq req = new PubGroupMemberListReq(pageNo, pubGroupListModel.getId(), size);
            req.setType(2);
            ShareDatasHelper.getInstance().getPubGroupMemList(req, HttpInter(new LoadMoreFragment.Back() {
                @Override
                public List<Member> responseToListPathEntity(String response) {
                    PubGroupMemberListResp resp = GsonUtils.createGson().fromJson(response, PubGroupMemberListResp.class);
                    List<PubGroupMemberModel> listPath = resp.getListPath();
                    List<Member> datas = new ArrayList<>();
                    for (PubGroupMemberModel datum : listPath) {
                        Member member = new Member();
                        member.accessId = datum.getAccId();
                        member.headImg = datum.getHeadImg();
                        member.markName = datum.getMarkName();
                        datas.add(member);
                    }
                    return datas;
                }

                @Override
                public void onSuccess() {

                }
            }));
            return;
        }

        // Default source: the choose-user list, with the logged-in user (WorkApp.accessId) removed
        // so nobody can pick themselves.
        GetChooseUserListReq req = new GetChooseUserListReq(pageNo);
        DeviceCmdAgent.getInstance().getChooseUserList(req, HttpInter(new LoadMoreFragment.Back<Member>() {

            @Override
            public List<Member> responseToListPathEntity(String response) {
                List<Member> list = new Gson().fromJson(response, GetV2UserListResp.class).list;
                for (Member member : list) {
                    if (member.accessId.equals(WorkApp.accessId)) {
                        list.remove(member);
                        // Leaving the for-each right after remove keeps the loop from touching its
                        // iterator again, which would throw ConcurrentModificationException.
                        break;
                    }
                }
                return list;
            }

            @Override
            public void onSuccess() {

            }
        }));
    }


    protected void loadMoreComplete() {
        // The three loadMore helpers queue their adapter change with View.post, so it runs on the
        // main thread after the current pass.
        mRecyclerView.post(new Runnable() {

            @Override
            public void run() {
                mAdapter.loadMoreComplete();
                LogUtils.i("complete");
            }
        });
    }

    protected void loadMoreEnd() {
        mRecyclerView.post(new Runnable() {

            @Override
            public void run() {
                mAdapter.loadMoreEnd();
                LogUtils.i(" onLoadMoreRequested loadComplete onFinish 没有更多了");
            }
        });
    }

    protected void loadMoreFail() {
        mRecyclerView.post(new Runnable() {

            @Override
            public void run() {
                mAdapter.loadMoreFail();
                LogUtils.i("fail");
            }
        });
    }

    /**
     * Footer for the paging states, mapping the loading, failed and end views to ids in
     * v2_layout_load_more.
     */
    protected LoadMoreView initLoadMoreView() {

        return new LoadMoreView() {
            @Override
            public void convert(BaseViewHolder holder) {
                super.convert(holder);
            }

            @Override
            public int getLayoutId() {
                return R.layout.v2_layout_load_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_loading_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_load_fail_view;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_load_end_view;
            }
        };
    }

    public void onRefresh() {
        // Restarts from page one and turns load-more off while reloading; the response sets
        // totalPage again.
        pageNo = 1;
        totalPage = 1;
        mAdapter.setEnableLoadMore(false);
        getUsers();
    }

    @Override
    public void onLoadMoreRequested() {
        // Example: pageNo 2 with totalPage 2 ends paging; pageNo 1 with totalPage 3 moves to page
        // 2 and fetches it.
        if (pageNo >= totalPage) {
            loadMoreEnd();
            return;
        }
        pageNo++;
        getUsers();
    }

    protected void calToalPage(int size) {
        // Ceiling division, e.g. 20 rows give 1 page, 21 rows give 2 and 0 rows give 0.
        if (size % pageSize == 0) {
            totalPage = size / pageSize;
        } else {
            totalPage = size / pageSize + 1;
        }
    }

    protected void loadFail(boolean isNetError, String err) {
        try {
            if (mMultiStateView == null) {
                return;
            }
            // 如果页面退出，则不处理
            if (pageNo == 1) {
                // A network error on page one clears the list and shows the error view, whose
                // retry button calls onRefresh; any other first-page failure shows the empty view.
                if (isNetError) {
                    if (mAdapter != null && mAdapter.getData() != null) {
                        mAdapter.getData().clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    return;
                } else {
                    mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            } else {
                // 加载更多
                if (isNetError) {
                    // A failed later page goes back one page number, so the next load-more asks
                    // for the same page again.
                    pageNo--;
                    loadMoreFail();
                } else {
                    loadMoreEnd();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置空数据时显示的文字
     */
    protected void setEmptyViewContent(String text) {
        if (mMultiStateView != null) {
            mMultiStateView.setEmptyViewContent(text);
        }
    }

    /************
     * 加载结束
     *************/
    protected void loadFinish() {
        try {
            //刷新完毕
            mAdapter.setEnableLoadMore(true);
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }
    }


    /**
     * Links the HTTP callbacks to a page-specific Back parser: success parses, stores rows, sets
     * the view state and paging, and onFinish updates the end-of-list footer.
     */
    public WXJHttpBaseInter HttpInter(LoadMoreFragment.Back back) {

        return new WXJHttpBaseInter() {

            @Override
            public void onFinish() {
                loadFinish();
                noMoreDatas(pageNo >= totalPage);
            }

            @Override
            public void onHttpBaseSuccess(int statusCode, String type, String response) throws JSONException {
                if (mMultiStateView == null) {
                    return;
                }
                try {
                    // Raw List, because the public-group branch passes a raw Back.
                    List datas = back.responseToListPathEntity(response);
                    if (datas != null) {
                        calToalPage(datas.size());
                        // A totalPages field from the server replaces the estimate from this
                        // page's row count, which can never exceed one page.
                        V3BasePageResp pages = GsonUtils.createGson().fromJson(response, V3BasePageResp.class);
                        if (pages != null && pages.getTotalPages() > 0) {
                            totalPage = pages.getTotalPages();
                        }
                        if (pageNo == 1) {
                            // Page one replaces whatever rows the adapter had, including the
                            // listener's preset rows.
                            mAdapter.setNewData(datas);
                        } else {
                            mAdapter.addData(datas);
                        }
                        if (mAdapter.getData().size() > 0) {
                            if (mMultiStateView != null)
                                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        } else {
                            if (mMultiStateView != null)
                                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                        if (pageNo == 1) {
                            // Example: totalPage 3 on page one installs load-more with this dialog
                            // as the listener; totalPage 1 removes load-more and its footer.
                            if (pageNo < totalPage) {
                                mAdapter.setEnableLoadMore(true);
                                mAdapter.setLoadMoreView(initLoadMoreView());
                                mAdapter.setOnLoadMoreListener(GroupUserDialog.this, mRecyclerView);
                            } else {
                                mAdapter.setEnableLoadMore(false);
                                mAdapter.setLoadMoreView(null);
                                mAdapter.setOnLoadMoreListener(null, mRecyclerView);
                            }
                        } else {
                            loadMoreComplete();
                        }
                    } else {
                        // A null list is handled like a failure that is not a network error.
                        loadFail(false, "");
                    }
                    back.onSuccess();
                } catch (Exception e) {
                    // Any parse or binding exception shows the error view.
                    LogUtils.i(e.getMessage());
                    if (mMultiStateView != null)
                        mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onFailure(StateException e, String type) {
                loadFail(true, type);
            }

        };
    }

    /**
     * These two hooks decide the end-of-list footer; with these values the footer appears when
     * everything is loaded, and its text view stays hidden.
     */
    protected boolean showlistEndFlootview() {
        return true;
    }


    protected boolean showlistEndFlootviewWithText() {
        return false;
    }


    /**
     * Example: after page 2 of 2, bool is true and the footer is added once, guarded by footView;
     * otherwise any existing footer is removed and cleared.
     */
    protected void noMoreDatas(boolean bool) {
        // 已加载全部时加上尾部，否则去除尾部
        if (showlistEndFlootview() || showlistEndFlootviewWithText()) {
            if (bool) {
                if (footView == null) {

                    footView = inflate(R.layout.view_list_end_flootview);

                    if (showlistEndFlootviewWithText()) {
                        View view = footView.findViewById(wspeer.R.id.text);
                        view.setVisibility(View.VISIBLE);
                    }

                    mAdapter.addFooterView(footView);
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
        }

        if (footView != null) {
            mAdapter.removeFooterView(footView);
            mAdapter.notifyDataSetChanged();
            footView = null;
        }

    }

    /**
     * Current end-of-list footer, or null when none is attached; it keeps the footer from being
     * added twice.
     */
    View footView;

    protected View inflate(int layout) {
        // Inflates against the activity's content root for layout params without attaching, since
        // the adapter adds it as a footer.
        return context.getLayoutInflater().inflate(layout, (ViewGroup) context.findViewById(android.R.id.content), false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public void show() {
        // A timestamp tag gives each shown sheet its own tag; this needs context, so it works only
        // for sheets built with a context-taking constructor.
        show(context.getSupportFragmentManager(), "" + System.currentTimeMillis());
    }


    @Event(R.id.img6)
    public void onClickErro(View v) {
        // Retry from the error view reloads from page one.
        onRefresh();
    }

    /**
     * Must be called before the view is created, because initView and getUsers read it to choose
     * the label, the data source and the click behaviour.
     */
    public GroupUserDialog setAddPubGroupMember(PubGroupListModel pubGroupListModel) {
        this.pubGroupListModel = pubGroupListModel;
        return this;
    }

    /**
     * Supplies the mode, the starting rows, the locked rows and the target group id, and receives
     * the final selection after the request or, in public-group mode, straight away.
     */
    public interface Listener {

        boolean isAdd();

        List<Member> datas();

        List<Member> disableData();

        void onSuccess(List<Member> selects);

        void onCancel();

        int gId();
    }

    /**
     * Receives the accessIds of the picked members.
     */
    public interface GroupFileAddMemberListener {
        void onSuccess(List<String> accessId);
    }

    /**
     * Default listener in add mode with no preset or locked rows, so netWork takes the
     * create-group path; it forwards ids to fileAddMemberListener and closes the sheet.
     */
    public class GroupFileAddMember implements Listener {

        @Override
        public boolean isAdd() {
            return true;
        }

        @Override
        public List<Member> datas() {
            return null;
        }

        @Override
        public List<Member> disableData() {
            return null;
        }

        @Override
        public void onSuccess(List<Member> selects) {
            if (fileAddMemberListener != null) {
                fileAddMemberListener.onSuccess(getSelectAccessIds());
            }
            dismiss();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public int gId() {
            return 0;
        }
    }

    /**
     * Binds the avatar, name and checkbox; the checkbox is disabled for locked rows and marked
     * selected from selects, so it depends on the notifyDataSetChanged after each tap.
     */
    public class PopAdapter extends BaseQuickAdapter<Member, BaseViewHolder> {

        public PopAdapter(List<Member> list) {
            super(R.layout.item_group_user, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, Member item) {
            WorkApp.finalBitmap.displayCircle(((ImageView) helper.getView(R.id.img_thumb)), item.headImg);
            helper.setText(R.id.txt_name, item.markName);
            CheckBox cb_selected = helper.getView(R.id.cb_selected);
            cb_selected.setEnabled(disables == null || !disables.contains(item));
            cb_selected.setSelected(selects.contains(item));
        }
    }
}
