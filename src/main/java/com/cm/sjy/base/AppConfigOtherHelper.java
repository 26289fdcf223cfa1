/*
 * Runs storage-dependent startup work, customizes the three one-tap login screens (AuthActivity,
 * LoginAuthActivity, OauthActivity) and shuts the app down on exit. SdkInit does nothing until
 * storage permission is granted, then runs each step behind a static flag so that repeated calls
 * skip steps already attempted. mingChauanActivity is called with a login activity; it ties the
 * PrivacyTextView to the per-screen consent flags in PrivacyPolicyDialog and puts mcAgress in
 * front of the SDK login button. readyExitApp releases shared resources, finishes the activities
 * and then kills the app's processes.
 */
package com.cm.sjy.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;
import cn.com.chinatelecom.account.sdk.ui.b;

import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.event.NetWorkChangeReceiver;
import com.cm.sjy.p2p.P2PHttpTask;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.weixiangji.R;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.zenvovel.supports.BookerReader;
import com.jaeger.library.StatusBarUtil;
import com.galletor.GalleTorManager;
import com.sdk.mobile.manager.login.cucc.OauthActivity;
import com.tencent.mm.opensdk.utils.Log;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import views.PrivacyTextView;

/**
 * 其他初始化及退出应用相关
 */
public class AppConfigOtherHelper {

    /**
     * Each flag is set to true just before its step runs, so it marks the step as attempted. A
     * step that throws is not retried by later SdkInit calls until the process restarts.
     */
    public static boolean initBooksSuccess;
    public static boolean initAudioPlayerSuccess;
    public static boolean initTbsSuccess;
    public static boolean initCreateDirSuccess;

    public void SdkInit(final Application context) {
        // Returning here leaves every flag false, so a later call made after the permission is
        // granted runs all steps.
        if (!XXPermissionsHelper.hasPermissionStorage(context))
            return;
        if (!initBooksSuccess) {
            try {
                initBooksSuccess = true;
                BookerReader.init(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (!initAudioPlayerSuccess) {
            try {
                initAudioPlayerSuccess = true;
                AudioPlayerManager.getInstance().init(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (!initTbsSuccess) {
            try {
                initTbsSuccess = true;


            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (!initCreateDirSuccess) {
            try {
                initCreateDirSuccess = true;
                createSDDir();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建SD卡相关路径
     */
    private void createSDDir() {
        // Nothing is created unless external storage is mounted, and initCreateDirSuccess is
        // already true by then, so SdkInit will not call this again in the same process.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File sdDirNoMedia = new File(CMFileUtils.SDPATH_CACHE_TEMP);
            final File sdDirHeicJpg = new File(CMFileUtils.SDPATH_CACHE_HEICTOJPG);
            final File sdDirNoMediaHide = new File(CMFileUtils.SDPATH_HIDE);
            final File sdDirDcim = new File(CMFileUtils.SDPATH_DCIM_TEMP);
            final File nomediaFile = new File(CMFileUtils.SDPATH_CACHE_TEMP_NOMEDIA);
            if (!sdDirHeicJpg.exists()) {
                sdDirHeicJpg.mkdirs();
            }
            if (!sdDirNoMedia.exists()) {
                sdDirNoMedia.mkdirs();
            }
            if (!sdDirNoMediaHide.exists()) {
                sdDirNoMediaHide.mkdirs();
            }
            if (!sdDirDcim.exists()) {
                sdDirDcim.mkdirs();
            }
            // createNewFile throws IOException if its parent directory is missing; the error is
            // only logged, and the directories created above are unaffected.
            if (!nomediaFile.exists()) {
                try {
                    nomediaFile.createNewFile();
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        }
    }

    /**
     * Configures the QbSdk X5 web core. Loader settings are applied before initX5Environment,
     * downloads are allowed without Wi-Fi, and both listeners only log download and install
     * progress and whether the core loaded.
     */
    private void initTBS(Context context) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.d("QbSdk", "onDownloadFinish -->下载X5内核完成：" + i);
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("QbSdk", "onInstallFinish -->安装X5内核进度：" + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("QbSdk", "onDownloadProgress -->下载X5内核进度：" + i);
            }
        });
        //搜集本地tbs内核信息并上报服务器，服务器返回结果决定使用哪个内核。
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("QbSdk", " 内核加载 " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(context, cb);
    }

    /**
     * Expects the activity's layout to contain a PrivacyTextView with id privacy, because tv is
     * used without a null check. The login-button override below applies only to the three login
     * activity types; any other activity gets only the status bar setup and the privacy listener.
     */
    public static void mingChauanActivity(final Activity activity) {
        // 添加到activity集合
        AllActivity.addActivity(activity);
        StatusBarUtil.setColor(activity, activity.getResources().getColor(R.color.colorPrimary_V3), 0);
        //设置字体颜色 模式字体是浅色,设置字体和状态栏是深色的
        StatusBarUtil.setLightMode(activity);
        GalleTorManager.getInstance().setActivity(activity);
        final PrivacyTextView tv = (PrivacyTextView) activity.findViewById(R.id.privacy);

        // The checkbox starts checked only when both the general agreement and the matching
        // per-screen agreement are stored. For example, isAgress true with isAgressDX false shows
        // it unchecked on AuthActivity.
        boolean isDx = activity instanceof AuthActivity;
        if (isDx) {//电信登录
            tv.setCheckPrivacy(PrivacyPolicyDialog.isAgress() && PrivacyPolicyDialog.isAgressDX());
        }
        boolean isYd = activity instanceof LoginAuthActivity;
        if (isYd) {//移动登录
            tv.setCheckPrivacy(PrivacyPolicyDialog.isAgress() && PrivacyPolicyDialog.isAgressYD());
        }
        boolean isLt = activity instanceof OauthActivity;
        if (isLt) {//联通登录
            tv.setCheckPrivacy(PrivacyPolicyDialog.isAgress() && PrivacyPolicyDialog.isAgressLT());
        }
        GalleTorManager.getInstance().loginBtnStatus(true);//同步 美善同意和显示文字
        tv.setOnPrivacyListener(new PrivacyTextView.OnPrivacyListener() {
            @Override
            public void onPrivacyClick(String title, String url) {
                if (ViewClickUtil.isFastDoubleClick(1000L, 1000L))
                    return;
                PrivacyPolicyDialog.showPrivacy(activity, title, url);
            }

            @Override
            public void onCheckBoxClick(boolean isChecked) {
                if (activity instanceof AuthActivity) {//电信登录
                    PrivacyPolicyDialog.setAgressDX(isChecked);
                }
                if (activity instanceof LoginAuthActivity) {//移动登录
                    PrivacyPolicyDialog.setAgressYD(isChecked);
                }
                if (activity instanceof OauthActivity) {//联通登录
                    PrivacyPolicyDialog.setAgressLT(isChecked);
                }

            }
        });
        // The SDK button gets a new click listener. After debouncing and a passing mcAgress, it
        // reads the activity's private field e through reflection, casts it to b and calls its
        // onClick with the same view. A reflection error is printed and that click is dropped.
        if (isDx) {//电信一键登录;实现自定义点击事件的监听
            activity.findViewById(R.id.ct_account_login_btn).setOnClickListener(view -> {
                if (ViewClickUtil.isFastDoubleClick(view.getId(), 1000L)) return;
                boolean isA = mcAgress(activity);
                if (isA) {//同意
                    try {
                        Field field = activity.getClass().getDeclaredField("e");
                        field.setAccessible(true);
                        b btn = (b) field.get(activity);
                        btn.onClick(view);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (isYd) {//移动一键登录
            // The SDK views are reached through the private fields j, k and c. If a lookup fails,
            // the steps done before it stay applied and the rest, including the new click
            // listener, are skipped.
            try {
                Class<?> cls = activity.getClass();
                Field fieldJ = cls.getDeclaredField("j");
                fieldJ.setAccessible(true);
                ((CheckBox) fieldJ.get(activity)).setChecked(true);// 不做全局变量控制
                Field fieldK = cls.getDeclaredField("k");
                fieldK.setAccessible(true);
                ((LinearLayout) fieldK.get(activity)).setVisibility(View.INVISIBLE);// 去掉默认隐私协议
                Field fieldBtn = cls.getDeclaredField("c");
                fieldBtn.setAccessible(true);
                final RelativeLayout btn = (RelativeLayout) fieldBtn.get(activity);
                btn.setOnClickListener(view -> {
                    if (ViewClickUtil.isFastDoubleClick(view.getId(), 1000L))
                        return;
                    boolean isA = mcAgress(activity);
                    if (isA) {
                        ((LoginAuthActivity) activity).onClick(view);
                    }
                    // The button is re-enabled after every click that gets past the debounce,
                    // whether or not login started.
                    btn.setEnabled(true);
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (isLt) {//联通一键登录
            // Here the views are found by SDK resource ids, so no reflection is needed. The SDK
            // checkbox is set checked each time, and consent is checked by mcAgress in the
            // listener.
            CheckBox checkBox = (CheckBox) activity.findViewById(com.sdk.R.id.is_agree);
            checkBox.setChecked(true);// 不做全局变量控制
            activity.findViewById(com.sdk.R.id.oauth_login).setOnClickListener(view -> {
                if (ViewClickUtil.isFastDoubleClick(view.getId(), 1000L))
                    return;
                boolean isA = mcAgress(activity);
                if (isA) {//同意
                    ((OauthActivity) activity).login();
                }
                activity.findViewById(com.sdk.R.id.oauth_login).setEnabled(true);
            });
        }
    }

    /**
     * Returns true only for one of the three login activities whose two consent flags are both
     * set, and only while a network is available. For example, null gives false with no toast, an
     * unrelated activity gives false with the privacy tip, and full consent with no network gives
     * false with the no-network toast.
     */
    public static boolean mcAgress(Activity activity) {
        if (activity == null)
            return false;
        boolean isA = false;
        if (activity instanceof AuthActivity) {//电信登录
            isA = PrivacyPolicyDialog.isAgress() && PrivacyPolicyDialog.isAgressDX();
        } else if (activity instanceof LoginAuthActivity) {// 移动登录
            isA = PrivacyPolicyDialog.isAgress() && PrivacyPolicyDialog.isAgressYD();
        } else if (activity instanceof OauthActivity) {//联通登录
            isA = PrivacyPolicyDialog.isAgress() && PrivacyPolicyDialog.isAgressLT();
        }
        if (!isA) {
            MethodUtils.showToast(activity, MethodUtils.getString(R.string.privacy_text_all_noclick_tip));
            return false;
        }
        if (WorkApp.isNoNetWork()) {
            MethodUtils.showToast(activity, MethodUtils.getString(R.string.nonetwork));
            return false;
        }
        return true;
    }

    /**
     * 退出应用：释放资源、注销广播并结束进程
     */
    public static void readyExitApp(NetWorkChangeReceiver mNetWorkChangeReceiver) {
        // Order matters: the socket, the thread pool and MethodUtils are released and the receiver
        // is unregistered while the process still runs, then activities finish, and only then are
        // the processes killed.
        LogUtils.d("exitApp");
        //关闭消息socket
        NewSocketManager.getInstance().close();
        P2PHttpTask.releasePool();//释放线程池
        MethodUtils.release();
        if (mNetWorkChangeReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver was never registered; the error is
                // caught so shutdown still continues.
                WorkApp.getInstance().unregisterReceiver(mNetWorkChangeReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        AllActivity.finishApp();
        killAppProcess();
    }

    /**
     * 杀死该应用进程
     */
    private static void killAppProcess() {
        //注意：不能先杀掉主进程，否则逻辑代码无法继续执行，需先杀掉相关进程最后杀掉主进程
        ActivityManager mActivityManager = (ActivityManager) WorkApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // The process list is filtered by pid, so every listed process except the caller is killed
        // before the caller kills itself. killProcess only takes effect on processes that run
        // under this app's user id.
        List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mList) {
            if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(runningAppProcessInfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
