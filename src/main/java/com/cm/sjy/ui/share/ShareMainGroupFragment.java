/*
 * Shows a paged list of public groups whose sort condition and query type come from static
 * settings in the header sort view. Tapping a row opens that group's file list. The row's control
 * button opens an action sheet that depends on ownership: rename, manage and delete for the owner,
 * or view and exit for a member. A successful delete or exit posts a sticky
 * GroupFileListDataChangeEvent, and the subscriber here removes it and applies it to the adapter.
 * When isCMP is true but the group function is missing, an overlay inflated from a ViewStub covers
 * the list and offers a link to copy.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.EditFileNameDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.TipAndCheckDialog;
import com.cm.sjy.ui.share.adapter.PubGroupListAdapter;
import com.cm.sjy.ui.share.logic.PubGroupListSortView;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.share.request.PubGroupListReq;
import com.cm.sjy.ui.share.request.PubGroupListResp;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.SystemUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class ShareMainGroupFragment extends LoadMoreFragment<PubGroupListAdapter> {

    /**
     * The bean is stored under the argument key getFileListFromClassType and must not be null.
     */
    public static ShareMainGroupFragment newInstance(ClassficationBean classficationBean) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationBean);
        args.putSerializable("getFileListFromClassType", classficationBean);
        ShareMainGroupFragment fragment = new ShareMainGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The caller's bundle is used as-is for the arguments, with no null check.
     */
    public static ShareMainGroupFragment newInstance(Bundle bundle) {
        ShareMainGroupFragment fragment = new ShareMainGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    PubGroupListSortView mSortView;
    @ViewInject(R.id.fragment_header_stub)
    FrameLayout fragment_header_stub;

    @ViewInject(R.id.vs)
    ViewStub viewStub;
    private View no_support_view;

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        mMultiStateView.setBackgroundRes(R.color.white);
        // The sort header is built once per lazy init and added into the header container above
        // the list.
        mSortView = new PubGroupListSortView(context);
        mSortView.setFragment(this);
        mSortView.setHeadViewSortMessage();
        fragment_header_stub.addView(mSortView);

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.pub_group_file_control:
                    // The model is read by adapter position at tap time and handed to the dialog
                    // together with that position.
                    PubGroupListModel temModel = mAdapter.getData().get(position);
                    clickControlDialog(temModel, position);
                    break;
            }
        });
        mAdapter.setOnItemClickListener((adapter, view, position) ->
                        ShareMainActivity.startActivityToHelp(context, ShareMainActivity.GROUP_FILE_List, (Serializable) mAdapter.getData().get(position))
        );

        // ViewStub.inflate can only run once. no_support_view being null marks the first pass, and
        // later passes only make the stub visible again.
        if (!CMDeviceUtils.hasGroupFileFunction() && CMDeviceUtils.isCMP()) {
            if (no_support_view == null) {
                viewStub.inflate();
            } else {
                MethodUtils.setVisible(viewStub, true);
            }
            no_support_view = getmRootView().findViewById((R.id.no_support_view));
            // swallow clicks so they don't reach the list underneath
            no_support_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            no_support_view.findViewById(R.id.no_support_view_copy_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtils.copyClipboard(context, getStr(R.string.share_group_device_no_support_url));
                    MethodUtils.showToastOperationSuccess(context);
                }
            });
        }
    }

    @Override
    public void onSupportVisible() {
        if (no_support_view != null && no_support_view.getVisibility() == View.VISIBLE && CMDeviceUtils.hasGroupFileFunction()) {
            // After inflation, ViewStub.setVisibility forwards to the inflated overlay, so this
            // hides it once the group function becomes available.
            viewStub.setVisibility(View.GONE);
        }
        super.onSupportVisible();
    }

    @Override
    protected void setEmptyState() {
        mMultiStateView.setEmptyViewImg(R.drawable.empty_no_group);
        mMultiStateView.setEmptyViewContent(getStr(R.string.share_group_empty));
        // Query type 1 shows the empty view with no action button; any other type adds a button
        // that opens group help, but only if personal file permission passes.
        if (PubGroupListSortView.controlSortType() == 1) {
            mMultiStateView.setEmptyViewClickContent(null, null);
        } else {
            mMultiStateView.setEmptyViewClickContent(getStr(R.string.share_help_group),
                    R.dimen.ts16,
                    R.color.v3_color_ff282828,
                    R.drawable.btn_gayline_whitebg_selector,
                    R.dimen.dp60,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CMDeviceUtils.checkCanUsedPersonalFilePermission(true)) {
                                ShareMainActivity.startActivityToHelp(context, ShareMainActivity.HELP_GROUP);
                            }
                        }
                    });
        }
        super.setEmptyState();
    }

    @Override
    protected void getData() {
        // The offset is 0 on the first page and otherwise the count of rows already loaded; for
        // example, with 20 rows shown, page 2 requests offset 20.
        PubGroupListReq req = new PubGroupListReq(pageNo, false);
        req.offset = pageNo == 1 ? 0 : mAdapter.getData().size();
        // Element 0 is the sort condition, and element 1 equal to 1 sets isSort.
        int[] sortStr = PubGroupListSortView.timeSortType();
        mAdapter.reSetConditon();
        req.setCondition(sortStr[0]);
        req.isSort = sortStr[1] == 1;
        req.setQueryType(PubGroupListSortView.controlSortType());
        ShareDatasHelper.getInstance().getPubGroupList(req, HttpInter(new Back() {
            @Override
            public List responseToListPathEntity(String result) {
                PubGroupListResp response = GsonUtils.createGson().fromJson(result, PubGroupListResp.class);
                // A null parse yields an empty page and leaves totalPage unchanged.
                if (response == null) {
                    return new ArrayList();
                }
                totalPage = response.getTotalPages();
                return response.getListPath();
            }

            @Override
            public void onSuccess() {

            }
        }));
    }

    @Override
    protected PubGroupListAdapter initAdapter() {
        return new PubGroupListAdapter(null);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_share_group;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return true;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Zero size and a transparent color mean the decoration draws no visible divider.
        return new HorizontalDividerItemDecoration.Builder(context)
                        .sizeProvider((position, parent) -> 0)
                        .colorProvider((position, parent) -> MethodUtils.getColor(R.color.transparent)).build();
    }

    private void clickControlDialog(PubGroupListModel model, int i) {
        NormalListDialog normalListDialog = new NormalListDialog(this, new NormalListDialog.OnDialogListener() {
            // Filled in datas(), which builds the sheet, so onItemClick can map a tapped index
            // back to its string-resource id; datas must run before any click.
            List<NormalListDialog.BottomActionPopBean> menu;

            @Override
            public void onItemClick(int which) {
                int id = menu.get(which).getId();
                if (id == R.string.pgf_control_dialog_rename) {
                    // The current group name pre-fills the editor, and the new name is limited to
                    // 15 characters.
                    String pathStr = model.getName();
                    EditFileNameDialog editFileDialog = new EditFileNameDialog(ShareMainGroupFragment.this.context, pathStr, new com.cm.sjy.listener.OnUpdateListener() {
                        @Override
                        public void update(String fileName) {
                            PDialogUtil.startProgress(ShareMainGroupFragment.this.context);
                            ShareDatasHelper.getInstance().modifyPubGroupName(model.getId(), fileName, new ActionWithCodeCallBack() {
                                @Override
                                protected void onFinish(int resultCode, String resultMsg, String target) {
                                    PDialogUtil.stopProgress();
                                    // On success the model is updated in place and only row i is
                                    // redrawn; i is the position captured when the sheet opened.
                                    if (isSuccess()) {
                                        model.setName(fileName);
                                        mAdapter.notifyItemChanged(i);
                                    } else {
                                        MethodUtils.showToast(context, resultMsg);
                                    }
                                }
                            });
                        }
                    });
                    editFileDialog.setFileNameLen(15);
                    editFileDialog.setMyTitle(getStr(R.string.rename));
                    editFileDialog.setHint(getStr(R.string.share_main_groupfile_create_edit_hint));
                    editFileDialog.setNotEmptyTip(MethodUtils.getString(R.string.input_tip_is_not_null,
                            getStr(R.string.share_main_groupfile_create_edit_hint_tip)
                    ));
                    editFileDialog.setShowCleanBtnAndLen(true);
                    editFileDialog.show();
                } else if (id == R.string.pgf_control_dialog_control) {
                    // Both the owner's manage action and the member's view action open the group
                    // member page with the model.
                    ShareMainActivity.startActivityToHelp(context, ShareMainActivity.GROUP_MEMBER, model);
                } else if (id == R.string.pgf_control_dialog_look) {
                    // The member's view action opens the same member page as the owner's manage
                    // action.
                    ShareMainActivity.startActivityToHelp(context, ShareMainActivity.GROUP_MEMBER, model);
                } else if (id == R.string.pgf_control_dialog_delete) {
                    ShareMainGroupFragment.this.delPubGroupTips(model, i);
                } else if (id == R.string.pgf_control_dialog_tuichu) {
                    // false keeps the current activity open after exiting, because the list
                    // updates through the event.
                    exitPubGroup(getActivity(), model, false);
                }
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> menu) {
                // The sheet holds three actions for an owner and two for a member; the delete and
                // exit entries are shown in red.
                if (model.meIsOwer()) {
                    menu.add(new NormalListDialog.BottomActionPopBean(R.string.pgf_control_dialog_rename));
                    menu.add(new NormalListDialog.BottomActionPopBean(R.string.pgf_control_dialog_control));
                    menu.add(new NormalListDialog.BottomActionPopBean(R.string.pgf_control_dialog_delete).setActionNameColor(R.color.red));
                } else {
                    menu.add(new NormalListDialog.BottomActionPopBean(R.string.pgf_control_dialog_look));
                    menu.add(new NormalListDialog.BottomActionPopBean(R.string.pgf_control_dialog_tuichu).setActionNameColor(R.color.red));
                }
                this.menu = menu;
                return super.datas(menu);
            }
        });
        normalListDialog.show();
    }

    /**
     * Shows a confirmation dialog that has a required checkbox.
     */
    final void delPubGroupTips(PubGroupListModel model, int i) {
        TipAndCheckDialog tipDialog = new TipAndCheckDialog(getContext(), new TipAndCheckDialog.Click() {
            @Override
            public void onLeft(boolean onlyTips) {

            }

            @Override
            public void onRight(boolean mustCheckType) {
                // The delete request is sent only when the required checkbox was ticked; the left
                // button does nothing.
                if (mustCheckType) {
                    PDialogUtil.startProgress(ShareMainGroupFragment.this.context);
                    ShareDatasHelper.getInstance().delPubGroup(model.getId(), new ActionWithCodeCallBack() {
                        @Override
                        protected void onFinish(int resultCode, String resultMsg, String target) {
                            PDialogUtil.stopProgress();
                            if (isSuccess()) {
                                // The removed row is taken out through the sticky event rather
                                // than directly, so any subscriber showing the group sees the
                                // deletion.
                                GroupFileListDataChangeEvent.delele(model);
                            } else {
                                MethodUtils.showToast(ShareMainGroupFragment.this.context, resultMsg);
                            }
                        }
                    });
                }
            }

        });
        tipDialog.setTitleRes(R.string.pgf_delete_tips_title)
                .setContentRes(R.string.pgf_delete_tips_content)
                .setMustCheckRes(true)
                .setCheckRes(R.string.pgf_delete_tips_check)
                .setOkBtnRes(R.string.string_ok)
                .show();
    }

    /**
     * Static so other screens can offer exit. When needFinish is true, the given activity is
     * closed only after the server confirms success; on failure the server message is shown as a
     * toast.
     */
    public static void exitPubGroup(FragmentActivity context, PubGroupListModel pubGroupListModel, boolean needFinish) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context,
                MethodUtils.getString(R.string.pgf_tuichu_tips_title),
                MethodUtils.getString(R.string.pgf_tuichu_tips_content),
                new UpdateData() {
                    @Override
                    public void update() {
                        PDialogUtil.startProgress(context);
                        ShareDatasHelper.getInstance().exitPubGroup(pubGroupListModel.getId(), new ActionWithCodeCallBack() {
                            @Override
                            protected void onFinish(int resultCode, String resultMsg, String target) {
                                PDialogUtil.stopProgress();
                                if (isSuccess()) {
                                    GroupFileListDataChangeEvent.delele(pubGroupListModel);
                                    if (needFinish) {
                                        context.finish();
                                    }
                                } else {
                                    MethodUtils.showToast(context, resultMsg);
                                }
                            }
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                }, true);
        confirmDialog.show();
    }

    /**
     * Carries a status and an optional model. Events posted through delele or Change are sticky,
     * so a subscriber that registers later still receives the latest one.
     */
    public static class GroupFileListDataChangeEvent {
        public static void delele(PubGroupListModel model) {
            EventBus.getDefault().postSticky(new GroupFileListDataChangeEvent(DELETE, model));
        }

        public static void Change(PubGroupListModel model) {
            EventBus.getDefault().postSticky(new GroupFileListDataChangeEvent(CHANGE, model));
        }

        public int status = REFRESH; //  0 刷新  1 删除  2 修改
        public PubGroupListModel groupListModel = null;
        public static final int REFRESH = 0;
        public static final int DELETE = 1;
        public static final int CHANGE = 2;

        public GroupFileListDataChangeEvent(int status, PubGroupListModel groupListModel) {
            this.status = status;
            this.groupListModel = groupListModel;
        }

        /**
         * Leaves status at REFRESH with a null model, which makes a receiver reload the whole
         * list.
         */
        public GroupFileListDataChangeEvent() {

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnGroupFileListOnRefreshEvent(GroupFileListDataChangeEvent event) {
        // The sticky event is removed first so it is not delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.status == GroupFileListDataChangeEvent.REFRESH) {
            onRefresh();
        } else if (event.status == GroupFileListDataChangeEvent.DELETE) {
            // indexOf finds the row by the model's equals; if the model is not in the loaded page,
            // nothing is removed.
            int i = mAdapter.getData().indexOf(event.groupListModel);
            if (i >= 0) {
                mAdapter.remove(i); // notify
            }
            // Once the last row is gone, a refresh reloads the list so the empty state or the next
            // page can appear.
            if (mAdapter.getData().isEmpty()) {
                onRefresh();
            }
        } else if (event.status == GroupFileListDataChangeEvent.CHANGE) {
            // Replaces the row with the event's model only if an equal model is already loaded;
            // otherwise the change is ignored.
            int i = mAdapter.getData().indexOf(event.groupListModel);
            if (i >= 0) {
                mAdapter.setData(i, event.groupListModel);// notify
            }
        }
    }
}
