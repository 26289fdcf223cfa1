/*
 * Hosts the device-selection screen, whose root fragment is DeviceListAndExLinkMainFragment built
 * from all the intent extras. The static starters differ only in their extras: userIn switches the
 * theme, shareFile is passed on, and LOGIN clears the other activities and the device list and
 * re-runs the login check. initView opens the InfoTransLogic websocket, sticky EventBus handlers
 * process logout and toast events, and the back key guards against exiting while no device is
 * current.
 */
package com.cm.sjy.ui.home.v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.local.logout.LogoutPresenter;
import com.cm.sjy.event.LogOutEvent;
import com.cm.sjy.event.LoginEvent;
import com.cm.sjy.event.baseevent.ToastEvent;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.newuser.login.NewLoginPresenter;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class DeviceListActivity extends V3AppActivity {
    boolean localAccount=false;


    public static void startActivity(Context context) {
        Intent it = new Intent(context, DeviceListActivity.class);
        context.startActivity(it);
    }
    public static void startActivity(Context context,boolean out) {
        Intent it = new Intent(context, DeviceListActivity.class);
        it.putExtra("userIn", out);
        context.startActivity(it);
    }
    public static void startActivityFromShare(Context context) {
        Intent it = new Intent(context, DeviceListActivity.class);
        it.putExtra("userIn", true);
        it.putExtra("shareFile", true);
        context.startActivity(it);
    }
    public static void startActivityFromCleanData(Context context) {
        Intent it = new Intent(context, DeviceListActivity.class);
        it.putExtra("userIn", true);
        it.putExtra("LOGIN", true);
        context.startActivity(it);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because a theme must be applied before views are
        // inflated to take effect.
        if (getIntent().hasExtra("userIn")&&getIntent().getBooleanExtra("userIn",false)){
            //用户登录
            setTheme(R.style.AppTheme_V3);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        String cookies = NetParams.cookies();
        // Both the cookie and WorkApp.accessId must be non-empty; otherwise no websocket is
        // opened.
        if (!TextUtils.isEmpty(cookies) && !TextUtils.isEmpty(WorkApp.accessId)) {
            InfoTransLogic.getInstance().connectWs(WorkApp.accessId, cookies);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // Clears the other activities and the cached device list, then after 1000 ms runs a login
        // check with a presenter built on a null view.
        if (getIntent().getBooleanExtra("LOGIN",false)){
            //用户的logout
            AllActivity.removeActivityWithou(this);
            WorkApp.deviceLists.clear();
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewLoginPresenter presenter = new NewLoginPresenter(null);
                    presenter.checkLogin();
                }
            },1000);

        }
        WorkApp.getDeviceLists();
        // If no device is current, any audio that is playing is stopped.
        if (WorkApp.getDeviceModel().getDeviceId() == null && AudioPlayerManager.getInstance().isStart()) AudioPlayerManager.getInstance().stopPlayer();
        if (getIntent().hasExtra("userIn")){
            getIntent().getBooleanExtra("userIn",false);
        }
        if (getIntent().hasExtra("shareFile")){
            getIntent().getBooleanExtra("shareFile",false);
        }
        loadRootFragment(DeviceListAndExLinkMainFragment.newInstance(getIntent().getExtras()));
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLogout(LogOutEvent event) {
        // Sticky, so a LogOutEvent posted before this activity registered is still delivered. The
        // sticky LoginEvent is removed first, then LogoutPresenter handles the logout.
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        LogoutPresenter logoutPresenter = new LogoutPresenter();
        logoutPresenter.logOutEvent(this, event);
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {

        // Removing the sticky ToastEvent keeps the same message from being shown again on later
        // registrations.
        EventBus.getDefault().removeStickyEvent(ToastEvent.class);
        if (event != null) {
            MethodUtils.showToast(context, event.getMsg());
        }
    }

    /**
     * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
     * always prompts.
     */
    long lastClick;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only when no device is current and localAccount is false. A back press more than
        // 5000 ms after the last prompt shows the prompt and is consumed, while a press within
        // 5000 ms exits the app. For example, presses at 0 s and 3 s exit, but presses at 0 s and
        // 6 s prompt twice.
        if (WorkApp.getDeviceModel().getDeviceId() == null&&!localAccount) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (System.currentTimeMillis() - lastClick > 5000) {
                    MethodUtils.showToast(context, getString(R.string.retry_exit_app));
                    lastClick = System.currentTimeMillis();
                    return true;
                }
                WorkApp.exitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }
}
