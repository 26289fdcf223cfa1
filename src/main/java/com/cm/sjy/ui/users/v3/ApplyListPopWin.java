/*
 * Popup listing pending bind applications, with agree, refuse and choose-space actions on each
 * row. On construction it registers itself in UPushMsgHandler.applyListPopWin so other code can
 * reach the open popup, and it clears that reference on dismiss. The list field and the adapter
 * share one list: loadDatas fetches applications and hands the new list to the adapter, row clicks
 * index into the same list, and handled rows are removed through dealListData, which dismisses the
 * popup once the list is empty. Each decision is sent through ActionRemoteDS.confirmBind with an
 * upload permission and a capacity limit.
 */
package com.cm.sjy.ui.users.v3;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.protocol.wxj.ConfirmBindReq;
import com.cm.sjy.protocol.wxj.GetApplyBindListResp;
import com.cm.sjy.protocol.wxj.UserSetUploadPermissionReq;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.TimeHelper;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class ApplyListPopWin extends BasePopupWindow {
    /**
     * Host activity cast from getContext(); the constructor throws ClassCastException if the popup
     * is not created over a SupportActivity.
     */
    private SupportActivity context;
    @ViewInject(R.id.recy)
    private RecyclerView mRecyclerView;

    public ApplyListPopWin(Context context) {
        super(context);
        this.context = (SupportActivity) getContext();
        this.setAlignBackground(false);
        this.setOutSideDismiss(true);
        this.setBackPressEnable(true);

        // Static handle for code outside the popup; the dismiss listener below resets it to null.
        UPushMsgHandler.applyListPopWin=this;
//        添加布局
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Field initializers run after super(context) returns, so list is a fresh empty ArrayList
        // here and the adapter starts with no rows.
        mAdapter = new PopAdapter(list);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            GetApplyBindListResp.ApplyEntity applyEntity = list.get(position);
            switch (view.getId()) {
                case R.id.btn_agree:
                    // Plain agree and refuse send permission 0 and capacity 0.
                    applyActionTodo(true, applyEntity, 0, 0, position);
                    break;
                case R.id.btn_refuse:
                    applyActionTodo(false, applyEntity, 0, 0, position);
                    break;
                case R.id.check_to_select_space:
                    // The request starts at permission 0 and capacity 0, with the maximum capacity
                    // taken from the cached device info. Only a successful result from the
                    // settings helper goes on to agree, using the permission and capacity chosen
                    // there.
                    UserSetUploadPermissionReq request = new UserSetUploadPermissionReq(applyEntity.accessId, 0, 0);
                    request.setMaxCapacity(LoadDeviceInfo2.loadCacheDeviceInfo2(WorkApp.accessId, applyEntity.deviceId).capacity);
                    new V3UserFragment.FragmentDatasHelper().userSetUploadPermission(context, true, false, request,
                            (sucess, result) -> {
                                if (sucess) {
                                    UserSetUploadPermissionReq result1 = (UserSetUploadPermissionReq) result;
                                    applyActionTodo(true, applyEntity, result1.getUploadPermission(), result1.getLimitCapacity(), position);
                                }
                            });
                    break;
                default:
                    break;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The list is always empty at this point, so every new popup fetches the applications from
        // the server.
        if (list.isEmpty()) {
            loadDatas();
        }

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                UPushMsgHandler.applyListPopWin=null;
            }
        });
    }

    /**
     * Shows a progress dialog and sends the decision; the callback stops the dialog. In one branch
     * it shows the returned message as a toast; in the other it posts RefreshApplyListEvent for
     * other subscribers and removes the row at position.
     */
    public void applyActionTodo(boolean isAgree, GetApplyBindListResp.ApplyEntity applyEntity, int permission, int capacity, int position) {
        PDialogUtil.startProgress(getContext());
        ConfirmBindReq confirmBind = new ConfirmBindReq(applyEntity.accessId, isAgree, applyEntity.deviceId);
        confirmBind.setUploadPermission(permission);
        confirmBind.setLimitCapacity(capacity);
        ActionRemoteDS.getInstance().confirmBind(confirmBind, (sucess, error) -> {
            PDialogUtil.stopProgress();
            if (sucess) {
                MethodUtils.showToast(context, error);
            } else if (!sucess) {
                EventBus.getDefault().post(new RefreshApplyListEvent(applyEntity, isAgree));
                dealListData(position);
            }
        });
    }

    /**
     * Removes by index, so position must still match list. After the last row is removed, or if
     * removal throws, the popup dismisses; otherwise the adapter is given the shortened list.
     */
    private void dealListData(int position) {
        try {
            list.remove(position);
            if (list == null || list.size() == 0) {
                this.dismiss();
            } else {
                mAdapter.setNewData(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }
    }

    @Override
    public View onCreateContentView() {
        // Injects against the inflated view so the @ViewInject field and the @Event close handler
        // bind to this popup's children.
        View view = createPopupById(R.layout.dialog_apply_list);
        x.view().inject(this, view);
        return view;
    }

    @Event(value = {R.id.btn_close})
    private void onCloseApplyList(View view) {
        this.dismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }

    /**
     * Shared with the adapter: loadDatas swaps in the server list and passes it to setNewData,
     * which keeps click positions aligned with the rows.
     */
    List<GetApplyBindListResp.ApplyEntity> list = new ArrayList<>();

    private PopAdapter mAdapter;

    public class PopAdapter extends BaseQuickAdapter<GetApplyBindListResp.ApplyEntity, BaseViewHolder> {
        public PopAdapter(List<GetApplyBindListResp.ApplyEntity> data) {
            super(R.layout.item_apply_list_new, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GetApplyBindListResp.ApplyEntity data) {
            helper.setText(R.id.user_name, data.applyUserName)
                    .setText(R.id.content, MethodUtils.getString(R.string.dialog_apply_list_info, TimeHelper.millis2StringYMD(data.reqDate), data.deviceOwnerName))
                    .addOnClickListener(R.id.btn_refuse)
                    .addOnClickListener(R.id.btn_agree)
                    .addOnClickListener(R.id.check_to_select_space);
            ImageView img_thumb = helper.getView(R.id.img_thumb);
            WorkApp.finalBitmap.displayCircle(img_thumb, data.applyHeadImg);
            // The choose-space control is shown only when deviceSN and appCode allow per-user file
            // permissions; setGone hides it otherwise.
            boolean b = CMDeviceUtils.canControlPersonalFilePermission(data.deviceSN, data.appCode);
            helper.setGone(R.id.check_to_select_space, b);
        }
    }


    public void loadDatas() {
        // Requests applications with an empty device id, whereas ApplyListItemView passes the
        // current device's id.
        DeviceCmdAgent.getInstance().getApplyBindList("", new ActionCallback() {

            @Override
            public void onHttpBaseSuccess(int code, String resultCode, String data) throws JSONException {
                super.onHttpBaseSuccess(code, resultCode, data);
                GetApplyBindListResp dataModel = GsonUtils.createGson().fromJson(data, GetApplyBindListResp.class);
                list = dataModel.list;
                mAdapter.setNewData(list);

            }

            @Override
            protected void onFinish(boolean httpResult, String data) {
                // Stops the progress dialog on every finish and dismisses the popup when the
                // adapter has no rows, so an empty or failed first load does not leave an empty
                // popup open.
                PDialogUtil.stopProgress();
                if (httpResult){
                    MethodUtils.showToast(context, data);
                }

                if (mAdapter.getData().isEmpty()){
                    ApplyListPopWin.this.dismiss();
                }
            }
        });
    }
}
