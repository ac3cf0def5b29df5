/*
 * Scans for nearby BLE devices and picks one to connect to, leaving the radio scan itself to
 * subclasses through startPlatformScan and stopPlatformScan. The constructor checks the adapter,
 * location services and permissions, and throws a JustinException before any scan can start.
 * startScan arms a main-looper ticker and the platform scan. Each advertisement reaches
 * onDeviceFound, which computes path loss, stores devices that pass its checks in foundDevices,
 * and may run the ticker at once. Every 500 ms the ticker reports the nearest device, times out or
 * waits, and every exit goes through cleanUp, which stops the scan and clears the list.
 */
package com.oblevex.justinmobile.obscured

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.oblevex.justinmobile.sdk.common.TechnologyVersion
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

abstract class AbstractBleScanner(
    context: Context,
    technologyVersion: TechnologyVersion,
    bluetoothManager: BluetoothManager?,
    blePermissionUtils: BlePermissionUtils,
) {
    /**
     * Set once in init from the manager; the private setter lets subclasses read it, as their
     * platform scan start and stop do, but not replace it.
     */
    protected var bluetoothAdapter: BluetoothAdapter? = null
        private set
    
    /**
     * Used as the TX power when an advertisement has no TX power record; with rssi -60 this gives
     * a path loss of -8 - (-60) = 52.
     */
    private val defaultTxPower: Int
        get() = -8

    /**
     * A stored device with path loss below this makes onDeviceFound run the ticker immediately
     * instead of waiting for the next tick.
     */
    private val strongPathLoss: Float
        get() = 45f

    private val tickIntervalMs: Float
        get() = 500f

    /**
     * Once this many ticks have passed, the nearest stored device is accepted even when its path
     * loss is not below pathLossLimit.
     */
    private val connectAfterTicks: Float
        get() = 10f

    private var foundDevices: DeviceListAdapter? = null
    private var callback: BleScanController.ScanListener? = null
    /**
     * Gates both onDeviceFound and the ticker; cleanUp clears it, so later results and ticks are
     * ignored.
     */
    private val scanning = AtomicBoolean()

    private var handler: Handler? = null
    private var tickCount = 0
    /**
     * Number of ticks before the scan gives up; startScan sets it to the timeout divided by the
     * tick interval.
     */
    private var globalTimeoutTicks = 0f

    /**
     * Upper path loss for accepting a device early and for keeping near-only devices; V1 uses 50
     * and every other version 60, so a path loss of 55 passes only on non-V1.
     */
    private val pathLossLimit: Float = if (technologyVersion.equals(TechnologyVersion.V1)) 50f else 60f

    /**
     * Checks run in this order and the first failure throws: missing manager or adapter, disabled
     * adapter, location services off where location permission is needed (the error code depends
     * on whether the API level is Q or later), then missing permissions.
     */
    init {
        bluetoothAdapter = bluetoothManager?.adapter ?: throw JustinException(
            403
        )
        if (!bluetoothAdapter!!.isEnabled) {
            throw JustinException(405)
        }
        if (blePermissionUtils.needsLocationPermission() && !PermissionHelper.isGpsEnabled(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                throw JustinException(505)
            } else {
                throw JustinException(502)
            }
        }
        if (blePermissionUtils.isBleRequired) {
            val missingPermissionsException: JustinException? = blePermissionUtils.checkPermissions()
            if (missingPermissionsException != null) {
                throw missingPermissionsException
            }
        }
        if (foundDevices == null) {
            foundDevices = DeviceListAdapter()
        } else {
            foundDevices!!.clear()
        }
    }

    /**
     * Shared by finishScan, fail and stopScan; it drops the scanning flag first, so results that
     * arrive while the platform scan stops are discarded, and it removes any pending tick.
     */
    private fun cleanUp() {
        scanning.set(false)
        stopPlatformScan()
        foundDevices?.clear()
        handler?.removeCallbacks(ticker)
    }

    fun onDeviceFound(
        rssi: Int,
        bluetoothDevice: BluetoothDevice,
        scanRecord: ByteArray,
    ) {
        if (!scanning.get()) {
            return
        }

        // Only negative dBm readings go on to the path loss calculation; zero or positive values
        // are dropped.
        if (rssi >= 0) {
            return
        }

        val message = String.format(
            Locale.US, "New Device: %s @ %d %s",
            bluetoothDevice.name, rssi, bluetoothDevice.address
        )
        logger.debug(message)

        val advertisementRecordParser = AdvertisementRecord.parser
        val advertisementRecordMap: Map<Int, AdvertisementRecord> = advertisementRecordParser.parse(scanRecord)

        // Advertising data types: 10 = TX power level, 7 = complete 128-bit service UUIDs,
        // 255 = manufacturer specific data
        val txPower: Int =
            if (advertisementRecordMap[10] != null)
                advertisementRecordParser.getTxPower(advertisementRecordMap[10]!!)
            else
                defaultTxPower

        // Path loss grows as the signal weakens; for example txPower -8 and rssi -70 give 62.
        val pathLoss = txPower - rssi

        var legacyDevice = false
        var needsDeviceAnalysis = false
        if (advertisementRecordMap.isEmpty()) {
            // Scan Record is empty
            logger.debug("Scan Record Empty")
        } else {
            logger.debug(
                "Scan Record: MAC=" + bluetoothDevice.address + " PathLoss=" + pathLoss
                        + "dBm TxPower=" + (if (advertisementRecordMap[10] == null)
                    "null"
                else
                    advertisementRecordParser.getTxPower(advertisementRecordMap[10]!!)
                        .toString()) + "dBm Rssi=" + rssi + "dBm " + advertisementRecordMap.toString()
            )

            // A matching complete service UUID marks a legacy device, which counts as valid even
            // without a manufacturer frame and is exempt from the near-only check below.
            if (advertisementRecordMap.containsKey(7)) {
                if (Arrays.equals(
                        ServiceUuidHolder.INSTANCE.serviceUuid,
                        advertisementRecordParser.getServiceUuidBytes(advertisementRecordMap[7]!!)
                    )
                ) {
                    logger.debug("Found legacy device")
                    legacyDevice = true
                }
            }
        }
        var responseFrame: ResponseFrame? = null
        var validDevice = legacyDevice

        // Manufacturer data that parses into a frame with a valid header makes the device valid,
        // and the frame's near flag decides whether the path loss limit applies to it.
        if (advertisementRecordMap.containsKey(255)) {
            responseFrame = advertisementRecordParser
                .toResponseFrame(advertisementRecordMap[255]!!)
            if (responseFrame != null && responseFrame.hasValidHeader()) {
                validDevice = true
                val device = ScannedDevice(bluetoothDevice, pathLoss, responseFrame)
                logger.debug(
                    ("New device found: mac=" + bluetoothDevice.address
                            + ", name=" + bluetoothDevice.name + ", rssi=" + rssi
                            + ", path_loss=" + pathLoss + ", tx_power=" + txPower
                            + ", isDigitalKeyReady: " + device.isUsable()
                            + ", isNearOnly: " + responseFrame.isNear())
                )
                needsDeviceAnalysis = responseFrame.isNear()
            }
        }

        // In near only devices we need to be very precise
        if (!legacyDevice && needsDeviceAnalysis && pathLoss > pathLossLimit) {
            logger.debug("Near only device detected, ignoring device with path loss $pathLoss dBm")
            validDevice = false
        }

        // The device is built again here because legacy devices without a frame also reach this
        // point, with a null frame; only devices whose isUsable() is true are stored.
        if (validDevice && scanning.get()) {
            val device = ScannedDevice(
                bluetoothDevice, pathLoss, responseFrame
            )
            if (scanning.get() && device.isUsable()) {
                foundDevices!!.addOrUpdateDevice(device)
                foundDevices!!.notifyDataSetChanged()
                // let's also make sure we're not late to the party: if we've found an
                // interesting device with a very strong path loss, there's no need to wait
                // until the next tick.
                if (pathLoss < strongPathLoss) {
                    logger.debug("\u04FF Found a device with a strong path loss ($pathLoss dBm), connect directly")
                    // The direct run counts as a tick and may finish the scan at once; for example
                    // rssi -45 with the default TX power gives a path loss of 37, which is below
                    // 45.
                    ticker.run()
                }
            }
        }
    }

    private val logger: ILogger = LoggerFactory.getLogger(AbstractBleScanner::class.java)

    private val ticker: Runnable = object : Runnable {
        // Reports the device only while the list still holds entries; the global-timeout branch
        // clears the list first, so that path reports null. cleanUp runs before the callback, so
        // the listener sees a stopped scan, and without a callback the scan is still cleaned up.
        private fun finishScan(device: ScannedDevice?) {
            logger.debug("Finished Scanning and calling success")
            if (callback != null) {
                if (foundDevices != null && foundDevices!!.getCount() > 0) {
                    cleanUp()
                    callback!!.onSuccess(device)
                } else {
                    cleanUp()
                    callback!!.onSuccess(null)
                }
            } else {
                cleanUp()
            }
        }

        // Each tick counts up and takes the nearest stored device. It finishes when that device is
        // below pathLossLimit or 10 ticks have passed, gives up when the count reaches
        // globalTimeoutTicks, and otherwise reschedules itself 500 ms later. For example, a
        // timeout of 3000 gives 6 ticks, so a V1 device at path loss 55 is cleared and null is
        // reported before tick 10 arrives.
        override fun run() {
            if (scanning.get()) {
                logger.debug("Ticker: " + tickCount)
                tickCount++
                val device: ScannedDevice? = foundDevices?.nearestDevice
                if (device != null && (device.pathLoss < pathLossLimit  || tickCount >= connectAfterTicks)) {
                    logger.debug("We found some devices so we’re connecting to the one which has better path loss: ${device.pathLoss}")
                    finishScan(device)
                } else if (tickCount >= globalTimeoutTicks) {
                    logger.debug("Global timeout reached, no devices found below any path loss")
                    foundDevices!!.clear()
                    finishScan(device)
                } else {
                    handler?.postDelayed(this, tickIntervalMs.toLong())
                }
            }
        }
    }

    fun startScan(timeout: Int, callback: BleScanController.ScanListener) {
        logger.debug("Starting a " + timeout + " ms scanning with a threshold of " + pathLossLimit + " dBm")
        this.callback = callback
        foundDevices?.clear()

        // we visit every half second to decide if we're ready:
        tickCount = 0
        // The timeout is in milliseconds, so 10000 gives 20 ticks; the first tick runs 500 ms
        // after this call.
        globalTimeoutTicks = timeout / tickIntervalMs
        // Ticks always run on the main looper, whichever thread calls startScan.
        handler = Handler(Looper.getMainLooper())
        handler!!.postDelayed(ticker, tickIntervalMs.toLong())

        // Set before startPlatformScan so that the earliest results already pass the scanning
        // check in onDeviceFound.
        scanning.set(true)
        startPlatformScan()
    }

    abstract fun startPlatformScan()

    abstract fun stopPlatformScan()

    fun stopScan() {
        cleanUp()
    }

    /**
     * call failure callback
     */
    protected open fun fail() {
        // Cleans up before reporting, so the listener gets the failure with the scan already
        // stopped; nothing is reported if no callback was set.
        cleanUp()
        logger.debug("Finished Scanning and calling failure")
        if (callback != null) {
            callback!!.onFailure(JustinException(416))
        }
    }
}
