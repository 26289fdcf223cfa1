/*
 * Runs the login screen and chooses between operator one-key login and the phone/code login tab.
 * On creation it resets the session, clears cookies and schedules an update check. Unless it was
 * started with the phoneLogin extra, it asks GalleTorManager for the network's operator type and
 * sends that type to the server through beforeVerifyOneLogin. OneKeyVerifyCallBack then calls
 * either checkOneKeyLoginIsSuccess or onekeyLoginErrorToOtherLogin. A successful one-key result
 * builds a LoginReq for that operator and sends it with a LoginCallBack. Failure paths start a
 * phone-login instance of this activity and finish the current one.
 */
package com.cm.sjy.ui.newuser.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.AppConfigOtherHelper;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.DownloadManager;
import com.cm.sjy.dao.UICallBackDao;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.LogOutEvent;
import com.cm.sjy.event.LoginEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;
import com.galletor.GalleTorManager;
import com.galletor.OnUmcResultListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class LoginActivity extends V3AppActivity{
    /**
     * When true, onKeyDown skips the double-press exit check and leaves the back key to the
     * default handling.
     */
    boolean isDialog;
    /**
     * Time in ms of the last back press that showed the exit hint; a second press within 5000 ms
     * of it exits the app.
     */
    long lastClick;
    /**
     * Set from the phoneLogin extra in initFragments; picks the phone-login tab instead of one-key
     * login and makes isAlaways return true.
     */
    public boolean isPhoneLogin;

    /**
     * Makes onError act only once, so a repeated callback does not start the phone-login screen
     * twice; showToast also sets it.
     */
    private boolean isOneKeyLoginIsError = false;//一键登录第一次是否失败了

    public static void startActivity(Context mContext) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    /**以新任务栈的方式启动登录界面*/
    public static void startActivityForNewTask(Context mContext) {
        // The new-task flag lets callers pass a non-Activity context, such as a service or
        // application context.
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void startActivity(Context mContext,String phone) {
        // Only puts the phone extra; initView and initFragments do not read it.
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("phone", phone);
        mContext.startActivity(intent);
    }

    public static void startActivityInPhoneLogin(Context mContext) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("phoneLogin",true);
        mContext.startActivity(intent);
    }

    public static void startActivityInPhoneLoginOneKeyError(Context mContext,String errorMsg) {
        // Same as startActivityInPhoneLogin, plus an errorMsg extra that initView shows as a
        // toast.
        Intent intent = new Intent(mContext,LoginActivity.class);
        intent.putExtra("phoneLogin",true);
        intent.putExtra("errorMsg",errorMsg);
        mContext.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        String errorMsg = getIntent().getStringExtra("errorMsg");
        // A null or empty errorMsg shows nothing, so plain launches and the empty string passed
        // from the confirm dialog produce no toast.
        if(errorMsg!=null && !errorMsg.isEmpty()) {
            MethodUtils.showToast(context, errorMsg);
        }
        MethodUtils.checkServiceToStart(CoreService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen: it drops any sticky LogOutEvent so it is not
        // delivered again, re-registers this activity with CoreService, and wipes the device list,
        // current user and device model from the previous session.
        EventBus.getDefault().removeStickyEvent(LogOutEvent.class);
        CoreService.checkCoreService();
        CoreService.loginActivity = this;
        WorkApp.deviceLists.clear();
        WorkApp.setUserMe(null);
        WorkApp.setDeviceModel(null);

        // Stops any audio still playing from the previous session.
        if (AudioPlayerManager.getInstance().isStart()) {
            AudioPlayerManager.getInstance().stopPlayer();
        }
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);

        // Marks the app as logged out and points CoreService at this instance before any of the
        // requests below can complete.
        WorkApp.setDeviceModel(null);
        WorkApp.isLoginOut = true;
        CoreService.loginActivity = LoginActivity.this;

        // A null intent or a missing extra both mean the one-key flow.
        isPhoneLogin = getIntent() != null && getIntent().getBooleanExtra("phoneLogin",false);

        AllActivity.removeActivityWithouLogin();//登录前关闭所有页面

        //清理cookie
        DbCookieStore.INSTANCE.removeAll();
        // Both the xUtils cookie store and NetParams' own cookies are cleared, so the next login
        // request carries no old session.
        NetParams.clearCookies();

        // The update check runs 3 * 1000 = 3000 ms later through the xUtils task controller;
        // checkUpdate returns at once if an earlier check already succeeded.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate(context);
            }
        },3*1000);


        if(isPhoneLogin){
            // Phone mode loads NewLoginTabFragment with index 1 and closes any older LoginActivity
            // that is still open.
            loadRootFragment(NewLoginTabFragment.newInstance(1));
            AllActivity.removeOldLoginActivity(LoginActivity.this);
        }else{
            MethodUtils.stopTimer();
            //判断是否联网
            LogUtils.i(LoginActivity.class.getName(),"GalleTorManager.getInstance().checkNet");
            // The progress dialog stays up until a later callback stops it, or until onPause or
            // onStop dismisses it.
            PDialogUtil.startProgress(context);
            // An operatorType of -1 goes straight to the phone-login screen. Any other value is
            // first checked with the server, and OneKeyVerifyCallBack later passes it to
            // checkOneKeyLoginIsSuccess.
            GalleTorManager.getInstance().checkNet(this, operatorType -> {
                if(operatorType == -1){
                    onekeyLoginErrorToOtherLogin();
                }else{
                    //先向服务器校验能否走一键登录
                    DeviceCmdAgent.getInstance().beforeVerifyOneLogin(new OneKeyVerifyCallBack(LoginActivity.this, operatorType));
                }
            });
        }
    }

    //一键登录失败的情况下，切换到其他方式登录页面
    final void onekeyLoginErrorToOtherLogin(){

        // Posted through x.task() because it is called from network callbacks. It stops the
        // progress dialog, removes this activity from AllActivity, starts a phone-login instance
        // and then finishes this one.
        x.task().post(()->{

                PDialogUtil.stopProgress();
                System.out.println("onError");
                AllActivity.removeActivity((BaseSupportActivity)context);
                startActivityInPhoneLogin(context);
                ((BaseSupportActivity)context).finish();
        });

    }




    /**
     * Skips the check when MainActivity.isCheckUpdate is already true. Only onSuccess sets that
     * flag, so after a failed check the next creation of this screen checks again.
     */
    public void checkUpdate(Context ctx) {
        //检查更新
        if (MainActivity.isCheckUpdate)
            return;
        new DownloadManager(ctx, false, new UICallBackDao() {
            @Override
            public void onSuccess(long t) {
                try {
                    // 检测成功后不再重复检测
                    MainActivity.isCheckUpdate = true;
                }catch (Exception ex){
                    ex.printStackTrace();
                    LogUtils.e(ex.toString());
                }
            }

            @Override
            public void download(boolean download) {

            }

            @Override
            public void onFailure() {

            }
        }).updateVersion();
    }

    /**
     * 验证通道是否畅通
     */
    public void checkOneKeyLoginIsSuccess(int type) {

        // mContext keeps a reference to this activity for use inside the listener, where this
        // would mean the listener. The listener maps each outcome of the one-key page to a server
        // login, the phone screen or an app exit.
        LoginActivity mContext = this;
        GalleTorManager.getInstance().oneKeyLogin(this, type, true, new OnUmcResultListener() {

            //点击了微信登录
            @Override
            public void onWeChat() {
                // Does nothing unless AppConfigOtherHelper.mcAgress accepts the one-key page's
                // activity; then it starts the NewLoginPresenter login.
                if (!AppConfigOtherHelper.mcAgress(GalleTorManager.getInstance().getActivity()))
                    return;
                NewLoginPresenter.wxLogin();
            }

            @Override
            public void onOnekeyLogin(JSONObject jsonObject, int operatorType, boolean result) {

                if(result){
                    CoreService.checkCoreService();
                    // Relabels the message of any LOGIN_FAILURE_SJY event as OnekeyLogin, so
                    // receivers can tell a failed one-key login apart from other login failures.
                    CoreService.onLoginEventListener = new CoreService.OnLoginEventListener() {
                        @Override
                        public LoginEvent onLogin(LoginEvent event) {

                            if(event.mType == LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY){
                                event.mMsg = "OnekeyLogin";
                            }
                            return event;
                        }
                    };

                    LoginReq req = new LoginReq(WorkApp.deviceToken);
                    // Operator 0 reads authCode and accessCode from a nested data object, 1 reads
                    // token, and 2 reads accessCode from the top level. Any other type leaves
                    // operator, deviceKey and token unset on the request built from the device
                    // token.
                    if(operatorType == 0){

                        req.operator = "dianxin";
                        req.deviceKey = WorkApp.getUuid();
                        //这里不太一样
                        JSONObject openIdObject = jsonObject.optJSONObject("data");
                        req.authCode = openIdObject.optString("authCode");
                        req.token = openIdObject.optString("accessCode");

                    }else if(operatorType == 1){

                        req.operator = "yidong";
                        req.deviceKey = WorkApp.getUuid();
                        req.token = jsonObject.optString("token");

                    }else if(operatorType == 2){

                        req.operator = "liantong";
                        req.deviceKey = WorkApp.getUuid();
                        req.token =  jsonObject.optString("accessCode");
                    }

                    MethodUtils.onUMengEvent(GalleTorManager.getInstance().getActivity(),"EVENT_304");
                     //这里需要转菊花

                    PDialogUtil.startProgress(GalleTorManager.getInstance().getActivity(),getString(R.string._loging));

                    // Passes an empty account, accountType 1 and loginType 1, so praseUserInfoData
                    // stores the session as a phone login with platform 4.
                    DeviceCmdAgent.getInstance().V3_OnekeyLogin(req,new LoginCallBack("",1,1));

                }else{
                    //登录失败时Activity可能已经为空
                    Context cmcontext = GalleTorManager.getInstance().getActivity();
                    // Falls back to this activity when the one-key page has no activity.
                    if(cmcontext == null){
                        cmcontext = context;
                    }
                    oneKeyLoginErrorTipsToOtherLogin(cmcontext);
                }
            }

            @Override
            public void onOtherLogin() {
                System.out.println("onOtherLogin");
                // Records an analytics event and opens the phone-login screen from the one-key
                // page; this branch does not finish this activity.
                MethodUtils.onUMengEvent(GalleTorManager.getInstance().getActivity(),"EVENT_307");
                LoginActivity.startActivityInPhoneLogin(GalleTorManager.getInstance().getActivity());

            }

            @Override
            public void onError() {
                // Only the first onError acts; later calls return at once because the flag stays
                // true.
                if(isOneKeyLoginIsError)
                    return;

                isOneKeyLoginIsError = true;

                System.out.println("onError");
                AllActivity.removeActivity((BaseSupportActivity)context);
                startActivityInPhoneLogin(mContext);
                ((BaseSupportActivity)context).finish();
            }

            @Override
            public void onSuccess() {
                ((BaseSupportActivity)context).finish();

            }

            @Override
            public void closePage() {

                // Closing the one-key page exits the whole app.
                WorkApp.exitApp();
            }

            @Override
            public void showToast(int code, String msg) {

                // The code and msg arguments are not used. The top activity in AllActivity, or
                // this one if there is none, starts the phone screen, and setting the flag makes a
                // later onError return at once.
                Context topActivity = AllActivity.getTopActivity();

                if(topActivity == null)
                    topActivity = context;

                isOneKeyLoginIsError = true;

                System.out.println("onError");
                AllActivity.removeActivity((BaseSupportActivity)context);
                startActivityInPhoneLogin(topActivity);
                ((BaseSupportActivity)context).finish();
            }
        });
    }

    public void oneKeyLoginErrorTipsToOtherLogin(final Context mContext){

        // Returns early when the context is an Activity that is already finishing, because a
        // dialog needs a live window.
        if(mContext instanceof Activity){
            if(((Activity) mContext).isFinishing()){
                return ;
            }
        }

        new ConfirmDialog(mContext, null, MethodUtils.getString(R.string.user_login_onekey_login_error_tip), new UpdateData() {
            @Override
            public void update() {
                // Confirming reopens login in phone mode with an empty errorMsg, finishes the
                // dialog's activity, and then finishes this activity if it is still running.
                LoginActivity.startActivityInPhoneLoginOneKeyError(mContext,"");
                ((Activity) mContext).finish();
                if(!((BaseSupportActivity)context).isFinishing()){
                    ((BaseSupportActivity)context).finish();
                }
            }
            @Override
            public void cancel() {
            }
        }, true,getStr(R.string.i_konw)).cancelable(false).show();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog whenever this screen leaves the foreground, so it cannot
        // outlive the screen; onStop does the same.
        PDialogUtil.stopProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        PDialogUtil.stopProgress();
    }

    @Override
    public boolean isAlaways() {
        // Reports phone-login mode to V3AppActivity through its isAlaways hook.
        if(isPhoneLogin)
            return true;
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no device id, the first back press shows a hint and records the time, and another
        // press within 5000 ms calls WorkApp.exitApp. For example, presses at t=0 and t=3000 ms
        // exit, while presses at t=0 and t=6000 ms only show the hint again.
        if(WorkApp.getDeviceModel().getDeviceId() == null
                && keyCode== KeyEvent.KEYCODE_BACK
                && !isDialog
                ) {
            if(System.currentTimeMillis() - lastClick > 5*1000) {
                MethodUtils.showToast(context, getString(R.string.retry_exit_app));
                lastClick = System.currentTimeMillis();
                return true;
            } else {
                WorkApp.exitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
