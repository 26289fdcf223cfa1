/*
 * Shows one group's settings: its name, a five-column member grid, renaming and deletion. The
 * Group arrives as a serialized argument. initView appends two sentinel members, identified by
 * accessId "ADD_MEMBER_ID" and "DEL_MEMBER_ID", to mGroup.members and hands that list to
 * MemberAdapter; onDestroy strips them again. Tapping a sentinel opens GroupUserDialog to add or
 * remove members, and both the dialog callbacks and the AGMSuccessEvent/DGMSuccessEvent
 * subscribers edit the grid in place, keeping real members ahead of the sentinels. Renaming goes
 * through EditNameActivity and a sticky EditNameEvent, and deletion goes through DelGroupReq.
 */
package com.cm.sjy.ui.users.v3;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.adapter.MemberAdapter;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.usermanager.GroupUserDialog;
import com.cm.sjy.event.device.EditNameEvent;
import com.cm.sjy.event.page.RefreshPageEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.Group;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.Share.DelGroupReq;
import com.cm.sjy.ui.users.AGMSuccessEvent;
import com.cm.sjy.ui.users.DGMSuccessEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class V3GroupInfoFragment extends BaseSupportFragment {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_group_name_title_value)
    private TextView txt_group_name_title_value;
    private MemberAdapter mAdapter;
    @ViewInject(R.id.recy)
    private RecyclerView mRecyclerView;
    /**
     * The group being shown; its members list is the one the grid displays and edits, sentinels
     * included.
     */
    private Group mGroup;
    /**
     * The sentinel whose position marks where newly added members are inserted.
     */
    private Member mAddMember;
    private Member mDelMember;


    public static V3GroupInfoFragment newInstance(Group group) {
        Bundle args = new Bundle();
        args.putSerializable("DATA", group);
        V3GroupInfoFragment fragment = new V3GroupInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_group_info_v3;
    }

    /**
     * Only the two sentinel tiles react to taps; any other accessId falls through the switch and
     * does nothing.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            String accessId = mAdapter.getItem(position).accessId;
            switch (accessId) {
                case "ADD_MEMBER_ID":
                    addGroupMember();
                    break;
                case "DEL_MEMBER_ID":
                    delGroupMember();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        txt_title.setText(R.string.setting_group);
        // "DATA" is expected to hold the Group put there by newInstance; nothing here handles it
        // being absent.
        mGroup = (Group) getArguments().getSerializable("DATA");
        txt_group_name_title_value.setText(mGroup.gName);

        mAddMember = new Member("ADD_MEMBER_ID", R.drawable.ic_add_member);
        // The add sentinel goes in before the delete sentinel, so both buttons end the grid; for
        // example [A, B] becomes [A, B, add, delete].
        mGroup.members.add(mAddMember);
        mDelMember = new Member("DEL_MEMBER_ID", R.drawable.ic_del_member);
        mGroup.members.add(mDelMember);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        mAdapter = new MemberAdapter(mGroup.members);
        mRecyclerView.setAdapter(mAdapter);
        // The click handler is attached as an item touch listener on the RecyclerView rather than
        // set on the adapter.
        mRecyclerView.addOnItemTouchListener(mOnItemClickListener);
    }

    @Override
    public void onDestroy() {
        // The sentinels are collected first and removed afterwards with removeAll, which avoids
        // changing the list during the for-each loop. This leaves mGroup.members with only real
        // members.
        List<Member> lists = new ArrayList<>();
        for (Member member : mGroup.members) {
            switch (member.accessId) {
                case "ADD_MEMBER_ID":
                    lists.add(member);
                    break;
                case "DEL_MEMBER_ID":
                    lists.add(member);
                    break;
            }
        }
        mGroup.members.removeAll(lists);
        super.onDestroy();
    }

    private void delGroupMember() {
        // Builds the real-member list by skipping both sentinels; in delete mode it is returned
        // from datas as the members the dialog offers.
        List<Member> otherMember = new ArrayList<>();
        for (Member member : mAdapter.getData()) {
            switch (member.accessId) {
                case "ADD_MEMBER_ID":
                    break;
                case "DEL_MEMBER_ID":
                    break;
                default:
                    otherMember.add(member);
            }
        }

        new GroupUserDialog(context, new GroupUserDialog.Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(List<Member> members) {
                isSuccess = true;
                // Each member the dialog returns is found in the grid data with contains and
                // indexOf and removed by index; members not present are skipped.
                for (int i = 0; i < members.size(); i++) {
                    Member member = members.get(i);
                    if (mAdapter.getData().contains(member)) {
                        int index = mAdapter.getData().indexOf(member);
                        mAdapter.remove(index);
                    }
                }
            }

            @Override
            public List<Member> datas() {
                return otherMember;
            }

            @Override
            public int gId() {
                return mGroup.gId;
            }

            @Override
            public boolean isAdd() {
                return false;
            }

            @Override
            public List<Member> disableData() {
                return null;
            }
        }).show();
    }

    private void addGroupMember() {
        // Filters out the sentinels the same way as delGroupMember, but here the real members are
        // handed over through disableData while datas returns an empty list.
        List<Member> otherMember = new ArrayList<>();
        for (Member member : mAdapter.getData()) {
            switch (member.accessId) {
                case "ADD_MEMBER_ID":
                    break;
                case "DEL_MEMBER_ID":
                    break;
                default:
                    otherMember.add(member);
            }
        }
        new GroupUserDialog(context, new GroupUserDialog.Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(List<Member> members) {
                isSuccess = true;
                // This local list shadows the outer otherMember and holds member.clone() of each
                // member the dialog returns.
                List<Member> otherMember = new ArrayList<>();
                for (Member member : members) {
                    otherMember.add(member.clone());
                }
                // Inserting at the add sentinel's index places new members just before the two
                // buttons; for example [A, add, delete] plus [C] becomes [A, C, add, delete].
                int index = mAdapter.getData().indexOf(mAddMember);
                mAdapter.addData(index, otherMember);
            }

            @Override
            public List<Member> datas() {
                return new ArrayList<>();
            }

            @Override
            public int gId() {
                return mGroup.gId;
            }

            @Override
            public boolean isAdd() {
                return true;
            }

            @Override
            public List<Member> disableData() {
                return otherMember;
            }
        }).show();
    }

    @Event({R.id.layout_delete_group, R.id.layout_group_name})
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.layout_group_name:
                showUpdateNameDialog();
                break;
            case R.id.layout_delete_group:
                delGroup();
                break;
        }
    }

    /**
     * Opens EditNameActivity with the current name and group id; the 6 it passes is the type
     * onEditNameEvent matches to apply the new name.
     */
    private void showUpdateNameDialog() {
        //群组名称修改
        EditNameActivity.startActivity(context, 1, 20, 6, mGroup.gName, mGroup.gId);
    }

    private void delGroup() {
        //删除群组
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int index) {
                // Only index 0, the confirm entry added in datas, starts the deletion; any other
                // index does nothing here.
                if (index == 0) {
                    PDialogUtil.startProgress(context, "");
                    DelGroupReq delGroupReq = new DelGroupReq(mGroup.gId);
                    DeviceCmdAgent.getInstance().delGroup(delGroupReq, new ActionCallback() {
                        @Override
                        protected void onFinish(boolean error, String msg) {
                            // The result is handled 400 ms later on the xUtils task scheduler, and
                            // the progress dialog is closed before the error or success branch
                            // runs.
                            x.task().postDelayed(() -> {
                                PDialogUtil.stopProgress();
                                if (error) {
                                    MethodUtils.showToast(context, "" + msg);
                                } else {
                                    // On success both the page and the group list are told to
                                    // refresh before this screen is left with onBackPressed.
                                    EventBus.getDefault().post(new RefreshPageEvent(RefreshType.HTTP));
                                    EventBus.getDefault().post(new RefreshGroupEvent());
                                    context.onBackPressed();
                                }
                            }, 400);
                        }
                    });
                }
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                // Adds the confirm entry before passing the list to the default implementation;
                // onItemClick treats index 0 as this confirmation.
                datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.ok_to_delete), "").setActionNameColor(R.color.dialog_item_color_1));
                return super.datas(datas);
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.delete_group), MethodUtils.getString(R.string.delete_group_tip));
            }

        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAGMSuccess(AGMSuccessEvent event) {
        try {
            List<Member> members = event.mMembers;
            List<Member> otherMember = new ArrayList<>();
            for (Member member : members) {
                otherMember.add(member.clone());
            }
            int index = mAdapter.getData().indexOf(mAddMember);
            mAdapter.addData(index, otherMember);
            EventBus.getDefault().post(new RefreshPageEvent(RefreshType.HTTP));
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDGMSuccess(DGMSuccessEvent event) {
        try {
            List<Member> members = event.mMembers;
            for (int i = 0; i < members.size(); i++) {
                if (mAdapter.getData().contains(members.get(i))) {
                    int index = mAdapter.getData().indexOf(members.get(i));
                    mAdapter.remove(index);
                }
            }
            EventBus.getDefault().post(new RefreshPageEvent(RefreshType.HTTP));
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lays the status bar over the top_view placeholder with dark icons, full screen, and a
        // white navigation bar, tagged with this fragment's name.
        ImmersionBar.with(this).statusBarView(R.id.top_view).navigationBarColor(R.color.white).fullScreen(true).statusBarDarkFont(true).addTag("V3GroupInfoFragment").init();

    }

    /**
     * Set by the dialog success callbacks and a rename; it decides whether leaving through the right title
     * button refreshes the group list.
     */
    boolean isSuccess = false;

    /**
     * Always finishes the hosting activity; RefreshGroupEvent is posted first, and only when
     * isSuccess is set.
     */
    public void success() {
        if (isSuccess) {
            EventBus.getDefault().post(new RefreshGroupEvent());
        }
        finishActivity();
    }


    @Event(R.id.title_left)
    private void onClickLeft(View v) {
        // The left title button leaves through customBackFragment, without the refresh check that
        // success() makes.
        customBackFragment(v);
    }

    @Event(R.id.title_right)
    private void onClickRight(View v) {
        success();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditNameEvent(EditNameEvent event) {
        try {
            switch (event.type) {
                case 6: //group
                    EventBus.getDefault().removeStickyEvent(event);
                    mGroup.gName = event.newName;
                    txt_group_name_title_value.setText(event.newName);
                    isSuccess = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
