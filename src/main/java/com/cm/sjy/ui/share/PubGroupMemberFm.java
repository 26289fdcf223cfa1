/*
 * Shows the members of one shared group and lets the group owner manage them, while other members
 * get a read-only list and an exit button. The group model arrives as the "DATA" argument and is
 * read lazily by getModel(), which every owner check goes through. Pages load from
 * ShareDatasHelper, and an owner-only options menu switches on edit mode. In edit mode, taps
 * select rows and the bottom button opens an action dialog for the selection; outside it, a tap
 * opens that dialog for one member. Each server action posts MenuExitEditStatusEvent when it
 * finishes, which returns the screen to normal mode.
 */
package com.cm.sjy.ui.share;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.usermanager.GroupUserDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.ui.share.adapter.PubGroupMemberAdapter;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.share.model.PubGroupMemberModel;
import com.cm.sjy.ui.share.request.PubGroupMemberListReq;
import com.cm.sjy.ui.share.request.PubGroupMemberListResp;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 共享圈成员列表
 */
public class PubGroupMemberFm extends LoadMoreFragment<PubGroupMemberAdapter> {
    /**
     * Filled on first use by getModel(); read through getModel() so the argument is loaded and the
     * first-create flag is set.
     */
    PubGroupListModel model;
    /**
     * Kept from onPrepareOptionsMenu so getData can show or hide the select-all item after each
     * page arrives.
     */
    Menu mMenu;
    @ViewInject(R.id.set_member_control)
    Button set_member_control;

    /**
     * The payload is expected to be a PubGroupListModel, because getModel() casts the "DATA"
     * argument back to that type.
     */
    public static PubGroupMemberFm newInstance(Serializable serializable) {
        PubGroupMemberFm fragment = new PubGroupMemberFm();
        Bundle args = new Bundle();
        args.putSerializable("DATA",serializable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View root) {
        super.initToolbar(root);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        //设置右下角创建或者退出
        checkControl();

    }

    /**
     * Owners keep the layout's default add-member button. Non-owners get a "look" title, and the
     * same button is restyled into a red exit button, which onBottomClick routes to exitPubGroup.
     */
    private void checkControl() {
        if (getModel().meIsOwer()) {
            setV3CenterTitle(R.string.pgf_control_dialog_control);
        } else {
            setV3CenterTitle(R.string.pgf_control_dialog_look);
            //设置右下角按钮退出圈子
            set_member_control.setBackgroundResource(R.drawable.white_20_selector);
            set_member_control.setElevation(10);
            set_member_control.setTextColor(getColor(R.color.red));
            set_member_control.setText(R.string.pgf_control_dialog_tuichu);
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Because && binds tighter than ||, edit mode skips the 500 ms double-tap guard so
            // selections can toggle quickly. Outside edit mode the tap must pass the guard and
            // come from the owner.
            if (mAdapter.isEditModel() || !ViewClickUtil.isFastDoubleClick(view, 500) && getModel().meIsOwer()) {
                itemClick(mAdapter.getData().get(position), position);
            }

        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mAdapter.isEditModel() || !ViewClickUtil.isFastDoubleClick(view, 500) && getModel().meIsOwer()) {
                itemClick(mAdapter.getData().get(position), position);
            }
        });
        // The flag is set only inside getModel() (called from initAdapter and checkControl), so a
        // newly created group opens the add-member dialog straight away.
        if (showFirstCreateGroupToAddUser) {
            addGroupMember();
        }
    }


    /**
     * The owner's own row can never be selected or managed. In edit mode a tap toggles selection;
     * otherwise the action dialog opens for a one-item list, so the ownership-transfer entry
     * appears.
     */
    private void itemClick(PubGroupMemberModel item, int position) {
        if (!getModel().meIsOwer())
            return;
        if (mAdapter.isEditModel()) {
            if (!item.getAccId().equals(getModel().getOwer())) {
                mAdapter.setSelect(item, position);
            }
        } else {
            // 非编辑模式点击弹出设置权限弹窗
            if (!getModel().getOwer().equals(item.getAccId())) {
                List<PubGroupMemberModel> models = new ArrayList<>();
                models.add(item);
                controlDailog(models);
            }
        }
    }

    public PubGroupListModel getModel() {
        if (model == null) {
            model = (PubGroupListModel) getArguments().getSerializable("DATA");
            if(model.isFirstCreate){
                showFirstCreateGroupToAddUser = true;
            }
        }
        return model;
    }

    @Override
    protected PubGroupMemberAdapter initAdapter() {
        PubGroupMemberAdapter pubGroupMemberAdapter = new PubGroupMemberAdapter(null);
        pubGroupMemberAdapter.setListModel(getModel());
        return pubGroupMemberAdapter;
    }


    @Override
    protected void getData() {
        x.task().postDelayed(() -> {
            // The offset is 0 for the first page and otherwise the number of rows already shown,
            // e.g. 40 loaded rows make the next request start at 40.
            int size = pageNo == 1 ? 0 : mAdapter.getData().size();
            ShareDatasHelper.getInstance().getPubGroupMemList(
                    new PubGroupMemberListReq(
                            pageNo,
                            getModel().getId(), size)
                    , HttpInter(new Back() {
                        @Override
                        public void onSuccess() {
                            // Select-all is offered only when the list holds more than one row;
                            // with just the owner, nothing would be selectable.
                            setMenuItemVisible(mMenu, R.id.item_control_all,mAdapter.getData().size()>1);
                        }

                        @Override
                        public List responseToListPathEntity(String content) {
                            PubGroupMemberListResp response = GsonUtils.createGson()
                                    .fromJson(content, PubGroupMemberListResp.class);
                            // totalPage is taken from the server response here, because paging in
                            // the base class stops on it.
                            totalPage = response.getTotalPages();
                            return response.getListPath();
                        }
                    }));
        }, 300);
    }

    @Event(R.id.set_member_control)
    private void onBottomClick(View view) {
        if (ViewClickUtil.isFastDoubleClick())
            return;
        // Non-owners can only leave the group. For the owner, the button text shows the mode:
        // setEditToolbarVisible sets it to the "set" string in edit mode, which opens actions for
        // the selected rows; otherwise it adds members.
        if (!getModel().meIsOwer()) {
            ShareMainGroupFragment.exitPubGroup(getActivity(), model, true);
        } else {
            if (set_member_control.getText().toString().equals(getStr(R.string.pgf_member_set))) {
                controlDailog(mAdapter.getSelectModels());
            } else {
                addGroupMember();
            }
        }
    }

    @Override
    protected int getMenuLayoutResId() {
        // 只有圈主显示管理菜单
        return getModel().meIsOwer() ? R.menu.menu_pub_group_member : super.getMenuLayoutResId();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // An empty menu (the non-owner case) has no control item to recolor.
        if (menu.size() != 0) {
            changeItemColor(new int[]{R.id.item_control_all}, menu, R.color.base_blue);
        }
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 防止重复点击
        if (ViewClickUtil.isFastDoubleClick(item.getItemId()))
            return true;

        // Choosing this item posts SelectAllEvent(false) and turns the edit toolbar on, which
        // enters edit mode. Every item is reported as handled.
        if (item.getItemId() == R.id.item_control_all) {
            EventBus.getDefault().post(new SelectAllEvent(false));
            EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
        }
        return true;
    }

    /**
     * 全选
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        try {
            // Several screens may subscribe to this event, so only the one the user sees acts on
            // it; any failure is logged instead of thrown.
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            mAdapter.selectAll();
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    /**
     * 退出编辑状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        // Turns the edit toolbar off, which takes this screen out of edit mode.
        EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
    }

    /**
     * 编辑状态变更
     *
     * @param event
     */
    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent event) {
        // Only the visible screen reacts. The adapter's edit flag and the bottom button text
        // change together, because onBottomClick reads the text to choose its action.
        if (isSupportVisible()) {
            super.setEditToolbarVisible(event);
            mAdapter.setEditModel(event.isVisible);
            if (event.isVisible) {
                set_member_control.setText(R.string.pgf_member_set);
            } else {
                set_member_control.setText(R.string.pgf_member_add);
            }
        }
    }

    /**
     * Set from the model's isFirstCreate in getModel() and read once in onLazyInitView.
     */
    private boolean showFirstCreateGroupToAddUser = false;

    /**
     * The chosen account ids go through editPubGroupMember with an empty model list and permission
     * 1. The empty list tells the callback to reload the whole list instead of patching rows.
     */
    private void addGroupMember() {
        new GroupUserDialog(context, new GroupUserDialog.GroupFileAddMemberListener() {
            @Override
            public void onSuccess(List<String> mCameraListBeans) {
                //编辑群成员
                editPubGroupMember(new ArrayList<>(), mCameraListBeans,1);
            }
        }).setAddPubGroupMember(getModel()).show();
    }

    /**
     * An empty selection shows a toast and stops. More than 20 members show a progress dialog
     * while ids and names are collected off the main thread. The action sheet then opens from
     * onSuccess.
     */
    public void controlDailog(final List<PubGroupMemberModel> models) {
        if (models.isEmpty()) {
            MethodUtils.showToast(context, R.string.please_select);
            return;
        }

        if (models.size() > 20) {
            PDialogUtil.startProgress(context);
        }

        x.task().start(new AbsTask<Object>() {
            List<String> accessIds = new ArrayList<>();
            StringBuffer buffer = new StringBuffer();

            @Override
            protected Object doBackground() throws Throwable {
                // Builds the id list in selection order and joins display names with "、", e.g.
                // names A, B, C give "A、B、C" for the confirmation texts.
                for (int i = 0; i < models.size(); i++) {
                    accessIds.add(models.get(i).getAccId());
                    if (i != 0) {
                        buffer.append("、");
                    }
                    buffer.append(models.get(i).getMarkName());
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                PDialogUtil.stopProgress();
                new NormalListDialog((BaseSupportActivity) getActivity(), new NormalListDialog.OnDialogListener() {
                    List<NormalListDialog.BottomActionPopBean> menu;

                    @Override
                    public void onItemClick(int position) {
                        // Entries are told apart by their string resource id, read from the list
                        // saved in datas(), so the order of entries does not matter here.
                        int id = menu.get(position).getId();
                        if (id == R.string.pgf_member_contorl) {
                            changeControl(models, accessIds, buffer);
                            return;
                        }
                        if (id == R.string.pgf_member_edit) {
                            editPubGroupMember(models, accessIds, 1);
                            return;
                        }
                        if (id == R.string.pgf_member_down) {
                            editPubGroupMember(models, accessIds, 2);
                            return;
                        }
                        if (id == R.string.pgf_member_exit) {
                            exitMenuber(models, accessIds, buffer);
                            return;
                        }
                    }

                    @Override
                    public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> menu) {
                        // Ownership transfer is offered only for a single member, because
                        // changeControl passes only the first id to the server.
                        if (models.size() == 1) {
                            menu.add(
                                    new NormalListDialog.BottomActionPopBean(R.string.pgf_member_contorl, R.string.pgf_member_contorl_hint)
                                            .setActionHintColor(
                                                    Color.parseColor("#B0B2C1"))

                            );
                        }
                        menu.add(
                                new NormalListDialog.BottomActionPopBean(R.string.pgf_member_edit, R.string.pgf_member_edit_hint)
                                        .setActionHintColor(
                                                Color.parseColor("#B0B2C1"))
                        );

                        menu.add(
                                new NormalListDialog.BottomActionPopBean(R.string.pgf_member_down)
                        );

                        menu.add(
                                new NormalListDialog.BottomActionPopBean(R.string.pgf_member_exit)
                                        .setActionNameColor(R.color.red)
                        );
                        this.menu = menu;
                        return super.datas(menu);
                    }
                }).show();
            }

            @Override
            protected void onError(Throwable ex, boolean isOnCallback) {
                PDialogUtil.stopProgress();
            }
        });

    }

    /**
     * permission is the authority value sent to the server: 1 for edit and for newly added
     * members, 2 for the "down" action.
     */
    private void editPubGroupMember(List<PubGroupMemberModel> models, List<String> accessIds, int permission) {
        PDialogUtil.startProgress(context);
        ShareDatasHelper.getInstance().editPubGroupMember(
                getModel().getId(),
                accessIds,
                permission,
                new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String desc, String data) {
                        PDialogUtil.stopProgress();
                        EventBus.getDefault().post(new MenuExitEditStatusEvent());
                        if (isSuccess()) {
                            // An empty model list marks the add-member flow, whose new rows are
                            // not on screen yet, so the list is reloaded from the start.
                            if (models.isEmpty()) {  //新增直接全部刷新
                                onRefresh();
                                return;
                            } else {
                                for (PubGroupMemberModel model : models) {
                                    // Rows are found by indexOf, so this relies on the model's
                                    // equals; members no longer in the list are skipped.
                                    int i = mAdapter.getData().indexOf(model);
                                    if (i != -1) {
                                        model.setMemberAuthority(permission);
                                        mAdapter.setData(i, model);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            MethodUtils.showToast(context, desc);
                        }

                    }
                });
    }

    /**
     * Sends the current owner and the single selected member's id. On success the local model is
     * updated, with the old owner at authority 1. A change event is posted for the group list, and
     * the screen closes, since this user no longer manages the group.
     */
    private void changeControl(List<PubGroupMemberModel> models, List<String> accessIds, StringBuffer buffer) {
        String title = MethodUtils.getString(R.string.pgf_member_contorl_tips_title);
        String content = MethodUtils.getString(R.string.pgf_member_contorl_tips, buffer.toString());
        new ConfirmDialog(context, title, content, new UpdateData() {
            @Override
            public void update() {
                PDialogUtil.startProgress(context);
                ShareDatasHelper.getInstance().changePubGroupOwner(
                        getModel().getId(),
                        getModel().getOwer(),
                        accessIds.get(0),
                        new ActionWithCodeCallBack() {
                            @Override
                            protected void onFinish(int code, String desc, String data) {
                                PDialogUtil.stopProgress();
                                EventBus.getDefault().post(new MenuExitEditStatusEvent());
                                if (isSuccess()) {
                                    getModel().setOwer(accessIds.get(0));
                                    getModel().setMemberAuthority(1);
                                    ShareMainGroupFragment.GroupFileListDataChangeEvent.Change(getModel());
                                    _mActivity.onBackPressed();
                                } else {
                                    MethodUtils.showToast(context, desc);
                                }

                            }
                        });
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    private void exitMenuber(List<PubGroupMemberModel> models, List<String> accessIds, StringBuffer buffer) {
        String content = MethodUtils.getString(R.string.pgf_member_exit_tips, buffer.toString());
        new ConfirmDialog(context, content, new UpdateData() {
            @Override
            public void update() {
                PDialogUtil.startProgress(context);
                ShareDatasHelper.getInstance().delPubGroupMember(
                        getModel().getId(),
                        accessIds,
                        new ActionWithCodeCallBack() {
                            @Override
                            protected void onFinish(int code, String desc, String data) {
                                PDialogUtil.stopProgress();
                                EventBus.getDefault().post(new MenuExitEditStatusEvent());
                                if (isSuccess()) {
                                    // Selected rows are removed and edit mode is switched off at
                                    // once for immediate feedback, then onRefresh reloads the list
                                    // from the server.
                                    mAdapter.getData().removeAll(models);
                                    mAdapter.setEditModel(false);
                                    mAdapter.notifyDataSetChanged();
                                    onRefresh();
                                } else {
                                    MethodUtils.showToast(context, desc);
                                }

                            }
                        });
            }

            @Override
            public void cancel() {

            }
        }, null, null, true).show();
    }

    /**
     * Only a newly created group overrides back navigation; actionInBack then opens that group's
     * file list with the same model and finishes this activity.
     */
    @Override
    protected boolean checkActionInBack() {
        if (getModel().isFirstCreate) {
            return true;
        }
        return false;
    }

    @Override
    protected void actionInBack() {
        ShareMainActivity.startActivityToHelp(context, ShareMainActivity.GROUP_FILE_List, model);
        finishActivity();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_rv_pubgroup_member;
    }
}
