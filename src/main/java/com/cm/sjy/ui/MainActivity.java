/*
 * Hosts the app's main screen and decides at startup what to show: the login screen when the app
 * is not logged in, an ad fragment when one exists and the launch did not come from device
 * selection, the automatic device-connect screen when no device id is set, and otherwise the main
 * fragment. Content shared in with ACTION_SEND or ACTION_SEND_MULTIPLE is parked in the static
 * intent, turned into file paths in showFilePaths, and passed to the external-share screen once
 * the device is online. Sticky EventBus events are each removed on receipt and drive these same
 * paths later. Public static fields carry state between instances, and the key handler uses them
 * and the current sub-fragment to leave edit modes or folders before a double press exits.
 */
package com.cm.sjy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.CMMultiFileObserverService;
import com.cm.sjy.data.source.local.logout.LogoutPresenter;
import com.cm.sjy.database.AlbumHelper;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.LogOutEvent;
import com.cm.sjy.event.ShareFileEvent;
import com.cm.sjy.event.ShowMainEvent;
import com.cm.sjy.event.ShowMainUiEvent;
import com.cm.sjy.event.ShowTransferEvent;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.service.LocalAlbumCheckService;
import com.cm.sjy.ui.ad.AdFragment;
import com.cm.sjy.ui.ad.AdPresenter;
import com.cm.sjy.ui.extrashare.ExtraShareMainActivity;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.intro.V3IntroContentFragment;
import com.cm.sjy.ui.newuser.autologin.AutoDeviceConnectActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.ui.openedition.service.TaoCanRequestHelper;
import com.cm.sjy.ui.photoalbum.PhotoAlbumMainFragment;
import com.cm.sjy.ui.remote.RemoteFileFragment;
import com.cm.sjy.ui.remote.classification.BackChildEvent;
import com.cm.sjy.ui.remote.classification.MainExitEditEvent;
import com.cm.sjy.ui.transfers.TransferActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.FileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.NotifaicationUtil;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class MainActivity extends V3AppActivity {
    /**
     * Set by saveIntent only for ACTION_SEND or ACTION_SEND_MULTIPLE, and cleared by initShareFile
     * before parsing, so a parked share is processed once.
     */
    public static Intent intent; //外部分享进入
    /**
     * 用于记录呼起app后，需要操作的界面
     */
    public static int startAppOpenPage = -1;
    public static HashMap<Integer, Uri> mStartAppOpenPageMap = new HashMap<>();
    /**
     * 第一次初始化CMMultFileObserverService
     */
    static boolean isInitCMMultFileObserverServiceFirst = false;
    public static boolean isCheckUpdate = false;
    /**
     * Set by initShareFile and reset by showShare as its first step, so a later ShareFileEvent
     * does nothing unless a new share was parsed.
     */
    public static boolean isShowFile = false;
    /**
     * Null after a hand-off or when no device exists; kept when the offline wait times out.
     */
    public static ArrayList<String> showFilePaths = null;
    /**
     * While true, any key reaching onKeyDown is consumed and posts MainExitEditEvent, before the
     * other checks.
     */
    public static boolean isEdit = false;
    /**
     * Built lazily by getMain and reused; onLogout sets it to null so the next show builds a new
     * MainFragment.
     */
    private BaseSupportFragment mMainFragment;
    /**
     * Read from the CHOOSE_DEVICE_TO_MAIN extra; when true the ad is skipped, the message list
     * event is posted and the TaoCan dialog is cleared.
     */
    private boolean isMainFormChooseDevice = false;


    /**
     * Removing the sticky event first stops it replaying when the subscriber registers again.
     * Without a device id it opens auto-connect with no animation and finishes; otherwise it shows
     * the main fragment and processes any parked share at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowMain(ShowMainEvent event) {
        EventBus.getDefault().removeStickyEvent(ShowMainEvent.class);
        LogUtils.i("ShowMainEvent = " + event.skip);

        if (WorkApp.getDeviceModel().getDeviceId() == null) {
            overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
            AutoDeviceConnectActivity.startActivity(context);
            finish();
        } else {
            replaceLoadRootFragment(getMain());
            if (intent != null) {
                initShareFile(intent, false);
            }
        }

    }

    private BaseSupportFragment getMain() {
        if (mMainFragment == null) {
            mMainFragment = MainFragment.newInstance();
        }
        return mMainFragment;
    }


    /**
     * The storage prompt runs only when a device id is set, and at most once per two days after a
     * refusal: 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, so a prompt at time T is next shown only
     * after T + 172,800,000. A stamp of 0 means ask on this launch. toGo runs in every case.
     */
    @Override
    protected void initFragments(Bundle savedInstanceState) {
        if (WorkApp.getDeviceModel().getDeviceId() != null) {
            try {
                long stamp = WorkApp.getShare().getLong("RxPermissions_No_STORAGE");
                // 距上次请求存储权限超过两天时再请求一次
                if (stamp == 0 || System.currentTimeMillis() - stamp > 2 * 24 * 60 * 60 * 1000) {
                    SplashActivity.checkStoragePermission((FragmentActivity) context, new SplashActivity.StoragePermissionBack() {
                        @Override
                        public void hasPermission() {
                            WorkApp.getShare().put("RxPermissions_No_STORAGE", 0L);
                        }

                        @Override
                        public void hasNoPermission() {
                            WorkApp.getShare().put("RxPermissions_No_STORAGE", System.currentTimeMillis());
                        }
                    }, true);

                    // The stamp is written here whatever the outcome; since the callbacks also
                    // write it, whichever write runs last decides whether the two-day wait
                    // applies.
                    WorkApp.getShare().put("RxPermissions_No_STORAGE", System.currentTimeMillis());
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure while reading or requesting resets the stamp to 0, so the next
                // launch asks again.
                WorkApp.getShare().put("RxPermissions_No_STORAGE", 0L);
            }
        }
        toGo();
    }

    /**
     * Routes the first screen. Album data loads only when read storage permission is already held.
     */
    private void toGo() {
        if (XXPermissionsHelper.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            // READ_EXTERNAL_STORAGE 读取存储权限，注意是读取权限
            initAlbumData();
        }

        WorkApp.getShare().getBoolean("isLaunch");
        final Boolean isLaunch = false;
        Boolean isV3First = WorkApp.getShare().getBoolean("v3First"); //是否是v3第一次启动
        if (WorkApp.getShare().getBoolean("v30FirstInit")) {
            //从第3版本以下 升级上来的版本。第一次包初始化
            WorkApp.getShare().put("v30FirstInit", false);
        }
        // The extra comes from the launching intent, so it is false for ordinary launches.
        isMainFormChooseDevice = getIntent().getBooleanExtra("CHOOSE_DEVICE_TO_MAIN", false);
        if (isMainFormChooseDevice) {
            EventBus.getDefault().postSticky(new UPushMsgHandler.OnShowMsgListEvent());
            //切换设备的时候，清除tacheng相关
            TaoCanRequestHelper.cleanTaoCanDialog();
        }
        // Only parks a share intent here; it is parsed two seconds after the main fragment is
        // shown, or by onShowMain.
        saveIntent(getIntent());
        try {
            // On the first launch with v3First set, the stored WXJ_DEVICE record and the in-memory
            // device model are cleared, once, because v3First is then stored as false.
            if (isV3First) {
                WorkApp.getShare().put("v3First", false);

                WorkApp.getShare().saveDao("WXJ_DEVICE", null);
                WorkApp.setDeviceModel(null);
            }

            if (isLaunch) {
                WorkApp.getShare().put("is_Update", false);
                WorkApp.getShare().put("v3First", false);
                WorkApp.getShare().put("isLaunch", false);
                replaceLoadRootFragment(V3IntroContentFragment.newInstance());
            } else {
                // Order matters: login is checked before the ad, and the ad before the device id,
                // so a logged-out user never sees the ad.
                if (!LocalLoginHelper.getInstance().isAppLogin()) {
                    LoginActivity.startActivity(this);
                    finish();
                } else if (AdPresenter.getAd() != null && !isMainFormChooseDevice) {
                    replaceLoadRootFragment(AdFragment.newInstance());
                } else if (WorkApp.getDeviceModel().getDeviceId() == null) {
                    overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
                    LogUtils.i("MainActivity-----WorkApp.getDeviceModel().getDeviceId() == null---AutoDeviceConnectActivity--start");
                    //已经登陆但未连接到设备上，进入自动连接设备页面
                    AutoDeviceConnectActivity.startActivity(context);

                    finish();
                } else {
                    // Only this branch removes the other activities and runs the delayed share and
                    // app-page handling.
                    replaceLoadRootFragment(getMain());
                    //清理掉所有activty 启动主要的主功能
                    AllActivity.removeActivityWithou(MainActivity.this);

                    // After 2000 ms, intent here reads the static field as it is then, so a share
                    // parked by saveIntent and not yet taken by initShareFile is processed.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initShareFile(intent, false);
                            CMIntentUtils.openAppPage(false);
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            if (WorkApp.getDeviceModel().getDeviceId() == null) {
                //已经登陆但未连接到设备上，进入设备列表页面
                DeviceListActivity.startActivity(MainActivity.this);
            } else {
                replaceLoadRootFragment(getMain());
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base_new;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        MethodUtils.checkServiceToStart(CoreService.class);
    }

    /**
     * Clearing mMainFragment before delegating to LogoutPresenter means a later show builds a
     * fresh main fragment.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLogout(LogOutEvent event) {
        EventBus.getDefault().removeStickyEvent(LogOutEvent.class);
        mMainFragment = null;
        LogoutPresenter presenter = new LogoutPresenter();
        presenter.logOutEvent(MainActivity.this, event);
    }

    /**
     * 接收Intent参数
     */
    private void saveIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            MainActivity.intent = intent;
        }
    }

    /**
     * 分享文件进入
     * 接收Intent参数
     *
     * @param intent
     */
    private void initShareFile(Intent intent, boolean isOnNewIntent) {
        if (intent == null) {
            return;
        }
        MainActivity.intent = null;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (MainActivity.showFilePaths == null) {
                MainActivity.showFilePaths = new ArrayList<>();
            } else {
                MainActivity.showFilePaths.clear();
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                MethodUtils.showToast(context, getString(R.string.share_file_is_null));
                return;
            }
            // 获取Intent中传过来的参数
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                // A single Uri; a null path from FileUtils.getPath is skipped, leaving the list
                // empty.
                Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                String path = FileUtils.getPath(context, uri);
                if (path != null) {
                    MainActivity.showFilePaths.add(path);
                }
            }
            // Set even when no path was collected, so showShare then shows the cannot-upload
            // dialog.
            isShowFile = true;
            showShare();

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            if (MainActivity.showFilePaths == null) {
                MainActivity.showFilePaths = new ArrayList<>();
            } else {
                MainActivity.showFilePaths.clear();
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                MethodUtils.showToast(context, getString(R.string.share_file_is_null));
                return;
            }

            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                // Each Uri's path is added as returned, null included; showShare checks only the
                // first entry.
                ArrayList<Uri> uris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                if (uris != null && uris.size() > 0) {
                    for (Uri uri : uris) {
                        MainActivity.showFilePaths
                                .add(FileUtils.getPath(context, uri));
                    }
                }
            }
            isShowFile = true;
            showShare();

        }
    }

    /**
     * Replays showShare for a share parsed earlier; it has no effect unless isShowFile is still
     * true.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void ShareFileEvent(ShareFileEvent event) {
        EventBus.getDefault().removeStickyEvent(ShareFileEvent.class);
        showShare();
    }

    /**
     * Runs once per parsed share. An empty list, a blank first path or a missing first file shows
     * the dialog; no device drops the paths and shows a toast; an online device opens
     * ExtraShareMainActivity; an offline one waits up to about eleven seconds.
     */
    private void showShare() {
        if (isShowFile) {
            isShowFile = false;
            if (MainActivity.showFilePaths == null || MainActivity.showFilePaths.size() <= 0) {
                showDialog();
            } else {
                String path = MainActivity.showFilePaths.get(0);
                if (StringUtils.isEmptyOrNull(path)) {
                    showDialog();
                } else {
                    File file = new File(path);
                    if (!file.exists()) {
                        showDialog();
                    } else {
                        if (!CMDeviceUtils.isDeviceExist()) {
                            LogUtils.i("分享失败---CMDeviceUtils.isDeviceExist()");
                            MainActivity.showFilePaths = null;
                            MethodUtils.showTopToast(context, getStr(R.string._no_device_tip));
                        } else {
                            LogUtils.i("调用外部分享-WorkApp.getDeviceModel().isOnline():" + WorkApp.getDeviceModel().isOnline());
                            if (WorkApp.getDeviceModel().isOnline()) {
                                ExtraShareMainActivity.startActivity(this, MainActivity.showFilePaths);
                                MainActivity.showFilePaths = null;
                            } else {
                                //断开了与硬件设备的连接
                                final Runnable showProgress = () -> PDialogUtil.startProgress(context);
                                // The progress dialog appears only if the wait lasts over two
                                // seconds; it is removed or stopped when the wait ends.
                                x.task().postDelayed(showProgress, 2000);
                                // The poll runs as an x.task() task, sleeping one second per pass.
                                // count reaches 11 after the eleventh sleep and 11 > 10 breaks, so
                                // the wait is at most about 11 s; an interrupted sleep still
                                // counts as a pass.
                                x.task().run(() -> {
                                    int count = 0;
                                    while (!WorkApp.getDeviceModel().isOnline()) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {                  //最多等10秒
                                            e.printStackTrace();
                                        }
                                        count++;
                                        if (count > 10) {
                                            break;
                                        }
                                    }
                                    // Posted back 100 ms after the poll ends; the device state is
                                    // read again here, and if it is still offline the paths stay
                                    // set and a toast is shown.
                                    x.task().postDelayed(() -> {
                                        x.task().removeCallbacks(showProgress);
                                        PDialogUtil.stopProgress();
                                        if (WorkApp.getDeviceModel().isOnline()) {
                                            ExtraShareMainActivity.startActivity(context, MainActivity.showFilePaths);
                                            MainActivity.showFilePaths = null;
                                        } else {
                                            LogUtils.i("调用外部分享-WorkApp.getDeviceModel().isOnline():false");
                                            MethodUtils.showTopToast(context, getStr(R.string._device_offline_toast));
                                        }
                                    }, 100);
                                });

                            }
                        }

                    }
                }
            }
        }
    }


    /**
     * Informational only: both callbacks are empty.
     */
    private void showDialog() {
        new ConfirmDialog(context, getStr(R.string.donot_upload_title), getStr(R.string.donot_upload_message),
                new UpdateData() {

                    @Override
                    public void update() {

                    }

                    @Override
                    public void cancel() {

                    }

                }, false).show();
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    /**
     * A notification intent carrying messageType is routed and never treated as a share. Upload
     * maps to page 3 and download to page 4 of the transfer screen, backup posts ShowMainUiEvent
     * with index 5; -1 or any other type does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("messageType")) {
            int _type = intent.getIntExtra("messageType", -1);
            if (_type == -1) {
                return;
            }
            switch (_type) {
                case NotifaicationUtil.UPLOAD_TYPE:
                case NotifaicationUtil.DOWNLOAD_TYPE:
                    EventBus.getDefault().postSticky(new ShowTransferEvent(_type == NotifaicationUtil.UPLOAD_TYPE ? 3 : 4));
                    startActivity(TransferActivity.class);
                    break;
                case NotifaicationUtil.BACKUP_TYPE:
                    ShowMainUiEvent uiEvent = new ShowMainUiEvent();
                    uiEvent.setIndex(5);
                    EventBus.getDefault().postSticky(uiEvent);
                    break;
            }
        } else {
            if (intent != null) {
                // The new intent is stored through saveIntent first, so a share received here is
                // handled; otherwise any earlier stored share is used.
                saveIntent(intent);
                initShareFile(MainActivity.intent, true);
            }
        }
    }


    /**
     * Back handling runs in order: leave remote edit mode, go up a remote folder if possible,
     * leave album edit mode, then require a double press to exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEdit) {//处于远程批量编辑模式，收到返回，就直接退出编辑模式
            EventBus.getDefault().post(new MainExitEditEvent());
            return true;
        }
        if (mMainFragment instanceof MainFragment) {
            if (((MainFragment) mMainFragment).getCurrFragment() instanceof RemoteFileFragment && keyCode == KeyEvent.KEYCODE_BACK) {//如果处于远程 某个文件夹里，收到返回 则返回上一个文件夹
                if (((RemoteFileFragment) ((MainFragment) mMainFragment).getCurrFragment()).canBackEntry()) {
                    EventBus.getDefault().post(new BackChildEvent());
                    return true;
                }
            }
            if (((MainFragment) mMainFragment).getCurrFragment() instanceof PhotoAlbumMainFragment) {
                PhotoAlbumMainFragment fragment = (PhotoAlbumMainFragment) ((MainFragment) mMainFragment).getCurrFragment();

                if (fragment != null && fragment.isEditModel()) {
                    // 处于相册编辑状态
                    EventBus.getDefault().post(new PhotoAlbumMainFragment.EditEvent(false));
                    return true;
                }

            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && !isEdit) {
            // lastClick starts at 0, so the first press always shows the toast. Example: a press
            // at time t records t; a second press at t+1500 exits, while one at t+2500 shows the
            // toast again and records t+2500.
            if ((System.currentTimeMillis() - lastClick) > 2000) {
                MethodUtils.showToast(context, getString(R.string.retry_exit_app));
                lastClick = System.currentTimeMillis();
                return true;
            } else {
                WorkApp.exitApp();
                return true;
            }

        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first.
     */
    long lastClick;

    /**
     * Marker event with no fields; receiving it runs initAlbumData.
     */
    public static class InitAlbumDataEvent {
    }

    /**
     * 初始化相册数据
     */
    public static void initAlbumData() {
        //启动主图片缓存线程位移
        x.task().run(() -> {
            // Both first-run flags lead to a full local insert via insertLocal and are cleared
            // first; otherwise dealUpdateMedia processes media changes.
            if (WorkApp.getShare().getBoolean("isDeleteFirst4")) {
                WorkApp.getShare().put("isDeleteFirst4", false);
                WorkApp.getShare().put("isfirst", false);
                //卸载后打开app
                AlbumHelper.getHelper().insertLocal();
            } else if (WorkApp.getShare().getBoolean("isfirst")) {
                WorkApp.getShare().put("isfirst", false);
                AlbumHelper.getHelper().insertLocal();
            } else {
                AlbumHelper.getHelper().dealUpdateMedia();
            }
            // Set and broadcast only after the insert or update step returns, followed by saving
            // the thumbnail paths.
            WorkApp.isFinishVideoThumInit = true;
            MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "wxj_init_album_data_finish");
            AlbumHelper.getHelper().saveMediaThumbPath(WorkApp.workApp);
            LogUtils.i("initAlbumData end sendBroadCase");

            //开启相册合盘备份定时服务
            MethodUtils.checkServiceToStart(LocalAlbumCheckService.class);
            //初始化自动备份熟悉服务定时监听
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The five-second delay and this flag make file watching start once, even if
                    // initAlbumData is called again.
                    if (!isInitCMMultFileObserverServiceFirst) {
                        isInitCMMultFileObserverServiceFirst = true;
                        CMMultiFileObserverService.onStartWatchingEvent();
                    }

                }
            }, 5 * 1000);

        });
    }

    /**
     * Null before the main fragment is first shown and after logout.
     */
    public BaseSupportFragment getmMainFragment() {
        return mMainFragment;
    }

    /**
     * Lets other code request album loading through a sticky event; removing it first stops a
     * replay on re-registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void initAlbumData(InitAlbumDataEvent event) {
        EventBus.getDefault().removeStickyEvent(InitAlbumDataEvent.class);
        initAlbumData();
    }
}
