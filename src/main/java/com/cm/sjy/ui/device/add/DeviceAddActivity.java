/*
 * Hosts the device-adding flow and offers a shared static gate that must be passed before BLE
 * scanning. initFragments picks the root screen from the DONT_BIND_DEVICE extra: the scan fragment
 * directly, or the tips fragment. checkPermissionsOk checks, in order, BLE support, whether
 * Bluetooth is on, whether location is enabled, and the location permission. It runs the callback
 * only when every check passes, and each failed check shows its own prompt and stops.
 */
package com.cm.sjy.ui.device.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.weixiangji.R;
import com.cume.blelib.Ble.BleManager;
import com.cume.blelib.Ble.BluetoothUtil;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class DeviceAddActivity extends V3AppActivity {
    /**
     * Opens the flow with binding turned off, so it goes straight to the scan fragment instead of
     * the tips.
     */
    public static void startActivitySetWifi(Context context) {
        Intent intent = new Intent(context, DeviceAddActivity.class);
        intent.putExtra("DONT_BIND_DEVICE", true);
        context.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        boolean dont_bind = getIntent().getBooleanExtra("DONT_BIND_DEVICE", false);
        if (dont_bind) {
            loadRootFragment(BleScanFragment.newInstance(true));
        } else {
            loadRootFragment(TipsFragment.newInstance());
        }
    }

    /**
     * Request code passed to the Bluetooth enable request.
     */
    public static final int OPEN_BLE_CODE = 65537;

    public interface PermissionsOk {
        void onGranted();
    }

    /**
     * Works against the top activity, not the caller; if there is none or it is finishing, it
     * returns silently and the callback never runs.
     */
    public static void checkPermissionsOk(PermissionsOk permissionsOk) {
        Activity activity = AllActivity.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!CMOsUtils.isSupportBle()) {
            showNotSupportBleDialog(activity);
            return;
        }
        if (!BleManager.getBleManager(activity).isBlueEnable()) {
            checkBleOpen(activity);
            return;
        }
        if (!CMOsUtils.isLocationEnabled()) {
            showOpenLocationDialog(activity);
            return;
        }
        XXPermissionsHelper.permissionsLocation(activity, new XXPermissionsHelper.OnPermissionBack() {
            @Override
            public void hasPermission() {
                permissionsOk.onGranted();
            }

            @Override
            public void noPermission(boolean isDoNotCheck) {
                // When the permission is denied, the callback is not run; a failure toast is shown
                // only when the flag is false.
                if (!isDoNotCheck) {
                    MethodUtils.showToast(activity, activity.getResources().getString(R.string.bluetooth_connect_fail));
                }
            }
        }, true);
    }


    /**
     * Shows only a title with an empty message; confirming opens the location settings, and cancel
     * does nothing.
     */
    private static void showOpenLocationDialog(Activity activity) {
        String title = MethodUtils.getString(R.string.ble_dialog_title_open_location);
        String msg = "";
        new ConfirmDialog(activity, msg, title, new UpdateData() {
            @Override
            public void update() {
                CMOsUtils.openLocationSetting(activity);
            }

            @Override
            public void cancel() {
            }
        }, true, MethodUtils.getString(R.string.ble_open_location_setting)).show();
    }

    private static ConfirmDialog confirmDialog;

    /**
     * The static dialog reference makes a second call return while the first dialog is still
     * showing.
     */
    private static void showNotSupportBleDialog(Activity activity) {
        try {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }
            String title = MethodUtils.getString(R.string.device_do_not_ble);
            confirmDialog = new ConfirmDialog(activity, "", title, null, true, MethodUtils.getString(R.string.i_konw));
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.show();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private static NormalListDialog normalListDialog;

    /**
     * Skips building a dialog while one is visible; the reference is cleared on the action or on
     * cancel, so the next check builds a new dialog.
     */
    private static void checkBleOpen(Activity activity) {
        if (normalListDialog != null && normalListDialog.isVisible()) {
            return;
        }
        // The top activity must be a SupportActivity, or the cast throws.
        normalListDialog = new NormalListDialog((SupportActivity) activity, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                BluetoothUtil.enableBluetooth(activity, OPEN_BLE_CODE);
                normalListDialog = null;

            }

            @Override
            public void onCancle() {
                super.onCancle();
                normalListDialog = null;
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.device_ble_open_tips_title), MethodUtils.getString(R.string.device_ble_open_tips_content));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> beans) {
                // Adds the single action item, which asks the system to turn Bluetooth on.
                beans.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.device_ble_open_tips_btn), ""));
                return super.datas(beans);
            }
        });
        normalListDialog.show();
    }

}
