/*
 * Keeps one process-wide BLE helper that scans, holds at most one GATT connection and reports
 * every outcome as a broadcast limited to the app's own package. The expected order is
 * scanLeDevice to find a device, connect with its address, wait for
 * ACTION_GATT_SERVICES_DISCOVERED, then readDevice, writeDevice or notifyDevice, which look the
 * characteristic up among the discovered services. A main-looper Handler runs three timers: the
 * scan stop, a 15 s connect timeout and one shared 10 s read/write timeout; GATT callbacks cancel
 * the matching timer. mBluetoothGatt is the shared state: connect replaces it, and the disconnect
 * callback or release clears it.
 */
package com.cume.blelib.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * BLE link to the device while it is being set up: scanning, one GATT connection, and reads,
 * writes and notifications on its characteristics. Every GATT result is sent as an app broadcast
 * (the ACTION_* strings below) with the GATT status in EXTRA_STATUS and, for reads and
 * notifications, the value as text in EXTRA_DATA.
 */
public class BleManager {

    private static final String TAG = "BleManager";

    /**
     * Receivers filter on these exact strings; EXTRA_STATUS is a GATT status code in every
     * broadcast except the two timeouts, which send -1.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_WRITE = "com.example.bluetooth.le.ACTION_DATA_WRITE";
    public static final String ACTION_DATA_READ = "com.example.bluetooth.le.ACTION_DATA_READ";
    public static final String ACTION_GATT_ERROR = "com.example.bluetooth.le.ACTION_GATT_ERROR";
    public static final String ACTION_READ_WRITE_TIME_OUT = "com.example.bluetooth.le.ACTION_READ_WRITE_TIME_OUT";
    /**
     * The timeouts only broadcast: the pending connection or operation is not cancelled and the
     * link is not dropped.
     */
    public static final String ACTION_CONNECT_TIME_OUT = "com.example.bluetooth.le.ACTION_CONNECT_TIME_OUT";
    public static final String EXTRA_STATUS = "com.example.bluetooth.le.EXTRA_STATUS";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * Client characteristic configuration descriptor, written to switch notifications on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds, used directly as Handler.postDelayed delays.
     */
    private static final long CONNECT_TIME_OUT = 15000;
    private static final long READ_WRITE_TIME_OUT = 10000;

    /**
     * Created lazily by getBleManager and cleared by release.
     */
    private static BleManager bleManager;

    /**
     * The application context when there is one, so the long-lived singleton does not hold on to
     * an activity.
     */
    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The single open connection, or null; every read, write and notify goes through it.
     */
    private BluetoothGatt mBluetoothGatt;
    private boolean mScanning = false;
    /**
     * Default of 10 000 ms; read only when a scan starts, so setScanTime affects the next scan,
     * not a running one.
     */
    private int mScanTime = 10000;
    /**
     * Kept because stopLeScan must receive the same callback object that startLeScan got.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback;
    private BleScanFinishedCallback mScanFinishedCallback;

    /**
     * Stops the scan before telling the finished callback, so that callback may start a new scan
     * at once.
     */
    private final Runnable mScanTimeOut = () -> {
        stopScan();
        if (mScanFinishedCallback != null) {
            mScanFinishedCallback.onScanFinished();
        }
    };

    private final Runnable mConnectTimeOut = () -> broadcastUpdate(ACTION_CONNECT_TIME_OUT, -1);

    private final Runnable mReadWriteTimeOut = () -> broadcastUpdate(ACTION_READ_WRITE_TIME_OUT, -1);

    /**
     * mBluetoothAdapter is null when the system has no Bluetooth service; scanLeDevice and connect
     * then return at once.
     */
    private BleManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    /**
     * The context matters only on the first call; later calls get the existing manager whatever
     * context they pass.
     */
    public static synchronized BleManager getBleManager(Context context) {
        if (bleManager == null) {
            bleManager = new BleManager(context);
        }
        return bleManager;
    }

    public boolean isBlueEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isScanning() {
        return mScanning;
    }

    /**
     * How long a scan runs before it stops by itself, in milliseconds.
     */
    public void setScanTime(int scanTime) {
        this.mScanTime = scanTime;
    }

    /**
     * enable true starts a scan that reports devices to callback and, after the scan time, stops
     * and calls finishedCallback; enable false stops the scan at once without calling it.
     */
    public void scanLeDevice(boolean enable, BluetoothAdapter.LeScanCallback callback, BleScanFinishedCallback finishedCallback) {
        if (mBluetoothAdapter == null) {
            return;
        }
        // Cancels the pending stop of an earlier scan, so it cannot end the new scan early.
        mHandler.removeCallbacks(mScanTimeOut);
        if (enable) {
            // A running scan is stopped with its own stored callback before mScanCallback is
            // overwritten.
            if (mScanning) {
                stopScan();
            }
            mScanCallback = callback;
            mScanFinishedCallback = finishedCallback;
            try {
                // startLeScan returns false when the scan could not start; the timer below is
                // posted anyway, so finishedCallback still runs after the scan time.
                mScanning = mBluetoothAdapter.startLeScan(callback);
            } catch (SecurityException e) {
                Log.e(TAG, "startLeScan: " + e.getMessage());
                mScanning = false;
            }
            mHandler.postDelayed(mScanTimeOut, mScanTime);
        } else {
            // The callback given here is the one stopLeScan gets, so it must be the object the
            // scan was started with; the finished callback is not called, as its timer was removed
            // above.
            mScanCallback = callback;
            stopScan();
        }
    }

    private void stopScan() {
        try {
            if (mScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mScanCallback);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "stopLeScan: " + e.getMessage());
        }
        // Cleared even when stopLeScan threw.
        mScanning = false;
    }

    /**
     * Starts a GATT connection to the device with this address; the outcome comes as
     * ACTION_GATT_CONNECTED (then ACTION_GATT_SERVICES_DISCOVERED) or as an error or timeout.
     * False when the connection could not even be started.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        try {
            // Any earlier connection is closed first, so only one GATT object exists at a time.
            closeGatt();
            // A malformed address throws IllegalArgumentException, caught below as a false return.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // autoConnect false: one direct connection attempt rather than waiting in the
            // background for the device.
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "connect: " + e.getMessage());
            return false;
        }
        if (mBluetoothGatt == null) {
            return false;
        }
        // Started only once connectGatt returned an object; the first connection-state callback
        // cancels it, whatever the new state.
        mHandler.removeCallbacks(mConnectTimeOut);
        mHandler.postDelayed(mConnectTimeOut, CONNECT_TIME_OUT);
        return true;
    }

    /**
     * Drops the connection; ACTION_GATT_DISCONNECTED follows.
     */
    public void disconnect() {
        // The timers are cancelled even with no connection; the GATT object stays open until the
        // disconnect callback closes it.
        mHandler.removeCallbacks(mConnectTimeOut);
        mHandler.removeCallbacks(mReadWriteTimeOut);
        if (mBluetoothGatt == null) {
            return;
        }
        try {
            mBluetoothGatt.disconnect();
        } catch (SecurityException e) {
            Log.e(TAG, "disconnect: " + e.getMessage());
        }
    }

    /**
     * Asynchronous: true means the write was queued and its result comes as ACTION_DATA_WRITE. A
     * missing characteristic or null data broadcasts ACTION_GATT_ERROR, but a write the stack
     * refuses only returns false.
     */
    public boolean writeDevice(String serviceUUID, String characteristicUUID, byte[] data) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null || data == null) {
            broadcastUpdate(ACTION_GATT_ERROR, BluetoothGatt.GATT_FAILURE);
            return false;
        }
        try {
            // The bytes are stored on the characteristic object, and writeCharacteristic sends
            // what it holds.
            characteristic.setValue(data);
            boolean started = mBluetoothGatt.writeCharacteristic(characteristic);
            // No timer when the stack refused the request, so no timeout broadcast follows a false
            // return.
            if (started) {
                startReadWriteTimer();
            }
            return started;
        } catch (SecurityException e) {
            Log.e(TAG, "writeDevice: " + e.getMessage());
            broadcastUpdate(ACTION_GATT_ERROR, BluetoothGatt.GATT_FAILURE);
            return false;
        }
    }

    /**
     * Same pattern as writeDevice; the value arrives as ACTION_DATA_READ.
     */
    public boolean readDevice(String serviceUUID, String characteristicUUID) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            broadcastUpdate(ACTION_GATT_ERROR, BluetoothGatt.GATT_FAILURE);
            return false;
        }
        try {
            // With one shared timer, a read started while a write is pending restarts the 10 s
            // count for both.
            boolean started = mBluetoothGatt.readCharacteristic(characteristic);
            if (started) {
                startReadWriteTimer();
            }
            return started;
        } catch (SecurityException e) {
            Log.e(TAG, "readDevice: " + e.getMessage());
            broadcastUpdate(ACTION_GATT_ERROR, BluetoothGatt.GATT_FAILURE);
            return false;
        }
    }

    /**
     * Switches notifications of the characteristic on; each notification then comes as
     * ACTION_DATA_AVAILABLE.
     */
    public boolean notifyDevice(String serviceUUID, String characteristicUUID) {
        // No broadcast on failure and no timer; the caller learns only from the return value.
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            return false;
        }
        try {
            // Enables local delivery only; the descriptor write below asks the device itself to
            // send.
            if (!mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                return false;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            // Without the configuration descriptor only the local switch is set, and true is still
            // returned.
            if (descriptor == null) {
                return true;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // This class does not override onDescriptorWrite, so true means only that the write
            // was queued.
            return mBluetoothGatt.writeDescriptor(descriptor);
        } catch (SecurityException e) {
            Log.e(TAG, "notifyDevice: " + e.getMessage());
            return false;
        }
    }

    /**
     * Stops scanning and closes the connection; the next getBleManager builds a new manager.
     */
    public void release() {
        // Clears all three timers so none fires after release; the scan-finished callback is not
        // called.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning) {
            stopScan();
        }
        // mBluetoothGatt is cleared at once instead of waiting for the disconnect callback.
        closeGatt();
        // Cleared only while this is still the singleton, so releasing an old manager cannot drop
        // a newer one.
        synchronized (BleManager.class) {
            if (bleManager == this) {
                bleManager = null;
            }
        }
    }

    /**
     * mBluetoothGatt is cleared even if disconnect or close threw.
     */
    private void closeGatt() {
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "closeGatt: " + e.getMessage());
            }
            mBluetoothGatt = null;
        }
    }

    /**
     * Null for no connection, a missing service or characteristic, or text that is not a UUID;
     * services are known only after discovery.
     */
    private BluetoothGattCharacteristic getCharacteristic(String serviceUUID, String characteristicUUID) {
        if (mBluetoothGatt == null || serviceUUID == null || characteristicUUID == null) {
            return null;
        }
        try {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(serviceUUID));
            if (service == null) {
                return null;
            }
            return service.getCharacteristic(UUID.fromString(characteristicUUID));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getCharacteristic: " + e.getMessage());
            return null;
        }
    }

    private void startReadWriteTimer() {
        mHandler.removeCallbacks(mReadWriteTimeOut);
        mHandler.postDelayed(mReadWriteTimeOut, READ_WRITE_TIME_OUT);
    }

    private void broadcastUpdate(String action, int status) {
        broadcastUpdate(action, status, null);
    }

    private void broadcastUpdate(String action, int status, String data) {
        Intent intent = new Intent(action);
        // Limits delivery to receivers in this app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_STATUS, status);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        mContext.sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // The first callback of any kind ends the connect timeout.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mHandler.removeCallbacks(mConnectTimeOut);
            // A successful connection starts discovery, whose result comes as
            // ACTION_GATT_SERVICES_DISCOVERED.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_CONNECTED, status);
                try {
                    gatt.discoverServices();
                } catch (SecurityException e) {
                    Log.e(TAG, "discoverServices: " + e.getMessage());
                    broadcastUpdate(ACTION_GATT_ERROR, BluetoothGatt.GATT_FAILURE);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop ends any pending read/write timeout.
                mHandler.removeCallbacks(mReadWriteTimeOut);
                // An abnormal drop sends ACTION_GATT_ERROR with its status before
                // ACTION_GATT_DISCONNECTED.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    broadcastUpdate(ACTION_GATT_ERROR, status);
                }
                try {
                    gatt.close();
                } catch (SecurityException e) {
                    Log.e(TAG, "close: " + e.getMessage());
                }
                // Cleared only if this is still the current connection, since connect may already
                // have replaced it.
                if (gatt == mBluetoothGatt) {
                    mBluetoothGatt = null;
                }
                broadcastUpdate(ACTION_GATT_DISCONNECTED, status);
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                // For example, STATE_CONNECTED with a failure status lands here: reported as an
                // error, but the connection is not closed.
                broadcastUpdate(ACTION_GATT_ERROR, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Sent for any status, so receivers must check EXTRA_STATUS before using the services.
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The value is decoded with the platform charset, UTF-8 on Android; bytes that are not
            // valid UTF-8 become replacement characters in EXTRA_DATA.
            mHandler.removeCallbacks(mReadWriteTimeOut);
            byte[] value = characteristic.getValue();
            broadcastUpdate(ACTION_DATA_READ, status, value == null ? "" : new String(value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.removeCallbacks(mReadWriteTimeOut);
            broadcastUpdate(ACTION_DATA_WRITE, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications leave the read/write timer alone and always report GATT_SUCCESS.
            byte[] value = characteristic.getValue();
            broadcastUpdate(ACTION_DATA_AVAILABLE, BluetoothGatt.GATT_SUCCESS, value == null ? "" : new String(value));
        }
    };
}
