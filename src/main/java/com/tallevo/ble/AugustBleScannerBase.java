/*
 * Provides the process-wide scanner instance and what both scanner implementations share:
 * error-code text and a single scan timeout. Subclasses call scheduleScanTimeout when a scan
 * starts and cancelScanTimeout when it stops. When the delay elapses on the main thread, the
 * subclass's onScanTimeout runs with the callback that was passed in.
 */
package com.tallevo.ble;

import android.content.Context;
import android.os.ParcelUuid;

import com.tallevo.util.ThreadUtil;

import java.util.Locale;
import java.util.UUID;

public abstract class AugustBleScannerBase implements AugustBleScanner {

    private static AugustBleScannerBase augustBleScanner;

    /**
     * Only the first call picks the implementation and uses the context; later calls return that
     * same instance, whatever flag they pass.
     */
    public static AugustBleScanner getInstance(Context context, boolean isScanningV2Enabled) {
        if (augustBleScanner == null) {
            augustBleScanner = isScanningV2Enabled ? new AugustBleScannerV2() : new AugustBleScannerLegacy(context);
        }
        return augustBleScanner;
    }

    /**
     * Codes 1 to 4 get names, and any other value is formatted as text, so 7 gives "Error-7" and
     * the -1 the subclasses report gives "Error--1".
     */
    public static String getStringScanErrorCode(int errorCode) {
        switch(errorCode) {
            case 1:
                return "SCAN_FAILED_ALREADY_STARTED";
            case 2:
                return "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
            case 3:
                return "SCAN_FAILED_INTERNAL_ERROR";
            case 4:
                return "SCAN_FAILED_FEATURE_UNSUPPORTED";
            default:
                return String.format(Locale.getDefault(), "Error-%d", errorCode);
        }
    }

    // default timeout, can be changed through setScanTimeoutMs
    private int scanTimeoutMs = 10000;
    /**
     * Holds only the most recently scheduled runnable, so cancelScanTimeout cancels that one
     * alone.
     */
    private Runnable scanTimeout;

    protected void scheduleScanTimeout(OnScanResult onScanResult) {
        scanTimeout = () -> onScanTimeout(onScanResult);
        ThreadUtil.runLaterOnMainThread(scanTimeout, scanTimeoutMs);
    }

    protected void cancelScanTimeout() {
        ThreadUtil.cancel(scanTimeout);
    }

    abstract void onScanTimeout(OnScanResult onScanResult);
    public abstract boolean isScanning(final OnScanResult onScanResult);

    public abstract void startScan(final String deviceAddress, OnScanResult onScanResult);

    public abstract void startScan(final UUID[] serviceUUIDs, OnScanResult onScanResult);

    public abstract void cancelScanUnchecked();

    public abstract void stopScan(final OnScanResult onScanResult);

    public abstract boolean isScannerEnabled();

    @Override
    public void setScanTimeoutMs(int scanTimeoutMs) {
        // Read when a timeout is scheduled, so a new value applies only to scans started
        // afterwards.
        this.scanTimeoutMs = scanTimeoutMs;
    }

    ParcelUuid toParcelUuid(UUID uuid) {
        return new ParcelUuid(uuid);
    }
}
