/*
 * Tears down the signed-in session. First it copies the user's head image, phone and email into a
 * separate preferences store so they outlast the logout. It then clears the access id, third-party
 * sign-in, cached login and disk data, the current user and device, local login data, the socket
 * connection and both cookie stores. logOutEvent handles a LogOutEvent by opening the login screen
 * or exiting the app. otherLogOut sends a device-token update built from a null login request and
 * then hands off to the app's local logout.
 */
package com.cm.sjy.data.source.local.logout;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.event.LogOutEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMPersistentUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.ShareSdkUtils;
import com.cm.sjy.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.cookie.DbCookieStore;

public class LogoutPresenter {

    public void logout(){
        WorkApp.accessId = null;
        ShareSdkUtils.logout(WorkApp.workApp);
        // Must run before setUserMe(null) below, because saveLastLoginMsg reads its values from
        // WorkApp.getUserMe().
        saveLastLoginMsg();
        WorkApp.getShare().put("is_NoLogin", true);
        WorkApp.getShare().remove("hasDisk");

        GetDiskListWXJHttpBaseInter.removDeviceDiskCache();

        WorkApp.getShare().saveDao("login_alldata", null);
        WorkApp.setUserMe(null);
        WorkApp.setDeviceModel(null);
        LocalLoginHelper.getInstance().clearLocalLoginDatas();
        NewSocketManager.getInstance().close();
        clearCookies();
    }


    /**
     * Does nothing when no "user_alldata" record is persisted, and writes only when
     * CMDeviceUtils.isLoginNoToast() returns true. Empty or null head image, phone or email values
     * are stored as "".
     */
    public static void saveLastLoginMsg(){
        SharedPreferences.Editor sp = WorkApp.getCustomShare().edit();
        // The persisted record only acts as a guard; the saved values come from
        // WorkApp.getUserMe(), not from this object.
        UserInfoModel user = CMPersistentUtils.getInstance(WorkApp.getInstance()).getDao("user_alldata",UserInfoModel.class);
        if(user == null){
            return;
        }
        if(CMDeviceUtils.isLoginNoToast()) {
            sp.putString("last_login_head", StringUtils.isEmptyOrNull(WorkApp.getUserMe().getHeadImg()) ? "" : WorkApp.getUserMe().getHeadImg());
            sp.putString("last_login_phone", StringUtils.isEmptyOrNull(WorkApp.getUserMe().getPhone()) ? "" : WorkApp.getUserMe().getPhone());
            sp.putString("last_login_email", StringUtils.isEmptyOrNull(WorkApp.getUserMe().getEmail()) ? "" : WorkApp.getUserMe().getEmail());
            sp.apply();
        }
    }

    /**
     * Static, so it can clear the NetParams cookies and the xUtils database cookie store without
     * an instance.
     */
    public static void clearCookies() {
        NetParams.clearCookies();
        LogUtils.i("LogOut clear cookie_share");
        DbCookieStore.INSTANCE.removeAll();
    }


    public void logOutEvent(Context context, LogOutEvent event) {
        try {
            LogUtils.i("注销登录");
            DbCookieStore.INSTANCE.removeAll();
            // Removing the sticky copy stops the same event from being delivered again to
            // subscribers that register later.
            EventBus.getDefault().removeStickyEvent(LogOutEvent.class);
            LogUtils.i(event.toString());
            // startUI chooses between restarting at the login screen in a new task and exiting the
            // app.
            if (event.startUI) {
                LoginActivity.startActivityForNewTask(context);
                InfoTransLogic.getInstance().onLogout();
            }else{
                WorkApp.exitApp();
            }
        } catch (Exception e) {
            // Any exception in the handler is logged and swallowed, so the caller never sees it.
            LogUtils.e(e.toString());
        }
    }




    public void otherLogOut(Context context,boolean netException) {
        DeviceCmdAgent.getInstance().updateDeviceToken(new LoginReq(null),null);
        WorkApp.localLogOut(netException);
    }

}
