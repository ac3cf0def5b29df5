/*
 * Keeps a map of lock identities keyed by id, fed by a flow of peripheral scan events and seeded
 * at construction with placeholders for the devices remembered in the security store. Each scan
 * event records a last-seen time, then either builds the device through the factory, stores it and
 * marks it in range, or refreshes an existing one. A periodic checker marks devices out of range
 * once they go unseen for longer than the timeout. Devices and in-range flags are exposed as
 * flows, and all background work runs on one supervisor job.
 */
package ble.discovery

import app.ble.session.BlePeripheralBase
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import app.notification.LockIdentity
import device.LockShareAdvertisement
import diagnostics.DiscoveryLog
import factory.DeviceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.lock.device.LockSession
import logging.Logger2
import ble.discovery.ScanUpdatable as AccountUserState
import scan.PeripheralEvent
import security.SecurityStore
import app.devicestore.DeviceSavedBundle
import tracker.DeviceTracker
import java.util.concurrent.ConcurrentHashMap

class DiscoveredDeviceTracker(
    discoveredChannelEventPublisher: Flow<PeripheralEvent>,
    private val deviceFactory: DeviceFactory,
    private val securityStore: SecurityStore,
) : DeviceTracker {

    companion object {
        @JvmField
        val LOG = DiscoveryLog()

        /** How long a device may go unseen by the scanner before it counts as out of range (this project's own value). */
        const val DEVICE_TIMEOUT_MS = 30_000L
    }

    private val devices = MutableStateFlow<Map<String, LockIdentity>>(emptyMap())
    private val events = MutableSharedFlow<LockIdentity>(replay = 0)
    private val inRangeState = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job)

    /** Tracks last scan event time per device for timeout detection */
    private val lastSeenTimes = ConcurrentHashMap<String, Long>()

    init {
        // The scope has no dispatcher, so collection runs on Dispatchers.Default and may process
        // events while restoreDevices is still adding placeholders.
        scope.launch {
            discoveredChannelEventPublisher.collect { scanEvent -> processScanEvent(scanEvent) }
        }
        restoreDevices()
        startTimeoutChecker()
    }

    /**
     * Updates an already tracked device from a scan event, or creates, stores and registers a new one.
     */
    private fun processScanEvent(scanEvent: PeripheralEvent) {
        val now = System.currentTimeMillis()
        // Every event on the flow must be a BlePeripheralBase; any other type makes this cast
        // throw.
        val peripheral = scanEvent as BlePeripheralBase

        // put returns the previous time, which is null the first time an id is seen.
        val previousTime = lastSeenTimes.put(peripheral.deviceId, now)
        if (previousTime != null) {
            val elapsed = now - previousTime
            Logger2.forest.warning("[Scan] Updated lastSeen for id=${peripheral.deviceId} (gap: ${elapsed}ms)")
        }

        val device = devices.value[peripheral.deviceId]

        val deviceAlreadyExists = device != null

        val isStorageNull = when {
            device is LockSession && device.storage == null -> true
            else -> false
        }

        // A tracked LockSession without storage is rebuilt from the live peripheral; addDevice
        // then replaces its map entry, and no new-device event is emitted because the id was
        // already present.
        val discoveredNewDevice = !deviceAlreadyExists || isStorageNull
        if (discoveredNewDevice) {
            // Unknown device, or a tracked device without storage: create it from the peripheral.
            val lock = peripheral.advertisingData() as? LockShareAdvertisement
            val lockSpec: LockSpec? = lock?.lockSpec()

            val newDevice = deviceFactory.createDevice(peripheral)
            newDevice?.let {
                // remember this device so it is restored on the next start
                securityStore.add(DeviceSavedBundle(it.id, lockSpec?.productId ?: LockModels.UNSUPPORTED.productId))
                Logger2.forest.verbose("[Scan] NEW device discovered: id=${peripheral.deviceId}, total=${devices.value.size + 1}")
                addDevice(it)
                // The in-range flag is set in a launched coroutine, so observers can briefly see
                // the device before its flag appears.
                scope.launch {
                    inRangeState.update { inRange -> inRange + (it.id to true) }
                }
                return
            }

            // No device instance could be created for this peripheral.
            Logger2.forest.error("[Scan] generateDeviceInstance returned null for id=${peripheral.deviceId}")
            return
        } else {
            // device is non-null here because this branch runs only for an existing device with
            // storage. Only an explicit false is flipped back to true; a device with no in-range
            // entry gets none here.
            if (inRangeState.value[device!!.id] == false) {
                Logger2.forest.verbose("[Scan] Device back in range: id=${device.id}")
                scope.launch {
                    inRangeState.update { it + (device.id to true) }
                }
            }
            (device as? AccountUserState)?.let {
                Logger2.forest.warning("[Scan] Device updated: id=${peripheral.deviceId}, total=${devices.value.size}")
                it.update(peripheral)
            }
        }
        // Log current tracked devices for traceability
        val trackedIds = devices.value.keys
        Logger2.forest.verbose("[Scan] Tracked devices (${trackedIds.size}): [${trackedIds.joinToString()}]")
        Logger2.forest.verbose("[Scan] This scan event only reported: id=${peripheral.deviceId}")
        Logger2.forest.verbose("[Scan] Note: devices NOT in this event are still retained in map: [${(trackedIds - peripheral.deviceId).joinToString().ifEmpty { "none" }}]")
    }

    private fun restoreDevices() {
        securityStore.devices().forEach { rememberedDeviceBundle: DeviceSavedBundle ->
            val device = deviceFactory.createPlaceholder(rememberedDeviceBundle.id, LockSpec.FINDER.fromCode(rememberedDeviceBundle.productId))
            if (device != null) {
                addDevice(device)
            }
        }
    }

    /**
     * Start a background coroutine that periodically checks for devices
     * that haven't been seen recently.
     */
    private fun startTimeoutChecker() {
        Logger2.forest.verbose("[Timeout] startTimeoutChecker launched")
        // This scope shares the same job, so cancelling the job stops both the collector and this
        // loop.
        CoroutineScope(job).launch {
            while (isActive) {
                Logger2.forest.verbose("[Timeout] Checking for timed out devices (timeout=${DEVICE_TIMEOUT_MS}ms)")
                val now = System.currentTimeMillis()
                val currentInRangeState = inRangeState.value
                for (currentDevice: LockIdentity in devices.value.values) {
                    // 0 means never seen since start; such devices are never timed out.
                    val lastSeen = lastSeenTimes[currentDevice.id] ?: 0L
                    val elapsed = now - lastSeen
                    Logger2.forest.verbose("[Timeout] Device ${currentDevice.id}: lastSeen=${lastSeen}, elapsed=${elapsed}ms, nonNull=${lastSeen > 0L}, timedOut=${lastSeen > 0L && elapsed > DEVICE_TIMEOUT_MS}")
                    // Example: last seen at t=1000, checked at t=32000, elapsed is 31000, which is
                    // more than 30000, so the device is marked out of range. Because the loop
                    // sleeps a full timeout between checks, a device can be flagged up to about 60
                    // s after its last sighting.
                    if (lastSeen > 0L && elapsed > DEVICE_TIMEOUT_MS) {
                        // Reads the snapshot taken before the loop, so only a flag that was true
                        // at that moment flips to false.
                        if (currentInRangeState[currentDevice.id] == true) {
                            Logger2.forest.verbose("[Timeout] Device timed out: id=${currentDevice.id}, lastSeen=${elapsed / 1000}s ago")
                            inRangeState.update { it + (currentDevice.id to false) }
                        }
                    }
                }
                delay(DEVICE_TIMEOUT_MS)
            }
        }
    }

    override fun observeInRange(): Flow<Map<String, Boolean>> = inRangeState

    override fun observeDevices(): Flow<List<LockIdentity>> = devices.map { it.values.toList() }

    /**
     * Unknown ids get an unavailable instance from the factory, which is not added to the map.
     */
    override fun getDevice(id: String): LockIdentity? = devices.value[id] ?: deviceFactory.createUnavailable(id)

    fun addDevice(instance: LockIdentity) {
        // The map is updated atomically at call time; the event is emitted later, in a launched coroutine.
        val devicesSnapshot = devices.getAndUpdate { it + (instance.id to instance) }

        val isNewDevice = devicesSnapshot[instance.id] == null

        scope.launch {
            if (isNewDevice) {
                // With no replay, the event reaches only collectors that are active when it is
                // emitted.
                events.emit(instance)
            }
        }
    }
}
