/*
 * Launch screen that records what started the app, then either brings back a main screen that is
 * already running or takes a new start through privacy consent, an app status check and a device
 * info request before opening the main screen or the app-lock screen. The flow is strictly
 * ordered: `saveIntent`, then consent, then `toCheckPermission`, then `toGoMain`, which runs only
 * from the info request's finish callback or as a fallback when consent setup fails. It also
 * provides a static storage permission helper that, once permission is granted, starts album data
 * loading, moves the log directory and initializes SDKs before calling back.
 */
package com.cm.sjy.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.AppConfigOtherHelper;
import com.cm.sjy.base.AppConfigUmInit;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.home.logic.HomeDealSystemLogic;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.newuser.applock.VailAppLockActivity;
import com.cm.sjy.ui.newuser.applock.VailAppLockFragment;
import com.cm.sjy.ui.newuser.login.LoginCallBack;
import com.cm.sjy.utils.ActivityTranslucentAndroid8;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import utils.CMOtherUtils;

public class SplashActivity extends AppCompatActivity {
    View layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTranslucentAndroid8.check(this);
        super.onCreate(savedInstanceState);
        //注意顺序
        AllActivity.addActivity(this);
        //android启动瞬间黑屏原因
        overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
        // Runs before the branch below because that branch reads `MainActivity.intent`, which this
        // call sets or clears.
        saveIntent(getIntent());
        setContentView(R.layout.activity_splash);
        layout = findViewById(R.id.splash_layout);
        // When the task was brought to front or a main page already exists, the splash flow is
        // skipped; only a pending share intent restarts `MainActivity` after closing everything
        // but the main page, and the splash finishes either way.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0 || AllActivity.HasMainPage()){
            if (MainActivity.intent != null) {
                AllActivity.removeActivityWithouMain();
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            finish();
        } else {
            // If consent is still needed, `checkAgress` returns false and its callback takes over:
            // declining exits the app, and accepting runs the policy-gated init and then the
            // status check. If that init throws, it goes straight to `toGoMain` and skips the
            // status check.
            if (!PrivacyPolicyDialog.checkAgress(this, (v) -> {
                if (!v) {
                    AllActivity.finishApp();
                } else {
                    try {
                        AppConfigUmInit.PolicyGrantResultInit(getApplicationContext());
                        toCheckPermission();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        toGoMain();
                    }
                }
            }))
                return;
            // With consent already given, the status check waits 1000 ms.
            new Handler().postDelayed(() -> toCheckPermission(), 1000);
        }
    }

    private void toCheckPermission() {
        // A failed app status check shows a dialog that cannot be dismissed by canceling, and its
        // only button exits the app.
        if (!CMOtherUtils.checkAppStatus(SplashActivity.this)) {
            new ConfirmDialog(this, "", "启动异常！", new UpdateData() {
                @Override
                public void update() {
                    WorkApp.exitApp();
                }

                @Override
                public void cancel() {
                }
            }, true, MethodUtils.getString(R.string.i_konw)).cancelable(false).show();
        } else {
            try {
                // Stores the splash layout's measured height as the drawable screen height, or the
                // app's screen height if reading it throws.
                WorkApp.getShare().put("screenDrawHeight", layout.getHeight());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                WorkApp.getShare().put("screenDrawHeight", WorkApp.mScreenHeight);
            }
            // The main screen opens once the info request finishes, whatever its return code.
            InfoTransLogic.getInstance().getDscInfo(new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int retCode, String body, String bodyEnc) {
                    toGoMain();
                }
            });
        }
    }

    private void toGoMain() {
        String cookies = NetParams.cookies();
        // A stored cookie and access id are taken as a session to resume: device search, websocket
        // connection and a user info refresh start in the background, and failures of the refresh
        // are ignored.
        if (!TextUtils.isEmpty(cookies) && !TextUtils.isEmpty(WorkApp.accessId)) {
            DeviceManager.getInstance().searchDevice(true);
            InfoTransLogic.getInstance().connectWs(WorkApp.accessId, cookies);
            new UserService().getUserInfo(new WXJHttpBaseInter() {
                @Override
                public void onHttpBaseSuccess(int retCode ,final String s, String netData) throws JSONException {
                    try {
                        LoginCallBack.praseUserInfoData(netData, -1);
                    } catch (Throwable throwable) {
                        LogUtils.e(throwable.toString());
                    }

                }

                @Override
                public void onFailure(StateException e, String errorMsg) {

                }

                @Override
                public void onFinish() {

                }
            });
        }

        // These flags are set again on every launch that reaches this point.
        WorkApp.getShare().put("hasDiskNoFromatShow", true);
        WorkApp.getShare().put("v3First", true);
        HomeDealSystemLogic.setStartAppToShowBindApplyList(false);
        // When logged in with app lock on (`appLockOpen` equal to 1), the lock screen opens
        // instead of `MainActivity`, and `toMain` is set first.
        if(CMDeviceUtils.isLoginNoToast()&&WorkApp.getShare().getInt("appLockOpen", 0) == 1){
            VailAppLockFragment.toMain = true;
            VailAppLockActivity.startActivity(this);
            AllActivity.removeActivity(this);
            finish();
            return;
        }

        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        AllActivity.removeActivity(this);
        finish();
    }


    /**
     * Cleared first so a share intent from an earlier launch is never delivered again. Share
     * actions are kept whole; a view link with `page=bbs` records page 1 and `page=exlink` records
     * page 2, each with its URI, and any non-empty page value calls `openAppPage`.
     */
    private void saveIntent(Intent intent) {
        MainActivity.intent = null;
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            MainActivity.intent = intent;
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null)
                return;
            String page = uri.getQueryParameter("page");
            LogUtils.i("网页启动App，" + uri.toString() + "登录成功后打开界面--page:" + page + "  " + AllActivity.HasMainPage() + "  " + WorkApp.getmFinalCount());
            if (!StringUtils.isEmptyOrNull(page)) {
                if (page.equals("bbs")) {
                    MainActivity.startAppOpenPage = 1;
                    MainActivity.mStartAppOpenPageMap.put(1, uri);
                } else if (page.equals("exlink")) {
                    MainActivity.startAppOpenPage = 2;
                    MainActivity.mStartAppOpenPageMap.put(2, uri);
                }
                CMIntentUtils.openAppPage(true);
            }
        }
    }

    /**
     * On grant it posts a sticky album-init event, moves the log base directory, initializes the
     * SDKs and then calls `back`; on denial it calls only `back.hasNoPermission`. `back` may be
     * null, `isLog` is passed through, and exceptions from the request are only printed.
     */
    public static void checkStoragePermission(final Activity activity, final StoragePermissionBack back, boolean... isLog) {
        try {
            XXPermissionsHelper.permissionsStorage(activity, new XXPermissionsHelper.OnPermissionBack() {
                @Override
                public void hasPermission() {
                    try {
                        //有储存权限后注册日志目录
                        EventBus.getDefault().postSticky(new MainActivity.InitAlbumDataEvent());
                        LogUtils.changeAppBaseDir(null);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    //权限申请成功，进行友盟及第三方库的初始化
                    new AppConfigOtherHelper().SdkInit(WorkApp.getInstance());
                    if (back != null)
                        back.hasPermission();
                }

                @Override
                public void noPermission(boolean neverAsk) {
                    if (back != null)
                        back.hasNoPermission();
                }
            }, isLog);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public interface StoragePermissionBack {
        void hasPermission();

        void hasNoPermission();
    }
}
