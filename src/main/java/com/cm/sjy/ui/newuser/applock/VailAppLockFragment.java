/*
 * Checks a drawn gesture against the pattern stored under "appLockPwd" in WorkApp's shared
 * storage. initView shows the current user's avatar and name, applies the hide-track setting and
 * registers for gesture callbacks, of which only onComplete acts. A match finishes the host
 * activity, first opening MainActivity when the static toMain flag is set. A mismatch, or a
 * pattern string shorter than four characters, shows a red error hint. The forget-password entry
 * logs the user out and resets the stored lock settings.
 */
package com.cm.sjy.ui.newuser.applock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.GestureLockViewGroup;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class VailAppLockFragment extends BaseSupportFragment implements GestureLockViewGroup.OnGestureLockViewListener {


    public static VailAppLockFragment newInstance() {
        VailAppLockFragment fragment = new VailAppLockFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.gesture)
    GestureLockViewGroup gesture;

    @ViewInject(R.id.login_user_name)
    TextView login_user_name;
    @ViewInject(R.id.login_head)
    ImageView login_head;
    @ViewInject(R.id.vail_app_lock_hint)
    TextView vail_app_lock_hint;

    /**
     * Static, so it is shared by every instance of this fragment. It is read and cleared in
     * onComplete, and onDestroy clears it too, so a leftover true does not carry into a later lock
     * screen.
     */
    public static boolean toMain = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_vali_app_lock;
    }

    @Override
    protected boolean usedImmersionBar() {
        ImmersionBar.with(this)
                .statusBarView(R.id.top_view_lock)
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
        return true;
    }

    @Override
    protected void initView() {
        initUserInfo();
        // Only a stored value of 1 hides the drawn track; any other value shows it.
        gesture.setHideTrack(WorkApp.getShare().getInt("appLockHideTrack") == 1);
        gesture.setOnGestureLockViewListener(this);
    }

    private void initUserInfo() {
        //使用网络图片和缓存：
        WorkApp.finalBitmap.displayCircle(login_head, WorkApp.getUserMe().getHeadImg());
        login_user_name.setText(WorkApp.getUserMe().getUserName());
    }


    @Override
    public void onBlockSelected(int cId) {

    }

    @Override
    public void onGestureEvent(boolean matched) {

    }

    @Override
    public void onUnmatchedExceedBoundary() {

    }

    /**
     * xUtils binds clicks on layout_forget_pwd to this private method through the annotation.
     */
    @Event(value = {R.id.layout_forget_pwd}, type = View.OnClickListener.class)
    private void onNewClick(View v) {
        if (v.getId() == R.id.layout_forget_pwd) {
            // logout calls context.finish(), which only schedules the finish, so the reset of the
            // lock keys below still runs in this call.
            logout();

            //  清空数据，重新开始
            WorkApp.getShare().put("appLockOpen", 0);
            WorkApp.getShare().put("appLockHideTrack", 0);
            WorkApp.getShare().remove("appLockPwd");
        }
    }

    /**
     * Tells the server first, then clears the local session, records the analytics event and
     * closes the host activity.
     */
    private void logout() {
        LogUtils.i("vailAppLockFragment logout");
        logoutWXJServer();
        WorkApp.localLogOut();
        MethodUtils.onUMengEvent(context, "EVENT_00002");

        context.finish();
    }

    private void logoutWXJServer() {
        // Builds a LoginReq from null and sends a device-token update with no callback, so nothing
        // waits for its result.
        LoginReq loginReq = new LoginReq(null);
        DeviceCmdAgent.getInstance().updateDeviceToken(loginReq, null);
    }

    @Override
    public void onComplete(String pwd) {
        // Short patterns are rejected before any comparison. For example, a pwd string of length 3
        // gets the same error hint as a wrong pattern.
        if (pwd.length() < 4) {
            gesture.refreshUI(false);
            vail_app_lock_hint.setVisibility(View.VISIBLE);
            vail_app_lock_hint.setTextColor(Color.parseColor("#FF0000"));
            vail_app_lock_hint.setText(getString(R.string.GesturePwdActivity_pwd_error_hint));
            return;
        }

        if (pwd.equals(WorkApp.getShare().getString("appLockPwd"))) {
            vail_app_lock_hint.setVisibility(View.INVISIBLE);
            // The flag is cleared before MainActivity starts, so it is acted on only once.
            if (toMain) {
                toMain = false;
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Runs on every correct pattern, whether or not MainActivity was started.
            getActivity().finish();
        } else {
            // Every failure path calls refreshUI(false) before showing the red hint.
            gesture.refreshUI(false);
            vail_app_lock_hint.setVisibility(View.VISIBLE);
            vail_app_lock_hint.setTextColor(Color.parseColor("#FF0000"));
            vail_app_lock_hint.setText(getString(R.string.GesturePwdActivity_pwd_error_hint));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toMain = false;
    }
}
