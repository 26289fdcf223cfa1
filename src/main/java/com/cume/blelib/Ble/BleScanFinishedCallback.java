package com.cume.blelib.Ble;

/**
 * Told when a scan started by BleManager.scanLeDevice has run its full scan time.
 */
public interface BleScanFinishedCallback {
    void onScanFinished();
}
