/*
 * Searches the local network over UDP for devices, lists them in a bottom sheet and connects to
 * the one the user taps. scanDevice clears the list, registers mSearchCallback with UDPHelper,
 * sends a search, and starts two handler timers. HANDLE_CHECK ticks once a second, counting
 * mScanTime down and posting HANDLE_SCAN, which redraws the countdown and repeats the search every
 * 5 seconds. HANDLE_TIME_OUT fires after 19 s and calls updSearchFinish, which shows either an
 * empty-result dialog or a retry footer. Replies reach onResult, which drops duplicates and puts
 * the current device first.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.event.NetWorkChangeEvent;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.ui.device.add.NoScanDeviceDialog;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.UDPHelper;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.RoundProgressBar;
import com.cm.weixiangji.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import views.LockableBottomSheetBehavior;

public class LocalUdpSearchDeviceFm extends RVFragment<DeviceModel, BaseViewHolder, UdpSearchAdapter> {

    @ViewInject(R.id.bottom_sheet)
    View mBottomSheet;

    @ViewInject(R.id.layout_progress)
    View layout_progress;
    @ViewInject(R.id.device_add_scan_tips)
    TextView device_add_scan_tips;
    @ViewInject(R.id.pb)
    RoundProgressBar pb;
    @ViewInject(R.id.txt_progress)
    TextView txt_progress;
    @ViewInject(R.id.top_dialog_tx1)
    TextView top_dialog_tx1;

    /**
     * Set by scanDevice and cleared when the check loop ends, by closeSacnCumeBox or by onDestroy;
     * while it is set, onSupportVisible does not start a second scan and onSupportInvisible leaves
     * the sheet open.
     */
    boolean isSacning = false;
    /**
     * Seconds left in the countdown; it is reset to TIME_OUT only when a check loop ends, not by
     * scanDevice itself.
     */
    int mScanTime = 20;

    LockableBottomSheetBehavior mBehavior;

    public static LocalUdpSearchDeviceFm newInstance() {
        Bundle args = new Bundle();
        LocalUdpSearchDeviceFm fragment = new LocalUdpSearchDeviceFm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setV3Back();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_device_scan;
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.device_add_scan_title);
        top_dialog_tx1.setText(R.string.loacl_udp_search_title);

        // The maximum equals TIME_OUT because each tick sets the progress to TIME_OUT - mScanTime,
        // so 19 seconds left shows as 1 of 20.
        pb.setMax(20L);
        pb.setProgress(0L);
        txt_progress.setText("20s");
        // The cast needs the layout to declare a LockableBottomSheetBehavior on bottom_sheet; any
        // other behaviour type throws ClassCastException here.
        mBehavior = (LockableBottomSheetBehavior) BottomSheetBehavior.from(mBottomSheet);
        mBehavior.setLocked(true);

        mBehavior.setLockedOutSide(false);
    }


    @Override
    protected UdpSearchAdapter initAdapter() {
        return new UdpSearchAdapter();
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The double-click guard is keyed by row position, so quick taps on one row are
                // ignored but a tap on a different row is not.
                if (ViewClickUtil.isFastDoubleClick(position))
                    return;

                DeviceModel m = mAdapter.getItem(position);

                // Tapping the device that is already active closes the screen instead of
                // reconnecting to it.
                if (m.getDeviceId().equals(WorkApp.getDeviceModel().getDeviceId())) {//当前设备
                    finishActivity();
                    return;
                }
                toConnectNewDevice(m, null);
            }
        };
    }

    /**
     * Marks the device online and hands it to ConnectDevcieLogic. localModel supplies the saved
     * login info on the auto-connect path, or null when the user taps a row. On failure it
     * reconnects the device that was active when this fragment was created.
     */
    private void toConnectNewDevice(DeviceModel m, LocalInfoModel model) {
        m.udpStatus = Constants.DeviceNetWorkStatus.ONLINE;

        ConnectDevcieLogic logic = new ConnectDevcieLogic(this, 0,
                new ConnectDevcieLogic.ConnectResult() {
                    @Override
                    public LocalInfoModel localModel() {
                        return model;
                    }

                    @Override
                    public void success() {

                    }

                    @Override
                    public void fail() {
                        // Restores the old device only if one existed with a non-empty id; a
                        // first-time user has nothing to fall back to.
                        if (oldDeviceModel != null && !StringUtils.isEmptyOrNull(oldDeviceModel.getDeviceId())) {
                            ConnectDevcieLogic.connectToOtherFail(context, oldDeviceModel, oldDevCookie, oldDevAppKey, false);
                        }
                    }
                });

        logic.connectDevice(m, true, null);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isSacning) return;
        x.task().postDelayed(() -> {
            scanDevice();
        }, 10);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (isSacning) return;
        closeSacnCumeBox();
    }


    /**
     * Runs after 100 ms. Peek height is set to 0 so that onResult re-expands the sheet on the next
     * result, and the timeout is cancelled and the callback removed so late replies and timers do
     * not touch this screen. Errors, for example from views already gone, are swallowed.
     */
    private void closeSacnCumeBox() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    isSacning = false;
                    mBehavior.setPeekHeight(0);
                    handler.removeMessages(HANDLE_TIME_OUT);
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    UDPHelper.getInstance().setCallBack(null);
                } catch (Throwable e) {
                }
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSacning = false;
        // Drops every pending tick and timeout so the handler does not update views after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        UDPHelper.getInstance().setCallBack(null);
    }

    private NoScanDeviceDialog noScanDeviceDialog;
    /**
     * Captured when the fragment is constructed, before any new connection replaces the global
     * device, so the failure path in toConnectNewDevice can switch back to it.
     */
    private DeviceModel oldDeviceModel = WorkApp.getDeviceModel();
    private String oldDevCookie = LocalLoginHelper.getInstance().getDevCookies();
    private String oldDevAppKey = LocalLoginHelper.getInstance().getAppKey();

    /**
     * When true, the first reply whose deviceSN equals mLatelyDeviceSn is connected automatically,
     * and the flag is cleared on that match so this happens once.
     */
    boolean isAutoLogic = false;
    String mLatelyDeviceSn = "";

    private void scanDevice() {
        // Cleared before dismiss(), whose dismiss callback runs at once and would take this for
        // the user closing the dialog.
        if (noScanDeviceDialog != null) {
            NoScanDeviceDialog dialog = noScanDeviceDialog;
            noScanDeviceDialog = null;
            dialog.dismiss();
        }

        isSacning = true;

        // Removes the retry footer from an earlier round, and a fresh list makes the duplicate
        // check in onResult start empty.
        mAdapter.removeAllFooterView();
        result = new ArrayList<>();
        mAdapter.setNewData(result);
        UDPHelper.getInstance().setCallBack(mSearchCallback);
        DeviceManager.getInstance().searchDevice(false);//同局域网
        handler.removeMessages(HANDLE_CHECK);
        // A zero delay starts the one-second tick at once. The timeout at 19000 ms matches the
        // tick that stops the loop, traced at HANDLE_CHECK.
        handler.sendEmptyMessageDelayed(HANDLE_CHECK, 0);
        handler.removeMessages(HANDLE_TIME_OUT);
        handler.sendEmptyMessageDelayed(HANDLE_TIME_OUT, 19000);
    }

    private static final int HANDLE_CHECK = 2;
    private static final int TIME_OUT = 20;
    private static final int HANDLE_SCAN = 0;
    private static final int HANDLE_TIME_OUT = 1;

    /**
     * Runs on the main thread, so the countdown can update views directly.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLE_SCAN) {//搜索设备
                device_add_scan_tips.setVisibility(View.VISIBLE);
                layout_progress.setVisibility(View.VISIBLE);
                pb.setProgress(TIME_OUT - mScanTime);
                txt_progress.setText(mScanTime + "s");
                if (mScanTime >= 0) {
                    layout_progress.setVisibility(View.VISIBLE);
                    device_add_scan_tips.setText(R.string.device_add_scan_tips);
                }

                // mScanTime stays at 1 or more during the loop, so the search is repeated at 15,
                // 10 and 5 seconds, in addition to the one sent by scanDevice.
                if (mScanTime % 5 == 0) {
                    DeviceManager.getInstance().searchDevice(false);//同局域网
                }
            } else if (msg.what == HANDLE_TIME_OUT) {//超时结束
                updSearchFinish();
            } else if (msg.what == HANDLE_CHECK) {
                // Trace from 20: the check at 0 s sets 19, and each later check lowers it by 1
                // until it reaches 1 at 18 s. The check at 19 s sees 1, ends the loop and resets
                // the countdown to 20. Clearing isSacning elsewhere ends the loop at the next
                // tick.
                if (mScanTime <= 1 || !isSacning) {
                    isSacning = false;
                    mScanTime = TIME_OUT;
                    handler.removeMessages(HANDLE_SCAN);
                    handler.removeMessages(HANDLE_CHECK);
                    layout_progress.setVisibility(View.INVISIBLE);
                    device_add_scan_tips.setText(R.string.device_add_scan_end_tips);
                } else {
                    mScanTime--;
                    handler.sendEmptyMessage(HANDLE_SCAN);
                    handler.removeMessages(HANDLE_CHECK);
                    handler.sendEmptyMessageDelayed(HANDLE_CHECK, 1 * 1000);
                }
            }

            return false;
        }
    });

    /**
     * The same list instance is passed to the adapter, and onResult adds to it before calling
     * setNewData again.
     */
    List<DeviceModel> result = new ArrayList<>();
    private UDPHelper.UDPSearchCallBack mSearchCallback = new UDPHelper.UDPSearchCallBack() {
        @Override
        public boolean hasAccessId() {
            return false;
        }

        @Override
        public void onResult(final DeviceModel data) {

            // Checked on the calling thread, before the UI work below; the connection starts 100
            // ms later with the login info saved by LocalLoginHelper.
            if (isAutoLogic && mLatelyDeviceSn.equals(data.deviceSN)) {
                isAutoLogic = false;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocalInfoModel model = LocalLoginHelper.getInstance().loadLoginInfo();
                        data.udpStatus = Constants.DeviceNetWorkStatus.ONLINE;
                        toConnectNewDevice(data, model);
                    }
                }, 100);
            }

            // The list and the adapter are changed only on the UI thread, whichever thread
            // UDPHelper reports from.
            context.runOnUiThread(() -> {
                try {
                    // Replies without new port info are ignored and never listed.
                    if (!data.hasNewPortInfo()) {
                        return;
                    }

                    // DeviceModel.equals decides what counts as a duplicate, so a device that
                    // answers a repeated search is listed once.
                    for (DeviceModel one : result) {
                        if (one.equals(data)) {
                            return;
                        }
                    }


                    // The active device is put at index 0 so it appears first; with no active
                    // device id, every reply is appended in arrival order.
                    if (!StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) {
                        if (data.getDeviceId().equals(WorkApp.getDeviceModel().getDeviceId())) {
                            result.add(0, data);
                        } else {
                            result.add(data);
                        }
                    } else {
                        result.add(data);
                    }

                    mAdapter.setNewData(result);

                    if (!mAdapter.getData().isEmpty()) {
                        // A peek height of 0 means the sheet was closed, either at start or by
                        // closeSacnCumeBox or retry. Only the first result after that raises it to
                        // dp170 and expands it, so later results do not expand it again.
                        if (mBehavior.getPeekHeight() == 0) {
                            mBehavior.setPeekHeight(getDimen(R.dimen.dp170));
                            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }

                } catch (Throwable e) {
                    LogUtils.e(e.toString());
                }

            });
        }
    };


    private View mFooterView;

    private void updSearchFinish() {
        LogUtil.i("searchFinished-->mResults--size:" + mAdapter.getData().size());//同wifi下

        try {
            if (mAdapter.getData().size() == 0) {
                // onAction marks the close as the user's choice and starts a new scan. Closing the
                // dialog any other way finishes the activity, unless scanDevice has already
                // cleared the field.
                noScanDeviceDialog = new NoScanDeviceDialog();
                noScanDeviceDialog.setContentString(R.string.loacl_udp_search_empty_tips);
                noScanDeviceDialog.setSingleActionCallBack(new BaseFullBottomSheetFragment.SingleActionCallBack() {
                    boolean isActionToDismiss = false;

                    @Override
                    public void onAction() {
                        isActionToDismiss = true;
                        x.task().postDelayed(() -> scanDevice(), 1);
                    }

                    @Override
                    public void onDismiss() {
                        if (!isActionToDismiss && noScanDeviceDialog != null)
                            finishActivity();
                    }
                });
                noScanDeviceDialog.show(context.getSupportFragmentManager(), "NoScanDeviceDialog");
            } else {
                mFooterView = inflate(R.layout.views_ble_scan_device_retry_footerview);
                mFooterView.findViewById(R.id.retry_scan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewClickUtil.isFastDoubleClick(v.getId()))
                            return;

                        // Collapsing with peek height 0 lets the first result of the new scan
                        // expand the sheet again; scanDevice removes this footer.
                        mBehavior.setPeekHeight(0);
                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                        x.task().postDelayed(() -> scanDevice(), 1);
                    }
                });
                mAdapter.addFooterView(mFooterView);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds dp16 above every row, including the first.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }

    @Override
    protected boolean checkActionInBack() {
        // With no active device, back opens LoginActivity through actionInBack; once set, the flag
        // stays true for this fragment.
        if (StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) {
            backToLoginActivity = true;
        }

        return backToLoginActivity;
    }

    boolean backToLoginActivity = false;

    @Override
    protected void actionInBack() {
        LoginActivity.startActivity(context);
    }

    @Override
    public void onNetWorkChangeEvent(NetWorkChangeEvent event) {
        super.onNetWorkChangeEvent(event);
        // Restarts the search on every network change, even during a scan. The timeout restarts at
        // 19 s, but the countdown goes on from its current value, so a change at 12 s left ends
        // the tick loop 11 s later.
        scanDevice();
    }
}
