/*
 * Wraps the Nordic compat BLE scanner so callers can start and stop unfiltered low-latency scans
 * and collect the results as a PeripheralEvent flow. Construction launches a restart coroutine in
 * the supplied scope. start checks the permissions needed on the running Android version, then
 * registers a lazily built callback. openChannel hands the shared flow and this scanner to a
 * BleChannelCollector. A scanning flag makes repeated start calls return early; stop clears it.
 */
package scanner2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.ble.BleChannelCollector
import app.ble.ScanCallback2
import app.ble.encode.ScannerRestartCoroutine
import app.state.DeviceTimeProvider
import ble.discovery.ChannelScanner
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import device.DeviceScanner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger2
import scan.PeripheralEvent
import security.SecurityStore

class BleChannelScanner(
    internal val context: Context,
    private val scope: CoroutineScope,
    internal val securityStore: SecurityStore,
    internal val deviceTimeProvider: DeviceTimeProvider,
    internal val timeout: Long?,
    internal val retries: Int,
    internal val delay: Long
) : DeviceScanner,
    ChannelScanner {

    /**
     * With extraBufferCapacity 1 and no replay, one emission can be buffered without suspending
     * the emitter, and new collectors see only values emitted after they subscribe.
     */
    internal val channel: MutableSharedFlow<Any> by lazy {
        MutableSharedFlow(extraBufferCapacity = 1)
    }

    private val scanner: BluetoothLeScannerCompat by lazy {
        BluetoothLeScannerCompat.getScanner()
    }

    /**
     * True between a successful start and the next stop; start reads it to avoid registering the
     * callback twice.
     */
    private var scanning: Boolean = false

    /**
     * Declared above the init block so its null initializer runs first; if it were declared below,
     * that initializer would overwrite the job launched by restartScan.
     */
    private var restartJob: Job? = null

    // Runs before the scan settings and callback are set up.
    init {
        restartScan()
    }

    /**
     * No report delay delivers each result as it arrives; aggressive matching with the maximum
     * advertisement count reports devices on few sightings; setLegacy(false) also accepts extended
     * advertising.
     */
    private val scanSettings: ScanSettings by lazy {
        ScanSettings.Builder().setLegacy(false)
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0L)
            .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setUseHardwareFilteringIfSupported(true)
            .build()
    }

    private val callback: ScanCallback2 by lazy {
        ScanCallback2(this)
    }

    /**
     * Cancelling first means a second call leaves only one restart coroutine from this method
     * running.
     */
    private fun restartScan() {
        cancelScan()
        restartJob = scope.launch { ScannerRestartCoroutine(this@BleChannelScanner) }
    }

    private fun cancelScan() {
        if (restartJob != null) {
            restartJob!!.cancel()
        }
        this.restartJob = null
    }

    open override fun openChannel(): Flow<PeripheralEvent> {
        return BleChannelCollector(
            this.channel,
            this
        )
    }

    /**
     * Android 12 and later requires both BLUETOOTH_SCAN and BLUETOOTH_CONNECT; earlier versions
     * require both location permissions. The method returns false at the first permission not
     * granted.
     */
    private fun hasPermissions(): Boolean {
        val required: MutableList<String> = mutableListOf()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            required.add("android.permission.BLUETOOTH_SCAN")
            required.add("android.permission.BLUETOOTH_CONNECT")
        } else {
            required.add("android.permission.ACCESS_FINE_LOCATION")
            required.add("android.permission.ACCESS_COARSE_LOCATION")
        }
        if (required.isNotEmpty()) {
            for (perm in required) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        perm
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    fun isScanning(): Boolean {
        return scanning
    }

    fun setScanning(value: Boolean) {
        scanning = value
    }

    /**
     * Returns true without rescanning if already scanning, and false without scanning if
     * permissions are missing; the empty filter list matches every advertisement.
     */
    open override fun start(): Boolean {
        if (this.isScanning()) {
            return true
        }
        Logger2.forest.log("NordicBleChannelScanner Start Scanning")
        if (!this.hasPermissions()) {
            return false
        }
        this.scanner.startScan(
            emptyList(),
            this.scanSettings,
            this.callback
        )
        this.setScanning(true)
        return true
    }

    /**
     * Calls stopScan and clears the flag even when no scan is running.
     */
    open override fun stop() {
        Logger2.forest.log("NordicBleChannelScanner Stop Scanning")
        this.scanner.stopScan(this.callback)
        this.setScanning(false)
    }

}
