/*
 * Switches the app to a chosen device and reports the outcome to the calling fragment through
 * ConnectResult. connectDevice runs a chain of guards, shows a cancellable progress dialog and
 * posts connectDeviceAction, which clears the current device and asks DeviceManager to select the
 * new one. A matching reply goes to connectSuccessToLoginDeviceToGetAppKey, which succeeds at once
 * or logs in through LocalLoginHelper. Success ends in allSuccessToCallBack, routed by
 * page_status; failures end in connectFail, which may retry. The shared isConnectDevice flag
 * refuses a second request while one runs, and static helpers fetch and parse the device list and
 * restore a previous device.
 */
package com.cm.sjy.ui.home.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.local.device.DeviceTableHelper;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.HttpSyncModel;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.GetDeviceListResp;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.device.manager.disk.DiskContentFragment;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.operatecode.OperateCodeFragment;
import com.cm.sjy.ui.extrashare.ReloadExtraShareEvent;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.newuser.autologin.AutoLoginDeviceFm;
import com.cm.sjy.ui.newuser.localaccount.LocalInfoModel;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.remote.classification.GetDateOfFileListFragment;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.LoadingConnectDeviceDialog;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.x;

/**
 * 类的功能描述 连接设备的逻辑
 */

public class ConnectDevcieLogic {
    private static final String TAG = ConnectDevcieLogic.class.getName();
    /**
     * Taken from the fragment once in the constructor, so the fragment must already be attached
     * when this object is built; it is used for toasts, dialogs and navigation.
     */
    FragmentActivity activity;
    /**
     * Values for page_status; they decide what allSuccessToCallBack does after a switch and
     * whether picking the current device counts as success.
     */
    public static final int PAGE_NORMAL = 0x00;//主页
    public static final int PAGE_SHARE = 0x02;//分享页
    public static final int PAGE_TO_SET_CODE = 0x03;//设置验证码页
    public static final int PAGE_TO_OPEN_DISK = 0x04;//去打开直连
    private int page_status = PAGE_NORMAL;
    private BaseSupportFragment fragment;
    ConnectResult connectResult;
    /**
     * Set once a request passes the duplicate check, and cleared again on the rejection, cancel,
     * failure and success paths that follow.
     */
    private boolean isConnectDevice = false;//正在连接设备的操作标志
    /**
     * Starts true and is cleared by the first connectDevice call that gets past the visibility
     * check, so at most one automatic (non-user) connect gets through per instance.
     */
    private boolean autoConnectDeviceSuppot = true;//是否支持自动连接进入程序（首次进入）
    /**
     * When false, showDialog skips the progress dialog, so there is also no cancel action to abort
     * the connect.
     */
    public boolean showConnectDialog = true;//连接时是否显示对话框
    DeviceModel oloModel;

    /**
     * status is one of the PAGE_ constants. connectResult is called without a null check on the
     * cancel, same-device and success paths, so it must be non-null.
     */
    public ConnectDevcieLogic(BaseSupportFragment fragment, int status, ConnectResult connectResult) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.page_status = status;
        this.connectResult = connectResult;
    }

    /**
     * Callback to the hosting screen: success and fail report the outcome, and localModel supplies
     * the login data passed to LocalLoginHelper.checkToLoginDevice.
     */
    public interface ConnectResult {

        void success();

        void fail();

        LocalInfoModel localModel();
    }

    /**
     * Called with true when the user taps the device that is already current on a page other than
     * PAGE_TO_SET_CODE or PAGE_TO_OPEN_DISK, so the screen can decide what to do.
     */
    public interface ConnectListener{
        void selectSameDevice(boolean isOpen);
    }

    /**
     * 是否支持自动登录
     *
     * @return
     */
    public boolean isSupportAutoConnect() {
        // False after the first connectDevice call that passed the visibility check, whatever that
        // call's outcome was.
        return autoConnectDeviceSuppot;
    }


    /**
     * 连接设备：
     * true 代表已经执行过了连接逻辑
     * false 代表未执行连接逻辑
     *
     * @param deviceModel
     * @param mUserClick
     * @return
     */
    public boolean connectDevice(final DeviceModel deviceModel, final boolean mUserClick, ConnectListener connectListener) {
        //已经在连接了 直接返回(防止多个网络请求连接 一定要在第一轮请求回来后才能连接)
        LogUtils.e(TAG, "connectDevice====:" + isConnectDevice + " deviceModel:" + (deviceModel == null ? "" : deviceModel.deviceSN + " mUserClick:" + mUserClick + " autoConnectDeviceSuppot:" + autoConnectDeviceSuppot));
        // Returns true only when connectDeviceAction has been posted. Every guard below returns
        // false, and a Throwable from any step is printed and also yields false.
        try {
            if (fragment == null || !fragment.isSupportVisible()) {
                //不是主界面 不进行连接任何逻辑操作
                LogUtils.e(TAG, "fragment == null || !fragment.isSupportVisible(),拒绝本次的连接请求");
                return false;
            }
            if (!autoConnectDeviceSuppot && !mUserClick) {
                //不支持自动登录，拒绝本次的连接请求
                LogUtils.e(TAG, "不支持本次的自动连接,拒绝本次的连接请求");
                return false;
            }
            //不支持自动连接
            autoConnectDeviceSuppot = false;
            //正在连接设备 拒绝本次连接
            if (isConnectDevice) {
                LogUtils.e(TAG, "正在进行连接操作，拒绝本次的连接请求");
                return false;
            }
            //标记执行连接逻辑
            isConnectDevice = true;

            //error
            if (deviceModel == null) {
                //拒绝本次连接
                LogUtils.e(TAG, "设备--deviceModel == null，拒绝本次的连接请求");
                // The flag was already set above, so each early return from here on must clear it
                // again, or all later connects would be refused.
                isConnectDevice = false;
                return false;
            }

            // Compares against WorkApp's current device. An automatic request for it is dropped
            // silently. A user tap counts as success on PAGE_TO_SET_CODE and PAGE_TO_OPEN_DISK and
            // otherwise goes to connectListener. None of these branches reconnects, and all return
            // false.
            if (WorkApp.getDeviceModel().getDeviceId() != null && WorkApp.getDeviceModel().getDeviceId().equals(deviceModel.getDeviceId())) {
                //选择了同一个设备 不需要重新连接
                if (!mUserClick) {
                    //不是用户点击行为，直接返回种植请求
                    isConnectDevice = false;
                    LogUtils.e(TAG, "connectDevice====选择为当前设备直接返回:" + isConnectDevice + " deviceModel:" + (deviceModel != null ? deviceModel.deviceSN + " mUserClick:" + mUserClick : ""));
                    return false;
                } else {
                    LogUtils.d(TAG, "connectDevice====选择为当前设备直接返回");
                    if (page_status == PAGE_TO_SET_CODE || page_status == PAGE_TO_OPEN_DISK) {
                        //进入设置验证码界面
                        connectResult.success();
                        isConnectDevice = false;
                        return false;
                    }
                    isConnectDevice = false;
                    //客户端需要判断，是否回到列表，设备是否在线
                    if (connectListener != null) {
                        connectListener.selectSameDevice(true);
                    }
                    return false;
                }
            }
            // Checked after the same-device case, so tapping the current device still works
            // without a network.
            if (WorkApp.isNoNetWork()) {
                //网络 不给过
                MethodUtils.showToast(activity, MethodUtils.getString(R.string.nonetwork));
                isConnectDevice = false;
                return false;
            }
            //切换设备的时候 一定要告诉用户设备是否在线
            if (!deviceModel.isCommOnline()) {
                // disExtranetAccess == 1 selects the network-specific message instead of the
                // generic offline one.
                if (deviceModel.disExtranetAccess == 1) {
                    MethodUtils.showToast(activity, R.string.device_connect_fail_net);
                } else
                    MethodUtils.showToast(activity, MethodUtils.getString(R.string._device_is_offline_tip));
                isConnectDevice = false;
                return false;
            }
            //切换过程
            DeviceModel[] deviceModelArr = {deviceModel};

            // Resets GetDateOfFileListFragment's shared directory id before the current device
            // changes.
            GetDateOfFileListFragment.dirId = null;
            //打开连接进度
            showDialog(deviceModelArr[0]);
            LogUtils.e(TAG, "connectDevice====connectDeviceAction:" + isConnectDevice + " deviceModel:" + (deviceModel != null ? deviceModel.deviceSN : ""));
            if (AudioPlayerManager.getInstance().isStart()) {
                AudioPlayerManager.getInstance().stopPlayer();
            }
            // Posted through x.task() with 0 retries left, so the first failure goes straight to
            // the UI failure path in connectFail.
            x.task().post(() -> connectDeviceAction(deviceModelArr[0], 0));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 进入详情展示
     * <p>
     * 打开进度条
     */
    private void showDialog(DeviceModel deviceModel) {
        LogUtils.d(TAG, "showDialogshowDialogshowDialogshowDialogshowDialogshowDialogshowDialog");
        // The target is set even when the dialog is hidden, so InfoTransLogic points at the new
        // device before connectDeviceAction starts.
        InfoTransLogic.getInstance().setTarget(deviceModel.getDeviceId());
        //取消后停止连接操作
        if (showConnectDialog) {
            // Cancelling the dialog aborts both the DeviceManager and InfoTransLogic connects,
            // then clears the busy flag and reports fail on the UI thread.
            LoadingConnectDeviceDialog.startConnectDeviceProgress(activity, () -> {
                LogUtils.d(TAG, "DeviceManager.getInstance().cancelConnect():");
                DeviceManager.getInstance().cancelConnect();
                InfoTransLogic.getInstance().cancelConnect(deviceModel.getDeviceId());
                activity.runOnUiThread(() -> {
                    isConnectDevice = false;
                    connectResult.fail();
                });
            });
        }
    }

    /**
     * 开始连接动作
     * mTryTime 为剩余的重试次数
     *
     * @param deviceModel
     * @param mTryTime
     */
    private void connectDeviceAction(final DeviceModel deviceModel, final int mTryTime) {
        // Clears WorkApp's current device before selecting, so no device is current while the
        // switch runs; each retry from connectFail clears it again.
        LogUtils.d(TAG, "connectDeviceAction:" + mTryTime);
        //清空
        WorkApp.setDeviceModel(null);
        //记录ID
        final String deviceId = deviceModel.getDeviceId();
        DeviceManager.getInstance().selectAnotherDevice(deviceModel, new DeviceManager.SelectDeviceListener() {
            @Override
            public void success(DeviceModel sd) {
                LogUtils.d(TAG, "selectAnotherDevice :success");
                //返回的设备必须是所选设备
                if (sd != null && !TextUtils.isEmpty(sd.getDeviceId()) && deviceId.equals(sd.getDeviceId())) {
                    //验证通道成功 开始验证AppKey
                    //P2P模式 直接成功
                    connectSuccessToLoginDeviceToGetAppKey(deviceModel,mTryTime);
                } else {
                    // A null reply, an empty id or a different id is handled like a failed
                    // selection.
                    isConnectDevice = false;
                    connectFail(deviceModel, mTryTime);
                }
            }

            @Override
            public void fail(DeviceModel sd) {
                LogUtils.d(TAG, "selectAnotherDevice :fail");
                //失败的话 化解动画和进度条 , 注册失败
                isConnectDevice = false;
                connectFail(deviceModel, mTryTime);
            }
        });
    }

    /**
     * 全部连接成功的动作
     * 回调到界面
     */
    private void allSuccessToCallBack(DeviceModel deviceModel) {
        //连接成功
        isConnectDevice = false;
        //移除回调 不是串通对象不要乱持有他
        LocalLoginHelper.getInstance().loginDevCallBack = null;
        // State for the new device is refreshed before and after the dialog closes: the V2 user
        // list is reset, the device becomes the latest one, its disk share list is loaded and its
        // last connect time is stored.
        V2UserListHelper.getInstance().reSetV2List();
        //刷新历史最近的设备对象
        V3DevicesAdapter.setLatelyDevice(deviceModel);
        LoadingConnectDeviceDialog.stopConnectDeviceProgress();
        LogUtils.d(TAG, "connectDevice====切换设备成功 :" + deviceModel.getDeviceId() + " " + deviceModel.deviceSN);
        //查找一次此设备的权限
        GetDiskListWXJHttpBaseInter.loadDeviceDiskByShare(deviceModel.getDeviceId());
        DeviceTableHelper.getInstance().updateDevcieModelLastConnectTime(deviceModel.getDeviceId(), System.currentTimeMillis());
        //连接成功 要进行页面得回调得跳转
        if (page_status == PAGE_SHARE) {
            //是分享，切回界面，重至页面状态
            //分享
            EventBus.getDefault().postSticky(new ReloadExtraShareEvent());
            AllActivity.reloadExtraSharePage();
        }
        // page_status holds a single value, so only one of these branches runs; PAGE_NORMAL goes
        // straight to MainActivity.
        if (page_status == PAGE_NORMAL) {
            toMainPage(false, activity);
        }
        if (page_status == PAGE_TO_SET_CODE) {
            //需要设置验证码
            WorkApp.hasOperateCode = false;
            // If the cast or the fragment swap throws, the user is sent to the main page instead
            // and success is not reported.
            try {
                fragment.setFragmentAnimator(new DefaultNoAnimator());
                ((BaseSupportActivity) fragment.getActivity()).replaceLoadRootFragment(OperateCodeFragment.newInstance(true));
                connectResult.success();
            } catch (Throwable e) {
                e.printStackTrace();
                toMainPage(false, activity);
            }
        }
        if (page_status == PAGE_TO_OPEN_DISK) {
            //需要打开直连,先回到首页,然后打开直连
            toMainPage(true, activity);
            MethodUtils.onUMengEvent(activity,"EVENT_370");
            DMBaseBottomActivity.startActivity((SupportActivity) activity, DiskContentFragment.newInstance(), MethodUtils.getString(R.string.disk_manager), true);
        }
    }

    /**
     * 开始登录,同时验证devicekey
     */
    private void connectSuccessToLoginDeviceToGetAppKey(final DeviceModel deviceModel,int mTryTime) {
        // Old-port devices and P2P connections skip the device login and succeed at once;
        // otherwise LocalLoginHelper logs in with the screen's localModel.
        if (deviceModel.isOldPortInfo() || InfoTransLogic.getInstance().isP2P()) {
            //旧版本,直接成功,不需要提示
            allSuccessToCallBack(deviceModel);
        } else {
            //开始请求登录设备
            LocalLoginHelper.getInstance().setDeviceModel(deviceModel);
            LocalLoginHelper.getInstance().checkToLoginDevice(activity, connectResult.localModel(), new LocalLoginHelper.LoginDevCallBack() {
                @Override
                public void onFinish(boolean b, boolean... booleen) {
                    // The extra booleans from the login result go to connectFail, where a false
                    // first value suppresses the failure toast.
                    if (b) {
                        allSuccessToCallBack(deviceModel);
                    } else {
                        isConnectDevice = false;
                        connectFail(deviceModel, mTryTime, booleen);
                    }
                }

                @Override
                public void closeConnectDeviceProgress() {
                    // The login flow can close the dialog itself; this also frees the busy flag
                    // without calling connectResult.
                    isConnectDevice = false;
                    LoadingConnectDeviceDialog.stopConnectDeviceProgress();
                }
            });
        }
    }

    /**
     * 通知应用层可以切换了 切换验证成功,去切换
     */
    public static void toMainPage(boolean isDisk, Activity activity) {
        //未登录
        if (StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) {
            // Does nothing when WorkApp holds no current device id.
            return;
        }
        // Every other activity is removed, the download and upload lists are reloaded, and
        // MainActivity is started with CHOOSE_DEVICE_TO_MAIN before this activity finishes.
        AllActivity.removeActivityWithou(activity);
        DownLoadNewManager.getInstance().downloadManager().loadFirstDatas();
        UploadManager.getInstance().loadFirstDatas();
        Bundle bundle = new Bundle();
        bundle.putBoolean("CHOOSE_DEVICE_TO_MAIN", true);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 连接失败
     *
     * @param deviceModel
     * @param mTryTime
     * @param booleans
     */
    private void connectFail(final DeviceModel deviceModel, int mTryTime, boolean... booleans) {
        //失败后清空
        LocalLoginHelper.getInstance().loginDevCallBack = null;
        // The login callback and the InfoTransLogic connect are dropped on every failure,
        // including failures that will be retried.
        InfoTransLogic.getInstance().cancelConnect(deviceModel.getDeviceId());
        // If the fragment is no longer visible, this returns without retrying, closing the dialog
        // or calling fail.
        if (!fragment.isVisible()) {
            return;
        }
        //还有重试次数
        if (mTryTime > 0) {
            //连接重试
            WorkApp.setDeviceModel(null);
            // Retries after 1000 ms with one fewer try. Starting from mTryTime 2, attempts run
            // with 2, 1 and 0, and only the failure at 0 reaches the UI path below.
            x.task().postDelayed(() -> connectDeviceAction(deviceModel, mTryTime - 1), 1000);
            return;
        }
        //同时更新UI
        activity.runOnUiThread(() -> {
            //消除动画和小菊花
            LoadingConnectDeviceDialog.stopConnectDeviceProgress();
            //显示登陆失败
            //云盘分享过来的文件 点击进来，没有云盘权限时，无法连接。，手动连接除外，连接不显示提示
            if ((booleans.length == 0 || booleans[0]) && !(fragment instanceof AutoLoginDeviceFm)) {
                // Reached only when the login gave no flags or a true first flag and the screen is
                // not AutoLoginDeviceFm; disExtranetAccess == 1 selects the network message.
                if (deviceModel.disExtranetAccess == 1) {
                    MethodUtils.showToast(activity, MethodUtils.getString(R.string.device_connect_fail_net));
                } else
                    MethodUtils.showToast(activity, MethodUtils.getString(R.string.device_connect_fail));
            }
            if (connectResult != null) {
                connectResult.fail();
            }
        });
    }

    /**
     * 是否显示连接动画
     *
     * @param showConnectDialog
     * @return
     */
    public ConnectDevcieLogic setShowConnectDialog(boolean showConnectDialog) {
        // Returns this so it can be chained after the constructor; it must be set before
        // connectDevice to affect the dialog.
        this.showConnectDialog = showConnectDialog;
        return this;
    }

    /**
     * 校验当前的名称
     *
     * @param deviceName
     */
    public void checkNewDeviceList(String deviceName, int shareType) {
        //开始等待动画
        LoadingConnectDeviceDialog.startConnectDeviceProgress(activity, () -> {

        });

        // A progress dialog with an empty cancel action runs while the device is looked up by name
        // or id in a fresh device list. A miss closes the dialog and reports fail.
        connectDeviceCheckDeviceList(shareType, deviceName, deviceModel -> {
            if (deviceModel == null) {
                //拿不到这个设备
                //提示 登陆失败
                MethodUtils.showToast(activity, MethodUtils.getString(R.string.device_connect_fail));
                //消除动画和小菊花
                LoadingConnectDeviceDialog.stopConnectDeviceProgress();
                if (connectResult != null) {
                    connectResult.fail();
                }
            } else {
                //拿到这个对象
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //延迟3s，进行当前前设备的连接
                        if (!connectDevice(deviceModel, true, null)) {
                            //点击了当前的设备
                            LoadingConnectDeviceDialog.stopConnectDeviceProgress();
                            // A false result means no connect was posted, for example because the
                            // device is already current, offline or another connect is running.
                            // All of these are reported here as a connection failure.
                            MethodUtils.showToast(activity, MethodUtils.getString(R.string.device_connect_fail));
                            if (connectResult != null) {
                                connectResult.fail();
                            }
                        }
                        //消除动画和小菊花
                        PDialogUtil.stopProgress();
                    }
                }, 3000);

            }
        });
    }


    //连接设备中校验设备列表
    public static void connectDeviceCheckDeviceList(int isShare, String deviceNameOrDeviceId, CheckDeviceListResult checkDeviceListResult) {
        //请求网络列表
        DeviceCmdAgent.getInstance().getDeviceList(new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                // Returns the first device whose serial or id equals the argument, searched in
                // whatever WorkApp.deviceLists holds when onFinish runs. The match is updated from
                // UDP info and pinged before it is returned, and null is returned when nothing
                // matches.
                DeviceModel deviceModel = null;
                if (!WorkApp.getDeviceLists().isEmpty()) {
                    for (DeviceModel dm : WorkApp.deviceLists) {
                        if (dm.deviceSN.equals(deviceNameOrDeviceId) || dm.getDeviceId().equals(deviceNameOrDeviceId)) {
                            //拿到这个设备了
                            CMDeviceUtils.changeDeviceInfoByUdp(dm);
                            //直接发ping包测试
                            DeviceManager.getInstance().isOnline(dm, false, false);
                            deviceModel = dm;
                            break;
                        }

                    }
                }
                checkDeviceListResult.back(deviceModel);
            }

            @Override
            public void onHttpBaseSuccess(int status, String msg, String data) throws JSONException {
                // Marks the service as reachable and hands the JSON to praseDeviceList.
                WorkApp.connectService = true;
                //完成了获取到设备列表，直接保存
                praseDeviceList(data);
            }

            // Nothing is reported here; the caller's result comes only from onFinish.
            @Override
            public void onFailure(StateException ex, String errstr) {
                //网络问题,任何结果都是没有的,返回无的结果
            }
        });
    }


    /**
     * 同步加载设备列表
     */
    public static void loadSyncDeviceList() {
        //请求网络列表
        HttpSyncModel httpSyncModel = DeviceCmdAgent.getInstance().getDeviceList();
        // A null result from the synchronous request leaves the stored device list as it was.
        if (httpSyncModel != null) {
            //完成了获取到设备列表，直接保存
            praseDeviceList(httpSyncModel.data);
        }
    }

    //解析设备列表
    private static void praseDeviceList(String data) {
        // Empty data, or a response without deviceList, leaves the stored state unchanged.
        // Otherwise the launcher version is stored and the list goes to
        // DeviceManager.adjustDevice.
        if (StringUtils.isEmptyOrNull(data)) {
            return;
        }
        GetDeviceListResp deviceResp = new Gson().fromJson(data, GetDeviceListResp.class);
        if (deviceResp == null || deviceResp.deviceList == null) {
            return;
        }
        WorkApp.getDeviceLists();
        CMDeviceUtils.lastLaunchVersion = deviceResp.lastLauncherVersion;
        DeviceManager.getInstance().adjustDevice(deviceResp.deviceList);
    }

    //切换设备失败
    public static void connectToOtherFail(Context context, DeviceModel deviceModel, String deviceCookie, String appKey, boolean needToast) {
        // Rolls the app back to the given device: it becomes current again, its cookie and appKey
        // are restored, InfoTransLogic is pointed at it, and checkDeviceIsNear is run.
        WorkApp.setDeviceModel(deviceModel);
        //重置cookie
        LocalLoginHelper.getInstance().setDevCookies(deviceCookie);
        //记录appKey
        LocalLoginHelper.getInstance().setAppKey(appKey);
        //防止修改了cookie
        InfoTransLogic.getInstance().setTarget(deviceModel.getDeviceId());
        //再次去连接
        InfoTransLogic.getInstance().checkDeviceIsNear();
        if (needToast) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.device_connect_fail));
        }
    }

    /**
     * Receives the matched device, or null when none matched.
     */
    public interface CheckDeviceListResult {
        void back(DeviceModel deviceModel);
    }
}
