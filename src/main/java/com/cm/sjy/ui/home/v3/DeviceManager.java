/*
 * Keeps the signed-in user's device list, each device's reachability and the selected device in
 * step. start leads to getDeviceList, which throttles requests, fills the app-wide list from the
 * database, sends a UDP search and then asks the cloud for the list. The callback merges that list
 * through adjustDevice and queues isOnline for each device. Each online result ends in
 * isOnlineFinish, which either counts finished checks and posts NotifyDataEvent refreshes, or for
 * the current device hands off to InfoTransLogic, whose result the constructor routes to
 * checkNetWorkFinish. The singleton's flags, timestamps and counters are shared by all these paths
 * and by the worker threads they run on.
 */
package com.cm.sjy.ui.home.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.device.DeviceTableHelper;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.data.source.remote.upload.UserUploadTasks;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.AutoUploadEvent;
import com.cm.sjy.event.UmengLogoutEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.GetDeviceListResp;
import com.cm.sjy.protocol.wxj.PushExtraResp;
import com.cm.sjy.service.DeviceSearchService;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.home.views.DeviceV3Fragment;
import com.cm.sjy.ui.more.upnp.VirtualServerFragment;
import com.cm.sjy.ui.upload.CacheAlbumHepler;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.UDPHelper;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 设备管理: 获取设备列表、检测设备在线状态、切换设备
 */
public class DeviceManager {

    /**
     * Set by selectDeviceNew and cleared by cancelConnect or by checkNetWorkFinish after it
     * reports. While it is non-null, isOnlineFinish calls with mustRequest true report fail to it
     * instead of counting.
     */
    private SelectDeviceListener selectListener;
    /**
     * Time of the last getDeviceList call that got past the throttle. Example: if the last
     * accepted call was at 5000 ms, a call at 5800 ms gives 800 < MIN_INTERVAL, so it is rejected
     * and posts tag 0.
     */
    private long mLastReqTime = 0;
    /**
     * Stamped by checkNetWorkFinish. handNetWorkCheck does nothing within 1500 ms of it.
     * checkNetWorkFinish skips its own refresh within 1000 ms of it unless a listener is pending.
     * selectAnotherDevice resets it to 0, so neither throttle blocks the next check.
     */
    private long mLastReqInfoTime = 0;
    private static final long MIN_INTERVAL = 1000;

    /**
     * Stops cloud list requests from overlapping. It is set just before the request and cleared by
     * every callback path, by searchDevice's background task and by selectDeviceNew.
     */
    private boolean isRequestGetDeviceList = false;

    private Context context = WorkApp.workApp;

    /**
     * Routes InfoTransLogic's network-check results to checkNetWorkFinish, then starts the handler
     * thread. The handler must exist before isOnlineWithConnectDevice runs, because that method
     * posts to it.
     */
    private DeviceManager() {
        InfoTransLogic.getInstance().setListener(new InfoTransLogic.ClientNetCheckListener() {
            @Override
            public void result() {
                checkNetWorkFinish();
            }
        });

        createHandlerThread();
    }

    private static DeviceManager instance;

    /**
     * The first call builds the instance, which registers the listener and starts the worker
     * thread. Later calls return the same object.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                instance = new DeviceManager();
            }
        }

        return instance;
    }

    /**
     * Message code used only between isOnlineWithConnectDevice and ServiceHandler.
     */
    static final int CHECK_ONLINE_WITH_CONNECT_DEVICE = 10000;
    /**
     * Bound to the "DeviceManager" HandlerThread looper, so the delayed current-device checks run
     * off the main thread.
     */
    ServiceHandler handler;

    /**
     * The thread is started before getLooper is read, because getLooper waits for a started
     * thread's looper.
     */
    private void createHandlerThread() {
        HandlerThread thread = new HandlerThread("DeviceManager");
        thread.start();
        handler = new ServiceHandler(thread.getLooper());
    }

    /**
     * Reacts only to CHECK_ONLINE_WITH_CONNECT_DEVICE; messages with any other code are ignored.
     */
    private final class ServiceHandler extends Handler {

        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == CHECK_ONLINE_WITH_CONNECT_DEVICE) {
                    // Starts a fresh UDP search first, so the later online check can use
                    // up-to-date discovery results.
                    searchDevice(true);
                    //使用临时变量,收到消息执行任务时情况每个消息独立的参数
                    boolean mustRequest = (boolean) msg.obj;

                    LogUtils.i("isOnlineWithConnectDevice=====Run:mustRequest:" +
                        mustRequest);
                    // The 1 s delay is longer than the roughly 400 ms of sends and sleeps in
                    // searchDevice's task. isCheckCurrentDevice is true, so isOnlineFinish takes
                    // the current-device branch for the selected device.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isOnline(WorkApp.getDeviceModel(), true, mustRequest);
                        }
                    }, 1000);
                }
            } catch (Throwable e) {
                // Any error, such as a ClassCastException if obj is not a Boolean, is printed here
                // instead of escaping the looper.
                e.printStackTrace();
            }
        }
    }

    /**
     * Public entry point. All throttling, login checks and in-progress checks happen inside
     * getDeviceList.
     */
    public void start() {
        getDeviceList();
    }

    /**
     * 功能描述：获取云服务器设备列表
     */
    private WXJHttpBaseInter mGetDeviceListCallback = new WXJHttpBaseInter() {

        // Hands the work to MethodUtils.newRequest rather than running it in the callback. It
        // parses the body, merges the list through adjustDevice, then queues one isOnline per
        // device. Example: three devices with permissions 1, 0 and 1 give selectCount 2, so
        // hasDevice becomes true.
        @Override
        public void onHttpBaseSuccess(int state, String info, String response) throws JSONException {
            MethodUtils.newRequest(new Runnable() {


                @Override
                public void run() {
                    WorkApp.connectService = true;
                    try {
                        GetDeviceListResp resp = toReq(response);
                        if (resp == null) {
                            // Clears the in-progress flag so the next getDeviceList is not
                            // rejected, and posts tag 1 for a body that is empty or has no list.
                            isRequestGetDeviceList = false;
                            EventBus.getDefault().postSticky(new NotifyDataEvent(1));
                            return;
                        }


                        CMDeviceUtils.lastLaunchVersion = resp.lastLauncherVersion;
                        // If the app-wide list is empty after the merge, tag 2 is posted and no
                        // online checks are queued.
                        adjustDevice(resp.deviceList);
                        if (WorkApp.getDeviceLists().size() == 0) {
                            LogUtils.d("服务器设备与本地设备列表对比完毕,用户确实无设备,刷新页面展示无设备页面");
                            EventBus.getDefault().postSticky(new NotifyDataEvent(2));
                            return;
                        }
                        // Restarts the per-round counter that isOnlineFinish increments.
                        // InfoTransLogic receives the same list object that is about to be
                        // checked.
                        count_handle_isOnline = 0;
                        InfoTransLogic.getInstance().setDeviceList(WorkApp.deviceLists);
                        int selectCount = 0;
                        for (final DeviceModel deviceModel : WorkApp.deviceLists) {
                            LogUtils.i(deviceModel.deviceSN + "--AppCode:" + deviceModel.getAppCode() + "--ATOCode:" + deviceModel.getAtoCode());
                            if (deviceModel.getDevicePermission() == 1) {
                                selectCount++;
                            }

                            // Each device is checked through x.task() rather than in this loop.
                            // Both flags are false, so each result falls through to the counting
                            // branch of isOnlineFinish.
                            x.task().post(new Runnable() {

                                public void run() {
                                    isOnline(deviceModel, false, false);
                                }
                            });
                        }
                        // A single device with permission 1 is enough to set hasDevice.
                        WorkApp.hasDevice = selectCount > 0 ? true : false;
                    } catch (Throwable e) {
                        LogUtils.e(e.toString());
                        // Any error during the merge or fan-out ends in tag 7 instead of leaving
                        // the UI waiting.
                        EventBus.getDefault().postSticky(new NotifyDataEvent(7));
                    }
                }
            });
        }

        /**
         * 转换请求
         *
         * @param response
         * @return
         */
        private GetDeviceListResp toReq(String response) {
            // Returns null for an empty body or a missing deviceList. If Gson throws, the
            // exception is printed and resp is still null, so null is returned as well.
            GetDeviceListResp resp = null;
            try {
                if (TextUtils.isEmpty(response)) {
                    LogUtils.d("服务器返回设备列表信息为空");
                    return null;
                }

                resp = new Gson().fromJson(response, GetDeviceListResp.class);
                if (resp == null || resp.deviceList == null) {
                    LogUtils.d("服务器返回设备列表信息解析为空或设备列表为空");
                    return null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return resp;
        }

        // Resets isRequestUpdateInfo to 0 and clears the in-progress flag. The success work runs
        // through newRequest, so it may finish after this.
        @Override
        public void onFinish() {
            LogUtils.d("WorkApp.connectService  = " + WorkApp.connectService);
            isRequestUpdateInfo = 0;
            isRequestGetDeviceList = false;
        }


        @Override
        public void onHttpBaseFinished(int state, String info, String response) {
            WorkApp.connectService = true;
            isRequestGetDeviceList = false;

            EventBus.getDefault().postSticky(new NotifyDataEvent(3));


            switch (state) {

                case ExceptionCom.ServerResponseCode.OTHER_DEVICE_LOGIN: {
                    if (!AllActivity.topIsLogin()) {
                        LogUtils.i("WxjHttpBaseInter--> other_device_login logout");
                        showWindow(WorkApp.getContext().getString(R.string.info_other_device_login));
                    }
                }
                break;
                case ExceptionCom.ServerResponseCode.REQUIRE_LOGIN: {
                    if (!AllActivity.topIsLogin()) {
                        LogUtils.i("WxjHttpBaseInter--> require_login logout");
                        showWindow(WorkApp.getContext().getString(R.string.info_no_login));
                    }
                }
                break;
                case ExceptionCom.ServerResponseCode.NO_USER: {
                    if (!AllActivity.topIsLogin()) {
                        LogUtils.i("WxjHttpBaseInter--> no_user logout");
                        showWindow(WorkApp.getContext().getString(R.string.info_no_user));
                    }
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailure(StateException stateException, String strMsg) {
            WorkApp.connectService = false;
            isRequestGetDeviceList = false;
            EventBus.getDefault().postSticky(new NotifyDataEvent(4));
            for (final DeviceModel deviceModel : WorkApp.deviceLists) {
                x.task().post(new Runnable() {
                    public void run() {
                        isOnline(deviceModel, false, false);
                    }
                });
            }
        }

    };


    /**
     * 即刻加载 设备列表的请求逻辑
     */
    private void getDeviceList() {
        long cur_time = System.currentTimeMillis();
        // Example: a call 800 ms after the last accepted one is rejected. A call 1200 ms after it
        // passes and becomes the new mLastReqTime.
        if (cur_time - mLastReqTime < MIN_INTERVAL) {
            LogUtils.i("时间间隔小于1000毫秒,不刷新");

            EventBus.getDefault().postSticky(new NotifyDataEvent(0));
            return;
        }
        mLastReqTime = cur_time;
        LogUtils.i("mLastReqTime = " + mLastReqTime);
        // 1.不在刷新中
        if (isRequestGetDeviceList) {
            LogUtils.i("isRequestGetDeviceList if return");

            // Each of the three early exits posts tag 0, so anything waiting on a refresh still
            // gets an event.
            EventBus.getDefault().postSticky(new NotifyDataEvent(0));
            return;
        }

        if (!CMDeviceUtils.isLoginNoToast()) {
            LogUtils.i("noLogin if return");

            EventBus.getDefault().postSticky(new NotifyDataEvent(0));
            return;
        }

        // 加载数据库的信息
        loadDeviceFromDB();
        // 发送广播
        searchDevice(true);

        //请求状态设置
        isRequestGetDeviceList = true;
        // Login is checked again after the database load and the UDP search. If the user is now
        // logged out, the flag set just above is cleared and no request is sent.
        if (CMDeviceUtils.isLoginNoToast()) {
            // isRequestUpdateInfo 为1时延迟3秒再请求设备列表
            if (isRequestUpdateInfo == 1) {
                // When isRequestUpdateInfo is 1, the list request waits 3 s. Both branches set the
                // value to 2 right before the request is sent.
                x.task().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isRequestUpdateInfo = 2;
                        DeviceCmdAgent.getInstance().getDeviceList(mGetDeviceListCallback);
                    }
                }, 3000);

            } else {
                isRequestUpdateInfo = 2;
                DeviceCmdAgent.getInstance().getDeviceList(mGetDeviceListCallback);
            }
        } else {
            LogUtils.e("CMDeviceUtils.isLoginNoToast():" + CMDeviceUtils.isLoginNoToast() + "暂时不请求设备列表");
            isRequestGetDeviceList = false;
        }

    }

    /**
     * 弹窗
     * @param msg
     */
    private void showWindow(final String msg) {
        // With no live top activity, the user is logged out locally at once. Messages are matched
        // by comparing them with the string resources. The other-device-login and require-login
        // texts become sticky UmengLogoutEvents, and any other text gets a confirm dialog whose
        // confirm button logs out and whose cancel does nothing.
        Activity currentActiviy;
        try {
            currentActiviy = AllActivity.getTopActivity();
            if (currentActiviy == null || currentActiviy.isFinishing()) {
                WorkApp.localLogOut();
                return;
            }

            if (WorkApp.getContext().getString(R.string.info_other_device_login).equals(msg)) { // 其他设备登录
                EventBus.getDefault().postSticky(new UmengLogoutEvent(new PushExtraResp()));
            } else if (WorkApp.getContext().getString(R.string.info_no_login).equals(msg)) { // require_login
                PDialogUtil.stopProgress();
                EventBus.getDefault().postSticky(new UmengLogoutEvent(WorkApp.getContext().getString(R.string.info_no_login)));
            } else {
                ConfirmDialog dialog = new ConfirmDialog(currentActiviy, null, msg, new UpdateData() {

                    @Override
                    public void update() {
                        WorkApp.localLogOut();
                    }

                    @Override
                    public void cancel() {

                    }
                }, true, MethodUtils.getString(R.string.i_konw));
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------ 检测当前设备在线状态 START
    private int count_handle_isOnline = 0;
    /**
     * Counts finished device checks and carries over from round to round; isOnlineFinish sets it
     * back to 0 only when it reaches the list size. count_handle_isOnline, above it, is reset each
     * time a list arrives.
     */
    private int check_net_work_success = 0;// 在线检测完成的设备数

    /**
     * 延迟2秒检测当前设备在线状态, 未执行的同类请求会被替换
     *
     * @param mustRequest
     * @param tags        日志标记
     * @Title: isOnlineWithConnectDevice
     */
    public void isOnlineWithConnectDevice(boolean mustRequest, int... tags) {
        // The tag is used only in the log lines.
        int tag = -1;
        if (tags.length != 0) {
            tag = tags[0];
        }
        LogUtils.i("isOnlineWithConnectDevice=====s:tag:" + tag);

        // Removing the pending message merges rapid calls into one check, run 2 s after the last
        // call with that call's mustRequest. Example: calls at t=0 and t=1500 give a single run at
        // t=3500.
        handler.removeMessages(CHECK_ONLINE_WITH_CONNECT_DEVICE);// 如果在处理在线查询,则删除
        Message message = new Message();
        message.what = CHECK_ONLINE_WITH_CONNECT_DEVICE;
        message.obj = mustRequest;
        handler.sendMessageDelayed(message, 2000);// 一定时间后再执行

        LogUtils.i("isOnlineWithConnectDevice=====e:tag:" + tag);
    }

    /**
     * 检测设备在线状态
     *
     * @param deviceModel
     */
    public void isOnline(final DeviceModel deviceModel, final boolean isCheckCurrentDevice, final boolean mustRequest) {
        // Before querying, a device is marked CHECKING only if none of its LAN, WAN or UDP
        // statuses is ONLINE. This happens only for new-type devices or when the current device is
        // not online. The cloud answer then sets wanStatus to ONLINE on success and to OFFLINE on
        // a finished or failed call, and onFinish passes the outcome on to isOnlineFinish.
        try {
            if (CMDeviceUtils.isNewDevice(deviceModel) || !CMDeviceUtils.isOnline()) {
                LogUtils.d("设置设备检测状态为checking " + deviceModel.deviceSN);
                if (deviceModel.lanHttpStatus != Constants.DeviceNetWorkStatus.ONLINE && deviceModel.wanStatus != Constants.DeviceNetWorkStatus.ONLINE && deviceModel.udpStatus != Constants.DeviceNetWorkStatus.ONLINE) {
                    deviceModel.wanStatus = Constants.DeviceNetWorkStatus.CHECKING;
                }
            }

            DeviceCmdAgent.getInstance().isOnline(deviceModel.getDeviceId(), new Object(), new WXJHttpBaseInter() {

                @Override
                public void onHttpBaseSuccess(int state, String info, String response) throws JSONException {
                    LogUtils.i("===" + deviceModel.deviceSN + " isOnline--onHttpBaseSuccess-wan-online");
                    WorkApp.connectService = true;
                    deviceModel.wanStatus = Constants.DeviceNetWorkStatus.ONLINE;
                    if (!StringUtils.isEmptyOrNull(response)) {
                        JSONObject oj = new JSONObject(response);
                        // A missing key leaves the previous disExtranetAccess value in place. A
                        // value that is present but not numeric becomes 0 through optInt's
                        // fallback.
                        if (oj.has("disExtranetAccess")) {
                            deviceModel.disExtranetAccess = oj.optInt("disExtranetAccess", 0);
                        }
                    }
                }

                @Override
                public void onHttpBaseFinished(int state, String info, String response) {
                    LogUtils.i("===" + deviceModel.deviceSN + " isOnline--onHttpBaseFinished-wan-0ffline");
                    deviceModel.wanStatus = Constants.DeviceNetWorkStatus.OFFLINE;
                    if (!StringUtils.isEmptyOrNull(response)) {
                        try {
                            JSONObject oj = new JSONObject(response);
                            if (oj.has("disExtranetAccess")) {
                                deviceModel.disExtranetAccess = oj.optInt("disExtranetAccess", 0);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(StateException stateException, String strMsg) {
                    // 网络连接失败
                    LogUtils.i("===" + deviceModel.deviceSN + " isOnline--onFailure-wan-0ffline");
                    deviceModel.wanStatus = Constants.DeviceNetWorkStatus.OFFLINE;
                }

                @Override
                public void onFinish() {
                    isOnlineFinish(deviceModel, isCheckCurrentDevice, mustRequest, false);
                }
            });


        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    /**
     * Posted sticky by isOnlineFinish whenever a checked device has disExtranetAccess equal to 1.
     */
    public static class DeviceOpendisExtranetAccessEvent {

    }

    /**
     * Request-state marker for the device list. A value of 1 makes the next list request wait 3 s,
     * getDeviceList sets 2 when it sends, and the list callback's onFinish sets 0.
     */
    public static int isRequestUpdateInfo = 0;

    /**
     * 刷新状态或者是点击连接
     *
     * @param deviceModel
     * @param isCallActivity       true:检测的是当前设备时刷新当前设备的连接状态
     * @param mustRequest
     * @param onlyRefreshCheckList true:不参与设备列表检测计数
     */
    private void isOnlineFinish(final DeviceModel deviceModel, final boolean isCallActivity, final boolean mustRequest, boolean onlyRefreshCheckList) {
        // The branches are tried in order: current device with isCallActivity set, then a pending
        // selection with mustRequest, then onlyRefreshCheckList, then counting. Example with 25
        // devices: tag 6 is posted at 10 and at 20 finished checks, tag 5 at 25, and the counter
        // returns to 0.
        try {
            // Merges the latest UDP discovery into the model before any decision is made from its
            // statuses.
            CMDeviceUtils.changeDeviceInfoByUdp(deviceModel);

            if (deviceModel.disExtranetAccess == 1) {
                EventBus.getDefault().postSticky(new DeviceOpendisExtranetAccessEvent());
            }
            // 判断是否为当前设备
            if (deviceModel.getDeviceId().equals(WorkApp.getDeviceModel().getDeviceId()) && isCallActivity) {
                // For the current device, the search is rerun and InfoTransLogic is asked to
                // check. Its result comes back through the constructor's listener to
                // checkNetWorkFinish, so nothing is counted here.
                MethodUtils.newRequest(new Runnable() {

                    @Override
                    public void run() {
                        searchDevice(true);
                        InfoTransLogic.getInstance().homeOnSupportVisible(mustRequest);

                        // 当前设备 进行监听
                        LogUtils.d("当前检测为当前设备,发送网络状态监听");
                        EventBus.getDefault().post(new RefreshDeviceStateEvent());
                    }
                });

                return;
            }
            // 选中的设备不是当前设备则通知连接失败
            if (mustRequest && selectListener != null) {
                LogUtils.d("ConnectDevcieLogic---selectListener.fail(deviceModel):");
                selectListener.fail(deviceModel);
                return;
            }

            if (onlyRefreshCheckList) {
                return;
            }

            count_handle_isOnline++;
            check_net_work_success++;
            LogUtils.i(deviceModel.getDeviceOwnerName() + ";" + deviceModel.wanStatus + ";" + deviceModel.udpStatus + ";" + deviceModel.lanHttpStatus + ";");
            // Uses >= rather than ==, so a counter that carried over past the list size still
            // triggers the final refresh and the reset.
            if (check_net_work_success >= WorkApp.deviceLists.size()) {
                LogUtils.d("设备列表在线状态获取完毕,刷新设备列表界面");

                EventBus.getDefault().post(new NotifyDataEvent(5));
                check_net_work_success = 0;
            }
            // 每检测完10个设备刷新一次
            else if (check_net_work_success % 10 == 0) {
                LogUtils.d("设备列表在线状态获取,刷新设备列表界面");

                EventBus.getDefault().post(new NotifyDataEvent(6));
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
    // ------------------------------ 检测当前设备在线状态 END


    /**
     * 请求当前设备相关的接口后检测当前设备连接状态
     *
     * @param url
     * @param param
     */
    public void checkCurrentDevice(String url, String param) {
        // 排除不需要触发在线检测的接口
        boolean bo = true;
        // The check runs only when a current device with a non-null id exists. It skips a null
        // URL, the isOnline, connect and error-log-out endpoints, and any URL that HttpBus does
        // not treat as a device call. It also skips requests whose deviceId names another device.
        // Otherwise it schedules the debounced check with mustRequest false.
        String str = null;
        if (WorkApp.getDeviceModel() != null) {
            str = WorkApp.getDeviceModel().getDeviceId();
            if (str == null) {
                bo = false;
            }
        } else {
            bo = false;
        }
        if (bo) {
            if (url == null || url.contains("device/isOnline") || url.contains("device/connect") || url.contains("/api/v2/tomcat/system/error-log-out") || !HttpBus.getInstance().deviceImp(url)) {
                LogUtils.d("接口不请求");
                return;
            } else {
                try {
                    // A param that is null, not a JSON object, or has no deviceId key does not
                    // stop the check; only a differing or empty deviceId does.
                    JSONObject oj = new JSONObject(param);
                    if (oj.has("deviceId")) {
                        String requestDeviceId = oj.optString("deviceId", null);
                        //不是一个设备
                        if (StringUtils.isEmptyOrNull(requestDeviceId) || !requestDeviceId.equals(WorkApp.getDeviceModel().getDeviceId())) {
                            LogUtils.d("checkCurrentDevice---requestDeviceId:" + requestDeviceId + " DeviceModel:" + WorkApp.getDeviceModel().getDeviceId());
                            return;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                LogUtils.d("url:" + url + " 触发检测设备连接状态");

                isOnlineWithConnectDevice(false);
            }
        } else {
            LogUtils.d("当前设备为null 不请求");
        }
    }

    public static class RefreshDeviceStateEvent {
    }

    /**
     * Tags posted in this class: 0 for a skipped request, 1 for an empty reply, 2 for no devices,
     * 3 for a server error state, 4 for a network failure, 5 when all checks finish, 6 at every
     * tenth check and 7 for a processing error.
     */
    public static class NotifyDataEvent {
        int tag = 0;

        public NotifyDataEvent(int tag) {
            this.tag = tag;
        }
    }

    // ---------------------------- 切换设备 START
    public interface SelectDeviceListener {

        /**
         * checkNetWorkFinish calls success or fail and then drops the listener. fail can also come
         * from isOnlineFinish or from an exception in selectDeviceNew.
         */
        public void success(DeviceModel deviceModel);

        public void fail(DeviceModel deviceModel);
    }

    /**
     * 一键切换 其他设备
     *
     * @param deviceModel
     * @param selectListener
     */
    public void selectAnotherDevice(final DeviceModel deviceModel, final SelectDeviceListener selectListener) {
        // Runs on MethodUtils.newRequest. It clears the permission flag and resets
        // mLastReqInfoTime so the next network check and result handling are not throttled. It
        // then refreshes upload, download, settings and album caches. The cached device info is
        // cleared only after those refreshes, and only then is the device switched.
        MethodUtils.newRequest(new Runnable() {

            @Override
            public void run() {
                WorkApp.userNoPermiss = false;
                mLastReqInfoTime = 0;
                //刷新超大任务
                UploadLocalDataSource.getInstance().refreshFiles();
                UploadManager.getInstance().refreshTasks();
                DownLoadNewManager.getInstance().downloadManager().refreshTasks();
                //刷新设备设置
                DeviceSettingManager.getInstance().refreshCacheFlag();
                CacheAlbumHepler.getInstance().refreshCache();
                //后销毁,否则界面先清空了
                WorkApp.setGetDeviceInfoResponse(null);
                //设备处理
                selectDeviceNew(deviceModel, selectListener);
            }
        });
    }

    /**
     * With the listener gone, the pending switch result is not reported, and checkNetWorkFinish
     * takes its throttled refresh path instead.
     */
    public void cancelConnect() {
        selectListener = null;
    }

    /**
     * 切换到指定设备, 在线或者不在线都能切换
     *
     * @param deviceModel
     * @param selectListener void
     * @Title: selectDeviceNew
     */
    private void selectDeviceNew(final DeviceModel deviceModel, final SelectDeviceListener selectListener) {
        // The order matters. The listener and current device are set first, then the old socket,
        // device info and upload tasks are dropped, and a network check, UDP search and cache
        // clear follow. Finally isOnlineFinish(true, true, true) runs: because the device is now
        // the current one, it takes the current-device branch, and the outcome reaches the stored
        // listener through checkNetWorkFinish.
        try {
            LogUtils.i("切换到设备 deviceSn:" + deviceModel.deviceSN);
            this.selectListener = selectListener;
            isRequestGetDeviceList = false;
            if (deviceModel != null) {
                WorkApp.setDeviceModel(deviceModel);
                NewSocketManager.getInstance().close();
                CMDeviceUtils.resetAllInfo();
                AutoUploadTasks.getInstance().cancel();
                UserUploadTasks.getInstance().cancel();

                // 网络检测
                handNetWorkCheck();
                searchDevice(true);
                //删除设备切换相关的缓存
                clearDeviceData();
                InfoTransLogic.getInstance().reSetConnectState(false);

                isOnlineFinish(deviceModel, true, true, true);

                EventBus.getDefault().postSticky(new RefreshDeviceStateEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during the switch is reported to the listener passed in.
            if (selectListener != null) {
                selectListener.fail(deviceModel);
            }
        }
    }
    // ---------------------------- 切换设备 END

    /**
     * 切换设备清除一定的相关缓存
     *
     * @title clearDeviceData
     */
    private void clearDeviceData() {
        // 设备列表缓存
        GetDiskListWXJHttpBaseInter.removDeviceDiskCache();
    }

    // --------------------------- 设备列表实时获取 START

    /**
     * 用服务器返回的设备列表调整本地设备列表, 并保存到数据库
     *
     * @param list
     * @title adjustDevice
     */
    public void adjustDevice(List<DeviceModel> list) {
        // Server devices are keyed by deviceId and marked serverIsUpdate. Local devices are kept
        // only if the server never updated them; otherwise they are deleted. Matches take the
        // server copy but keep the local id, statuses and lastConnectTime. Example: the server
        // lists A and B, and the local list has A and C (both server-updated) and D (never
        // updated). The map holds A, B and D, and C is deleted from the sync data and the table.
        ConcurrentHashMap<String/*deviceId*/, DeviceModel> map = new ConcurrentHashMap<String, DeviceModel>();
        // 请求之后为最新的数据
        for (DeviceModel deviceModel : list) {
            // removedeviceLists is keyed by serial number and holds removal times. A device
            // removed locally 5 s ago is skipped even if the server still lists it; if a
            // server-updated local copy exists, it then falls into the delete branch.
            if (WorkApp.removedeviceLists.containsKey(deviceModel.deviceSN)) {
                // 如果10秒内手动操作 跳过服务器
                long time = WorkApp.removedeviceLists.get(deviceModel.deviceSN);
                if (System.currentTimeMillis() - time < 10000) {
                    continue;
                }
            }
            // Once past the 10 s window, the removal record is dropped. Removing a key that is
            // absent changes nothing.
            WorkApp.removedeviceLists.remove(deviceModel.deviceSN);
            //增加服务器标记
            deviceModel.serverIsUpdate = true;
            // 解析虚拟服务器
            VirtualServerFragment.setVirtualServerToUPnp(deviceModel);
            map.put(deviceModel.getDeviceId(), deviceModel);
        }

        List<String> delete = new ArrayList<String>();

        for (DeviceModel deviceModel : WorkApp.deviceLists) {
            // 列表中查找匹配的
            DeviceModel dm = map.get(deviceModel.getDeviceId());
            // 已经被服务器更新过却不在服务器列表中的设备 需要删除
            if (dm == null) {
                if (!deviceModel.serverIsUpdate) {
                    map.put(deviceModel.getDeviceId(), deviceModel);
                } else {
                    delete.add(deviceModel.getDeviceId());
                }
            } else {
                // 保留本地的连接状态
                dm.id = deviceModel.id;
                dm.udpStatus = deviceModel.udpStatus;
                dm.wanStatus = deviceModel.wanStatus;
                try {
                    // 当前手机连接上,同局域网盒子 保持与原来设备的lanHttpStatus刷新
                    if (WorkApp.getDeviceModel() != null && WorkApp.getDeviceModel().getDeviceId().equals(deviceModel.getDeviceId()) && InfoTransLogic.getInstance().isNearNoUPnp()) {
                        dm.lanHttpStatus = Constants.DeviceNetWorkStatus.ONLINE;
                    }
                } catch (Throwable e/*现在主要抛getDeviceId是null*/) {
                }
                dm.lastConnectTime = deviceModel.lastConnectTime;
                map.put(deviceModel.getDeviceId(), dm);
            }
        }

        if (delete.size() > 0) {
            LogUtils.d("本地设备存在被移除设备,清除设备任务,以及删除设备");
            WXJSyncMediaTableHelper.getInstance().clearSyncData(WorkApp.accessId, delete);
            DeviceTableHelper.getInstance().delete(WorkApp.accessId, delete);
        }
        // Deletions run before saveOrUpdate, so removed ids are cleared from the sync data and the
        // table before the merged map is saved.
        DeviceTableHelper.getInstance().saveOrUpdate(map);
    }

    /**
     * 加载数据库 设备信息
     *
     * @title loadDeviceFromDB
     */
    public void loadDeviceFromDB() {
        // The database is read only when the in-memory list is empty, so a list that already holds
        // live statuses is neither duplicated nor replaced.
        if (WorkApp.deviceLists.size() == 0) {
            WorkApp.deviceLists.addAll(DeviceTableHelper.getInstance().query(WorkApp.getUserMe().getAccessId()));
        }
        LogUtils.i("  WorkApp.deviceLists size = " + WorkApp.deviceLists.size());
    }

    // --------------------------- 设备列表实时获取 END

    // ------------------------------------ 网络检测 START

    /**
     * 发送广播搜索设备, 并根据结果更新设备信息
     *
     * @title searchDevice
     */
    public void searchDevice(final boolean isBroadcast) {
        // The device search service is checked first. The rest runs on x.task(): three sends 100
        // ms apart, a further 100 ms wait, then UDP results are applied to the current device and
        // to each listed device. This task also clears isRequestGetDeviceList. If a device exists
        // but the cloud is not connected, another network check is queued.
        DeviceSearchService.checkDeviceSearchService();
        x.task().run(new Runnable() {

            @Override
            public void run() {
                try {
                    LogUtils.i("searchDevice");
                    handNetWorkCheck();
                    // 每次发广播 都应该清除上次状态
                    WorkApp.deviceSearchSets.clear();
                    //发送
                    for (int i = 0; i < 3; i++) {
                        UDPHelper.getInstance().send(isBroadcast);
                        Thread.sleep(100);
                    }
                    Thread.sleep(100);
                    CMDeviceUtils.changeDeviceInfoByUdp(WorkApp.getDeviceModel());

                    for (int i = 0, len = WorkApp.deviceLists.size(); i < len; i++) {
                        CMDeviceUtils.changeDeviceInfoByUdp(WorkApp.deviceLists.get(i));
                    }

                    isRequestGetDeviceList = false;
                    LogUtils.i("searchDevice finish sendBroadcastReceiver");

                    // 设备存在 但是未连上云服务 重新检测
                    if (CMDeviceUtils.isDeviceExist() && !WorkApp.connectService) {
                        x.task().post(new Runnable() {

                            public void run() {
                                handNetWorkCheck();
                            }
                        });
                    }

                    LogUtils.i("isDeviceExist = " + CMDeviceUtils.isDeviceExist());
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        });
    }
    // ------------------------------------ 网络检测 END


    // ---------------------------- 网络检测 START
    private void handNetWorkCheck() {
        // Returns early within 1500 ms of the last handled network result. Otherwise it records
        // the phone's network type. Example: with status already Wifi_NetWork_LAN, a Wi-Fi reading
        // keeps LAN if a device exists, but resets it to plain Wi-Fi if none does.
        try {
            LogUtils.i("handNetWorkCheck 检测手机Wifi 数据流量等状态 离线等状态");

            // 距离上一次主动网络检测结束时间过短时不检测
            if (System.currentTimeMillis() - mLastReqInfoTime < 1500) {
                LogUtils.i("距离上一次主动网络检测结束时间,间隔小于1000毫秒,不刷新");
                return;
            }
            int status = MethodUtils.getCurNetworkStatus(WorkApp.workApp);
            switch (status) {
                case MethodUtils.Wap_NetWork:
                    // 手机数据网络
                    WorkApp.setNetworkStatus(status);
                    LogUtils.e("2G/3G/4G");
                    break;

                case MethodUtils.Wifi_NetWork:
                    // wifi, 状态为3时保持不变
                    if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN) {
                        WorkApp.setNetworkStatus(MethodUtils.Wifi_NetWork);
                    }
                    if (CMDeviceUtils.isDeviceExist()) {
                        LogUtils.e("wifi");
                    } else {
                        // 设备在设备列表不存在
                        LogUtils.e("私家云盒子不存在");
                        WorkApp.setNetworkStatus(status);
                        return;
                    }
                    break;

                case MethodUtils.None_NetWork:
                    // 无网络
                    WorkApp.setNetworkStatus(status);
                    LogUtils.e("无网络连接");

                    // The no-network case also posts a sticky RefreshDeviceStateEvent so the
                    // device state can be redrawn as offline.
                    EventBus.getDefault().postSticky(new RefreshDeviceStateEvent());
                    break;

                default:
                    WorkApp.setNetworkStatus(status);
                    break;

            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    // ------------------------ 网络检测 END

    // ------------------------------------ 网络结束 START
    private void checkNetWorkFinish() {
        // With a pending selection, it reports success if the current device is online and fail
        // otherwise, then drops the listener and stamps the time. Without one, it refreshes only
        // on the first result or 1000 ms after the last. Example: first result runs, 600 ms later
        // is skipped, 1200 ms after the first runs.
        LogUtils.i("checkNetWorkFinish");

        if (selectListener != null) {
            if (WorkApp.getDeviceModel().isOnline()) {
                selectListener.success(WorkApp.getDeviceModel());
            } else {
                LogUtils.d("ConnectDevcieLogic---selectListener.fail(WorkApp.getDeviceModel()):");
                selectListener.fail(WorkApp.getDeviceModel());
            }
            selectListener = null;
            mLastReqInfoTime = System.currentTimeMillis();
            LogUtils.i("mLastReqInfoTime = " + mLastReqInfoTime);
            return;
        }


        // 没有选择设备时, 与上一次检测间隔1000毫秒以上才刷新
        if (mLastReqInfoTime == 0 || System.currentTimeMillis() - mLastReqInfoTime >= 1000) {
            mLastReqInfoTime = System.currentTimeMillis();
            LogUtils.i("mLastReqInfoTime = " + mLastReqInfoTime);
            firstInitMainFragmentCehck(true);
        } else {
            LogUtils.i("距离上一次主动网络检测结束时间,间隔小于1000毫秒,不刷新");
        }
    }
    // ------------------------------------ 网络结束 END


    /**
     * 首次展示页面
     */
    public void firstInitMainFragmentCehck(boolean isNeedCheckUI) {
        // Loads device info first, then checks whether an automatic upload should be offered.
        canLoadDeviceInfo(isNeedCheckUI);
        checkAutoUpload();
    }

    /**
     * 在 刷新联网,或者选择设备 后进行查询是否请求设备信息
     *
     * @param isNeedCheckUI
     * @title canLoadDeviceInfo
     */
    private void canLoadDeviceInfo(boolean isNeedCheckUI) {
        // With isNeedCheckUI true, it proceeds only when MainActivity is on top, its main fragment
        // is a MainFragment and that fragment is showing DeviceV3Fragment. With false, no screen
        // check is made. Cached info is loaded before the fresh request.
        try {
            // 需要检查界面时, 仅在首页设备页面加载
            if (isNeedCheckUI) {
                Activity currentActiviy = AllActivity.getTopActivity();
                if (currentActiviy instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) currentActiviy;
                    if (!(mainActivity.getmMainFragment() instanceof MainFragment)) {
                        return;
                    }

                    MainFragment mainFragment = (MainFragment) mainActivity.getmMainFragment();
                    if (!(mainFragment.getCurrFragment() instanceof DeviceV3Fragment)) {
                        return;
                    }
                } else {
                    return;
                }
            }
            LogUtils.d("在首页或者选择设备时获取设备相关信息");

            LoadDeviceInfo2.loadCacheDeviceInfo2();
            new LoadDeviceInfo2().loadDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new LoadDeviceInfo2 for each call, so no loader state is kept between calls.
     */
    public void loadDiskInfoToUpload() {
        new LoadDeviceInfo2().loadDiskInfoToUpload();
    }

    /**
     * 检查自动上传plan
     */
    private void checkAutoUpload() {
        // Nothing happens while an automatic upload is already running, when the device is
        // offline, off Wi-Fi, when the user's Wi-Fi auto-upload setting is off, or when the user
        // has paused. Otherwise pending files are fetched asynchronously, and the sticky event is
        // posted only when the list is non-empty.
        boolean dealt = false;
        boolean isWifi = WorkApp.isWifiNetWork();
        boolean isUserAutoWifi = DeviceSettingManager.getInstance().getConfig().wifiLanAutoUpload;
        // 正在自动上传、设备不在线或者不满足wifi自动上传条件时 不进行操作
        if ((AutoUploadTasks.getInstance().isAutoUpload() || !CMDeviceUtils.isOnline()) || (!isWifi || !isUserAutoWifi)) {
            dealt = true;
        }

        if (!dealt && !WorkApp.userPause) {
            UploadLocalDataSource.getInstance().getUnUploadFiles(list -> {
                if (list.size() > 0) {
                    EventBus.getDefault().postSticky(new AutoUploadEvent(list));
                }
            });
        }
    }
}
