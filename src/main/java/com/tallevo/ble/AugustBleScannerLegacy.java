/*
 * Scans through the platform BluetoothLeScanner, keeping a map from each caller's OnScanResult to
 * the ScanCallback that forwards results to it, with the map's lock held around every start and
 * stop. Starting a scan records the wrapper and hands it to the platform. Stopping removes it,
 * stops it and cancels the shared timeout. Each scanner lookup also clears the map and the timeout
 * when the adapter returns no scanner, as it does while Bluetooth is off, which ends all recorded
 * scans.
 */
package com.tallevo.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AugustBleScannerLegacy extends AugustBleScannerBase {

    private final BluetoothAdapter bluetoothAdapter;

    /**
     * Keyed by the caller's callback so stopScan can find the platform ScanCallback that was
     * started for it.
     */
    @VisibleForTesting
    final Map<OnScanResult, ScanCallback> onScanResults = new HashMap<>();

    private static final Logger LOG = LoggerFactory.getLogger(AugustBleScannerLegacy.class);

    AugustBleScannerLegacy(Context context) {
        this.bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Builds the forwarding wrapper, records it, then starts the platform scan, all under the map
     * lock; without a scanner the caller gets onScanFailed(-1) at once and nothing is recorded.
     */
    private void startScan(List<ScanFilter> scanFilters,
                           ScanSettings scanSettings,
                           OnScanResult onScanResult) {
        synchronized (onScanResults) {
            BluetoothLeScanner bluetoothLeScanner = getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                ScanCallback scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(final int callbackType,
                                             final ScanResult result) {
                        onScanResult.onScanResult(new AugustScanResult(result));
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        super.onBatchScanResults(results);
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        onScanResult.onScanFailed(errorCode);
                    }
                };

                onScanResults.put(onScanResult, scanCallback);
                bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
            } else {
                onScanResult.onScanFailed(-1);
            }
        }
    }

    /**
     * Stops every recorded callback and empties the map but leaves the timeout to the caller; if
     * no scanner exists, the lookup has already cleared the map.
     */
    private void stopScan() {
        synchronized (onScanResults) {
            BluetoothLeScanner bluetoothLeScanner = getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                for(Map.Entry<OnScanResult, ScanCallback> onScanResultCallbackEntry : onScanResults.entrySet()) {
                    bluetoothLeScanner.stopScan(onScanResultCallbackEntry.getValue());
                }
                onScanResults.clear();
            }
        }
    }

    /**
     * Runs from the runnable scheduled in the base class: it stops this caller's scan first, so no
     * results follow, then reports the timeout.
     */
    @VisibleForTesting
    void onScanTimeout(OnScanResult onScanResult) {
       synchronized (this) {
           stopScan(onScanResult);
           onScanResult.onScanTimeout();
       }
    }

    /**
     * A callback that was never recorded, or was already stopped, returns without touching the
     * timeout; otherwise the platform scan stops and the shared timeout is cancelled.
     */
    @VisibleForTesting
    public void stopScan(OnScanResult onScanResult) {
        synchronized (onScanResults) {
            BluetoothLeScanner bluetoothLeScanner = getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                ScanCallback scanCallback = onScanResults.remove(onScanResult);
                if(scanCallback == null) {
                    return;
                }
                bluetoothLeScanner.stopScan(scanCallback);
                cancelScanTimeout();
            }
        }
    }

    @Override
    public void startScan(final UUID[] serviceUUIDs,
                          OnScanResult onScanResult) {
        List<ScanFilter> scanFilters = new ArrayList<>();
        // A null or empty array fails with -1 and starts nothing, so no timeout is scheduled.
        if (serviceUUIDs == null || serviceUUIDs.length == 0) {
            LOG.error("Empty scan options");
            onScanResult.onScanFailed(-1);
        } else {
            for (UUID serviceUUID : serviceUUIDs) {
                scanFilters.add(new ScanFilter.Builder().setServiceUuid(toParcelUuid(serviceUUID)).build());
            }
            // isScanning is true whenever any scan is recorded, so a new UUID scan first stops
            // every active scan and the timeout.
            if(isScanning(onScanResult)) {
                cancelScanUnchecked();

            }
            startScan(scanFilters, getScanSettings(), onScanResult);
            // The timeout carries this caller, so on expiry only its scan is stopped.
            scheduleScanTimeout(onScanResult);
        }
    }

    @Override
    public void startScan(final String deviceAddress, OnScanResult onScanResult) {
        // The address overload checks only for an empty address and schedules no timeout, so its
        // scan lasts until it is stopped or cancelled.
        if (TextUtils.isEmpty(deviceAddress)) {
            onScanResult.onScanFailed(-1);
        } else {
            List<ScanFilter> scanFilters = new ArrayList<>();
            scanFilters.add(new ScanFilter.Builder().setDeviceAddress(deviceAddress).build());
            startScan(scanFilters, getScanSettings(), onScanResult);
        }
    }

    @Nullable
    private BluetoothLeScanner getBluetoothLeScanner() {
        // Besides looking the scanner up, this clears all state when the scanner is missing, so
        // even isScannerEnabled can discard recorded scans.
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

        // Usual scan termination cycle is for stopScan to get called, which clears the callback
        // and timeout but if we can't retrieve a BluetoothLeScanner, then we need to step it up
        // and make sure results are cleared and the timeout timer is killed.
        if (bluetoothLeScanner == null) {
            // Clear out everything because we are killing the scan due to lack of capability.
            onScanResults.clear();
            cancelScanTimeout();
        }

        return bluetoothLeScanner;
    }

    @Override
    public void cancelScanUnchecked() {
        LOG.info("cancelScan - Forcibly stopping the Bluetooth scan before it finishes");

        // The internal method getBluetoothLeScanner() does the work we need to forcibly clear the scan even when
        // stopScan is called without the OnScanResult instance.
        if (getBluetoothLeScanner() != null) {
            stopScan();
        }
        // Cancelled here because the no-argument stopScan leaves the timeout alone.
        cancelScanTimeout();
    }

    @Override
    public boolean isScannerEnabled() {
        return getBluetoothLeScanner() != null;
    }

    /**
     * Low-latency mode for quick discovery; setLegacy(false) lets the scan report extended
     * advertisements as well as legacy ones.
     */
    public ScanSettings getScanSettings() {
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        settingsBuilder.setLegacy(false);
        return settingsBuilder.build();
    }

    public boolean isScanning(final OnScanResult onScanResult) {
        return !onScanResults.isEmpty();
    }
}
