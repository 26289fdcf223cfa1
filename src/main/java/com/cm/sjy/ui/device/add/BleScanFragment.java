/*
 * Runs the BLE scan screen: when it becomes visible, it passes
 * DeviceAddActivity.checkPermissionsOk and then starts a 20-second scan. Each device whose name
 * starts with one of three keys, and that is not already bound (unless binding is turned off), is
 * listed once per address, and the first such device opens the bottom sheet. A Timer ticks every
 * second and posts to a Handler that redraws the countdown. When the scan finishes, the screen
 * shows a no-device dialog or a retry footer. Tapping a device stops the scan and opens
 * DeviceScanConFragment.
 */
package com.cm.sjy.ui.device.add;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.ui.ble.BleDeviceBean;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.RippleView;
import com.cm.sjy.widget.RoundProgressBar;
import com.cm.weixiangji.R;
import com.cume.blelib.Ble.BleManager;
import com.cume.blelib.Ble.BleScanFinishedCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import views.LockableBottomSheetBehavior;

public class BleScanFragment extends RVFragment<BleDeviceBean, BaseViewHolder, BleDeviceScanAdapter> {
    /**
     * Countdown length in seconds, used for the progress maximum and the counter reset; scanDevice
     * sets the scan itself separately to 20000 ms, so the two values must change together.
     */
    private static final int TIME_OUT = 20;
    @ViewInject(R.id.bottom_sheet)
    View mBottomSheet;
    LockableBottomSheetBehavior mBehavior;
    private BleManager bleManager;
    private ConfirmDialog bleOpenDialog;
    Timer timer;
    /**
     * Holds every device seen in the current scan, including those rejected by the name filter, so
     * each device is examined only once per scan; it is cleared when a scan starts and when the
     * scan is closed.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    TimerTask timerTask;
    /**
     * Keyed by device address and holding only the listed entries; its size decides between the
     * no-device dialog and the retry footer when a scan finishes.
     */
    ConcurrentHashMap mResults = new ConcurrentHashMap<>();

    /**
     * newInstance does not put this key, so the value is false for fragments built there.
     */
    private boolean isCanSkipSetWifi = false;
    private boolean dontBindDevice = false;

    public static BleScanFragment newInstance(boolean isDoNotBindDevice) {
        Bundle args = new Bundle();
        BleScanFragment fragment = new BleScanFragment();
        args.putBoolean("DONT_BIND_DEVICE", isDoNotBindDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setV3Back();
    }

    /**
     * Back finishes the whole hosting activity instead of popping this fragment.
     */
    @Override
    public boolean onBackPressedSupport() {
        getActivity().finish();
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_device_scan;
    }

    @Override
    protected void initView() {
        super.initView();
        isCanSkipSetWifi = getArguments().getBoolean("IS_CAN_SKIP_SET_WIFI");
        dontBindDevice = getArguments().getBoolean("DONT_BIND_DEVICE");
        if (!dontBindDevice) {
            setV3CenterTitle(R.string.device_add_scan_title);
        } else {
            setV3CenterTitle(R.string.fragment_more_txt_ble);
        }
        // The progress bar starts empty, and the label shows the full time before the first tick.
        pb.setMax(TIME_OUT);
        pb.setProgress(0);
        txt_progress.setText(TIME_OUT + "s");
        // The cast requires that the layout's sheet uses LockableBottomSheetBehavior; otherwise it
        // throws ClassCastException.
        mBehavior = (LockableBottomSheetBehavior) BottomSheetBehavior.from(this.mBottomSheet);
        mBehavior.setLocked(true);
        mBehavior.setLockedOutSide(false);
        // The timer starts with the view and keeps running until onDestroy cancels it.
        startTimer();
    }


    /**
     * Creates the timer and task only when they are null, so repeated calls never schedule a
     * second task.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            // Counts down once per second while a scan is running, resets otherwise
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer thread: while scanning, each tick posts a redraw and
                    // then decrements the counter; while idle, the counter is reset so the next
                    // scan counts down from the full 20.
                    if (bleManager != null && bleManager.isScanning()) {
                        handler.sendEmptyMessage(0);
                        mScanTime--;
                    } else {
                        mScanTime = TIME_OUT;
                    }
                }
            };
            // No initial delay, then a tick every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    @Override
    protected BleDeviceScanAdapter initAdapter() {
        return new BleDeviceScanAdapter();
    }

    private NoScanDeviceDialog noScanDeviceDialog;

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The fast double-click guard is keyed by position, so a quick second tap on the
                // same row is ignored.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                BleDeviceBean dataBean = mAdapter.getItem(position);
                LogUtils.i("DeviceScanConFragment", dataBean.toString());
                // Hands over the device, its parsed advertisement data and the bind flag, then
                // stops the scan and collapses the sheet.
                start(DeviceScanConFragment.newInstance(dataBean.getDevice(), dataBean.getParsedAd(), dontBindDevice));
                closeSacnCumeBox();
            }
        };
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 16dp of space above every item.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The manager is fetched on first visibility and reused after that.
        if (bleManager == null) {
            bleManager = BleManager.getBleManager(context);
        }
        // A scan already in progress is left running, so returning to the screen keeps its
        // results.
        if (bleManager.isScanning()) {
            return;
        }
        // After 500 ms the permission chain runs; scanDevice runs the same chain again before it
        // starts.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceAddActivity.checkPermissionsOk(() -> {
                    scanDevice();
                });
            }
        }, 500);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // A scan still in progress keeps running while the fragment is hidden; otherwise the
        // scanner is stopped and the sheet collapsed.
        if (bleManager != null && bleManager.isScanning()) {
            return;
        }
        closeSacnCumeBox();
    }

    /**
     * After 100 ms, stops scanning, forgets seen devices and collapses the sheet to zero peek
     * height; the zero peek height is what lets the next first result expand it again. Any
     * throwable, such as a null manager, is swallowed.
     */
    private void closeSacnCumeBox() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    bleManager.scanLeDevice(false, mLeScanCallback, mBleScanFinishedCallback);
                    deviceList.clear();
                    mBehavior.setPeekHeight(0);
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } catch (Throwable e) {
                }
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timer fields are set to null, so startTimer could build them again.
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        // Drops pending countdown messages so the handler does not touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        try {
            LogUtils.i(TAG, "onDestroy");
            if (bleManager != null) {
                bleManager.release();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1, OK restarts the scan, and a cancel shows a toast asking the user to turn
        // Bluetooth on by hand.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                scanDevice();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                MethodUtils.showToast(context, "请手动开启蓝牙");
            }
        }
    }

    /**
     * Clears every piece of per-scan state (dialog, footer, seen devices, listed results, adapter
     * data) before starting, so devices from the last scan do not block new entries and old
     * footers do not pile up.
     */
    private void scanDevice() {
        DeviceAddActivity.checkPermissionsOk(() -> {
            if (noScanDeviceDialog != null) {
                noScanDeviceDialog.dismiss();
            }
            mAdapter.removeAllFooterView();
            deviceList.clear();
            mResults.clear();
            mAdapter.setNewData(new ArrayList<BleDeviceBean>());
            bleManager.setScanTime(20000);
            bleManager.scanLeDevice(true, mLeScanCallback, mBleScanFinishedCallback);
        });
    }

    @ViewInject(R.id.circle)
    RippleView circle;
    @ViewInject(R.id.txt_progress)
    TextView txt_progress;
    @ViewInject(R.id.device_add_scan_tips)
    TextView device_add_scan_tips;
    @ViewInject(R.id.layout_progress)
    View layout_progress;
    @ViewInject(R.id.pb)
    RoundProgressBar pb;
    int mScanTime = TIME_OUT;
    /**
     * Every message, whatever its what value, redraws the countdown: progress is the elapsed time
     * TIME_OUT - mScanTime, so with 15 left the bar shows 5 of 20 and the label shows "15s". At 0
     * the progress is hidden and the end tips are shown.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            device_add_scan_tips.setVisibility(View.VISIBLE);
            layout_progress.setVisibility(View.VISIBLE);
            pb.setProgress(TIME_OUT - mScanTime);
            txt_progress.setText(mScanTime + "s");
            if (mScanTime == 0) {
                layout_progress.setVisibility(View.INVISIBLE);
                device_add_scan_tips.setText(R.string.device_add_scan_end_tips);
            } else {
                layout_progress.setVisibility(View.VISIBLE);
                device_add_scan_tips.setText(R.string.device_add_scan_tips);
            }
            return false;
        }
    });

    /**
     * Scan results arrive off the UI thread, so all list and adapter work is posted to the UI
     * thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            context.runOnUiThread(() -> {
                try {
                    if (device == null) {
                        return;
                    }
                    // The device is recorded before the name filter runs, so a rejected device is
                    // also skipped for the rest of this scan.
                    if (!deviceList.contains(device)) {

                        deviceList.add(device);
                        BleDeviceBean bleDeviceBean = new BleDeviceBean(device, CMOsUtils.parseData(scanRecord));
                        String bleName = CMOsUtils.getBleName(device, bleDeviceBean);
                        // A device is dropped if its name is null or does not start with one of
                        // the three scan keys.
                        if (bleName == null || !(bleName.startsWith(getString(R.string._ble_scan_device_key))
                                || bleName.startsWith(getString(R.string._ble_scan_device_key2))
                                || bleName.startsWith(getString(R.string._ble_scan_device_key3)))) {
                            return;
                        }
                        bleDeviceBean.setMebind(checkIsMeBind(bleDeviceBean));
                        // A device is listed if binding is turned off, or if no known device
                        // matches it.
                        if (dontBindDevice || !bleDeviceBean.isMebind()) {
                            // Each address is listed at most once per scan.
                            if (mResults.containsKey(bleDeviceBean.getDevice().getAddress())) {
                                return;
                            }
                            mResults.put(bleDeviceBean.getDevice().getAddress(), bleDeviceBean);
                            mAdapter.addData(bleDeviceBean);
                            // Only the first listed result sets a 170dp peek height and expands
                            // the sheet; later results see a non-zero peek height and leave the
                            // sheet alone.
                            if (!mResults.isEmpty() && mBehavior.getPeekHeight() == 0) {
                                mBehavior.setPeekHeight(getDimen(R.dimen.dp170));
                                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            });
        }
    };

    /**
     * 检查该设备是否已经绑定, true:以绑定
     */
    private boolean checkIsMeBind(BleDeviceBean bleDeviceBean) {
        // A device counts as bound when its name contains the serial of any entry in
        // WorkApp.deviceLists; this is a substring match, and an empty list always gives false.
        String name = CMOsUtils.getBleName(bleDeviceBean.getDevice(), bleDeviceBean);
        boolean bind = false;
        for (int i = 0; i < WorkApp.deviceLists.size(); i++) {
            if (name.contains(WorkApp.deviceLists.get(i).deviceSN)) {
                bind = true;
                break;
            }
        }
        return bind;
    }


    private View mFooterView;
    /**
     * Runs when a scan ends: with no listed results it shows a dialog whose action rescans, and
     * otherwise it adds a retry footer. scanDevice removes all footers, so footers do not
     * accumulate across retries.
     */
    private BleScanFinishedCallback mBleScanFinishedCallback = () -> {
        LogUtil.i("scanFinished-->mResults:" + mResults.size());
        context.runOnUiThread(() -> {
            try {
                if (mResults.size() == 0) {
                    noScanDeviceDialog = new NoScanDeviceDialog();
                    noScanDeviceDialog.setSingleActionCallBack(new BaseFullBottomSheetFragment.SingleActionCallBack() {
                        @Override
                        public void onAction() {
                            x.task().postDelayed(() -> scanDevice(), 1);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    noScanDeviceDialog.show(context.getSupportFragmentManager(), "NoScanDeviceDialog");
                } else {
                    mFooterView = inflate(R.layout.views_ble_scan_device_retry_footerview);
                    mFooterView.findViewById(R.id.retry_scan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                                return;
                            }
                            // Collapsing to zero peek height lets the first result of the new scan
                            // expand the sheet again.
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
        });
    };
}
