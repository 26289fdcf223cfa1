package com.cume.blelib.Ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Bluetooth switch helpers.
 */
public class BluetoothUtil {

    private BluetoothUtil() {
    }

    /**
     * Asks the system to turn Bluetooth on; the answer comes back to the activity's
     * onActivityResult with requestCode.
     */
    public static void enableBluetooth(Activity activity, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
