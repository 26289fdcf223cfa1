/*
 * Shows a paged list of family members and lets the user open an album to everyone or to chosen
 * members, with a switch for whether others may add photos. The "state" argument decides what the
 * confirm button does. State 0 (new album) sends the chosen ids back as a sticky event. State 1
 * (edit) saves the album settings. State 2 (personal album) converts it to family sharing. The
 * `members` ids chosen at setup pre-select rows as each page loads, and the adapter's selection is
 * read on confirm.
 */
package com.cm.sjy.ui.photoalbum;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.animations.RotateDown;
import com.cm.sjy.animations.RotateUp;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.GetChooseUserListReq;
import com.cm.sjy.protocol.response.GetV2UserListResp;
import com.cm.sjy.ui.photoalbum.adaper.FamilyPermissionUserGroupAdapter;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.ui.photoalbum.service.CreatePhotoAlbumReq;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.CMRadioGroup;
import com.cm.weixiangji.R;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * 家人权限设置
 */
public class FamilyPermissionSetFragment extends LoadMoreFragment<FamilyPermissionUserGroupAdapter> {
    @ViewInject(R.id.radioGroup)
    CMRadioGroup radioGroup;
    @ViewInject(R.id.user_group_list)
    View user_group_list;
    @ViewInject(R.id.allow_to_add)
    View allow_to_add;
    @ViewInject(R.id.title_center)
    TextView title_center;
    @ViewInject(R.id.mImgArrow)
    ImageView mImgArrow;
    @ViewInject(R.id.switch1)
    SwitchCompat switch1;

    AlbumsBean albumsBean;

    /**
     * Account ids to pre-select; filled in initView before any page is converted.
     */
    private List<String> members = new ArrayList<>();


    /**
     * State comes from the caller; list must be a Serializable list of account ids, or the cast
     * throws ClassCastException.
     */
    public static FamilyPermissionSetFragment newInstance(int state, List<String> list) {
        Bundle bundle = new Bundle();
        FamilyPermissionSetFragment fragment = new FamilyPermissionSetFragment();
        bundle.putSerializable("datas", (Serializable) list);
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Editing entry: "datas" must be an AlbumsBean. TYPE_PERSONAL leads to state 2 (switch to
     * family sharing); any other type leads to state 1 (edit).
     */
    public static FamilyPermissionSetFragment newInstance(Serializable serializable) {
        Bundle bundle = new Bundle();
        FamilyPermissionSetFragment fragment = new FamilyPermissionSetFragment();
        bundle.putSerializable("datas", serializable);
        AlbumsBean bean = ((AlbumsBean) serializable);
        bundle.putInt("state", bean.getType() == PhotoService.AlbumType.TYPE_PERSONAL ? 2 : 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 0表示 新建相册
     * 1表示 相册编辑
     * 2表示 转为家人共享
     */
    private int getState() {
        // A missing "state" key reads as 0, so the fragment falls back to new-album mode.
        return getArguments().getInt("state", 0);
    }


    @Override
    protected void initView() {
        super.initView();
        if (getState() == 0) {
            title_center.setText(getStr(R.string.photoalbum_create_public_title));
            title_center.setTypeface(Typeface.DEFAULT);
            allow_to_add.setVisibility(View.GONE);
            // In state 0, "datas" holds the id list from the first newInstance, not an AlbumsBean,
            // so albumsBean stays null here.
            members.addAll((Collection<? extends String>) getArguments().getSerializable("datas"));
            user_group_list.setVisibility(View.GONE);
        } else if (getState() == 1) {
            title_center.setText(getStr(R.string.apply_set_permission));
            allow_to_add.setVisibility(View.VISIBLE);
            albumsBean = (AlbumsBean) getArguments().getSerializable("datas");
            // The switch shows "allowed to add", the inverse of the bean's isforbid flag.
            switch1.setChecked(!albumsBean.isIsforbid());
            // OPEN_TYPE_PART means restricted to chosen members. Only user entries are collected
            // here and written back to the bean, and they become the pre-selection.
            if (albumsBean.getOpentype() == PhotoService.AlbumOpenType.OPEN_TYPE_PART) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < albumsBean.getUserInfos().size(); i++) {
                    if (albumsBean.getUserInfos().get(i).isUser()) {
                        list.add(albumsBean.getUserInfos().get(i).getAccessId());
                    }
                }
                albumsBean.setAccessId(list);
                members.addAll(albumsBean.getAccessId());
            }
        } else if (getState() == 2) {
            albumsBean = (AlbumsBean) getArguments().getSerializable("datas");
            title_center.setText(getStr(R.string.apply_set_permission));
            allow_to_add.setVisibility(View.VISIBLE);
            switch1.setChecked(true);//home界面转让相册，默认开启转入
            // Replaced with an empty list, so the member list starts collapsed in this state.
            members = new ArrayList<>();
        }

        mImgArrow.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_button1) {
                user_group_list.setVisibility(View.GONE);
                YoYo.with(new RotateUp()).duration(200).playOn(mImgArrow);
            } else {
                user_group_list.setVisibility(View.VISIBLE);
                YoYo.with(new RotateDown()).duration(200).playOn(mImgArrow);
            }
        });

        // With no pre-selection, option 1 stays in effect and the list is hidden; the arrow
        // animation is posted to run later.
        if (members.isEmpty()) {
            user_group_list.setVisibility(View.GONE);
            x.task().post(() -> {
                YoYo.with(new RotateUp()).duration(200).playOn(mImgArrow);
            });

        } else {
            // Any pre-selected id means option 2, so the list is shown expanded.
            radioGroup.check(R.id.radio_button2);
            YoYo.with(new RotateDown()).duration(200).playOn(mImgArrow);
            user_group_list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected FamilyPermissionUserGroupAdapter initAdapter() {
        return new FamilyPermissionUserGroupAdapter(new ArrayList<>());
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Transparent 16dp dividers with 16dp side margins, used only as spacing between rows.
        return new HorizontalDividerItemDecoration.Builder(context).marginResId(R.dimen.dp16,
                R.dimen.dp16).sizeProvider((i, view) -> (int) MethodUtils.getDimension(R.dimen.dp16)).colorProvider((i, view) -> MethodUtils.getColor(R.color.transparent)).build();
    }

    @Override
    protected void getData() {
        // Requests page `pageNo`; the JSON body is parsed as GetV2UserListResp and turned into
        // rows, which also updates the adapter selection.
        DeviceCmdAgent.getInstance().getChooseUserList(new GetChooseUserListReq(pageNo), HttpInter(new Back() {
            @Override
            public List responseToListPathEntity(String uuid) {
                GetV2UserListResp getChooseUserListResp = new Gson().fromJson(uuid, GetV2UserListResp.class);
                return convertResponse2ListPathEntity(getChooseUserListResp);
            }

            @Override
            public void onSuccess() {
            }
        }));
    }

    @Event(value = {R.id.btn_left, R.id.btn_right})
    private void onClick(View view) {
        // Repeated taps on the same button within the utility's interval are dropped.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (view.getId() == R.id.btn_left) {
            backListener(view);
        } else if (view.getId() == R.id.btn_right) {
            // States 0 and 2 have their own handlers; every other state, in practice 1, saves the
            // edited settings.
            if (getState() == 0) {
                chooseToBack(view);
            }else if (getState()==2){
                changePerToHome(view);
            } else {
                chooseToSubmit(view);
            }
        }
    }

    /**
     * Option 1 gives OPEN_TYPE_ALL (everyone). Otherwise OPEN_TYPE_PART with the selected
     * members' account ids. With no selection the toast shows here, accessIds is left unset, and
     * callers test it again.
     */
    private CreatePhotoAlbumReq createReq() {
        // Reads albumsBean.getId(), so it is only reached in states 1 and 2, where the bean is
        // set. Example: two selected rows holding ids X and Y give accessIds [X, Y].
        CreatePhotoAlbumReq req = new CreatePhotoAlbumReq();
        req.setAlbumId(albumsBean.getId());
        req.setIsforbid(!switch1.isChecked());
        if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button1) {
            req.setOpentype(PhotoService.AlbumOpenType.OPEN_TYPE_ALL);
        } else {
            req.setOpentype(PhotoService.AlbumOpenType.OPEN_TYPE_PART);
            if (mAdapter.getSelected().isEmpty()) {
                MethodUtils.showToast(context, R.string.please_select);
            } else {
                List<String> list = new ArrayList<>();
                for (Model model : mAdapter.getSelected()) {
                    for (int i = 0; i < model.members.size(); i++) {
                        list.add(model.members.get(i).accessId);
                    }
                }
                req.setAccessIds(list);
            }
        }
        return req;
    }

    /**
     * 家人共享授权设置
     */
    private void changePerToHome(View view){
        // Same request as an edit, but sent through the convert-to-family call.
        CreatePhotoAlbumReq req = createReq();
        if (req.getOpentype() == PhotoService.AlbumOpenType.OPEN_TYPE_PART && req.getAccessIds().isEmpty()) {
            MethodUtils.showToast(context, R.string.please_select);
        } else {
            PDialogUtil.startProgress(context);
            PhotoService photoService=new PhotoService();
            photoService.changePerToHome(req, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int statusCode, String msg, String response) {
                    // The progress dialog closes before the result is checked, so it closes on
                    // failure too.
                    PDialogUtil.stopProgress();
                    if (isSuccess()) {
                        PDialogUtil.stopProgress();
                        MethodUtils.showToast(context, R.string.string_album_to_share_success);
                        // Sticky, so the album picker still gets the refresh if it subscribes
                        // later; the list page is told the album is now family type, by subject.
                        EventBus.getDefault().postSticky(new AddImgToAlbumFindAllFragment.onRefreshEvent());
                        //相册列表页刷新
                        EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(PhotoService.AlbumType.TYPE_FAMILY,albumsBean.getSubject()));

                        _mActivity.onBackPressed();
                    } else {
                        showToast(msg);
                    }
                }
            });
        }

    }



    private void chooseToSubmit(View view) {
        CreatePhotoAlbumReq req = createReq();
        if (req.getOpentype() == PhotoService.AlbumOpenType.OPEN_TYPE_PART && req.getAccessIds().isEmpty()) {
            MethodUtils.showToast(context, R.string.please_select);
        } else {
            PDialogUtil.startProgress(context);
            // The local bean takes the new values before the request is sent, so it holds them
            // however the call ends.
            albumsBean.setIsforbid(req.isIsforbid());
            albumsBean.setOpentype(req.getOpentype());
            albumsBean.setAccessId(req.getAccessIds());
            PhotoService photoService=new PhotoService();
            photoService.modifyAlbumSetting(req, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int statusCode, String msg, String response) {
                    PDialogUtil.stopProgress();
                    if (isSuccess()) {
                        // On success the info page is refreshed through a sticky event and the
                        // list through the edited bean, then the screen closes.
                        EventBus.getDefault().postSticky(new PhotoAlbumInfoFragment.AlbumInfoChangeEvent());
                        EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(albumsBean, false));
                        _mActivity.onBackPressed();
                    } else {
                        showToast(msg);
                    }
                }
            });
        }

    }

    private void chooseToBack(View view) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button1) {
            // An empty id list stands for "everyone"; it is posted sticky so the create screen
            // gets it after returning.
            EventBus.getDefault().postSticky(new CreatePhotoAlbumFragment.SelectMenberEvent(new ArrayList<>()));
            backListener(view);
        } else {
            if (mAdapter.getSelected().isEmpty()) {
                MethodUtils.showToast(context, R.string.please_select);
            } else {
                new ComAsyncTask(context, true) {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Ids are collected on the background thread, and navigation waits for
                        // onPostExecute, so the event is posted before going back.
                        List<String> list = new ArrayList<>();
                        for (Model model : mAdapter.getSelected()) {
                            for (int i = 0; i < model.members.size(); i++) {
                                list.add(model.members.get(i).accessId);
                            }
                        }
                        EventBus.getDefault().postSticky(new CreatePhotoAlbumFragment.SelectMenberEvent(list));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        backListener(view);
                    }
                }.execute();
            }
        }
    }

    @Override
    protected void setEmptyState() {
        // Guarded because the multi-state view may not exist yet when this is called.
        if (mMultiStateView != null) {
            mMultiStateView.setEmptyStateAndContentOnce(R.drawable.empty_no_group, MethodUtils.getString(R.string.string_no_group));
        }
    }


    /**
     * Wraps each member except the signed-in account in a one-member row. Example: members = [A],
     * page 2 returns B and C, and A's row from page 1 is selected. B and C stay unselected, and
     * A's old row is kept because A is not on this page. A row on a reloaded page is selected only
     * when its id is in `members`.
     */
    protected List<Model> convertResponse2ListPathEntity(GetV2UserListResp s) {
        List<Model> datas = new ArrayList<>();
        List<Model> seles = new ArrayList<>();
        List<String> loaded = new ArrayList<>();
        for (Member member : s.list) {
            if (!member.accessId.equals(WorkApp.accessId)) {
                Model model = new Model();
                model.members.add(member);
                model.name = member.markName;
                model.desc = member.markName;
                // Matching rows are pre-selected. Selected rows from other loaded pages stay
                // selected.
                if (members.contains(member.accessId)) {
                    seles.add(model);
                }
                datas.add(model);
                loaded.add(member.accessId);
            }
        }
        for (Model old : mAdapter.getSelected()) {
            if (!loaded.contains(old.members.get(0).accessId)) {
                seles.add(old);
            }
        }
        mAdapter.setSelected(seles);
        return datas;
    }

    /**
     * Returns the members whose accessId is in uids, in input order; an empty uids gives an empty
     * list.
     */
    private List<Member> getMembers(List<Member> member, List<String> uids) {
        List<Member> members = new ArrayList<>();
        for (Member m : member) {
            if (uids.contains(m.accessId)) {
                members.add(m);
            }
        }
        return members;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_family_permission_setting;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return false;
    }

    /**
     * One selectable row; `members` holds the accounts it stands for, and this fragment always
     * builds it with one. Selected rows are flattened into accessIds on confirm.
     */
    public class Model {
        public int id = -1;
        public String name;
        public String desc;
        public List<Member> members = new ArrayList<>();
    }
}
