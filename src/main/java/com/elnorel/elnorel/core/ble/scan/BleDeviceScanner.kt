/*
 * Runs Bluetooth LE scans on Android for any number of long-lived subscribers, and also offers
 * one-shot scans that take the radio for themselves. Each subscribe call adds a Registration under
 * lock and starts a coordinator coroutine if none is active. That coroutine repeatedly takes a
 * snapshot of the registrations and holds scanMutex while it runs one shared scan for the longest
 * requested duration. It then writes each registration's matching devices into that registration's
 * StateFlow and waits for the shortest requested interval or a wakeup. scanOnce and
 * withExclusiveScanAccess first signal rescanChannel so that a running shared scan ends early,
 * then take scanMutex. Results are keyed by device address, and the reading with the stronger RSSI
 * is kept.
 */
package com.elnorel.elnorel.core.ble.scan

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import analytics.events.ErrorUtils
import rensatro.unlock.BleDevice
import app.scan.AdvertisementPolicy
import app.scan.DeviceRegistration
import advertising.extractServiceDataHex
import advertising.hasServiceData
import app.timing.RensatroBleCrypto
import logging3.AppLogger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * BLE scanner that owns the subscription lifecycle:
 * - Accepts any number of [subscribe] calls
 * - Runs ONE BLE scan per cycle for all active registrations; results routed per registration
 */
class BleDeviceScanner(context: Context) {

    /**
     * The application context is kept instead of the passed one, so the scanner can outlive the
     * activity or service that created it.
     */
    private val context = context.applicationContext
    /**
     * This is null when the system has no BluetoothManager; every scan then publishes or returns
     * empty results.
     */
    private val bluetoothAdapter: BluetoothAdapter? =
        (this.context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    /**
     * Shared scans, one-shot scans and exclusive blocks all run under this mutex, so this class
     * never has two startScan calls active at once.
     */
    private val scanMutex = Mutex()
    /**
     * This channel is conflated, so any number of interrupt requests collapse into one pending
     * signal. A shared scan waits on it to end early.
     */
    private val rescanChannel = Channel<Unit>(Channel.CONFLATED)

    // Subscription registry — guarded by lock
    private val lock = Any()
    /**
     * Ids start at 1 and increase under lock. unregister matches on them, so each subscription
     * removes only its own entry.
     */
    private var nextId = 1
    /**
     * This list is guarded by lock. The coordinator works on copies, so changes made during a scan
     * take effect in the next cycle.
     */
    private val registrations = mutableListOf<Registration>()
    /**
     * With a SupervisorJob, a failing child does not cancel this scope.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(supervisorJob + Dispatchers.IO)
    /**
     * subscribe and unregister signal this channel to cut short the coordinator's interval wait.
     * It is conflated, so repeated signals collapse into one.
     */
    private val coordinatorWakeup = Channel<Unit>(Channel.CONFLATED)
    /**
     * This holds the running coordinator. It is cleared only by that same coroutine when it ends.
     */
    private var coordinatorJob: Job? = null

    /**
     * Holds one subscriber's policies, the flow its results are published to, and its preferred
     * interval and scan duration.
     */
    private data class Registration(
        val id: Int,
        val policies: List<AdvertisementPolicy>,
        val devices: MutableStateFlow<List<BleDevice>>,
        val interval: Duration,
        val scanDuration: Duration
    )

    /**
     * Despite their names, intervalMillis and scanDurationMillis are Durations, with defaults of 5
     * s and 30 s. The subscription ends when the given scope's Job completes or when the returned
     * handle's lambda is called.
     */
    fun subscribe(
        scope: CoroutineScope,
        advertisementPolicies: Collection<AdvertisementPolicy>,
        intervalMillis: Duration = DEFAULT_SCAN_INTERVAL,
        scanDurationMillis: Duration = DEFAULT_SCAN_DURATION,
    ): DeviceRegistration {
        val policies = advertisementPolicies.toList()
        /**
         * An empty policy collection throws IllegalArgumentException before anything is
         * registered.
         */
        require(policies.isNotEmpty()) { "At least one advertisement policy is required" }
        val devices = MutableStateFlow<List<BleDevice>>(emptyList())
        val id: Int
        /**
         * Taking the id and appending the registration happen under one lock, so two concurrent
         * callers never share an id.
         */
        synchronized(lock) {
            id = nextId++
            registrations +=
                Registration(
                    id = id,
                    policies = policies,
                    devices = devices,
                    interval = intervalMillis,
                    scanDuration = scanDurationMillis
                )
        }
        /**
         * This wakes a coordinator that is sleeping through its interval. It does not interrupt a
         * shared scan already in progress, so a new registration first gets results after the scan
         * that follows the current one.
         */
        notifyCoordinator()
        ensureCoordinatorRunning()
        /**
         * If the scope has no Job, only the returned handle can unregister. If the Job has already
         * completed, the handler runs at once. A second unregister for the same id finds nothing
         * and does nothing.
         */
        scope.coroutineContext[Job]?.invokeOnCompletion { unregister(id) }
        AppLogger.coreLogFacade.error(TAG, "BLE subscription registered: id=$id, interval=${intervalMillis}ms, duration=${scanDurationMillis}ms")
        return DeviceRegistration(devices.asStateFlow()) { unregister(id) }
    }

    /**
     * Suspending one-shot scan. Does NOT add a long-lived subscription to the coordinator.
     */
    suspend fun scanOnce(
        advertisementPolicies: Collection<AdvertisementPolicy>,
        intervalMillis: Duration = DEFAULT_SCAN_INTERVAL,
        timeoutMillis: Duration = Duration.ZERO,
        onUpdate: ((List<BleDevice>) -> Boolean)? = null,
    ): List<BleDevice> =
        withContext(Dispatchers.IO) {
            // Interrupt the running shared scan so the coordinator releases the mutex ASAP
            rescanChannel.trySend(Unit)
            // The interrupt goes out before the lock is taken, so a shared scan waiting on
            // rescanChannel stops and releases the mutex. If no scan is running, the signal stays
            // buffered until the next shared scan drains it.
            scanMutex.withLock {
                val policies = advertisementPolicies.toList()
                // intervalMillis becomes the hard cap on scanning, and timeoutMillis is how long
                // scanning continues after onUpdate returns true. With the defaults, scanning
                // stops as soon as onUpdate accepts, or after 5 s.
                scanOnceLockedSuspend(policies, intervalMillis, timeoutMillis, onUpdate)
            }
        }

    /**
     * Interrupts any running shared scan, acquires the scan mutex, then runs [block].
     */
    suspend fun <T> withExclusiveScanAccess(block: suspend () -> T): T {
        // While block runs, the coordinator is blocked on the mutex, so no shared scan starts.
        rescanChannel.trySend(Unit)
        return scanMutex.withLock { block() }
    }

    /**
     * Removes at most one entry. The coordinator is not stopped here; it returns the next time it
     * finds the list empty.
     */
    private fun unregister(id: Int) {
        var removed = false
        synchronized(lock) {
            val iter = registrations.iterator()
            while (iter.hasNext()) {
                if (iter.next().id == id) {
                    iter.remove()
                    removed = true
                    break
                }
            }
        }
        if (removed) {
            notifyCoordinator()
            AppLogger.coreLogFacade.error(TAG, "BLE subscription unregistered: id=$id")
        }
    }

    /**
     * trySend on a conflated channel never suspends, and this class never closes the channel.
     */
    private fun notifyCoordinator() {
        coordinatorWakeup.trySend(Unit)
    }

    /**
     * The emptiness check, the active check and the launch all happen under one lock, so
     * concurrent subscribe calls start at most one loop.
     */
    private fun ensureCoordinatorRunning() {
        synchronized(lock) {
            if (registrations.isEmpty()) return
            if (coordinatorJob?.isActive == true) return
            coordinatorJob =
                scope.launch {
                // The coroutine keeps its own Job so the finally block can tell whether
                // coordinatorJob still points at this run.
                val job = currentCoroutineContext()[Job]!!
                try {
                    coordinatorLoop()
                } finally {
                    // A subscribe that arrives just as the loop sees an empty list and returns
                    // finds the job still active and starts nothing. The restart check right after
                    // this line covers that case, and it also runs when the loop ends by throwing.
                    synchronized(lock) { if (coordinatorJob === job) coordinatorJob = null }
                    ensureCoordinatorRunning()
                }
            }
        }
    }

    private suspend fun coordinatorLoop() {
        while (true) {
            // Registrations removed during the scan still get their flows written at the end of
            // this cycle, because the scan works on this copy.
            val snapshot = synchronized(lock) { registrations.toList() }
            if (snapshot.isEmpty()) return

            // The scan lasts for the longest requested duration, and at least 1 s. For example,
            // requests of 10 s and 30 s give a 30 s scan, and a lone 500 ms request gives 1 s.
            val scanDuration = snapshot.maxOf { it.scanDuration }.coerceAtLeast(1.seconds)

            scanMutex.withLock {
                performSharedScanLocked(snapshot, scanDuration)
            }

            // Checking again after the scan lets the loop exit as soon as the last subscriber is
            // gone, without waiting out an interval.
            synchronized(lock) { if (registrations.isEmpty()) return }

            // The wait uses the current registrations, not the snapshot. It is the shortest
            // interval, and at least 1 s; for example, intervals of 5 s and 20 s give a 5 s wait.
            val interval = synchronized(lock) {
                if (registrations.isEmpty()) return
                registrations.minOf { it.interval }.coerceAtLeast(1.seconds)
            }
            // Timeout while waiting for a wakeup is normal — just proceed to next cycle
            withTimeoutOrNull(interval) { coordinatorWakeup.receive() }
        }
    }

    /**
     * This is null when the adapter is absent. Callers also check isEnabled separately.
     */
    private fun getLeScanner(): BluetoothLeScanner? = bluetoothAdapter?.bluetoothLeScanner

    // -------------------------------------------------------------------------
    // Shared scan (all active registrations)
    // -------------------------------------------------------------------------

    // Must be called with scanMutex held
    private suspend fun performSharedScanLocked(registrationsSnapshot: List<Registration>, timeoutMillis: Duration) {
        // Without permission, every subscriber's list is replaced with an empty one, so no stale
        // devices remain visible.
        if (!hasScanPermissions()) {
            AppLogger.coreLogFacade.warning(TAG, "BLE scan skipped: missing permissions")
            registrationsSnapshot.forEach { it.devices.value = emptyList() }
            return
        }

        val leScanner = getLeScanner()
        if (leScanner == null || bluetoothAdapter?.isEnabled != true) {
            AppLogger.coreLogFacade.error(TAG, "BLE scan skipped: adapter unavailable or disabled")
            registrationsSnapshot.forEach { it.devices.value = emptyList() }
            return
        }

        // The filters come from the union of all policies. Each result is still checked against
        // each registration's own policies in the callback.
        val allPolicies = registrationsSnapshot.flatMap { it.policies }
        val scanFilters = buildScanFilters(allPolicies)

        // There is one concurrent map per registration. The maps are filled from scan callbacks
        // and read after the scan stops.
        val perRegistrationResults = registrationsSnapshot.associate { it.id to ConcurrentHashMap<String, BleDevice>() }

        val callback =
            object : ScanCallback() {
                override fun onScanFailed(errorCode: Int) {
                    AppLogger.coreLogFacade.warning(TAG, "BLE scan failed: errorCode=$errorCode")
                    // ALREADY_STARTED is only logged, while other codes are also reported. In both
                    // cases the wait below still runs its full course.
                    if (errorCode != ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                        ErrorUtils.reportError(IllegalStateException("BLE startScan failed: errorCode=$errorCode"), TAG)
                    }
                }

                override fun onScanResult(
                    callbackType: Int,
                    result: ScanResult,
                ) {
                    // Results that yield no device, because they lack service data or an address,
                    // are dropped before any policy matching.
                    val device = toDiscoveredDevice(result) ?: return

                    for (registration in registrationsSnapshot) {
                        // A device that matches several registrations goes into each of their
                        // maps.
                        if (registration.policies.none { it.matches(result) }) {
                            continue
                        }

                        // The lookup always finds a map, because the maps were built from this
                        // same snapshot.
                        perRegistrationResults[registration.id]?.putBestResult(device)
                    }
                }
            }

        // CALLBACK_TYPE_ALL_MATCHES reports every advertisement, so a later, stronger reading can
        // replace an earlier one.
        val settings =
            ScanSettings
                .Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build()

        // Draining here stops a signal left from an earlier one-shot scan from ending this scan
        // the moment it starts.
        while (rescanChannel.tryReceive().isSuccess) {
            // Drain stale wakeups from previous scan cycles
        }

        try {
            // If startScan throws SecurityException, the lists are cleared just as in the
            // permission check above.
            leScanner.startScan(scanFilters, settings, callback)
        } catch (e: SecurityException) {
            AppLogger.coreLogFacade.warning(TAG, "BLE startScan failed: ${e.message}")
            ErrorUtils.reportError(e, TAG)
            registrationsSnapshot.forEach { it.devices.value = emptyList() }
            return
        }

        try {
            // The wait ends at the timeout or at the first interrupt signal. The finally block
            // stops the scan even when the coroutine is cancelled.
            withTimeoutOrNull(timeoutMillis) { rescanChannel.receive() }
        } finally {
            stopScanQuietly(leScanner, callback)
        }

        // Each flow gets a fresh list, so a device not seen during this cycle disappears from it.
        for (registration in registrationsSnapshot) {
            val results = perRegistrationResults[registration.id]?.values?.toList() ?: emptyList()
            logFoundDevices("sharedScan registrationId=${registration.id}", results)
            registration.devices.value = results
        }
    }

    // -------------------------------------------------------------------------
    // One-shot scan
    // -------------------------------------------------------------------------

    // Must be called with scanMutex held
    private suspend fun scanOnceLockedSuspend(
        policies: List<AdvertisementPolicy>,
        durationMillis: Duration,
        timeoutMillis: Duration,
        onUpdate: ((List<BleDevice>) -> Boolean)?,
    ): List<BleDevice> {
        // Unlike subscribe, an empty policy list is allowed here and returns an empty list without
        // scanning.
        if (policies.isEmpty()) return emptyList()
        if (!hasScanPermissions()) {
            AppLogger.coreLogFacade.warning(TAG, "BLE scan skipped: missing permissions")
            return emptyList()
        }

        val leScanner = getLeScanner()
        if (leScanner == null || bluetoothAdapter?.isEnabled != true) {
            AppLogger.coreLogFacade.error(TAG, "BLE scan skipped: adapter unavailable or disabled")
            return emptyList()
        }

        // A plain map is used, guarded by synchronized(results), because callbacks write to it and
        // the final read happens on another thread.
        val results = mutableMapOf<String, BleDevice>()
        val scanFilters = buildScanFilters(policies)
        val done = CompletableDeferred<Unit>()

        val callback =
            object : ScanCallback() {
                override fun onScanFailed(errorCode: Int) {
                    AppLogger.coreLogFacade.warning(TAG, "BLE scan failed: errorCode=$errorCode")
                    if (errorCode != ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                        ErrorUtils.reportError(IllegalStateException("BLE startScan failed: errorCode=$errorCode"), TAG)
                    }
                }

                override fun onScanResult(
                    callbackType: Int,
                    result: ScanResult,
                ) {
                    val address = result.device?.address ?: return
                    val device = toDiscoveredDevice(result) ?: return

                    if (policies.none { it.matches(result) }) return

                    // onUpdate sees every accepted device after each result, while the lock is
                    // held. Once it returns true, the isCompleted check stops further calls.
                    synchronized(results) {
                        results[address] = pickBetterResult(results[address], device)
                        if (onUpdate != null && !done.isCompleted && onUpdate(results.values.toList())) {
                            done.complete(Unit)
                        }
                    }
                }
            }

        val settings =
            ScanSettings
                .Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build()

        try {
            leScanner.startScan(scanFilters, settings, callback)
        } catch (e: SecurityException) {
            AppLogger.coreLogFacade.warning(TAG, "BLE startScan failed: ${e.message}")
            ErrorUtils.reportError(e, TAG)
            return emptyList()
        }

        try {
            // Scan until onUpdate reports completion (then linger for timeoutMillis) or the duration elapses
            withTimeoutOrNull(durationMillis) {
                // With no onUpdate, done never completes, so the scan runs for the full
                // durationMillis. For example, if onUpdate accepts at 1.2 s with timeoutMillis 2 s
                // and durationMillis 5 s, scanning stops at 3.2 s. If it accepts at 4 s, the 5 s
                // cap cuts the extra time to 1 s.
                done.await()
                delay(timeoutMillis)
            }
        } finally {
            stopScanQuietly(leScanner, callback)
        }

        // The results are read under the same lock the callback uses.
        return synchronized(results) {
            results.values.toList().also {
                logFoundDevices("scanOnce policies=[${policies.joinToString { policy -> policy::class.simpleName ?: "" }}]", it)
            }
        }
    }

    /**
     * Exceptions from stopScan are caught and logged, so the finally blocks that call this method
     * never throw.
     */
    private fun stopScanQuietly(
        leScanner: BluetoothLeScanner,
        callback: ScanCallback,
    ) {
        try {
            leScanner.stopScan(callback)
        } catch (e: SecurityException) {
            AppLogger.coreLogFacade.warning(TAG, "BLE stopScan failed: ${e.message}")
        } catch (e: Exception) {
            AppLogger.coreLogFacade.warning(TAG, "Error stopping BLE scan: ${e.message}")
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private fun hasScanPermissions(): Boolean {
        // Both the device's API level and the app's target SDK must reach a tier. For example, an
        // app targeting 30 on an Android 12 device falls through to the fine-location check.
        val targetSdkVersion = context.applicationInfo.targetSdkVersion
        // On Android 12 and later, with a target of 12 or later, both BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT are required.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && targetSdkVersion >= android.os.Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && targetSdkVersion >= 29) {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        // On older setups, the legacy Bluetooth permissions and fine location are all required.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH
        ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_ADMIN
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Found devices are logged at error level, even when the scan succeeds.
     */
    private fun logFoundDevices(
        scanLabel: String,
        devices: List<BleDevice>,
    ) {
        if (devices.isEmpty()) {
            AppLogger.coreLogFacade.error(TAG, "BLE devices found ($scanLabel): none")
        } else {
            val details = devices.joinToString("; ") { device -> describeDevice(device) }
            AppLogger.coreLogFacade.error(TAG, "BLE devices found ($scanLabel): count=${devices.size} [$details]")
        }
    }

    private fun describeDevice(device: BleDevice): String {
        // Distance is shown only when txPower is present. If calculateDistance returns null, it
        // shows as 0.00m. The format uses the default locale.
        val distanceText = device.txPower?.let { String.format("%.2fm", device.calculateDistance(it) ?: 0.0) } ?: "?"
        return "name=${device.name} addr=${device.address} rssi=${device.rssi} txPower=${device.txPower} dist=$distanceText sid=${device.uuid} wlSer=${device.rensatroReaderSerialHex}"
    }

    private fun ConcurrentHashMap<String, BleDevice>.putBestResult(device: BleDevice) {
        // An empty address cannot be used as a key, so that result is skipped.
        val key = device.address.takeIf { it.isNotEmpty() } ?: return
        this[key] = pickBetterResult(this[key], device)
    }

    /**
     * A stronger RSSI wins, and a reading with an RSSI replaces one without. For example, a
     * candidate at -60 replaces a current reading at -70. On a tie the current reading is kept.
     */
    private fun pickBetterResult(
        current: BleDevice?,
        candidate: BleDevice,
    ): BleDevice =
        when {
            current == null -> candidate
            candidate.rssi != null && current.rssi != null && candidate.rssi!! > current.rssi!! -> candidate
            current.rssi == null && candidate.rssi != null -> candidate
            else -> current
        }

    private fun buildScanFilters(policies: List<AdvertisementPolicy>): List<ScanFilter>? {
        // If any policy has no filters, the scan runs unfiltered, because a filter list would hide
        // that policy's devices. Otherwise duplicate filters are removed, keeping the first of
        // each.
        if (policies.any { it.filters.isEmpty() }) return null
        val allFilters = policies.flatMap { it.filters }
        if (allFilters.isEmpty()) return null
        val seen = mutableSetOf<String>()
        return allFilters.filter { seen.add(filterKey(it)) }
    }

    /**
     * Only the service UUID, the service data UUID, a hash of the service data and the device
     * address are compared. Filters that differ only in other fields, such as masks or names,
     * count as duplicates, and the later one is dropped.
     */
    private fun filterKey(f: ScanFilter): String {
        val serviceUuid = f.serviceUuid
        val serviceDataUuid = f.serviceDataUuid
        val serviceData = f.serviceData?.contentHashCode() ?: "n"
        val deviceAddress = f.deviceAddress
        return "${serviceUuid}_${serviceDataUuid}_${serviceData}_$deviceAddress"
    }

    companion object {
        private const val TAG = "BleDeviceScanner"
        private val DEFAULT_SCAN_INTERVAL = 5.seconds
        private val DEFAULT_SCAN_DURATION = 30.seconds
    }

    /**
     * Returns null when hasServiceData is false, when extraction gives null, or when the address
     * is missing or empty. The name falls back from the scan record to the device to "N/A".
     * txPower is null when the packet has none, and the advertising SID is null when the packet
     * has none or on releases before Android 12.
     */
    private fun toDiscoveredDevice(result: ScanResult): BleDevice? {
        if (!hasServiceData(result)) return null
        val serviceData = extractServiceDataHex(result) ?: return null
        val device = result.device
        val address = device?.address.takeIf { !it.isNullOrEmpty() } ?: return null
        val readerSerialHex = RensatroBleCrypto.extractServiceDataHex(result.scanRecord)
        val name = result.scanRecord?.deviceName ?: device?.name ?: "N/A"
        val txPower = result.txPower.takeIf { it != ScanResult.TX_POWER_NOT_PRESENT }
        val advertisingSid =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                result.advertisingSid.takeIf { it != ScanResult.SID_NOT_PRESENT }
            } else {
                null
            }
        return BleDevice(serviceData, address, name, txPower, result.rssi, advertisingSid, readerSerialHex)
    }
}
