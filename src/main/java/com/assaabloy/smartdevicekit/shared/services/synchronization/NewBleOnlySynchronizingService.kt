/*
 * Watches the device list from the instance manager and, for each LockSession, pushes that session
 * into a shared flow every time its connection flow emits. A second job reads that shared flow and
 * runs up to three handlers at once. Each handler passes the session's storage data to the
 * UniteSynchronizer, but only for Lock2 sessions. start(configuration) must run first, because it
 * stores the configuration and fills the synchronizer map, and startInternal throws without it.
 * Every start stops any running jobs before launching new ones.
 */
package com.assaabloy.smartdevicekit.shared.services.synchronization

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.services.synchronization.synchronizers.UniteSynchronizer
import app.lock.device.LockSession
import app.jalnoto.Lock2
import app.locks.config.LockRegistry
import instances.DeviceInstanceManager
import syncing.SynchronizationConfiguration
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import java.util.concurrent.ConcurrentHashMap

class NewBleOnlySynchronizingService(
    private val synchronizingScope: CoroutineScope,
    private val deviceInstanceManager: DeviceInstanceManager
) : SynchronizationService {

    private var configuration: SynchronizationConfiguration? = null
    private var advertisementJob: Job? = null
    private var syncJob: Job? = null

    /**
     * Values are typed Any because UniteSynchronizer and LockRegistry entries share one map, so
     * readers must cast. Only the UNITE entry is read in this class.
     */
    private val synchronizers = ConcurrentHashMap<LockModels, Any>()
    /**
     * The flow keeps no replay and has one buffer slot. With the default suspend overflow, tryEmit
     * returns false and drops the session when that slot is full.
     */
    private val advertisementFlow = MutableSharedFlow<LockSession>(0, 1)

    private val stringArrayState = MutableStateFlow(emptyArray<String>())

    private fun startInternal(scope: CoroutineScope) {
        if (configuration == null) throw IllegalStateException("Need to cnfigure before start")
        Logger2.forest.verbose("Synchronizing service is running...")

        // Forwards every lock whose advertisement flow emits into advertisementFlow
        advertisementJob = deviceInstanceManager.observeDevices().map { it.filterIsInstance<LockSession>() }.flatMapLatest { locks ->
            locks.map { lock -> lock.connection.map { lock } }.merge().onEach { advertisementFlow.tryEmit(it) }
        }.launchIn(scope).also { it.invokeOnCompletion { logCancellation(it) } }

        syncJob?.cancel()

        // The limit of 3 caps how many handleNewBleAdvertisement calls run at the same time.
        // flowOf(Unit) exists only to give flatMapMerge an inner flow.
        syncJob = advertisementFlow.flatMapMerge(3) {
            handleNewBleAdvertisement(it)
            flowOf(Unit)
        }.launchIn(scope)
    }

    private suspend fun handleNewBleAdvertisement(lock: LockSession) {
        // A session with null storage is skipped before anything is logged.
        val advertisingData = lock.storage ?: return
        Logger2.forest.verbose("Received BLE advertisement data: ${lock.share} [${lock.id}:$advertisingData]")
        // Sessions that are not Lock2 are logged, but they never reach a synchronizer.
        if (lock !is Lock2) return
        // This is null if start(configuration) has not run yet.
        val synchronizer = synchronizers[LockModels.UNITE] as? UniteSynchronizer ?: return
        synchronizer.handleNewBleAdvertisement(advertisingData, lock)
    }

    private fun logCancellation(e: Throwable?) {
        Logger2.forest.verbose("Synchronizing service is cancelled, error: $e")
    }

    override fun start(configuration: SynchronizationConfiguration) {
        this.configuration = configuration
        synchronizers[LockModels.UNITE] = UniteSynchronizer(configuration)
        synchronizers[LockModels.AURA] = LockRegistry(configuration)
        synchronizers[LockModels.HALO_KEYPAD] = LockRegistry(configuration)
        synchronizers[LockModels.HALO_TOUCHSCREEN] = LockRegistry(configuration)
        synchronizers[LockModels.HALO_FINGERPRINT] = LockRegistry(configuration)

        // When autoStart is false, the caller must call start(scope) later to begin syncing.
        if (configuration.autoStart) {
            start(synchronizingScope)
        }
    }

    override fun start(scope: CoroutineScope?) {
        val s = scope ?: synchronizingScope
        // Stopping first means a repeated start cancels the old jobs rather than leaving
        // duplicates running.
        stop()
        startInternal(s)
    }

    override fun stop() {
        advertisementJob?.cancel()
        advertisementJob = null
        syncJob?.cancel()
        syncJob = null
        Logger2.forest.verbose("Synchronizing service is stopped")
    }
}
