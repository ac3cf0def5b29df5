package com.tallevo.ble;

/** Receives what one Bluetooth scan finds, and how it ends. */
public interface OnScanResult {
    void onScanResult(AugustScanResult scanResult);

    void onScanFailed(int errorCode);

    void onScanTimeout();
}
