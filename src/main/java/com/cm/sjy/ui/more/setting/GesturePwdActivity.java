/*
 * Gesture-pattern screen that runs in one of three modes chosen by the "type" extra. Mode 0 sets a
 * new pattern by drawing it twice. Mode 1 checks the stored pattern and then moves to mode 0 to
 * take a new one. Mode 2 checks the stored pattern and turns the lock off. GestureLockViewGroup
 * reports each finished drawing to onComplete, and results go to WorkApp's shared store under
 * appLockPwd, appLockOpen and appLockHideTrack. On resume, the header shows the signed-in user's
 * name and avatar, or a not-signed-in placeholder.
 */
package com.cm.sjy.ui.more.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.GestureLockViewGroup;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class GesturePwdActivity extends V3AppActivity implements GestureLockViewGroup.OnGestureLockViewListener {

    @ViewInject(R.id.gesture)
    private GestureLockViewGroup gesture;

    @ViewInject(R.id.txt_hint)
    private TextView txt_hint;

    @ViewInject(R.id.layout_find_pw)
    private RelativeLayout layout_find_pw;

    @ViewInject(R.id.img_head)
    private ImageView img_head;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    private Vibrator vib;
    /**
     * -1 means no mode was passed; onComplete then matches no branch and ignores every drawing.
     */
    private int type = -1;
    private static final int REQUEST_FIND_PWD = 1001;

    /**
     * Used only in mode 0: true while waiting for the first drawing, and firstPw holds that
     * drawing until the second one is compared.
     */
    private boolean isFist = true;
    private String firstPw = "";

    @Override
    protected void initView() {
        super.initView();
        setBack();
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            // type错误,直接返回
            return;
        }
        if (type == 0) {
            layout_find_pw.setVisibility(View.GONE);
            setRight(getString(R.string.GesturePwdActivity_txt_hint1));
            setV3TitleLeft(getString(R.string.GesturePwdActivity_txt_title));
        } else if (type == 2) {
            layout_find_pw.setVisibility(View.GONE);
            setRight(getString(R.string.GesturePwdActivity_txt_hint6));
            setV3TitleLeft(getString(R.string.GesturePwdActivity_close_app_lock_hint));
        } else {
            layout_find_pw.setVisibility(View.GONE);
            setRight(getString(R.string.GesturePwdActivity_txt_hint6));
            setV3TitleLeft(getString(R.string.GesturePwdActivity_update_txt_title));
        }
        // Hides the drawn track only when the stored value is 1, which is the value
        // AppLockContentFragment writes when its hide-track switch is off.
        gesture.setHideTrack(WorkApp.getShare().getInt("appLockHideTrack") == 1);
    }

    private void setRight(String s) {
        txt_hint.setTextColor(Color.parseColor("#000000"));
        txt_hint.setText(s);
    }

    private void setError(String s) {
        txt_hint.setTextColor(Color.parseColor("#FF0000"));
        txt_hint.setText(s);
    }

    @Override
    protected void initData() {
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        gesture.setOnGestureLockViewListener(this);
    }

    @Override
    public void onBackPressedSupport() {
        // Mode 1 does not set the flag, because changing the pattern does not toggle the lock
        // switch.
        if (type == 2 || type == 0) {
            AppLockContentFragment.cancelCloseLock = true;
        }
        super.onBackPressedSupport();
    }

    @Event(value = {R.id.layout_find_pw, R.id.layout_info_bg, R.id.txt_one, R.id.txt_two},
            type = View.OnClickListener.class)
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.layout_find_pw:
                MethodUtils.onUMengEvent(context, "EVENT_00025");
                break;
            case R.id.layout_info_bg:
                boolean login = CMDeviceUtils.isLoginNoToast();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUserInfo();
    }

    private void updateUserInfo() {
        boolean login = CMDeviceUtils.isLoginNoToast();
        if (login) {
            // Falls back to the mobile number when the nickname is empty. The avatar is loaded
            // only when a head image URL exists; otherwise the current image stays.
            if (TextUtils.isEmpty(WorkApp.getUserMe().getNickName())) {
                tv_name.setText(WorkApp.getUserMe().getMobile());
            } else {
                tv_name.setText(WorkApp.getUserMe().getNickName());
            }
            if (!TextUtils.isEmpty(WorkApp.getUserMe().getHeadImg())) {
                WorkApp.finalBitmap.displayCircle(img_head, WorkApp.getUserMe().getHeadImg());
            }
        } else {
            tv_name.setText(getString(R.string.activity_gesture_no_login));
            img_head.setImageResource(R.drawable.icon_global_portrait_black);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return before super.onActivityResult is called.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data != null) {
            switch (requestCode) {
                case REQUEST_FIND_PWD:
                    // The result's "type" (default 0) sets the new mode. The grid and the answer
                    // are cleared, and initData registers the listener again.
                    type = data.getIntExtra("type", 0);

                    layout_find_pw.setVisibility(View.GONE);
                    txt_hint.setText(R.string.GesturePwdActivity_txt_hint1);
                    gesture.reset();
                    gesture.setAnswer("");
                    initData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBlockSelected(int cId) {
    }

    @Override
    public void onGestureEvent(boolean matched) {
        // 触摸事件,可以根据成功与否进行一些操作
    }

    @Override
    public void onUnmatchedExceedBoundary() {

    }

    @Override
    public void onComplete(String mPassword) {
        String toast1 = getString(R.string.GesturePwdActivity_toast1);
        // 如果密码小于4，不会判断密码了
        if (mPassword.length() >= 4) {
            if (type == 0) {
                // The first drawing is kept and the grid cleared, and the hint asks for the
                // pattern to be drawn again.
                if (isFist) {
                    isFist = false;
                    txt_hint.setTextColor(Color.parseColor("#000000"));
                    txt_hint.setText(getString(R.string.GesturePwdActivity_txt_hint3));
                    gesture.setAnswer("");
                    gesture.reset();
                    firstPw = mPassword;
                } else {
                    // For example, first "1234" then "1234" saves the pattern, opens the lock and
                    // finishes. First "1234" then "1235" restarts from the first step with firstPw
                    // set to null.
                    if (mPassword.equals(firstPw)) {
                        txt_hint.setTextColor(Color.parseColor("#000000"));
                        txt_hint.setText(getString(R.string.GesturePwdActivity_txt_hint4));
                        MethodUtils.showToast(this, getString(R.string.GesturePwdActivity_txt_hint4));
                        firstPw = mPassword;
                        if (type == 0) {
                            WorkApp.getShare().put("appLockPwd", mPassword);
                            WorkApp.getShare().put("appLockOpen", 1);
                            // A newly set lock starts with the track shown.
                            WorkApp.getShare().put("appLockHideTrack", 0);
                            finish();
                        }
                    } else {
                        setRight(getString(R.string.GesturePwdActivity_txt_hint1));
                        isFist = true;
                        firstPw = null;
                        gesture.reset();
                    }
                }
            } else if (type == 1) {
                if (mPassword.equals(WorkApp.getShare().getString("appLockPwd"))) {

                    // 旧密码判断通过
                    gesture.reset();
                    // isFist is still true, so the next drawing becomes the first step of the new
                    // pattern in mode 0.
                    type = 0;
                    setRight(getString(R.string.GesturePwdActivity_input_new_pwd_hint));

                } else {

                    gesture.refreshUI(false);
                    txt_hint.setTextColor(Color.RED);
                    txt_hint.setText(getString(R.string.GesturePwdActivity_pwd_error_hint));
                }
            } else if (type == 2) {
                if (mPassword.equals(WorkApp.getShare().getString("appLockPwd"))) {
                    // Closing clears the open flag and the hide-track flag, but the stored pattern
                    // in appLockPwd is kept.
                    WorkApp.getShare().put("appLockOpen", 0);
                    WorkApp.getShare().put("appLockHideTrack", 0);
                    finish();
                } else {
                    gesture.refreshUI(false);
                    txt_hint.setTextColor(Color.RED);
                    txt_hint.setText(getString(R.string.GesturePwdActivity_pwd_error_hint));
                }

            }


        } else {
            // Drawings shorter than 4 are rejected in every mode without touching the stored
            // pattern.
            gesture.refreshUI(false);
            txt_hint.setTextColor(Color.RED);
            txt_hint.setText(getString(R.string.GesturePwdActivity_point_less_hint));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the same flag as onBackPressedSupport, here from the raw back-key event.
            if (type == 2 || type == 0) {
                AppLockContentFragment.cancelCloseLock = true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_gesture;
    }

}
