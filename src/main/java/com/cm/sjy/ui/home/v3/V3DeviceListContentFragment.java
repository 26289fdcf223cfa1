/*
 * Shows the user's devices and chooses between a no-network view, an empty view and the device
 * list, then connects to a device on the first load. getData starts a fetch through DeviceManager,
 * and the result arrives as a NotifyDataEvent on the main thread. There showPageStyle picks the
 * view, and the list is copied into the content view only when devices are shown. The first such
 * load runs tryToAutoLogin, whose connectAction picks a target: the only device, the one named by
 * a pending push, or the most recently used one. toAutoConnectCommonOnlineDevice then connects it
 * once it is online, rechecking an offline device up to three times. List taps and auto-connect
 * share one lazily built ConnectDevcieLogic.
 */
package com.cm.sjy.ui.home.v3;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.base.RefreshFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.HomeFragmentShowContentEvent;
import com.cm.sjy.event.NetWorkChangeEvent;
import com.cm.sjy.event.NoNetWorkEvent;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.push.UserBindDeviceSuccessEvent;
import com.cm.sjy.ui.home.logic.HomeDealSystemLogic;
import com.cm.sjy.ui.newuser.localaccount.LocalInfoModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.LoadingConnectDeviceDialog;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.ViewPagerNoSlide;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class V3DeviceListContentFragment extends RefreshFragment<V3DevicesAdapter> {

    @ViewInject(R.id.device_content_empty)
    DeviceListEmptyView mDeviceListEmptyView;

    @ViewInject(R.id.device_content)
    DeviceListContentView mDeviceListContentView;
    private ViewPagerNoSlide viewPager;
    /**
     * Read from the "shareFile" argument in initView; when true, the connect logic is created in
     * mode 2 instead of mode 0.
     */
    private boolean isShareFile = false;
    /**
     * Set from arguments; when true, no HomeDealSystemLogic is created and tryToAutoLogin skips
     * auto-connect.
     */
    private boolean userIn = false;

    /**
     * Created only when userIn is false; connectAction checks its dealPushMsg flag and stands
     * aside while a push is being handled, and onDestroy calls its onFinish.
     */
    private HomeDealSystemLogic mHomeDealSystemEvent = null;

    /**
     * The userIn and shareFile values stored here are read back in initView.
     */
    public static V3DeviceListContentFragment newInstance(boolean getDeviceList, boolean userIn, boolean isShareFile) {
        Bundle args = new Bundle();
        V3DeviceListContentFragment fragment = new V3DeviceListContentFragment();
        args.putBoolean("getDeviceList", getDeviceList);
        args.putBoolean("userIn", userIn);
        args.putBoolean("shareFile", isShareFile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initAdapter passes the pager held at that moment to the adapter for its swipe rows, so a
     * pager set after the adapter is built does not reach it.
     */
    public void setViewPager(ViewPagerNoSlide vp) {
        this.viewPager = vp;
    }

    @Override
    protected boolean usedImmersionBar() {
        //当要实现全屏状态栏的功能**/
        mDeviceListContentView.initImmersionBar();
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        mDeviceListEmptyView.setFragment(this);
        mDeviceListContentView.setFragment(this);
        mDeviceListContentView.checkHasBackBtn();
        mDeviceListContentView.checkDeviceList();
        Bundle bundle = getArguments();
        isShareFile = bundle.getBoolean("shareFile", false);
        // A missing "userIn" key counts as false, which turns on the push handling logic below.
        userIn = getArguments().containsKey("userIn") && getArguments().getBoolean("userIn", false);
        if (!userIn) {
            mHomeDealSystemEvent = new HomeDealSystemLogic(this);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public V3DevicesAdapter getAdapter() {
        return mAdapter;
    }

    public MultiStateView getMultiStateView() {
        return mMultiStateView;
    }

    /**
     * Built on the first connectDevice call and reused afterwards; toAutoConnectCommonOnlineDevice
     * checks isSupportAutoConnect on it only when it exists, so before the first connection that
     * check is skipped.
     */
    ConnectDevcieLogic mConnectDevcieLogic;

    private void connectDevice(DeviceModel mDeviceModel, boolean autoBack, ConnectDevcieLogic.ConnectListener listener) {
        // The mode and callbacks are fixed when this is first created; a later change to
        // isShareFile does not rebuild it.
        if (mConnectDevcieLogic == null) {
            int DeviceConnectMode = 0;
            if (isShareFile) {
                DeviceConnectMode = 2;
            }
            mConnectDevcieLogic = new ConnectDevcieLogic(this, DeviceConnectMode, new ConnectDevcieLogic.ConnectResult() {
                @Override
                public void success() {

                }

                @Override
                public void fail() {
                    // On failure the selection is reset to -1, the whole list is redrawn, and the
                    // back button check runs again.
                    mAdapter.setSelectDeviceIndex(-1);
                    mAdapter.notifyDataSetChanged();
                    mDeviceListContentView.checkHasBackBtn();
                }

                @Override
                public LocalInfoModel localModel() {
                    return null;
                }
            });
        }
        mConnectDevcieLogic.connectDevice(mDeviceModel, autoBack, listener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.destroy(this);
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        V3DevicesAdapter adapter = new V3DevicesAdapter(new ArrayList<>());
        adapter.setEnableLoadMore(false);
        adapter.setViewPager(viewPager);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            // Repeated taps on the same view id within the fast-click window are dropped, so one
            // tap cannot start two connections.
            if (ViewClickUtil.isFastDoubleClick(view.getId())) {
                return;
            }
            // The swipe menu's right button removes that offline device from the list. Any other
            // registered child, the row content, connects to the device, and a successful
            // connection leaves this page through onBackPressed.
            if (view.getId() == wspeer.R.id.right) {
                DeviceModel deviceModel = mAdapter.getItem(i);
                mDeviceListContentView.removeOffLineDeviceFormDeviceList(deviceModel);
            } else {
                connectDevice(mAdapter.getItem(i), true, connected -> {
                    if (connected) {
                        _mActivity.onBackPressed();
                    }
                });
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row, the first included, gets a 16dp gap above it.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }

    @Override
    protected void getData() {
        super.getData();
        // Without a network no fetch is started; the no-network view is shown and the list already
        // held is left as it is.
        if (WorkApp.isNoNetWork()) {
            showPageStyle(true, WorkApp.deviceLists.size());
            return;
        }
        // A logged-in user starts the DeviceManager; otherwise only a device search runs.
        if (CMDeviceUtils.isLoginNoToast()) {
            DeviceManager.getInstance().start();
        } else {
            DeviceManager.getInstance().searchDevice(false);
        }
    }

    @Override
    protected void showMultiStateView(boolean isError) {
        // Only a non-error call while offline changes the page; errors and the online case leave
        // it untouched.
        if (isError || !WorkApp.isNoNetWork()) return;
        showPageStyle(true, WorkApp.deviceLists.size());
    }

    //更改显示UI类型
    private boolean showPageStyle(boolean isNoNetWork, int size) {
        // Returns true only when the network is up and size is above zero, meaning the list is
        // shown and the caller should fill it. Example: online with size 0 shows the empty view
        // and returns false; online with size 3 shows the list and returns true. The no-network
        // branch, reached by the argument or by WorkApp.isNoNetWork, does nothing while the empty
        // view is visible.
        LogUtils.e("showPageStyle:" + isNoNetWork + "  " + size);
        if (isNoNetWork) {
            if (mDeviceListEmptyView.getVisibility() == View.VISIBLE) return false;
            mDeviceListEmptyView.setVisibility(false);
            mDeviceListContentView.showNoNetView();
        } else {
            if (WorkApp.isNoNetWork()) {
                if (mDeviceListEmptyView.getVisibility() == View.VISIBLE) return false;
                mDeviceListEmptyView.setVisibility(false);
                mDeviceListContentView.showNoNetView();
            } else {
                if (size == 0) {
                    mDeviceListContentView.setVisibility(false);
                    mDeviceListEmptyView.setVisibility(true);
                } else {
                    mDeviceListEmptyView.setVisibility(false);
                    mDeviceListContentView.showContentView();
                    return true;
                }
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyData(DeviceManager.NotifyDataEvent event) {
        LogUtils.d("数据获取完毕=" + WorkApp.deviceLists.size() + " tag==" + event.tag);
        // The progress dialog is stopped on every result, even when the list is not filled
        // afterwards.
        PDialogUtil.stopProgress();
        // Stops here when offline or when the list is empty, so delayedToConnect and the first
        // auto-login wait for a later non-empty result.
        if (!showPageStyle(false, WorkApp.deviceLists.size())) return;

        // The content view gets its own list instance rather than WorkApp.deviceLists itself.
        final List<DeviceModel> list = new ArrayList<>();
        list.addAll(WorkApp.deviceLists);
        mDeviceListContentView.setNewData(list);
        loadFinish();
        // delayedToConnect is set when connectAction found no devices. If the next load then has
        // exactly one device, that device is connected after one second in place of auto-login.
        // Otherwise tryToAutoLogin runs, and after its first run it returns at once.
        if (list.size() == 1 && delayedToConnect) {
            delayedToConnect = false;
            x.task().postDelayed(() -> connectDevice(list.get(0), false, null), 1000);
        } else {
            tryToAutoLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoNetWorkEvent(NoNetWorkEvent event) {
        // Ignored while the fragment is not visible to the user.
        if (!isSupportVisible()) return;
        showToast(R.string.nonetwork);
        LoadingConnectDeviceDialog.stopConnectDeviceProgress();
        loadFinish();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetWorkChangeEvent event) {
        super.onNetWorkChangeEvent(event);
        // Only a loss of network changes the page here; when the network returns, the view waits
        // for the next data load.
        if (WorkApp.isNoNetWork()) {
            showPageStyle(true, WorkApp.deviceLists.size());
        }
    }

    public static class WSConnectSuccessEvent {
        boolean isSuccess = false;

        public WSConnectSuccessEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    /**
     * Because the subscription is sticky, a success posted before registration still arrives;
     * removing it stops the bus from replaying it to later registrations.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWSConnectSuccessEvent(WSConnectSuccessEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Makes tryToAutoLogin run its body only once per fragment instance.
     */
    boolean isFirstInit = true;
    /**
     * Set when connectAction finds no devices; consumed by onNotifyData when a later load returns
     * exactly one device.
     */
    boolean delayedToConnect = false;

    /**
     * 自动登录通信中心
     */
    private void tryToAutoLogin() {
        if (!isFirstInit) return;
        // If the no-network view is still up from an earlier offline state, the page is reset to
        // match the current list.
        if (mDeviceListContentView.isNoNetViewVisible()) {
            showPageStyle(false, WorkApp.deviceLists.size());
        }
        isFirstInit = false;
        LogUtils.d("tryToAutoLogin--userIn:" + userIn);
        // Auto-connect runs only for a fragment not opened with userIn and only when an accessId
        // is known; the event is posted as sticky, so subscribers that register later still get
        // it.
        if (!userIn && !TextUtils.isEmpty(WorkApp.accessId)) {
            connectAction(0);
            EventBus.getDefault().postSticky(new HomeFragmentShowContentEvent());
        }
    }

    /**
     * 登录事件
     *
     * @param retryTime 总共重试3次
     */
    private void connectAction(int retryTime, String... sns) {
        LogUtils.d("userIn:" + userIn + " Mitaren.isWsClientConnected():" + InfoTransLogic.getInstance().isMainWsClientConnected() + " page-isVisible：" + isVisible());
        // retryTime rises by one each time an offline device is rechecked. Calls with 0, 1 and 2
        // go ahead and the call with 3 stops, so an offline device is checked three times at
        // 2-second intervals.
        if (retryTime >= 3) {
            LogUtils.d("userIn:" + userIn + " Mitaren.isWsClientConnected():" + InfoTransLogic.getInstance().isMainWsClientConnected() + " 通讯中心没有连接成功，连接设备不在线.不进行自动登录");
            return;
        }
        // 处理推送
        if (mHomeDealSystemEvent != null && mHomeDealSystemEvent.dealPushMsg) {
            LogUtils.d("mHomeDealSystemEvent.dealPushMsg:" + mHomeDealSystemEvent.dealPushMsg);
            return;
        }

        WorkApp.getDeviceLists();
        LogUtils.d("userIn:" + userIn + " WorkApp.deviceLists.size():" + WorkApp.deviceLists.size());
        // With no devices yet, the connection is deferred to the next onNotifyData.
        if (WorkApp.deviceLists.size() == 0) {
            delayedToConnect = true;
            return;
        }
        try {
            // A single device is always the target, whatever push or recent device is stored.
            if (WorkApp.deviceLists.size() == 1) {
                toAutoConnectCommonOnlineDevice(WorkApp.deviceLists.get(0), retryTime);
                return;
            }
            // 登录
            boolean handle = false;
            String mLatelyDeviceSn = null;
            // An SN passed in by a retry skips the push and recent-device lookup, so retries stay
            // on the same device.
            if (sns.length == 0) {
                String uPushDevice = UPushMsgHandler.getUPushDevice();
                //指定推送
                if (!StringUtils.isEmptyOrNull(uPushDevice)) {
                    for (DeviceModel model : WorkApp.deviceLists) {
                        LogUtils.d("userIn:" + userIn + " model.deviceSN:" + model.deviceSN + " model.isCommOnline():" + model.isCommOnline());
                        // 指定推送到在线设备
                        if (model.getDeviceId().equals(uPushDevice)) {
                            UPushMsgHandler.setUPushDevice("");
                            handle = true;
                            toAutoConnectCommonOnlineDevice(model, retryTime);
                            break;
                        }
                    }
                }
                if (handle) return;
                // 最近连接设备
                mLatelyDeviceSn = V3DevicesAdapter.getLatelyDevice();
                LogUtils.d("userIn:" + userIn + " mLatelyDeviceSn:" + mLatelyDeviceSn);
            } else mLatelyDeviceSn = sns[0];
            // Matched by deviceSN; if no device matches, no connection is attempted.
            if (mLatelyDeviceSn != null && !mLatelyDeviceSn.isEmpty()) {
                // 最近连接
                for (DeviceModel model : WorkApp.deviceLists) {
                    LogUtils.d("userIn:" + userIn + " model.deviceSN:" + model.deviceSN + " model.isCommOnline():" + model.isCommOnline());
                    // 最近连接设备
                    if (model.deviceSN.equals(mLatelyDeviceSn)) {
                        toAutoConnectCommonOnlineDevice(model, retryTime);
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure during selection is printed and ends this attempt with no retry.
            throwable.printStackTrace();
        }
    }

    /**
     * 去连接通信中心设备
     */
    private void toAutoConnectCommonOnlineDevice(DeviceModel mModel, int retryTime) {
        // An offline device is rechecked after 2 seconds, with retryTime raised by one and its SN
        // passed along. An online device is connected after 1 second, with autoBack false and no
        // listener. Both paths are skipped when an existing ConnectDevcieLogic reports no
        // auto-connect support; for the offline path that is checked only when the delay ends.
        if (!mModel.isCommOnline()) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mConnectDevcieLogic != null && !mConnectDevcieLogic.isSupportAutoConnect()) return;//是否支持自动连接
                    connectAction(retryTime + 1, mModel.deviceSN);
                }
            }, 2000);
        } else {
            if (mConnectDevcieLogic != null && !mConnectDevcieLogic.isSupportAutoConnect()) return;//是否支持自动连接
            x.task().postDelayed(() -> connectDevice(mModel, false, null), 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBindDeviceSuccessEvent(UserBindDeviceSuccessEvent event) {
        // Only a visible fragment reloads after a bind success.
        if (!isSupportVisible()) return;
        onRefresh();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_device_list;
    }

    @Override
    protected boolean isSupportRefresh() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment was opened with userIn.
        if (mHomeDealSystemEvent != null) {
            mHomeDealSystemEvent.onFinish();
        }
    }
}
