/*
 * Application class that sets up the app process and holds app-wide static state. onCreate stores
 * the instance and applies the language, then picks an init path. With privacy consent, the main
 * process gets base setup plus all SDK setup, and any other process only gets the reader. Without
 * consent, only analytics pre-init and base setup run. The static accessors for user, device, UUID
 * and databases load lazily from the persistent store through getShare, so onCreate must have
 * stored workApp first. A started/stopped activity counter detects foreground transitions, which
 * trigger the app lock and the floating-view state.
 */
package com.cm.sjy.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.cm.sjy.bean.DeviceSearchBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.bt.BtHistoryBean;
import com.cm.sjy.dao.DownloadImgManager;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.source.local.CMObserverUtils;
import com.cm.sjy.data.source.local.logout.LogoutPresenter;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.download.TaskStateConverter;
import com.cm.sjy.database.DataBaseConfigs;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.event.LogOutEvent;
import com.cm.sjy.event.NetWorkChangeReceiver;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.model.LocationModel;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.GetDeviceInfoResponse;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.ad.AdActivity;
import com.cm.sjy.ui.device.CaptureActivity;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.home.v3.V3DeviceListContentFragment;
import com.cm.sjy.ui.newuser.applock.VailAppLockActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalInfoModel;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.projection.FloatingViewService;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.CMPersistentUtils;
import com.cm.sjy.utils.CMScreenUtils;
import com.cm.sjy.utils.FinalBitmap;
import com.cm.sjy.utils.GlideImageLoader;
import com.cm.sjy.utils.LanguageUtils;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LockScreenUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.sjy.widget.MultiConfigure;
import com.cm.weixiangji.R;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.zenvovel.supports.BookerReader;
import com.hjq.toast.ToastUtils;
import com.lzy.imagepicker.ImagePicker;
import com.galletor.GalleTorManager;
import com.sdk.mobile.manager.login.cucc.OauthActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import io.WsPeerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.config.DbConfigs;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.x;

/**
 * Application object for the process; onCreate puts it in workApp so the static accessors below
 * can reach a Context without one being passed in.
 */
public class WorkApp  extends MultiDexApplication {

    private static final String TAG = WorkApp.class.getSimpleName();
    /**
     * Simple class names, filled by addActivityName during main-process init; public so other code
     * can test whether an activity is in the list.
     */
    public final List<String> activityName = new ArrayList<String>();
    public final List<String> fragmentName = new ArrayList<String>();
    public static boolean autoSync;
    /**
     * Per-instance set; getSyncList recreates it if it is ever null, so callers never receive
     * null.
     */
    private Set<String> syncList = new HashSet<String>();
    public static WorkApp workApp;
    /**
     * Written by setNetworkStatus; getNetworkStatus below derives its answer elsewhere and does
     * not read this field.
     */
    private static int networkStatus = -1;
    public static String APP_FULL_NAME;
    public static LocationModel localtionModel = new LocationModel();
    public static boolean CMP_USED_LOCAL_ACCOUNT = false;
    public static boolean isLoginOut = true;
    public static int statusBarHeight = 0;
    public static final String DIR_NAME_SHOW = "cumebox";
    public static final String DIR_NAME_HIDE = ".weixiangji";
    public static int startCount = 0;
    public static boolean isFinishVideoThumInit = false;
    public static boolean hasOperateCode = false ;
    public static boolean isUStatus = false ;
    public static boolean isHasSamba = false ;
    public static String deviceToken = null;
    public static boolean hasDevice = false;
    public static String accessId = null;
    public static String commId = "";
    public boolean isCanWapUploadUserClick = false;
    public static     HashSet<DeviceSearchBean> deviceSearchSets = new HashSet<DeviceSearchBean>();
    /**
     * Shared device list; local logout clears it and getDeviceLists asks DeviceManager to reload
     * from the database before returning it.
     */
    public static     List<DeviceModel> deviceLists = new ArrayList<DeviceModel>();
    /**
     * Map from a string key to a long value, shared statically across the app.
     */
    public static HashMap<String, Long> removedeviceLists = new HashMap<>();
    public static boolean connectService = false;
    /**
     * Maps both null and empty commId to "", so callers always get a non-null string.
     */
    public static String getCommId() {
        if (StringUtils.isEmpty(commId)) {
            return "";
        } else {
            return commId;
        }
    }

    /**
     * Only two outcomes: LAN when the peer link reports it is near, otherwise WAN, even when there
     * is no network at all.
     */
    public static int getNetworkStatus(){
        if(InfoTransLogic.getInstance().isNear()){
            return MethodUtils.Wifi_NetWork_LAN;
        }else{
            return MethodUtils.Wifi_NetWork_WAN;
        }
    }

    /**
     * 有WiFi 情况下
     * @return
     */
    public static boolean isWifiNetWork(){
        // These three checks query the live network type through MethodUtils with the application
        // instance, so they only work once onCreate has set workApp.
        return MethodUtils.getCurNetworkStatus(getInstance()) == MethodUtils.Wifi_NetWork;
    }

    /**
     * 有wap移动手机 情况下
     * @return
     */
    public static boolean isWapNetWork(){
        return MethodUtils.getCurNetworkStatus(getInstance()) == MethodUtils.Wap_NetWork;
    }

    /**
     * 无网络 情况下
     * @return
     */
    public static boolean isNoNetWork(){
        return MethodUtils.getCurNetworkStatus(getInstance()) == MethodUtils.None_NetWork;
    }

    public static IWXAPI mWxApi;
    public static int lastNetworkStatus = -1;
    /**
     * The log shows lastNetworkStatus before it is overwritten, so it prints the previous and the
     * new value; afterwards both fields hold the same status.
     */
    public static void setNetworkStatus(int status) {
        networkStatus = status;
        LogUtils.i("isStart", "last-->" + lastNetworkStatus + ";now-->" + networkStatus);
        lastNetworkStatus = status;
    }

    public List<XPhoto> listToDeal = new ArrayList<XPhoto>();
    public static boolean userNoPermiss = false;

    public static int mScreenWidth, mScreenHeight;
    public static FinalBitmap finalBitmap;
    public static boolean isInUmenFragment = false;

    public static boolean userPause = false;

    /**
     * 当前需要显示类型
     */
    public String disPlayClassName = "";

    @Override
    public void onCreate() {
        // The Handler is created on the main thread here, so getHandler posts to the main looper.
        super.onCreate();
        handler = new Handler();
        APP_FULL_NAME = getPackageName();
        // workApp must be set before setLanguage, because setLanguage reads it through
        // getInstance.
        workApp = this;
        setLanguage(LocalDataProvider.getInstance().getLanguageCode());
        BookerReader.initDefaultPackage(APP_FULL_NAME);
        LogUtils.createLogCollector(null);
        // With consent: log the process, run analytics pre-init and full init, then branch on the
        // process. Without consent (else branch): only pre-init and base main-process setup, with
        // no SDKs started.
        if(PrivacyPolicyDialog.isAgress()){
            String processName = CMOsUtils.getProcessName(this, android.os.Process.myPid());
            try {
                LogUtils.i("APP_FULL_NAME = " + APP_FULL_NAME);
                LogUtils.i("processName = " + processName);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
            UMConfigure.setLogEnabled(true);
            AppConfigUmInit appConfigUmInit = new  AppConfigUmInit();
            appConfigUmInit.UMPreInit(getApplicationContext());
            if(PrivacyPolicyDialog.isAgress()){
                appConfigUmInit.UMinit(getApplicationContext());
            }
            // A process name equal to the package name means the main process. Any other name is
            // the secondary reader process, which gets only the WebView directory and reader init.
            // A null name skips both.
            if (processName != null) {
                if (processName.equals(APP_FULL_NAME)) {
                    //主进程
                    initAppForMainProcess();
                    if(PrivacyPolicyDialog.isAgress()){
                        initAppForMainProcessAfterUserAgree();
                    }
                } else {
                    if (!XXPermissionsHelper.hasPermissionStorage(this)) {
                        // Without storage permission the reader process returns here, leaving the
                        // reader uninitialised.
                        return;
                    }
                    //电子书进程
                    WebViewActivity.handleWebviewDir(this);
                    BookerReader.init(this);
                }
            }
        }else {
            UMConfigure.setLogEnabled(true);
            AppConfigUmInit appConfigUmInit = new  AppConfigUmInit();
            appConfigUmInit.UMPreInit(getApplicationContext());
            // SDK setup is skipped here; initAppForMainProcessAfterUserAgree is public, so it can
            // be called once the user agrees.
            initAppForMainProcess();
        }
    }

    public static int getmFinalCount() {
        return mFinalCount;
    }

    /**
     * Number of activities started but not yet stopped, across the whole app; 0 means the app is
     * in the background.
     */
    private static int mFinalCount = 0;
    /**
     * Time of the last background-to-foreground transition, set when the counter goes from 0 to 1.
     */
    private static long lastFinalCountTime = 0;

    public static long getFinalCountTime(){
       return  lastFinalCountTime;
    }


    private void initActivityLifecycleCallBack(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Login screens from the auth SDKs get extra handling. Any Throwable is caught so
                // a failure cannot break the lifecycle callback or the counting below.
                if(activity != null && (activity instanceof AuthActivity || activity instanceof LoginAuthActivity || activity instanceof OauthActivity)){
                    try {
                        AppConfigOtherHelper.mingChauanActivity(activity);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                mFinalCount++;
//              如果mFinalCount ==1，说明是从后台到前台
                if (mFinalCount == 1) {
                    lastFinalCountTime = System.currentTimeMillis();
                    // The lock screen opens only when logged in and appLockOpen is 1. It is also
                    // skipped when the starting activity is the lock screen itself or the splash
                    // screen, so it never relaunches on its own start.
                    if (LocalLoginHelper.getInstance().isAppLogin() && WorkApp.getShare().getInt("appLockOpen", 0) == 1 && !(activity instanceof VailAppLockActivity) && !(activity instanceof SplashActivity)) {
                        AllActivity.closeAllSatetyBoxPageToInputPwd();
                        VailAppLockActivity.startActivity(WorkApp.workApp);
                    } else {
                        if (activity instanceof CaptureActivity) {
                            ((CaptureActivity) activity).reStartActivity();
                        }
                        AllActivity.closeAllSatetyBoxPageToInputPwd();
                    }
                    // Tells the floating view it is in the foreground; the matching false is
                    // posted when the counter drops back to 0.
                    EventBus.getDefault().post(new FloatingViewService.FloatState(true));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {
//                如果mFinalCount ==0，说明是前台到后台
                mFinalCount--;
                if (mFinalCount == 0) {
                    AllActivity.closeExtraSharePage();
                    EventBus.getDefault().post(new FloatingViewService.FloatState(false));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Creates the messaging API object and registers the app id, keeping the object in static
     * mWxApi for other classes.
     */
    private void registToWX() {
        // 实例化微信API对象 mWxApi
        mWxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 微信SDK注册到微信终端
        mWxApi.registerApp(APP_ID);
    }

    private static String APP_ID = "YOUR_WX_APP_ID";

    /***
     * 主进程需要初始化数据
     */
    private void initAppForMainProcess(){
        workApp = this;
        // Layout scaling uses a 375 x 812 dp design size.
        AutoSizeConfig.getInstance().setDesignWidthInDp(375).setDesignHeightInDp(812);
        // xUtils must be initialised before x.getDb below opens the media database.
        x.Ext.init(this);
        x.Ext.setDebug(LogUtils.DEBUG);
        Utils.init(this);

        ToastUtils.init(this);
        ToastUtils.setGravity(Gravity.CENTER,0,0);
        ToastUtils.setView(R.layout.fragment_toast);
        getFinalBitmap(this);
        // Opened eagerly here; getWXJMediaDb also opens it lazily for paths where this method did
        // not run.
        wxjMediaDb = x.getDb(DataBaseConfigs.WXJMedia.getConfig());
        // getUserMe reads the stored user through getShare, which depends on workApp having been
        // set above.
        accessId = getUserMe().getAccessId();
        // Registers the converter so TaskState columns can be read and written by the xUtils
        // database.
        ColumnConverterFactory.registerColumnConverter(TaskState.class, new TaskStateConverter());
        statusBarHeight = CMScreenUtils.getStatusHeight(this);
        LogUtils.d("statusBarHeight = " +statusBarHeight);
        mScreenHeight =  CMScreenUtils.getScreenHeight(this);
        mScreenWidth =  CMScreenUtils.getScreenWidth(this);
        LogUtils.d("mScreenHeight = " + mScreenHeight);
        LogUtils.d("mScreenWidth = " + mScreenWidth);
        MultiConfigure.setEmptyViewResId(R.layout.activity_empty);
        MultiConfigure.setLoadingViewResId(R.layout.activity_loading_new);
        MultiConfigure.setErrorViewResId(R.layout.activity_error);
        addActivityName();
        addFragmentName();

        // Lifecycle tracking and the foreground counter exist only where initAppForMainProcess
        // runs, not in the reader process.
        initActivityLifecycleCallBack();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//android 版本 7.0 及以上
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        LockScreenUtils lockScreenUtils = new LockScreenUtils(this);
        lockScreenUtils.begin(new LockScreenUtils.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtils.i(TAG,"onScreenOn");
            }

            @Override
            public void onScreenOff() {
                LogUtils.i(TAG,"onScreenOff");
                // Turning the screen off closes the safety-box pages, so the password must be
                // entered again.
                AllActivity.closeAllSatetyBoxPageToInputPwd();
            }

            @Override
            public void onUserPresent() {
                LogUtils.i(TAG,"onUserPresent");
            }
        });
    }


    /**
     * 用户同意隐私协议后初始化各sdk
     */
    public void initAppForMainProcessAfterUserAgree(){
        // Runs only after privacy consent, either from onCreate or from a later call once the user
        // agrees.
        DownLoadNewManager.getInstance().init();
        WebViewActivity.handleWebviewDir(this);
        WsPeerManager.getInstance().init(false);
        registToWX();
        //明川
        GalleTorManager.getInstance().init(this);
        DownloadImgManager downloadImgManager = new DownloadImgManager();
        downloadImgManager.loadingImg();
        // Remote switch: on success, is_enabled is read with a default of true when absent. A
        // failed request leaves bbsItemCanUsed unchanged, and parse errors are only printed.
        DeviceCmdAgent.getInstance().isEnableModule(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String data) {
                if(isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                            LocalDataProvider.bbsItemCanUsed = jsonObject.optBoolean("is_enabled", true);

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        });
        CMObserverUtils.getInstance();
        WebView.setWebContentsDebuggingEnabled(false);
        try {
            // Kept in a static field so exitApp can pass it on later. If registration throws, the
            // exception is printed and init continues.
            netWorkChangeReceiver = new NetWorkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(netWorkChangeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //图片选择器
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //不裁剪
        imagePicker.setMultiMode(false);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // Clears stored qr_codes on every consented main-process start.
        WorkApp.getShare().remove("qr_codes");
        new AppConfigOtherHelper().SdkInit(this);
    }

    private static NetWorkChangeReceiver netWorkChangeReceiver;
    /**
     * The context argument is not used; the FinalBitmap singleton is fetched once and cached in
     * the static field.
     */
    private static FinalBitmap getFinalBitmap(Context context) {
        if (finalBitmap == null) {
            finalBitmap = FinalBitmap.getInstance();
        }
        return finalBitmap;
    }

    private void addActivityName() {
        activityName.add(AdActivity.class.getSimpleName());
        activityName.add(CaptureActivity.class.getSimpleName());
    }

    /**
     * 可以扩展在此添加当需要监听的fragment完整包名
     */
    private void addFragmentName() {

    }

    private static DbManager wxjMediaDb;

    /**
     * Opens the media database on first use if main-process init has not already done so.
     */
    public static DbManager getWXJMediaDb() {
        if (wxjMediaDb == null) {
            wxjMediaDb = x.getDb(DataBaseConfigs.WXJMedia.getConfig());
        }
        return wxjMediaDb;
    }

    private static DbManager xUtilsHttpCacheDb;

    /**
     * Lazily opens xUtils' built-in HTTP cache database and caches the handle.
     */
    public static DbManager getXUtilsHttpCacheDb() {
        if (xUtilsHttpCacheDb == null) {
            xUtilsHttpCacheDb = x.getDb(DbConfigs.HTTP.getConfig());
        }
        return xUtilsHttpCacheDb;
    }

    public static WorkApp getInstance() {
        return workApp;
    }

    private static UserInfoModel userMe;

    /**
     * Reloads from persistence when nothing is cached or the cached user has an empty user code.
     * It falls back to an empty model, so it never returns null. It also refreshes the static
     * accessId on every call.
     */
    public static UserInfoModel getUserMe() {
        if (userMe == null || TextUtils.isEmpty(userMe.getUserCode())) {
            try {
                userMe = getShare().getDao("user_alldata",
                        UserInfoModel.class);
            } catch (Exception e) {
                LogUtils.e("getUserMe", e.getMessage());

            }
        }
        if (userMe == null) {
            userMe = new UserInfoModel();
        }
        accessId = userMe.getAccessId();
        return userMe;
    }

    /**
     * 设置登陆者
     *
     * @param userMe1
     */
    public static void setUserMe(UserInfoModel userMe1) {
        // Caches and persists under the same key that getUserMe reads, so a later reload returns
        // this model.
        userMe = userMe1;
        getShare().saveDao("user_alldata", userMe);
    }

    /**
     * 设置登陆者 CMP
     *
     * @param model
     */
    public static void setLocalInfo(LocalInfoModel model) {
        // getUserMe guarantees userMe is non-null before the local info is attached and saved.
        getUserMe().setLocalInfo(model);
        getShare().saveDao("user_alldata", userMe);
    }

    private static DeviceModel deviceModel;

    public static void setDeviceModel(DeviceModel deviceModel) {
        WorkApp.deviceModel = deviceModel;
    }

    public static DeviceModel getDeviceModel() {
        // Same restore pattern as getUserMe, under key WXJ_DEVICE. setDeviceModel does not
        // persist, so a device only set in memory is replaced here if its id is empty.
        if (deviceModel == null || TextUtils.isEmpty(deviceModel.getDeviceId())) {
            try {
                deviceModel = getShare().getDao("WXJ_DEVICE",
                        DeviceModel.class);
            } catch (Exception e) {
                LogUtils.e("getDeviceModel", e.getMessage());

            }
        }
        if (deviceModel == null) {
            deviceModel = new DeviceModel();
        }
        return deviceModel;
    }

    /**
     * 存储到手机里
     *
     * @return
     */
    public static CMPersistentUtils getShare() {
        // Depends on workApp, so calls made before onCreate has stored the instance have no
        // context to use.
        return CMPersistentUtils.getInstance(workApp);
    }

    public static SharedPreferences getCustomShare() {
        // A separate private preferences file, user_setting_data, distinct from the store behind
        // getShare.
        return workApp.getSharedPreferences("user_setting_data",
                Context.MODE_PRIVATE);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public Set<String> getSyncList() {
        if (syncList == null) {
            syncList = new HashSet<String>();
        }
        return syncList;
    }


    private static GetDeviceInfoResponse getDeviceInfoResponse;

    public static GetDeviceInfoResponse getGetDeviceInfoResponse() {
        // Creates an empty response on first access, so callers always get an object.
        if (getDeviceInfoResponse == null) {
            getDeviceInfoResponse = new GetDeviceInfoResponse();
        }
        return getDeviceInfoResponse;
    }

    public static void setGetDeviceInfoResponse(GetDeviceInfoResponse response) {
        getDeviceInfoResponse = response;
    }

    /**
     * Clears cached device state, then runs logout only when the top page is not the login page,
     * so a repeat call from the login screen does nothing more. Any Throwable is caught and
     * printed.
     */
    public static void localLogOut() {
        try {
            deviceModel = null;
            deviceLists.clear();
            if (!AllActivity.topIsLogin()) {
                new LogoutPresenter().logout();
                new LogoutPresenter().logOutEvent(AllActivity.getTopActivity(), new LogOutEvent());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Same steps as localLogOut() but without the catch, and it passes isOffLine into the logout
     * event.
     */
    public static void localLogOut(boolean isOffLine) {
        deviceModel = null;
        deviceLists.clear();
        if (!AllActivity.topIsLogin()) {
            new LogoutPresenter().logout();
            new LogoutPresenter().logOutEvent(AllActivity.getTopActivity(), new LogOutEvent(isOffLine));
        }
    }

    public static Context getContext() {
        return workApp;

    }

    public static void reset() {
        // Finishes all activities and posts a sticky event, which a subscriber registered later
        // still receives. It then clears LocalDataProvider's instance so it is rebuilt, and
        // relaunches through the package's launcher intent.
        AllActivity.finishApp();
        EventBus.getDefault().postSticky(new V3DeviceListContentFragment.WSConnectSuccessEvent(true));
        Intent intent = workApp.getPackageManager()
                .getLaunchIntentForPackage(workApp.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LocalDataProvider.instance = null;
        workApp.startActivity(intent);
    }

    public static void setLanguage(String language) {
        LanguageUtils.setDefaultLanguage(getInstance());
    }

    /**
     * A serial that CMDeviceUtils classes as CM1 gives FIRST_LEVEL_DEVICE. An empty serial or any
     * other serial gives NEW_LEVEL_DEVICE.
     */
    public static int getDeviceType(){
        DeviceModel deviceModel = getDeviceModel();
        if(deviceModel!=null) {
            if(!StringUtils.isEmpty(deviceModel.deviceSN)) {
                if (CMDeviceUtils.isCM1(deviceModel.deviceSN)) {
                    return FIRST_LEVEL_DEVICE;
                } else {
                    return NEW_LEVEL_DEVICE;
                }
            } else {
                return NEW_LEVEL_DEVICE;
            }
        } else {
            return NEW_LEVEL_DEVICE;
        }
    }
    public static final int FIRST_LEVEL_DEVICE = 1 ;
    public static final int NEW_LEVEL_DEVICE = 2 ;

    public static boolean isNotFirstDevice(){
        return getDeviceType() == NEW_LEVEL_DEVICE ;
    }

    public static BtHistoryBean getBtHistoryBean() {
        // Reads the stored history under btCheckAddressHistory; nothing here supplies a default
        // object.
        return getShare().getDao("btCheckAddressHistory", BtHistoryBean.class);
    }

    //判断是否英文
    public boolean isEnglish(){
        return "en".equals(LocalDataProvider.getInstance().getLanguageCode());
    }

    //判断是否中文
    public boolean isChina(){
        return "zh".equals(LocalDataProvider.getInstance().getLanguageCode());
    }

    public static void setUuid() {
        // Marks first open as done and stores a newly generated UUID under clientUUID.
        WorkApp.getShare().put("isFirstOpen", false);
        uuid = UUID.randomUUID().toString();
        WorkApp.getShare().put("clientUUID",uuid);
    }

    private static String uuid;
    /**
     * Looks in memory first, then the persisted clientUUID, and generates and stores a new one
     * only when both are empty, so the id stays stable across restarts.
     */
    public static String getUuid() {
        if(TextUtils.isEmpty(uuid)) {
            uuid = WorkApp.getShare().getString("clientUUID");
        }
        if(TextUtils.isEmpty(uuid)) {
            setUuid();
        }
        return uuid;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the language after any configuration change, such as a system locale switch.
        setLanguage(LocalDataProvider.getInstance().getLanguageCode());
    }

    private Handler handler;

    public Handler getHandler() {
        return handler;
    }

    public static List<DeviceModel> getDeviceLists() {
       // Triggers a DeviceManager reload from the database before handing back the shared static
       // list.
       DeviceManager.getInstance().loadDeviceFromDB();
        return deviceLists;
    }

    public static void exitApp() {
        // Passes on the receiver registered in initAppForMainProcessAfterUserAgree; it is null if
        // that method never ran or registration failed.
        AppConfigOtherHelper.readyExitApp(netWorkChangeReceiver);
    }
}
