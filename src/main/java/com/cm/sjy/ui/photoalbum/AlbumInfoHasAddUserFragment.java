/*
 * Shows, in a five-column grid, the members of an album who have added photos, with the owner
 * first. When the current user owns the album, an extra tile with access id "-1" follows the
 * members and switches on edit mode. Edit mode lives in the adapter's isEditModel and changes only
 * through EditToolbarVisibleEvent. Leaving edit mode happens via back, the exit-edit menu event or
 * the select-all menu event, each of which posts that event with false. In edit mode, tapping a
 * member other than the owner opens a confirmation dialog, and confirming sends exitFamilyAlbum
 * for that member.
 */
package com.cm.sjy.ui.photoalbum;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.ui.photoalbum.service.ExitFamilyAlbumReq;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.weixiangji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

public class AlbumInfoHasAddUserFragment extends BackFragment {
    public static AlbumInfoHasAddUserFragment newInstance(Serializable albumModel) {
        Bundle args = new Bundle();
        args.putSerializable("DATA", albumModel);
        AlbumInfoHasAddUserFragment fragment = new AlbumInfoHasAddUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        setV3CenterTitle("相册成员");
    }

    AlbumsBean albumsBean;

    @Override
    protected void initData() {
        // The "DATA" argument must be an AlbumsBean with a non-null owner and user list, because
        // the loop and every owner comparison below dereference them.
        albumsBean = (AlbumsBean) getArguments().getSerializable("DATA");
        List<UserInfosBean> userInfosBeanList = new ArrayList<>();
        UserInfosBean ownerBean = null;
        for (int i = 0; i < albumsBean.getUserInfos().size(); i++) {
            UserInfosBean bean = albumsBean.getUserInfos().get(i);
            // Only users marked as having added photos are shown. The owner is set aside so it can
            // be placed first.
            if (bean.isAddPhoto()) {
                if (albumsBean.getOwner().equals(bean.getAccessId()))
                    ownerBean = bean;
                else
                    userInfosBeanList.add(bean);
            }
        }
        if (ownerBean != null)
            userInfosBeanList.add(0, ownerBean);

        // The "-1" tile is left out only when the owner is the only member shown. For example,
        // owner plus two members gives size 3, so the tile is added; owner alone gives size 1, so
        // it is not; no owner and no members gives size 0, so it is added. In each case it is
        // added only if the current user is the owner.
        if (ownerBean == null || userInfosBeanList.size() != 1) {
            if (albumsBean.getOwner().equals(WorkApp.accessId)) {
                UserInfosBean bean = new UserInfosBean();
                bean.setAccessId("-1");
                userInfosBeanList.add(bean);
            }
        }


        mAdapter = new RecyclerViewAdapter(userInfosBeanList);
        recycler.setLayoutManager(new NoBugGridLayoutManager(context, 5));
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Repeated fast taps on the same view id are dropped before any action.
                if (ViewClickUtil.isFastDoubleClick(view.getId())) return;

                UserInfosBean userInfosBean = mAdapter.getItem(position);

                // Outside edit mode, the "-1" tile enters edit mode by posting the event that
                // setEditToolbarVisible handles. In edit mode, taps on that tile do nothing.
                if (userInfosBean.getAccessId().equals("-1") && !mAdapter.isEditModel) {
                    EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
                } else if (mAdapter.isEditModel && !userInfosBean.getAccessId().equals("-1")) {
                    // The owner's row never opens the delete dialog, even in edit mode.
                    if (!albumsBean.getOwner().equals(userInfosBean.getAccessId())) {//非创建人还务删除
                        deletePersionAlbumPhotos(position, userInfosBean.getAccessId());
                    }
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_has_add_user;
    }

    @ViewInject(R.id.recycler)
    protected RecyclerView recycler;

    RecyclerViewAdapter mAdapter;


    @Override
    public boolean onBackPressedSupport() {
        // Back in edit mode is consumed and only leaves edit mode, through
        // onMenuExitEditStatusEvent.
        if (mAdapter.isEditModel) {
            EventBus.getDefault().post(new MenuExitEditStatusEvent());
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * The selected count is ignored; the toolbar's select-all label is always the success text.
     */
    @Override
    public void setTxtSelectedNum(SelectedNumChangeEvent selectedNumChangeEvent) {
        setEditToolbarSelectAllTxt(R.string.string_menu_success);
    }

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent editToolbarVisibleEvent) {
        super.setEditToolbarVisible(editToolbarVisibleEvent);

        // The whole list is rebound because convert reads isEditModel to show delete badges and to
        // hide the "-1" tile.
        mAdapter.isEditModel = editToolbarVisibleEvent.isVisible;
        mAdapter.notifyDataSetChanged();
        setEditToolbarSelectAllTxt(R.string.string_menu_success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent menuExitEditStatusEvent) {
        EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent menuSelectAll) {
        // With its label set to the success text, select-all acts as the done button and leaves
        // edit mode.
        EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
    }

    /**
     * The row index is captured when the dialog opens and is used to remove that row only after
     * the server call finishes.
     */
    private void deletePersionAlbumPhotos(int index, String deleteAcceddId) {
        NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int id) {
                PDialogUtil.startProgress(context);
                ExitFamilyAlbumReq req = new ExitFamilyAlbumReq();
                req.albumId = albumsBean.getId();

                req.delAccessId = deleteAcceddId;
                // onFinish runs whatever code comes back; the row is removed and the sticky
                // refresh posted only when the server removed the member.
                new PhotoService().exitFamilyAlbum(req, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String msg, String data) {
                        // The progress dialog is stopped before the success check, so both failure
                        // and success dismiss it.
                        PDialogUtil.stopProgress();
                        if (!isSuccess()) {
                            showToast(msg);
                            return;
                        }
                        // Sticky, so an AddToAlbumResultEvent subscriber that registers later
                        // still receives it.
                        EventBus.getDefault().postSticky(new PhotoAlbumInfoFragment.AddToAlbumResultEvent());
                        mAdapter.remove(index);
                        mAdapter.notifyDataSetChanged();
                    }

                });
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.string_album_delete3_title), getStr(R.string.string_album_delete3_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {

                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_ok)).setActionNameColor(R.color.dialog_item_color_1));
                // Adds the confirm action before handing the list to the default implementation.
                return super.datas(datas);
            }
        });

        normalListDialog.show();

    }

    /**
     * Binds member tiles. The "-1" entry and the album owner get special rendering, and
     * isEditModel controls the delete badges.
     */
    class RecyclerViewAdapter extends BaseQuickAdapter<UserInfosBean, CMViewHolder> {
        public boolean isEditModel = false;


        public RecyclerViewAdapter(List<UserInfosBean> data) {
            super(R.layout.item_share_user_list_h, data);
        }

        @Override
        protected void convert(CMViewHolder holder, UserInfosBean item) {
            ImageView imageView = holder.getView(R.id.image_admin);
            // The "-1" tile shows the delete-member icon with no name or badges and is hidden
            // while edit mode is on.
            if (item.getAccessId().equals("-1")) {
                holder.setImageResource(R.id.image_icon, R.drawable.ic_del_member);
                imageView.setVisibility(View.GONE);
                holder.setText(R.id.txt_name, "");
                holder.setVisible(R.id.image_delete, false);
                holder.setVisible(R.id.image_icon, !isEditModel);
            } else {
                holder.setVisible(R.id.image_delete, isEditModel);
                holder.setText(R.id.txt_name, item.getNickName());
                holder.setVisible(R.id.image_icon, true);
                WorkApp.finalBitmap.displayCircle((ImageView) holder.getView(R.id.image_icon), item.getHeadImg());

                // The owner gets the admin badge, and the delete badge set above is switched off
                // again, so the owner never looks deletable.
                if (albumsBean.getOwner().equals(item.getAccessId())) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.user_gly);
                    holder.setVisible(R.id.image_delete, false);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

        }


    }
}
