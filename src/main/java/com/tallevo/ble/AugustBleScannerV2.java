/*
 * Scans through the BluetoothLeScannerCompat shared instance, mapping each caller's OnScanResult
 * to the ScanCallback that forwards results to it, with the map's lock held around every start and
 * stop. Both public start overloads build filters and reach one private start. That start stops
 * the caller's earlier scan, records the new callback, starts the scan and schedules the shared
 * timeout. Stopping one caller removes its entry, cancels the timeout and stops the compat scan,
 * and the no-argument stop repeats that for every entry.
 */
package com.tallevo.ble;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class AugustBleScannerV2 extends AugustBleScannerBase {

    /**
     * Holds at most one entry per caller, because each start stops that caller's previous scan
     * before recording the new one.
     */
    @VisibleForTesting
    final Map<OnScanResult, ScanCallback> scanResultCallbacks = new HashMap<>();

    private static final Logger LOG = LoggerFactory.getLogger(AugustBleScannerV2.class);

    AugustBleScannerV2() { }

    private void startScan(List<ScanFilter> scanFilter,
                           ScanSettings scanSettings,
                           OnScanResult onScanResult) {
        synchronized (scanResultCallbacks) {
            BluetoothLeScannerCompat bluetoothLeScanner = getBluetoothLeScanner();
            final ScanCallback scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, @NonNull ScanResult result) {
                    onScanResult.onScanResult(new AugustScanResult(result));
                }

                @Override
                public void onBatchScanResults(@NonNull List<ScanResult> results) {
                    onScanResult.onScanFailed(-1);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    onScanResult.onScanFailed(errorCode);
                }
            };
            // Stopping first removes any earlier callback for this caller and cancels the timeout,
            // so the scan below and the timeout scheduled after it are the only ones left for it.
            stopScan(onScanResult);
            scanResultCallbacks.put(onScanResult, scanCallback);
            bluetoothLeScanner.startScan(scanFilter, scanSettings, scanCallback);
            scheduleScanTimeout(onScanResult);
        }
    }

    /**
     * The nested stopScan takes the same lock again, which Java's reentrant monitors allow on the
     * same thread.
     */
    private void stopScan() {
        synchronized (scanResultCallbacks) {
            // iterate over a copy, stopScan(OnScanResult) removes entries from the map
            for (Map.Entry<OnScanResult, ScanCallback> onScanResultCallbackEntry : new ArrayList<>(scanResultCallbacks.entrySet())) {
                stopScan(onScanResultCallbackEntry.getKey());
            }
        }
    }

    /**
     * Runs from the base class's scheduled runnable: this caller's scan is stopped before the
     * caller hears of the timeout.
     */
    @VisibleForTesting
    @Override
    void onScanTimeout(OnScanResult onScanResult) {
        synchronized (this) {
            stopScan(onScanResult);
            onScanResult.onScanTimeout();
        }
    }

    /**
     * A per-caller check, unlike isScanning(), which reports whether any scan is recorded.
     */
    public boolean isScanning(final OnScanResult onScanResult) {
        return scanResultCallbacks.containsKey(onScanResult);
    }

    boolean isScanning() {
        return !scanResultCallbacks.isEmpty();
    }

    /**
     * An unrecorded caller is a no-op; for a recorded one, the timeout is cancelled before the
     * compat scan stops.
     */
    @VisibleForTesting
    public void stopScan(OnScanResult onScanResult) {
        synchronized (scanResultCallbacks) {
            BluetoothLeScannerCompat bluetoothLeScanner = getBluetoothLeScanner();
            final ScanCallback scanCallback = scanResultCallbacks.remove(onScanResult);
            if (scanCallback != null) {
                this.cancelScanTimeout();
                bluetoothLeScanner.stopScan(scanCallback);
            }
        }
    }

    @Override
    public void startScan(final UUID[] serviceUUIDs, OnScanResult onScanResult) {
        List<ScanFilter> scanFilters = new ArrayList<>();
        // A null or empty array fails with -1 before anything is started or scheduled.
        if (serviceUUIDs == null || serviceUUIDs.length == 0) {
            LOG.error("Empty scan options");
            onScanResult.onScanFailed(-1);
        } else {
            for (UUID serviceUUID : serviceUUIDs) {
                scanFilters.add(new ScanFilter.Builder().setServiceUuid(toParcelUuid(serviceUUID)).build());
            }
            startScan(scanFilters, getScanSettings(), onScanResult);
        }
    }

    @Override
    public void startScan(final String deviceAddress, OnScanResult onScanResult) {
        // The address goes into the filter unchecked; the timeout comes from the private
        // startScan, as it does for UUID scans.
        List<ScanFilter> scanFilters = new ArrayList<>();
        scanFilters.add(new ScanFilter.Builder().setDeviceAddress(deviceAddress).build());
        startScan(scanFilters, getScanSettings(), onScanResult);
    }

    @Override
    public void cancelScanUnchecked() {
        LOG.info("cancelScan - Forcibly stopping the Bluetooth scan before it finishes");

        // Stops every recorded scan through the no-argument stopScan, then cancels the timeout
        // even when nothing was recorded.
        if (getBluetoothLeScanner() != null) {
            stopScan();
        }
        cancelScanTimeout();
    }

    @Override
    public boolean isScannerEnabled() {
        return getBluetoothLeScanner() != null;
    }

    private BluetoothLeScannerCompat getBluetoothLeScanner() {
        return BluetoothLeScannerCompat.getScanner();
    }

    /**
     * Low-latency scanning that reports every matching advertisement, with aggressive matching so
     * fewer sightings are needed before a match is reported.
     */
    public ScanSettings getScanSettings() {
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        return settingsBuilder.build();
    }
}
