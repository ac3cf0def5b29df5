/*
 * Synchronizes a Unite lock after a BLE advertisement. The delegate first decides from the
 * advertisement whether a sync is needed. If so, the code connects and reads the lock's state,
 * info and setting concurrently, saves them, then reads event logs over ranges the delegate
 * supplies and saves them with widened indexes. A lock id is added to the in-progress list before
 * connecting and removed, together with the disconnect, after every attempt.
 */
package com.assaabloy.smartdevicekit.shared.services.synchronization.synchronizers

import app.notification.AdvertisingData
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogType
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import syncing.SynchronizationConfiguration as SyncConfiguration
import unite.sync.IndexSource
import u3.GeneralError
import eventlog.UniteEventLog
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.Logger2
import app.jalnoto.Lock2
import app.jalnoto.UniteInfo as PelvoVioSystemInfo
import app.jalnoto.UniteSetting as PelvoVioSystemSetting
import app.jalnoto.UniteState as PelvoVioSystemState
import app.jalnoto.JalnoToData
import java.util.Date

class UniteSynchronizer(
    private val configuration: SyncConfiguration,
) {
    /**
     * Event log copy whose index is the widened value computed in sync.
     */
    data class ImmutableUniteEventLog(
        override val date: Date,
        override val index: UInt,
        override val subType: UniteEventLogSubType,
        override val type: UniteEventLogType,
        override val accessCodeUuid: String?,
    ) : UniteEventLog

    /**
     * Ids of locks with a sync in progress. A lock id found here makes handleNewBleAdvertisement
     * return success without doing anything.
     */
    private val syncingDeviceIds = mutableListOf<String>()

    /**
     * Looked up again on every read; null when no UNITE entry exists or the entry is not an
     * IndexSource, and callers then return a DelegateNotFound failure.
     */
    private val delegate: IndexSource?
        get() = configuration.delegates[LockModels.UNITE] as? IndexSource

    /**
     * Reads the ranges in order, passing each range's first and last as Int, and keeps only the
     * UniteEventLog entries.
     */
    private suspend fun readEventLogs(lock: Lock2, ranges: List<UIntRange>): Result<List<UniteEventLog>> {
        Logger2.forest.info("Reading ranges: $ranges")

        val logs = mutableListOf<UniteEventLog>()
        ranges.forEach {
            Logger2.forest.info("Reading range: $it")

            val result = lock.readEventLog(it.first.toInt(), it.last.toInt())
            if (result.isSuccess) {
                logs.addAll((result.getOrThrow() as List<*>).filterIsInstance<UniteEventLog>())
            } else {
                // A failing range ends reading with success and the logs gathered so far, so later
                // ranges are skipped.
                return Result.success(logs)
            }
        }
        return Result.success(logs)
    }

    /**
     * Starts all three reads at once and awaits them in the order state, info, setting.
     */
    private suspend fun readSystem(lock: Lock2): Result<JalnoToData> {
        return runCatching {
            coroutineScope {
                val stateDeferred = async {
                    lock.readSystemState()
                }

                val infoDeferred = async {
                    lock.readSystemInfo()
                }

                val settingDeferred = async {
                    lock.readSystemSetting()
                }

                val state = stateDeferred.await().getOrElse {
                    Logger2.forest.error("Read state of lock ${lock.id} failed, error: $it")
                    // Cancelling the scope also cancels the pending reads; the resulting exception
                    // is caught by runCatching, so the method returns a failure.
                    cancel("Cancel reading system of lock ${lock.id}")
                }

                val info = infoDeferred.await().getOrElse {
                    Logger2.forest.error("Read info of lock ${lock.id} failed, error: $it")
                    cancel("Cancel reading system of lock ${lock.id}")
                }

                val setting = settingDeferred.await().getOrElse {
                    Logger2.forest.error("Read setting of lock ${lock.id} failed, error: $it")
                    cancel("Cancel reading system of lock ${lock.id}")
                }

                // The casts expect the Unite types; any other type throws, and runCatching turns
                // that into a failure.
                JalnoToData(
                    state = state as PelvoVioSystemState,
                    info = info as PelvoVioSystemInfo,
                    setting = setting as PelvoVioSystemSetting,
                )
            }
        }.onFailure {
            Logger2.forest.error("onFailure, Read system of lock ${lock.id} failed, error: $it")
        }
    }

    suspend fun handleNewBleAdvertisement(
        advertisingData: AdvertisingData,
        lock: Lock2,
    ): Result<Unit> {

        val delegate = delegate
            ?: return Result.failure(GeneralError.FACTORY.otherError("DelegateNotFound"))

        // Prevents a second connect to a lock whose sync is already running.
        if (syncingDeviceIds.contains(lock.id)) {
            Logger2.forest.error("Device ${lock.id} is syncing..")
            return Result.success(Unit)
        }

        // A true result means the lock needs syncing; false ends the call with success.
        val shouldSyncResult = delegate.commandLockCounterSynced(lock, advertisingData)
        val result: Result<Unit> = if (shouldSyncResult.isSuccess) {
            if (!shouldSyncResult.getOrThrow()) return Result.success(Unit)

            syncingDeviceIds.add(lock.id)

            runCatching {
                // A failed connect or a failed sync both rethrow here, so runCatching holds
                // whichever error came first.
                lock.connect().mapCatching { sync(lock, advertisingData).getOrThrow() }.getOrThrow()
            }.also {
                // NonCancellable lets disconnect and id removal run even if the caller is
                // cancelled; otherwise the id could stay listed and block every later sync of that
                // lock.
                withContext(NonCancellable) {
                    lock.disconnect()
                    syncingDeviceIds.remove(lock.id)
                }
            }
        } else {
            Result.failure(
                shouldSyncResult.exceptionOrNull() ?: GeneralError.FACTORY.otherError("No exception found")
            )
        }

        result.onSuccess {
            Logger2.forest.info("Sync ${lock.id} succeed")
        }

        result.onFailure {
            Logger2.forest.error("Sync ${lock.id} failed, error: $it")
        }

        return result
    }

    private suspend fun sync(
        lock: Lock2,
        advertisingData: AdvertisingData,
    ): Result<Unit> {

        val delegate = delegate
            ?: return Result.failure(GeneralError.FACTORY.otherError("DelegateNotFound"))

        Logger2.forest.info("Syncing ${lock.id}...")

        val systemData = readSystem(lock).getOrElse {
            return Result.failure(it)
        }
        Logger2.forest.info("Did read system")

        // The general counter is saved only when the system save succeeds. A failed system save
        // does not stop the sync.
        configuration.saveSystem(
            lockId = lock.id,
            systemData = systemData,
        ).onSuccess {
            delegate.saveGeneralCounter(
                deviceId = lock.id,
                advertiseData = advertisingData,
            )
        }

        // The ranges to read are derived from the lock's current global index.
        val nextIndexRanges = delegate.readEventRange(lock.id, systemData.state.eventLogGlobalIndex.toInt()).getOrElse {
            return Result.failure(it)
        }

        val logs = readEventLogs(lock, nextIndexRanges).getOrElse {
            return Result.failure(it)
        }
        Logger2.forest.info("Did read events ${logs.size}")

        // The global index is split into thousands and remainder. For example, 5042 gives 5 and
        // 42: a log index of 30 becomes 5030, while 900 exceeds 42 and becomes 4900.
        val millis = systemData.state.eventLogGlobalIndex / 1000u
        val seconds = systemData.state.eventLogGlobalIndex % 1000u

        // Expand each log's index to the timeline's current thousand, or the previous one if it lies ahead of the timeline
        val immutableEventLogs = logs
            .mapNotNull {
                if (it is UniteEventLog) it else null
            }
            .map { eventLog ->
                ImmutableUniteEventLog(
                    date = eventLog.date,
                    index = if (eventLog.index > seconds) {
                        eventLog.index + (millis - 1u) * 1000u
                    } else {
                        eventLog.index + millis * 1000u
                    },
                    subType = eventLog.subType,
                    type = eventLog.type,
                    accessCodeUuid = eventLog.accessCodeUuid,
                )
            }

        // The global index is stored only after the event logs are saved, and the save result is
        // what sync returns.
        return configuration.saveEventLogs(lock.id, immutableEventLogs)
            .onSuccess {
                delegate.saveGlobalIndex(lock.id, immutableEventLogs)
            }
    }
}
