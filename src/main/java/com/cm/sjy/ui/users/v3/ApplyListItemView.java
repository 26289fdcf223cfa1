/*
 * Compact header view that summarizes pending bind applications. For device admins it fetches the
 * current device's application list, keeps it in a field, and shows up to three applicant avatars,
 * hiding itself when nothing is pending. Tapping it opens ApplyListPopWin, where each application
 * is handled. When a refresh event arrives, the handled entry is dropped from the local list so
 * the avatars update at once, and the list is then fetched again from the server.
 */
package com.cm.sjy.ui.users.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.section.UsersAuthSection;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.wxj.GetApplyBindListResp;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplyListItemView extends FrameLayout {

    @ViewInject(R.id.user_icons1)
    ImageView user_icons1;

    @ViewInject(R.id.user_icons2)
    ImageView user_icons2;

    @ViewInject(R.id.user_icons3)
    ImageView user_icons3;

    @ViewInject(R.id.layout_user_icons)
    ConstraintLayout   layout_user_icons;
    public ApplyListItemView(Context context) {
        super(context);
    }

    public ApplyListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplyListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_apply_list_item, this);
        x.view().inject(this);

    }


    /**
     * Latest application list from the server; it is null until the first successful load and is
     * replaced, not merged, by each load.
     */
    private List<GetApplyBindListResp.ApplyEntity> list;

    public void loadVerfList() {
        // Non-admins never send a request, so for them list stays null.
        if (CMDeviceUtils.isDeviceAdmin()) {
            DeviceCmdAgent.getInstance().getApplyBindList(WorkApp.getDeviceModel().getDeviceId(), new ActionCallback(){
                private List<UsersAuthSection> results = new ArrayList<>();
                @Override
                public void onHttpBaseSuccess(int code, String resultCode, String data) throws JSONException {
                    super.onHttpBaseSuccess(code, resultCode, data);
                    GetApplyBindListResp dataModel = GsonUtils.createGson().fromJson(data, GetApplyBindListResp.class);
                    list=   dataModel.list;
                    checkApplyList();
                }

                @Override
                protected void onFinish(boolean httpResult, String data) {

                }
            });
        }
    }


    /**
     * Example: three or more entries show avatars 1 to 3 from the first three entries; two entries
     * show avatars 1 and 2 and hide avatar 3; one entry shows only avatar 1. An empty or null list
     * hides the whole view instead.
     */
    private void checkApplyList() {
        if (list != null && list.size() > 0) {
//            用户头像显示最多三个
            setVisibility(View.VISIBLE);
            layout_user_icons .setVisibility(View.VISIBLE);
            user_icons1.setVisibility(View.VISIBLE);

            WorkApp.finalBitmap.displayCircle(user_icons1, list.get(0).applyHeadImg);
            if (list.size()>=3){
                user_icons3.setVisibility(View.VISIBLE);
                user_icons2.setVisibility(View.VISIBLE);
                WorkApp.finalBitmap.displayCircle(user_icons3, list.get(2).applyHeadImg);
                WorkApp.finalBitmap.displayCircle(user_icons2, list.get(1).applyHeadImg);
            }else if(list.size()>=2){
                user_icons3.setVisibility(View.GONE);
                user_icons2.setVisibility(View.VISIBLE);
                WorkApp.finalBitmap.displayCircle(user_icons2, list.get(1).applyHeadImg);
            }else{
                user_icons3.setVisibility(View.GONE);
                user_icons2.setVisibility(View.GONE);
            }
        }else{
            setVisibility(View.GONE);
        }
    }


    /**
     * Click handler bound by xUtils; fast double taps are dropped, and nothing opens while there
     * is no pending application.
     */
    @Event(value = {R.id.user_icons_layout})
    private void toApplyUser(View view) {
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }
        new ApplyListPopWin(getContext()).showPopupWindow();
    }

    /**
     * Removes the handled entry by object match for an immediate local update, then reloads the
     * list from the server; any exception is only logged, so a bad event does not crash the view.
     */
    public void onRefreshApplyListEvent(RefreshApplyListEvent event) {
        try {
            if (this.list != null) {
                list.remove(event.applyEntity);
                checkApplyList();
            }
            loadVerfList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
