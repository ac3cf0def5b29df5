/*
 * Runs the platform scan with the BluetoothLeScanner API and feeds each advertisement into the
 * base class's onDeviceFound. One ScanCallback instance is used for both starting and stopping, so
 * stopPlatformScan ends the scan that startPlatformScan began. A scan failure ends the whole scan
 * through fail.
 */
package com.oblevex.justinmobile.obscured

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import com.oblevex.justinmobile.sdk.common.TechnologyVersion
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

open class BleLollipopScanner(
    context: Context,
    technologyVersion: TechnologyVersion,
    bluetoothManager: BluetoothManager,
    blePermissionUtils: BlePermissionUtils,
) : AbstractBleScanner(context, technologyVersion, bluetoothManager, blePermissionUtils) {
    private val logger: ILogger =
        LoggerFactory.getLogger(BleLollipopScanner::class.java)

    /**
     * Open so subclasses can supply their own callback; the same instance must reach both
     * startScan and stopScan.
     */
    open val scanCallback: ScanCallback = object : ScanCallback() {
        private fun handleResult(result: ScanResult) {
            val rssi = result.rssi
            val bluetoothDevice = result.device
            val scanRecord = result.scanRecord
            // Results without raw record bytes are skipped, so onDeviceFound only sees results
            // that carry advertisement bytes.
            if (scanRecord != null && scanRecord.bytes != null) {
                onDeviceFound(rssi, bluetoothDevice, scanRecord.bytes)
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            handleResult(result)
        }

        // Batched results go through the same path one at a time.
        override fun onBatchScanResults(results: List<ScanResult>) {
            for (result in results) {
                handleResult(result)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            logger.error("Scan failed with error code: $errorCode")
            fail()
        }
    }

    /**
     * Low-latency mode with an empty filter list reports every nearby advertiser, and all
     * filtering happens in onDeviceFound; if the adapter has no LE scanner, nothing starts and no
     * error is raised.
     */
    @SuppressLint("MissingPermission")
    override fun startPlatformScan() {
        val bleScanner = bluetoothAdapter?.getBluetoothLeScanner()
        val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
        val scanFilter: MutableList<ScanFilter> = ArrayList()
        logger.debug("Starting post Lollipop scanning...")
        bleScanner?.startScan(scanFilter, settings, scanCallback)
    }

    /**
     * Stopping needs the same scanCallback instance that was passed at start; a missing adapter or
     * scanner makes this do nothing.
     */
    @SuppressLint("MissingPermission")
    override fun stopPlatformScan() {
        logger.debug("====== STOPPING Bluetooth Low Energy SCANNING ======")
        val bleAdapter: BluetoothAdapter? = bluetoothAdapter
        val bleScanner: BluetoothLeScanner? = bleAdapter?.getBluetoothLeScanner()
        bleScanner?.stopScan(scanCallback)
    }
}
