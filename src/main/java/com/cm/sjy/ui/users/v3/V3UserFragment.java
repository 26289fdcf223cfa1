/*
 * Shows and edits one device member's settings in a list whose header is a carousel of members.
 * initView reads the tapped member from the arguments, fills the carousel with the non-empty
 * members from V2UserListHelper and selects that member. Each switch goes through onSwitchMember,
 * which rebuilds the rows from getItems and fetches the member's groups. The fields selectMember
 * and selectGroups are shared state read by getItems, and the group, space and permission
 * callbacks keep the member they started with so a late answer cannot redraw another member.
 * Removal and ownership transfer first ask for the device's operation code, and the sticky
 * RefreshUserInfoEvent from the editor updates the remark name and groups.
 */
package com.cm.sjy.ui.users.v3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.dialog.OperateCodeDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.Share.GetGroupListByUser;
import com.cm.sjy.protocol.wxj.AuthorExternalReq;
import com.cm.sjy.protocol.wxj.ChangeDeviceOwnerRequest;
import com.cm.sjy.protocol.wxj.UnBindRequest;
import com.cm.sjy.protocol.wxj.UserSetUploadPermissionReq;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * One member of the device: the members run in a carousel at the top, and the rows below belong to
 * the member in its centre (selectMember). The remark name and groups can be edited for anyone;
 * the device owner also sets the member's upload space and permissions, removes the member or
 * hands the device over.
 */
public class V3UserFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    /**
     * The member whose rows are shown; it is set from the arguments in initView and replaced by
     * onSwitchMember, and getItems reads it.
     */
    Member selectMember;
    /**
     * Group names of selectMember, shown by groupsText; emptied on each switch until loadGroups
     * answers or the editor's event supplies them.
     */
    private ArrayList<String> selectGroups = new ArrayList<>();
    /**
     * Created in initHeaderView and added as the adapter's header, so it scrolls with the rows.
     */
    private V3UserFragmentUserList mUserList;

    public static V3UserFragment newInstance(Member member) {
        Bundle args = new Bundle();
        // Stored under the key "member", which initView reads back with getSerializable.
        args.putSerializable("member", member);
        V3UserFragment fragment = new V3UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_set_base;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    protected void initView() {
        selectMember = (Member) getArguments().getSerializable("member");
        super.initView();
        setV3CenterTitle(R.string.remark_and_group);
        mUserList.setV3UserFragment(this);
        // onSwitchMember becomes the carousel's listener, so settling on another member reloads
        // the rows below.
        mUserList.initView(this::onSwitchMember);
        List<Member> members = new ArrayList<>();
        // Entries flagged isEmpty are left out, so the carousel only holds real members and
        // onSwitchMember never has to skip them here.
        for (Member m : V2UserListHelper.getInstance().mUserListMember()) {
            if (!m.isEmpty) {
                members.add(m);
            }
        }
        mUserList.setNewData(members, m -> {
        });
        // setNewData selects the first member; the carousel is turned to the one that was tapped.
        mUserList.refreshData();
        // Called directly so the rows and groups of the tapped member are loaded without waiting
        // for the carousel to report.
        onSwitchMember(selectMember);
    }

    @Override
    protected void initHeaderView() {
        mUserList = new V3UserFragmentUserList(context);
        mAdapter.addHeaderView(mUserList);
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        MultipleMenuItemAdapter adapter = new MultipleMenuItemAdapter(new ArrayList<>());
        adapter.setOnToggleCheckChangeListener((helper, item, isChecked) -> {
            // Repeated taps on the same toggle row id in quick succession are ignored, so a single
            // flip sends only one request.
            if (ViewClickUtil.isFastDoubleClick(item.id)) {
                return;
            }
            if (item.id == R.id.item_choose0) {
                setExLinkPermission(isChecked);
            } else if (item.id == R.id.item_choose1) {
                setFamilyPhotoPermission(isChecked);
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Dividers are transparent and have zero size, so the spacing between row groups comes
        // only from the spacer items built in getItems.
        return new HorizontalDividerItemDecoration.Builder(context).color(getColor(R.color.transparent))
                .sizeProvider((position, parent) -> 0)
                .build();
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Debounced per position, so a double tap does not open the editor or a dialog
                // twice.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                MultipleMenuItem item = mAdapter.getItem(position);
                // Nothing happens before a member is selected or when no item is found at the
                // position.
                if (item == null || selectMember == null) {
                    return;
                }
                switch (item.id) {
                    case R.id.item_user_name:
                        EditNameActivity.startActivityEditMarkAndGroup(_mActivity, selectGroups, selectMember);
                        break;
                    case R.id.check_to_select_space:
                        setUploadSpace();
                        break;
                    case R.id.img_owner_tag:
                        // Both actions go through withOperateCode, which runs nothing when the
                        // device has no operation code.
                        withOperateCode(code -> changeOwner(code));
                        break;
                    case R.id.item_unbind_device:
                        withOperateCode(code -> removeMember(code));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The carousel settled on another member; its rows and groups are loaded.
     */
    private void onSwitchMember(Member member) {
        // A null or empty slot leaves the previous member selected and its rows in place.
        if (member == null || member.isEmpty) {
            return;
        }
        selectMember = member;
        // Cleared so the previous member's groups are not shown next to the new name while
        // loadGroups is still waiting.
        selectGroups = new ArrayList<>();
        // The carousel is this list's header: when this list's layout takes it off the window, its
        // scroll stops and reports here, so the rows change once that layout is done.
        mRecyclerView.post(() -> mAdapter.setNewData(getItems()));
        loadGroups(member);
    }

    private boolean isOwnerOf(Member member) {
        // The permission flag marks the device owner, whose own rows leave out the management
        // section in getItems.
        return member.permission;
    }

    private List<MultipleMenuItem> getItems() {
        List<MultipleMenuItem> items = new ArrayList<>();
        Member m = selectMember;
        // Items with types 1000, 1001 and 1003 carry no id or text and bracket the row groups;
        // type 2 rows show text and type 3 rows a toggle, as MultipleMenuItemAdapter lays them
        // out.
        items.add(new MultipleMenuItem(0, 1000, ""));
        items.add(new MultipleMenuItem(R.id.item_user_name, 2, MethodUtils.getString(R.string.remark_and_group), new MultipleMenuItem.ItemText(groupsText())));
        items.add(new MultipleMenuItem(0, 1001, ""));
        // Only the device owner manages other members; the owner's own rows stop here.
        if (CMDeviceUtils.isDeviceAdmin() && !isOwnerOf(m)) {
            items.add(new MultipleMenuItem(0, 1003, ""));
            items.add(new MultipleMenuItem(0, 1000, ""));
            items.add(new MultipleMenuItem(R.id.check_to_select_space, 2, MethodUtils.getString(R.string.user_upload_space), new MultipleMenuItem.ItemText(spaceText(m))));
            // On when authExtLink is 1, the value setExLinkPermission stores on success; 2 means
            // not allowed.
            items.add(new MultipleMenuItem(R.id.item_choose0, 3, MethodUtils.getString(R.string.user_create_exlink), new MultipleMenuItem.ItemToggle(m.authExtLink == 1)));
            // Inverted compared with the row above: familyPhoto 0 means allowed, matching the 0 or
            // 1 that setFamilyPhotoPermission sends.
            items.add(new MultipleMenuItem(R.id.item_choose1, 3, MethodUtils.getString(R.string.user_family_album), new MultipleMenuItem.ItemToggle(m.familyPhoto == 0)));
            items.add(new MultipleMenuItem(0, 1001, ""));
            items.add(new MultipleMenuItem(0, 1003, ""));
            items.add(new MultipleMenuItem(0, 1000, ""));
            items.add(new MultipleMenuItem(R.id.img_owner_tag, 2, MethodUtils.getString(R.string.user_transfer_owner), new MultipleMenuItem.ItemText("")));
            items.add(new MultipleMenuItem(R.id.item_unbind_device, 2, MethodUtils.getString(R.string.user_remove), new MultipleMenuItem.ItemText("")));
            items.add(new MultipleMenuItem(0, 1001, ""));
        }
        return items;
    }

    /**
     * The remark name, followed by the member's groups when it has any.
     */
    private String groupsText() {
        // Example: markName "Ann" with groups A and B gives "Ann (A; B)"; with no groups just
        // "Ann"; a null markName with group A gives " (A)".
        StringBuilder builder = new StringBuilder(selectMember.markName == null ? "" : selectMember.markName);
        for (int i = 0; i < selectGroups.size(); i++) {
            builder.append(i == 0 ? " (" : "; ").append(selectGroups.get(i));
        }
        if (!selectGroups.isEmpty()) {
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * uploadPermission 0: no limit, 1: up to limitCapacity GB, 2: no uploads.
     */
    private String spaceText(Member m) {
        // Example: uploadPermission 1 with limitCapacity 5 gives "5GB"; 0 and any other value fall
        // to the no-limit text.
        switch (m.uploadPermission) {
            case 1:
                return m.limitCapacity + "GB";
            case 2:
                return MethodUtils.getString(R.string.user_space_not_allowed);
            default:
                return MethodUtils.getString(R.string.user_space_no_limit);
        }
    }

    private void loadGroups(Member member) {
        // Groups are asked for by the member's accessId; onFailure and onFinish do nothing, so on
        // failure the rows keep the empty group list.
        DeviceCmdAgent.getInstance().getGroupListByUser(new GetGroupListByUser(member.accessId), new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                try {
                    GetAllGroupListResp resp = GsonUtils.createGson().fromJson(data, GetAllGroupListResp.class);
                    ArrayList<String> names = new ArrayList<>();
                    // A null response or list yields no names, which still replaces selectGroups
                    // for the selected member.
                    if (resp != null && resp.getList() != null) {
                        for (BaseGroupInfoModel g : resp.getList()) {
                            names.add(g.gName);
                        }
                    }
                    // A late answer for a member no longer selected is dropped.
                    if (member == selectMember && isAdded()) {
                        selectGroups = names;
                        mAdapter.setNewData(getItems());
                    }
                } catch (Throwable e) {
                    // A parse error is only logged, and the rows keep whatever groups were shown
                    // before.
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onFailure(StateException e, String errorMsg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Remark name or groups were saved in the editor.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshUserInfoEvent(RefreshUserInfoEvent event) {
        // The sticky event is removed at once so it is handled only once, and not delivered again
        // when a subscriber registers later.
        EventBus.getDefault().removeStickyEvent(event);
        Member member = event.getMember();
        // Matched by accessId rather than by reference, because the event carries the member as it
        // was edited, not necessarily selectMember itself.
        if (member == null || selectMember == null || member.accessId == null || !member.accessId.equals(selectMember.accessId)) {
            return;
        }
        selectMember.markName = member.markName;
        // A null group list keeps the current groups; only the remark name is always copied.
        if (event.getGroup() != null) {
            selectGroups = event.getGroup();
        }
        // The carousel is refreshed too, so the new remark name shows above the rows.
        mUserList.refreshMember(selectMember);
        mAdapter.setNewData(getItems());
    }

    private void setUploadSpace() {
        Member member = selectMember;
        // The request starts from the member's current setting, and the device capacity is passed
        // along to the choice.
        UserSetUploadPermissionReq req = new UserSetUploadPermissionReq(member.accessId, member.uploadPermission, member.limitCapacity);
        req.setMaxCapacity(CMDeviceUtils.getDeviceInfo2().capacity);
        // No checkbox in the popup, and the choice is sent to the device right away.
        new FragmentDatasHelper().userSetUploadPermission(context, false, true, req, (success, result) -> {
            // On cancel or device error success is false and the member keeps its old values.
            if (success) {
                UserSetUploadPermissionReq r = (UserSetUploadPermissionReq) result;
                member.uploadPermission = r.getUploadPermission();
                member.limitCapacity = r.getLimitCapacity();
                // The member object is updated even after a switch, but the rows are rebuilt only
                // if it is still selected.
                if (member == selectMember) {
                    mAdapter.setNewData(getItems());
                }
            }
        });
    }

    private void setExLinkPermission(boolean canCreate) {
        Member member = selectMember;
        // 1 allows creating external links and 2 forbids it; authExtLink stores the same value.
        int type = canCreate ? 1 : 2;
        DeviceCmdAgent.getInstance().authorExteral(new AuthorExternalReq(member.accessId, type), new ActionCallback() {
            @Override
            protected void onFinish(boolean isError, String info) {
                if (!isError) {
                    member.authExtLink = type;
                } else {
                    MethodUtils.showToast(context, "" + info);
                }
                // Rows are rebuilt from the member's stored fields, so after an error the toggle
                // returns to its previous state.
                refreshRows(member);
            }
        });
    }

    private void setFamilyPhotoPermission(boolean canUse) {
        Member member = selectMember;
        // 0 allows the family album and 1 forbids it, the reverse of the external-link encoding.
        int type = canUse ? 0 : 1;
        DeviceCmdAgent.getInstance().authorFamilyPhoto(new AuthorExternalReq(member.accessId, type), new ActionCallback() {
            @Override
            protected void onFinish(boolean isError, String info) {
                if (!isError) {
                    member.familyPhoto = type;
                } else {
                    MethodUtils.showToast(context, "" + info);
                }
                refreshRows(member);
            }
        });
    }

    private void refreshRows(Member member) {
        if (member == selectMember && isAdded()) {
            mAdapter.setNewData(getItems());
        }
    }

    private interface OperateCodeBack {
        /**
         * Receives the code entered in the dialog and runs the protected action with it.
         */
        void onCode(String code);
    }

    /**
     * Removing a member and handing the device over need the device's operation code.
     */
    private void withOperateCode(OperateCodeBack back) {
        // Without an operation code on the device no dialog opens and the action is not run.
        if (!hasOpCode()) {
            return;
        }
        new OperateCodeDialog(context, getStr(R.string.operation_need_code), code -> back.onCode(code), false).show();
    }

    private void removeMember(String code) {
        Member member = selectMember;
        PDialogUtil.startProgress(context);
        // Only the hashed code is sent; on error a toast shows and the member stays in the
        // carousel.
        ActionRemoteDS.getInstance().unBind(new UnBindRequest(member.accessId, sha1(code)), (isError, info) -> {
            PDialogUtil.stopProgress();
            if (isError) {
                MethodUtils.showToast(context, "" + info);
                return;
            }
            // The carousel drops the member and is handed onSwitchMember for its next selection;
            // the shared member list is reset and the manager page is told to refresh its title.
            mUserList.removeMember(member, this::onSwitchMember);
            V2UserListHelper.getInstance().reSetV2List();
            EventBus.getDefault().post(new V3UsersManagerFragment.ReSetTitleEvent());
        });
    }

    private void changeOwner(String code) {
        Member member = selectMember;
        PDialogUtil.startProgress(context);
        // On success the activity closes; on error the user stays here with a toast.
        ActionRemoteDS.getInstance().changeDeviceOwner(new ChangeDeviceOwnerRequest(member.accessId, sha1(code)), (isError, info) -> {
            PDialogUtil.stopProgress();
            if (isError) {
                MethodUtils.showToast(context, "" + info);
                return;
            }
            // This user is no longer the owner, so the owner-only pages are left.
            _mActivity.finish();
        });
    }

    /**
     * The operation code is sent as its SHA-1 hash, as for clearing the device.
     */
    private String sha1(String code) {
        return CMEncrypUtil.SHA1(code);
    }

    /**
     * Upload space of a member: the choice is made in {@link UserSpacePermissionPop} and, when
     * asked, sent to the device. The back gets the request with the choice in it.
     */
    public static class FragmentDatasHelper {

        public interface ActionBack {
            /**
             * success is true only when a choice was made and, if it was sent, the device accepted
             * it; result is always a UserSetUploadPermissionReq, the original one on cancel.
             */
            void onResult(boolean success, Object result);
        }

        public void userSetUploadPermission(Context context, boolean needShowCheckBox, boolean sendToDevice,
                                            UserSetUploadPermissionReq request, ActionBack back) {
            new UserSpacePermissionPop(context, needShowCheckBox, request, new UserSpacePermissionPop.CallBack() {
                @Override
                public void onSelect(UserSetUploadPermissionReq req) {
                    // Without sendToDevice the choice is handed back as successful, leaving the
                    // sending to the caller.
                    if (!sendToDevice) {
                        back.onResult(true, req);
                        return;
                    }
                    PDialogUtil.startProgress(context);
                    DeviceCmdAgent.getInstance().userSetUploadPermission(req, new ActionCallback() {
                        @Override
                        protected void onFinish(boolean isError, String info) {
                            // Progress is stopped first, so the toast and the back run with no
                            // spinner showing.
                            PDialogUtil.stopProgress();
                            if (isError) {
                                MethodUtils.showToast(context, "" + info);
                            }
                            back.onResult(!isError, req);
                        }
                    });
                }

                @Override
                public void onCancle() {
                    back.onResult(false, request);
                }
            }).showPopupWindow();
        }
    }
}
