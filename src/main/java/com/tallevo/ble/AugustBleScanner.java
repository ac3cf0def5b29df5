package com.tallevo.ble;

import java.util.UUID;

/**
 * Abstracts Bluetooth LE scanning behind a common API
 */
public interface AugustBleScanner {

    /**
     * Executes a BLE scan for devices providing services with the UUID.
     *
     * @param serviceUUIDs the UUID of the services of interest to the external caller
     * @param onScanResult handler to deliver the scan result to the caller
     */
    void startScan(final UUID[] serviceUUIDs,
                   OnScanResult onScanResult);

    /**
     * Executes a BLE scan for devices with the address.
     *
     * @param deviceAddress filter for the address
     * @param onScanResult handler to deliver the scan result to the caller
     */
    void startScan(final String deviceAddress,
                   OnScanResult onScanResult);


    /**
     * Stop all scans without checks
     */
    void cancelScanUnchecked();

    /**
     * Stop scan for a specific scan result callback
     * @param onScanResult current scan callback
     */
    void stopScan(final OnScanResult onScanResult);

    /**
     * Indicates if there is an active scan for the OnScanResult.
     * @param onScanResult current scan callback
     * @return boolean
     */
    boolean isScanning(final OnScanResult onScanResult);

    /**
     * What is the Bluetooth scanner status?
     */
    boolean isScannerEnabled();

    /**
     * Sets the period for an internal timer before terminating the scan.
     * @param scanTimeoutMs termination delay after a scan starts
     */
    void setScanTimeoutMs(int scanTimeoutMs);

}
