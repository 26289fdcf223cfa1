/*
 * A long-lived Android service that, once bound, subscribes to the app-wide EventBus and turns
 * login and forced-logout events into UI actions. Login events first pass through an optional
 * static listener that may rewrite them. They then drive progress dialogs, toasts and navigation
 * on the current top activity, falling back to the static login screen reference. Two sticky
 * logout events share the OtherLoginDialog flow, which clears session state and keeps at most one
 * logout dialog per activity class, tracked in otherLoginTipsDialog. All subscribers run on the
 * main thread.
 */
package com.cm.sjy.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.logout.LogoutPresenter;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.LoginEvent;
import com.cm.sjy.event.UmengLogoutEvent;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.ui.newuser.wechatobind.BindAccountActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.cookie.DbCookieStore;

/**
 * 核心服务，用来处理全局事件
 */
public class CoreService extends Service {
    /**
     * Static reference the login screen must set; while it is null or finishing,
     * checkLoginActionEvent ignores every login event. It is also the target for the one-key login
     * failure case.
     */
    public static LoginActivity loginActivity;
    /**
     * Optional hook, static so it can be set without binding; it may replace each LoginEvent
     * before routing and is cleared after a successful server login.
     */
    public static OnLoginEventListener onLoginEventListener;
    private Context context = WorkApp.workApp;

    /**
     * Subscription happens only here, not in onStartCommand, so events reach this service only
     * after a client has bound it. The isRegistered check avoids EventBus rejecting a second
     * registration of the same subscriber.
     */
    @Override
    public IBinder onBind(Intent intent) {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            LogUtils.i("服务启动");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        try {
            // Kept inside the try so that super.onDestroy() is still reached if unregistering
            // throws.
            EventBus.getDefault().unregister(this);
            LogUtils.i("服务销毁");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread because the handling below shows dialogs and starts activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent loginEvent) {
        try {
            LogUtils.i(loginEvent.toString() + " onLoginEventListener != null  " + (CoreService.onLoginEventListener != null));
            if (onLoginEventListener != null) {
                // The listener's return value replaces the event, so a listener can change the
                // type or message before routing.
                loginEvent = onLoginEventListener.onLogin(loginEvent);
            }
            checkLoginActionEvent(loginEvent);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Last logout dialog shown; showDialog reads its isLogoutDialog and activityTag to avoid
     * stacking duplicates, and the push-logout buttons reset it to null.
     */
    private ConfirmDialog otherLoginTipsDialog;

    /**
     * Sticky event carrying the text shown in the local-login logout dialog.
     */
    public static class onLocalLoginTokenEvent {
        public onLocalLoginTokenEvent(String message) {
            this.message = message;
        }

        public String message;
    }

    /**
     * Sticky, so an event posted before this service registered is still delivered on
     * registration. Removing it straight away stops a later registration from replaying the same
     * logout.
     */
    @Subscribe(sticky = true
            , threadMode = ThreadMode.MAIN)
    public void onLocalLoginToken(final onLocalLoginTokenEvent event) {
        try {
            System.out.println("LOGOUT:" + (event.message != null ? event.message : ""));
            EventBus.getDefault().removeStickyEvent(onLocalLoginTokenEvent.class);
            // Passing true makes showDialog require an active local login before showing anything.
            // Session state is cleared either way unless the splash screen is on top.
            new OtherLoginDialog() {
                @Override
                public ConfirmDialog createDialog(final Activity activity) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, null, event.message, new UpdateData() {
                        @Override
                        public void update() {
                            // Confirming drops the selected device and returns to the device list;
                            // cancel does nothing.
                            WorkApp.setDeviceModel(null);
                            DeviceListActivity.startActivity(activity);
                        }

                        @Override
                        public void cancel() {
                        }
                    }, true, MethodUtils.getString(R.string.i_konw));
                    return dialog;
                }
            }.showDialog(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Same sticky handling as onLocalLoginToken, but for a push-signalled logout, which goes
     * through the non-local branch of showDialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUmengLogoutEvent(final UmengLogoutEvent event) {
        try {
            System.out.println("LOGOUT:" + (event.extraFromJson != null ? event.extraFromJson.toString() : ""));
            System.out.println("LOGOUT:" + (event.message != null ? event.message : ""));

            EventBus.getDefault().removeStickyEvent(UmengLogoutEvent.class);
            new OtherLoginDialog() {
                @Override
                public ConfirmDialog createDialog(final Activity activity) {
                    ConfirmDialog dialog = new ConfirmDialog(activity,
                            WorkApp.getContext().getString(R.string.info_other_device_login_title),
                            WorkApp.getContext().getString(R.string.info_other_device_login_new),
                            WorkApp.getContext().getString(R.string.reset_login),
                            WorkApp.getContext().getString(R.string.string_exit),
                            new UpdateData() {
                                @Override
                                public void update() {
                                    // Clearing the tracked dialog before logging out lets a later
                                    // logout event show a fresh dialog. The reset-login button
                                    // passes true to otherLogOut and the exit button passes false.
                                    otherLoginTipsDialog = null;
                                    new LogoutPresenter().otherLogOut(activity, true);
                                }

                                @Override
                                public void cancel() {
                                    otherLoginTipsDialog = null;
                                    new LogoutPresenter().otherLogOut(activity, false);
                                }
                            }, false);
                    return dialog;
                }
            }.showDialog(false);
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 检查登录事件并做对应的界面处理
     */
    private void checkLoginActionEvent(LoginEvent event) {
        System.out.println("====checkLoginActionEvent===event=======" + event.mType);
        // Login events are dropped entirely unless a live login screen is registered, so they do
        // nothing on other screens without it.
        if (loginActivity == null) {
            System.out.println("====checkLoginActionEvent===event=======loginActivity == null " + (CoreService.loginActivity == null));
            return;
        }
        if (loginActivity.isFinishing()) {
            System.out.println("====checkLoginActionEvent===event=======loginActivity.isFinishing()" + CoreService.loginActivity.isFinishing());

            return;
        }
        try {
            // 用topActivity维护dialog，loginActivity只做特例
            Context topActivity = AllActivity.getTopActivity();
            // Dialogs and toasts go to the topmost activity so they appear over the visible
            // screen; the login screen is used only when no activity is tracked.
            if (topActivity == null) {
                topActivity = loginActivity;
            }
            // Every listed case except LOGINING and LOGIN_SUCCESS_WECHAT stops the progress dialog
            // that LOGINING started. Any type not listed is only logged.
            switch (event.mType) {
                case LOGINING:
                    PDialogUtil.startProgress(topActivity, MethodUtils.getString(R.string._loging));
                    break;
                case LOGIN_CANCEL:
                    PDialogUtil.stopProgress();
                    break;
                case LOGIN_FAILURE_WECHAT:
                    PDialogUtil.stopProgress();
                    MethodUtils.showToast(topActivity, event.mMsg);
                    break;
                case LOGIN_SUCCESS_WECHAT:
                    LogUtils.i("登录微信成功");
                    break;
                case LOGIN_FAILURE_SJY:
                    PDialogUtil.stopProgress();
                    // The literal message OnekeyLogin marks a failed one-key login; instead of a
                    // toast, the login screen offers other login methods on the top activity.
                    if (event.mMsg.equals("OnekeyLogin")) {
                        loginActivity.oneKeyLoginErrorTipsToOtherLogin(topActivity);
                    } else {
                        MethodUtils.showToast(topActivity, event.mMsg);
                    }
                    break;
                case LOGIN_SUCCESS_SJY:
                    PDialogUtil.stopProgress();
                    // The device list opens with a LOGIN extra set to true. Clearing the listener
                    // afterwards stops it from rewriting events once this login has finished.
                    Intent intent = new Intent(topActivity, DeviceListActivity.class);
                    intent.putExtra("LOGIN", true);
                    topActivity.startActivity(intent);
                    LogUtils.i("登录服务器成功");
                    onLoginEventListener = null;
                    break;
                case LOGIN_NO_BIND_PHONE:
                    PDialogUtil.stopProgress();
                    // Both no-bound-phone cases open the binding screen with the WeChat unionId;
                    // they differ only in the mode number passed.
                    BindAccountActivity.startActivity(topActivity, event.unionId, 1);
                    break;
                case LOGIN_NO_BIND_PHONE_OLD_USER:
                    PDialogUtil.stopProgress();
                    BindAccountActivity.startActivity(topActivity, event.unionId, 3);
                    break;
                case ERROR_PWD:
                    PDialogUtil.stopProgress();
                    MethodUtils.showToast(topActivity, MethodUtils.getString(R.string.error_pwd));
                    break;
                case ACCOUNT_NO_EXISTS:
                    PDialogUtil.stopProgress();
                    MethodUtils.showToast(topActivity, MethodUtils.getString(R.string.account_no_exists));
                    break;
                case USER_FORBIDDEN:
                    PDialogUtil.stopProgress();
                    MethodUtils.showToast(topActivity, event.mMsg);
                    break;
                case DEVICE_NOT_BIND:
                    PDialogUtil.stopProgress();
                    // A device not yet bound to the account leads to the code check screen with
                    // the bind-device captcha type, carrying the account and its type.
                    CheckCodeAcitivty.startActivityGetCode(topActivity, event.accountType, event.account, GetImageCodeTokenReq.CAPTCHA_TYPE_BINDUUID);
                    break;
            }
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Local binder; clients in the same process call getService on it to reach this instance
     * directly.
     */
    public class MyBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    /**
     * Returning the same event passes it through unchanged; returning another one replaces it for
     * routing.
     */
    public interface OnLoginEventListener {
        LoginEvent onLogin(LoginEvent event);
    }

    /**
     * Static helper so callers can have the service checked and started without holding a
     * reference to it.
     */
    public static void checkCoreService() {
        MethodUtils.checkServiceToStart(CoreService.class);
    }

    /**
     * 提示登录对话框
     */
    private abstract class OtherLoginDialog {
        /**
         * Session teardown runs before any dialog decision, so accessId, cookies, the current user
         * and the transfer logic are reset even when no tip is shown. Only the splash screen case
         * returns before that.
         */
        public void showDialog(boolean localLogin) {
            Activity topActivity = AllActivity.getTopActivity();
            if (topActivity != null && topActivity instanceof SplashActivity) {
                LogUtils.i("LOGOUT", "topActivity====SplashActivity");
                return;
            }
            WorkApp.accessId = null;
            DbCookieStore.INSTANCE.removeAll();
            LogoutPresenter.saveLastLoginMsg();
            LogoutPresenter.clearCookies();

            WorkApp.setUserMe(null);
            InfoTransLogic.getInstance().onLogout();

            if (topActivity != null && !topActivity.isFinishing()) {
                // A logout dialog already showing blocks a new one only when the top activity is
                // of the same class; on a different activity a new dialog replaces the reference.
                if (otherLoginTipsDialog != null && otherLoginTipsDialog.isShowing() && otherLoginTipsDialog.isLogoutDialog) {
                    if (topActivity.getClass().getName().equals(otherLoginTipsDialog.activityTag)) { //只有同一个activity才不重复弹窗
                        LogUtils.i("LOGOUT", "正在显示异端登录对话框");
                        return;
                    }
                }
                boolean showTip = false;
                // localLogin chooses the check: local logout events need an active local login,
                // and push logouts need the login state reported by CMDeviceUtils.isLoginNoToast.
                if (localLogin) {
                    if (LocalLoginHelper.getInstance().isLocalLogin()) {
                        showTip = true;
                    }
                } else if (CMDeviceUtils.isLoginNoToast()) {
                    showTip = true;
                }
                if (showTip) {
                    otherLoginTipsDialog = createDialog(topActivity);
                    otherLoginTipsDialog.show();
                    // The flag and the activity class name set here are what the duplicate check
                    // above compares against.
                    otherLoginTipsDialog.isLogoutDialog = true;
                    otherLoginTipsDialog.activityTag = topActivity.getClass().getName();
                    otherLoginTipsDialog.show();
                    LogUtils.i("LOGOUT", "显示异端登录对话框");
                } else {
                    LogUtils.i("LOGOUT", localLogin ? "未本地登录，不提示" : "未登录，不提示");
                }
            } else {
                LogUtils.i("LOGOUT", "--topActivity == null && topActivity.isFinishing()");
            }
        }

        public abstract ConfirmDialog createDialog(Activity topActivity);
    }
}
