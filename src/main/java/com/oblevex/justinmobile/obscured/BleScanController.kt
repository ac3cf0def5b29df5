/*
 * Entry point that builds a fresh BleLollipopScanner for each startScan call and starts it,
 * keeping only the latest one so that stopScan reaches it. Building the scanner can throw a
 * JustinException for Bluetooth, services or permissions, and that exception reaches the caller
 * before any scan begins.
 */
package com.oblevex.justinmobile.obscured

import android.bluetooth.BluetoothManager
import android.content.Context
import com.oblevex.justinmobile.sdk.common.TechnologyVersion
import com.oblevex.justinmobile.sdk.exceptions.JustinException

open class BleScanController(
    open val context: Context,
) {
    interface ScanListener {
        fun onSuccess(device: ScannedDevice?)

        fun onFailure(exception: JustinException)
    }

    private var scanner: AbstractBleScanner? = null

    fun startScan(technologyVersion: TechnologyVersion, timeout: Int, callback: ScanListener) {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        scanner = BleLollipopScanner(context, technologyVersion, bluetoothManager, createPermissionUtils()).apply {
            startScan(timeout, callback)
        }
    }

    open fun createPermissionUtils(): BlePermissionUtils {
        return BlePermissionUtils(context)
    }

    fun stopScan() {
        scanner?.stopScan()
    }
}
