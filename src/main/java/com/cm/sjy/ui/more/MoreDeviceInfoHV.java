/*
 * Header view for the "more" screen that shows the current device's name, storage bar and online
 * state, plus either up to three user avatars with a member count or a pending-apply notice. A
 * package card is also shown, but only when CMDeviceUtils.isCMP() is true. init inflates the
 * layout, binds the fields through xUtils injection and draws user info once. The host calls
 * onSupportVisible to refresh every part, and some results come back through callbacks. The
 * hasNewApply field stops later user redraws from replacing the apply notice, and the static
 * isAPOn keeps the last access-point flag read from the device.
 */
package com.cm.sjy.ui.more;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.openedition.service.OpenDevicePackageStateResp;
import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.ui.openedition.service.TaoCanRequestHelper;
import com.cm.sjy.ui.users.UsersManagerActivity;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import views.OnLineImageView;

public class MoreDeviceInfoHV extends FrameLayout {
    /**
     * Written only by getDeviceState's success callback; it keeps its last value (false at start)
     * when a request fails or its data cannot be parsed.
     */
    public static boolean isAPOn;
    @ViewInject(R.id.txt_device_name)
    TextView mTxtDeviceName;
    @ViewInject(R.id.txt_device_storage_info)
    TextView mTxtStorageInfo;

    @ViewInject(R.id.progressBar2)
    ProgressBar mPb;
    @ViewInject(R.id.img_icon)
    ImageView mImgIcon;
    Context context;
    @ViewInject(R.id.user_icons1)
    ImageView user_icons1;
    @ViewInject(R.id.user_icons2)
    ImageView user_icons2;
    @ViewInject(R.id.user_icons3)
    ImageView user_icons3;
    @ViewInject(R.id.image_device_status)
    OnLineImageView image_device_status;
    @ViewInject(R.id.layout_user_icons)
    ConstraintLayout layout_user_icons;
    @ViewInject(R.id.txt_header_tip)
    TextView txt_header_tip;
    @ViewInject(R.id.image_red)
    ImageView image_red;
    /**
     * Set from the hasNewApply callback; while true, setUserInfo returns at once so the red dot
     * and apply tip stay in place.
     */
    boolean hasNewApply = false;
    @ViewInject(R.id.txt_online_state)
    TextView txt_online_state;


    //套餐
    @ViewInject(R.id.layout_space)
    View layout_space;
    @ViewInject(R.id.device_taocan_layout)
    ConstraintLayout device_taocan_layout;
    @ViewInject(R.id.taocan_title)
    TextView taocan_title;
    @ViewInject(R.id.taocan_title_hint)
    TextView taocan_title_hint;
    @ViewInject(R.id.taocan_time)
    TextView taocan_time;
    @ViewInject(R.id.taocan_to_open_action)
    TextView taocan_to_open_action;
    @ViewInject(R.id.taocan_arrow_right)
    ImageView taocan_arrow_right;


    public MoreDeviceInfoHV(Context context) {
        super(context);
        init(context);
    }

    public MoreDeviceInfoHV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MoreDeviceInfoHV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors route here, and injection must run before setUserInfo because that
     * method reads the injected views.
     */
    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.header_more_device_new_info, this);
        x.view().inject(this);
        setUserInfo();
    }


    @Event(R.id.layout_device_info)
    private void deviceInfo(View v) {
        // Rapid repeat taps on the same view id are dropped, so only one device-info screen is
        // launched.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        MethodUtils.onUMengEvent(context, "EVENT_387");
        MoreActivity.startActivityDeviceInfo(context);
    }


    /**
     * The four refreshes do not depend on each other; the user list and apply state are applied
     * later, inside callbacks.
     */
    public void onSupportVisible() {
        refreshDeviceInfo();
        getUsers();
        getDeviceState();
        refreshTaoCanInfo();
    }

    /**
     * 刷新设备的信息
     */
    private void refreshDeviceInfo() {
        mTxtDeviceName.setText(CMDeviceUtils.getDeviceName());
        String totalSize = CMDeviceUtils.getDeviceInfo2().getCapacity();
        String usedSize = CMDeviceUtils.getDeviceInfo2().getUserdCapacity();
        // The edit_tip format receives the used size first and the total size second.
        String des = String.format(MethodUtils.getString(R.string.edit_tip), usedSize, totalSize);
        mTxtStorageInfo.setText(des);
        mImgIcon.setImageResource(CMDeviceUtils.getDeviceInfoSN().drawableId);
        checkDeviceOnlineStatus();
        hasNewApply();
        int dl = CMDeviceUtils.getDeviceInfo2().getUsedProgress();
        int remain = CMDeviceUtils.getDeviceInfo2().getResidualCapacity();
        // Secondary progress always shows the used amount. Primary progress is used plus residual,
        // or 0 when nothing remains. For example, used 40 and residual 25 give secondary 40 and
        // primary 65.
        if (remain == 0) {
            mPb.setProgress(0);
            mPb.setSecondaryProgress(dl);
        } else {
            mPb.setSecondaryProgress(dl);
            mPb.setProgress(dl + remain);
        }
        // The bar's width is 0 until it has been laid out, so the cap is applied once it is.
        mPb.post(() -> mTxtDeviceName.setMaxWidth(mPb.getWidth()));
    }

    public void checkDeviceOnlineStatus() {
        boolean isOnline = InfoTransLogic.getInstance().deviceIsOnline(1003);
        image_device_status.setOnline(isOnline);
        txt_online_state.setText(isOnline ? R.string.device_state_online : R.string.device_state_offline);
    }


    public void hasNewApply() {
        // Non-admins, or a view whose red dot was never bound, skip the request and fall back to
        // the member count and avatars.
        if (!CMDeviceUtils.isDeviceAdmin() || image_red == null) {
            setUserInfo();
            return;
        }

        DeviceCmdAgent.getInstance().hasNewApply((boolean hasApply) -> {
            // The stored result keeps later setUserInfo calls from overwriting the tip until a
            // callback reports false.
            hasNewApply = hasApply;
            if (hasApply) {
                image_red.setVisibility(VISIBLE);
                txt_header_tip.setText(R.string.auth_user_tip);
            } else {
                setUserInfo();
            }
        });
    }

    void setUserInfo() {
        if (image_red == null) {
            return;
        }
        if (hasNewApply) {
            return;
        }

        image_red.setVisibility(GONE);

        final List<Member> userList = V2UserListHelper.getInstance().mUserListMember();
        // An empty list is padded with blank Members, one per device userNum, so the count and
        // placeholder avatars still appear. For example, userNum 2 shows a count of 2 and two
        // avatar slots.
        if (userList.isEmpty()) {
            int num = CMDeviceUtils.getDeviceInfo2().userNum;
            for (int i = 0; i < num; i++) {
                userList.add(new Member());
            }
        }
        setUserImage(userList);
    }

    void setUserImage(List<Member> userList) {
        // The count text is set before the container check, so it still updates when the avatar
        // layout is missing; a null list counts as 0.
        txt_header_tip.setText(String.format(MethodUtils.getString(R.string.device_user_num), userList == null ? 0 : userList.size()));
        if (layout_user_icons == null) {
            return;
        }

        if (userList == null || userList.size() == 0) {
            layout_user_icons.setVisibility(GONE);

        } else {
            layout_user_icons.setVisibility(VISIBLE);

            user_icons1.setVisibility(VISIBLE);
            WorkApp.finalBitmap.displayCircle(user_icons1, userList.get(0).headImg);

            // The first slot is filled whenever the list is non-empty. Three or more members fill
            // all three slots, exactly two hide the third, and one hides both others. Members
            // after the third are never drawn.
            if (userList.size() >= 3) {
                user_icons3.setVisibility(VISIBLE);
                user_icons2.setVisibility(VISIBLE);


                WorkApp.finalBitmap.displayCircle(user_icons3, userList.get(2).headImg);
                WorkApp.finalBitmap.displayCircle(user_icons2, userList.get(1).headImg);

            } else if (userList.size() >= 2) {
                user_icons3.setVisibility(GONE);
                user_icons2.setVisibility(VISIBLE);

                WorkApp.finalBitmap.displayCircle(user_icons2, userList.get(1).headImg);
            } else {
                user_icons3.setVisibility(GONE);
                user_icons2.setVisibility(GONE);
            }
        }
    }

    @Event({R.id.layout_users})
    private void onNewClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
        if (v.getId() == R.id.layout_users) {//用户管理
            MethodUtils.onUMengEvent(context, "EVENT_368");
            Intent intent = new Intent(context, UsersManagerActivity.class);
            context.startActivity(intent);
        }
    }


    void getUsers() {
        // Unlike setUserInfo, this callback does not pad an empty list with userNum blanks; it
        // passes null, which hides the avatars and shows a count of 0. It also sets the tip text
        // without checking hasNewApply.
        V2UserListHelper.getInstance().loadV2users(() -> {
            List<Member> list = V2UserListHelper.getInstance().mUserListMember();
            if (list.isEmpty()) {
                setUserImage(null);
            } else {
                setUserImage(list);
                // Device info is redrawn only when the helper reports that this user's permission
                // on the device has changed.
                if (V2UserListHelper.getInstance().CheckMyDevicePermissionIsChange()) {
                    refreshDeviceInfo();
                }
            }
        });
    }


    /**
     * 请求设备是否有可用APWiFi
     */
    private void getDeviceState() {
        // The status request is sent only when WorkApp.isNotFirstDevice() is true and
        // CMDeviceUtils.isCMM() is false.
        if (!WorkApp.isNotFirstDevice()) return;
        if (CMDeviceUtils.isCMM()) return;

        DeviceCmdAgent.getInstance().getDeviceStatus(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String data) {
                // A missing "isAPOn" key or malformed data throws, the trace is printed, and
                // isAPOn keeps its previous value.
                if (isSuccess()) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        isAPOn = jo.getBoolean("isAPOn");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Event(R.id.txt_device_share)
    private void shareDevice(View v) {
    }


    private void refreshTaoCanInfo() {
        //云+设备才显示
        if (CMDeviceUtils.isCMP()) {
            // The current state is drawn before the request so the card appears at once. The
            // callback redraws from whatever state the service then holds, whether or not the
            // request succeeded.
            displayOpenDevicePackageState();//显示状态，默认显示无数据的状态
            TaoCanRequestHelper.opendevicePackageState((success, msg) -> {
                displayOpenDevicePackageState();
            }, true);
        } else {//隐藏
            // On other devices the card and its spacer are both hidden, so no package area takes
            // up space.
            MethodUtils.setVisible(device_taocan_layout, false);
            MethodUtils.setVisible(layout_space, false);
        }
    }

    /**
     * 套餐显示状态
     */
    private void displayOpenDevicePackageState() {
        // Because this method runs twice per refresh and the state may change between calls, each
        // call first resets to the unopened look. The code below then overrides only what differs.
        MethodUtils.setVisible(layout_space, true);
        MethodUtils.setVisible(device_taocan_layout, true);

        MethodUtils.setVisible(taocan_to_open_action, true);
        MethodUtils.setVisible(taocan_arrow_right, false);
        MethodUtils.setVisible(taocan_time, false);
        device_taocan_layout.setBackgroundResource(R.drawable.more_device_taocan_unopen);
        taocan_title_hint.setText(MethodUtils.getString(R.string.more_taocan_title_unopen_hint));

        OpenDevicePackageStateResp resp = OpenEditionService.getInstance().getPackageState();
        // With no package state, the "open" action stays visible and its click opens the web page
        // only if the local login helper allows it.
        if (resp == null) {
            taocan_to_open_action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
                    if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                        OpenEditionService.getInstance().toWebPage(getContext());
                    }
                }
            });
            return;
        }

        // Once a state exists, the open action is swapped for the arrow, and the listener set on
        // the hidden action is never reached.
        MethodUtils.setVisible(taocan_to_open_action, false);
        MethodUtils.setVisible(taocan_arrow_right, true);
        taocan_title_hint.setText(MethodUtils.getString(R.string.more_taocan_title_open_hint));

        // The expiry tip takes precedence, and a day count of zero or less shows the expired text.
        // Otherwise the time line stays hidden from the reset; for example, no tip with 5 days
        // shows nothing.
        if (resp.isShowTips()) {
            MethodUtils.setVisible(taocan_time, true);
            taocan_time.setText(MethodUtils.getString(R.string.more_taocan_time_out_tips, resp.getDay()));
        } else if (resp.getDay() <= 0) {
            MethodUtils.setVisible(taocan_time, true);
            taocan_time.setText(MethodUtils.getString(R.string.more_taocan_is_time_out, resp.getDay()));
        }


        device_taocan_layout.setBackgroundResource(R.drawable.more_device_taocan_open);
        // With a known state the whole card is clickable, and it leads to the same web page behind
        // the same login check.
        device_taocan_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
                //跳转过去
                if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                    OpenEditionService.getInstance().toWebPage(getContext());
                }
            }
        });
    }


}
