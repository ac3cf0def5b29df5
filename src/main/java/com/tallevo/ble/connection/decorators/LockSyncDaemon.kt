/*
 * Keeps one lock and the remote service in step by running a sync action for each SyncSubject over
 * the lock connection and announcing every finished action as a DeviceSyncEvent. Requests arrive
 * through start, which connects and launches every auto-sync subject, or through requestSync,
 * which records the request and waits for the daemon to be started. Both paths reach performSync,
 * which routes a subject to handleSync. handleSync takes a per-subject lock and then the
 * daemon-wide syncMutex, and publishes Running and Idle on syncStateFlow. Auto-syncs blocked by
 * suppression are queued and replayed when suppression is released. stop cancels the supervised
 * jobs and clears the pending and queued requests.
 */
package com.tallevo.ble.connection.decorators

import android.util.ArraySet
import androidx.annotation.GuardedBy
import com.tallevo.August
import com.tallevo.batteryInfo.BatteryInfoStateManager
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.TimeUpdater
import com.tallevo.ble.connection.decorators.models.DeviceSyncContext
import com.tallevo.ble.connection.decorators.models.DeviceSyncHost
import com.tallevo.ble.connection.decorators.models.SyncSubject
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble.connection.synchronizers.CredentialsSynchronizer
import com.tallevo.ble.connection.synchronizers.OfflineKeySynchronizer
import com.tallevo.ble.connection.synchronizers.UnityHostLockInfoSynchronizer
import com.tallevo.device.communication.sync.model.DeviceSyncEvent
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.provisioning.firmwareUpdates.CheckFWUpdateRequiredResult
import com.tallevo.provisioning.firmwareUpdates.LockFirmwareUpdateManager
import com.tallevo.util.CapabilitiesInput
import com.tallevo.util.LockCapabilitiesUtil
import com.tallevo.util.LockUtil
import com.tallevo.util.awaitWithTimeoutOrNull
import com.tallevo.util.extractIntValue
import com.tallevo.util.network.AugustNetworkManager
import com.fullstory.FS
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.TimeZone
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Daemon responsible for keeping a lock synced with the latest available data from the remote service, and vice versa.
 * We don't allow concurrency within the same daemon so that we can safely lock the connection during sync and assure
 * that synchronizers are not interfering with each other.
 *
 * [syncEventFlow] is a shared flow that emits events when the lock is synced. Listeners can use this to react to updates triggered by the sync.
 * Since we internally await all events before proceeding with the next sync item,
 * this event flow should not contain network calls since they might block the sync if they take too long to complete.
 * Prefer to use the [syncEventFlow] to propagate sync data to the listeners and let them handle their own network calls.
 **/
internal class LockSyncDaemon(
    internal val lockConnection: LockConnection,
    private val timeZone: TimeZone? = null,
    private val syncEventFlow: MutableSharedFlow<DeviceSyncEvent>
) :
    AbstractSyncDaemon(lockConnection.lock.id!!) {

    private var lastFatalDeviceFailureTimestamp: Long = 0

    private val remoteRepo = August.remoteRepo
    /**
     * Runs the debounced state flow, the launches from start and the replay in
     * onSuppressionReleased; the replay job is not a child of supervisorJob, so stop does not
     * cancel it.
     */
    override val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Parents the requestSync async work and each connectionJob from start; stop cancels its
     * children. As a SupervisorJob, one failing child does not cancel its siblings.
     */
    private val supervisorJob = SupervisorJob()
    private val supervisorScope = CoroutineScope(supervisorJob)

    /**
     * Backs the started property. requestSync suspends on this flow until it turns true.
     */
    private val startedFlow = MutableStateFlow(false)
    /**
     * Serializes start and stop so that checking and updating started happens atomically with the
     * connect or cancel work.
     */
    private val startStopMutex = Mutex()

    /**
     * Outer handleSync calls set this to Running(subject) and reset it to Idle in a finally block.
     */
    internal val syncStateFlow: MutableStateFlow<SyncState> = MutableStateFlow(SyncState.Idle)
    /**
     * Must be declared after syncStateFlow and coroutineScope, because its initializer reads both
     * and initializers run in declaration order.
     */
    private val debouncedSyncStateFlow: StateFlow<SyncState> = createDebouncedSyncStateFlow()

    /**
     * Daemon-wide lock taken by outer handleSync calls and by the suppression replay, so only one
     * top-level subject sync runs at a time.
     */
    internal val syncMutex = Mutex()
    /**
     * Keyed by subject. handleSync takes it before syncMutex, so a second request for the same
     * subject waits here, while different subjects queue on syncMutex.
     */
    private val syncSubjectMutex = KeyedMutex<SyncSubject>()

    /**
     * Maps each requested subject to its request time in ms: start stores 0 and requestSync stores
     * the wall clock. Access is synchronized on the map itself. In this class, entries are removed
     * only by the evict methods.
     */
    @GuardedBy("itself")
    private val pendingRequests = LinkedHashMap<SyncSubject, Long>()

    /**
     * Auto-sync subjects skipped while suppression was active. Being a set, repeats collapse to
     * one entry, and insertion order fixes the replay order.
     */
    @GuardedBy("itself")
    internal val suppressedAutoSyncs = LinkedHashSet<SyncSubject>()

    /**
     * Subject-to-action table. performSync treats a subject missing from this table as a request
     * for every default subject, run in this map's order. performSync on the host also requires an
     * entry here.
     */
    private val defaultSyncActions = mapOf(
        SyncSubject.Keys to ::syncOfflineKeys,
        SyncSubject.DateTime to ::syncDateTime,
        SyncSubject.Parameters to ::syncParameters,
        SyncSubject.Credentials to ::syncCredentialsAndSchedules,
        SyncSubject.UnityHostLockInfo to ::syncUnityHostLockInfo,
        SyncSubject.FirmwareVersions to ::syncFirmwareVersions,
        SyncSubject.BatteryInfo to ::syncBatteryInfo,
        SyncSubject.EventLog to ::syncEventLog,
    )

    /**
     * Initializers run in declaration order, so this call happens once the fields above exist and
     * before lockSyncHost below is assigned.
     */
    init {
        initialize()
    }

    /**
     * Host handed to every SyncContext. It lets code holding a context reach the connection, emit
     * events, read request timestamps and start a nested sync.
     */
    private val lockSyncHost = object : DeviceSyncHost {
        override val connection: LockConnection get() = lockConnection

        override suspend fun emitEvent(event: DeviceSyncEvent) {
            this@LockSyncDaemon.emitEvent(event)
        }

        override fun getLastSyncRequestTimestamp(subject: SyncSubject): Long? {
            return this@LockSyncDaemon.getSyncRequestTimestamp(subject)
        }

        override suspend fun performSync(
            subject: SyncSubject,
            context: DeviceSyncContext,
            forceDefault: Boolean
        ) {
            // Only forceDefault = true is accepted; false throws IllegalArgumentException.
            require(forceDefault) { "forceDefault=false is not supported yet" }
            // A subject without a table entry throws IllegalStateException here instead of
            // running.
            val action = checkNotNull(defaultSyncActions[subject]) {
                "There is no default sync action for $subject"
            }
            // inner = true keeps the subject lock but skips syncMutex and the Running/Idle
            // updates, so a nested sync leaves the outer subject's published state alone.
            handleSync(
                context = context,
                subject = subject,
                inner = true,
                action = action
            )
        }
    }

    /**
     * transformLatest cancels a pending delay when a newer value arrives. Example: Running(Keys)
     * followed by Idle 40 ms later emits only Idle, so syncs shorter than 100 ms are never shown
     * as running. Idle is passed on at once, and other SyncState variants are dropped.
     */
    private fun createDebouncedSyncStateFlow(): StateFlow<SyncState> =
        syncStateFlow.transformLatest { value ->
            when (value) {
                is SyncState.Idle -> emit(SyncState.Idle)
                is SyncState.Running -> {
                    delay(100)
                    emit(value)
                }
                else -> {}
            }
        }
            .distinctUntilChanged { old, new ->
                old == new
            }
            .onEach {
                // Logs only the transitions back to Idle.
                if (it == SyncState.Idle) FS.log_d(TAG, "Device sync state: $it @ ${lockConnection.lock.id}")
            }
            .stateIn(coroutineScope, SharingStarted.Eagerly, SyncState.Idle)

    internal suspend fun emitEvent(event: DeviceSyncEvent) {
        // If emit has not returned within 15 seconds, the thrown Exception leaves the current sync
        // action, which fails that action and skips its remaining steps.
        withTimeoutOrNull(EMIT_EVENT_TIMEOUT) {
            syncEventFlow.emit(event)
        } ?: throw Exception("Sync event handlers block the event flow for more than $EMIT_EVENT_TIMEOUT. Event: $event")
    }

    /**
     * Clears both collections, each under its own lock. The two clears are not one atomic step.
     */
    internal fun evictAllSyncRequests() {
        synchronized(suppressedAutoSyncs) {
            suppressedAutoSyncs.clear()
        }
        synchronized(pendingRequests) {
            pendingRequests.clear()
        }
    }

    /**
     * Returns true only when a pending request existed; whether a suppressed entry was removed
     * does not affect the result.
     */
    internal fun evictSyncRequest(subject: SyncSubject): Boolean {
        synchronized(suppressedAutoSyncs) {
            suppressedAutoSyncs.remove(subject)
        }
        return synchronized(pendingRequests) {
            pendingRequests.remove(subject) != null
        }
    }

    /**
     * Writes go through startedFlow so that coroutines waiting in requestSync see the change.
     */
    private var started: Boolean
        get() = startedFlow.value
        set(value) {
            startedFlow.value = value
        }

    private fun getSyncRequestTimestamp(subject: SyncSubject): Long? {
        return synchronized(pendingRequests) { pendingRequests[subject] }
    }

    /**
     * Shared gate for every sync action. inner = false is the top-level path used by performSync,
     * and inner = true is the nested path from lockSyncHost.
     */
    private suspend fun handleSync(
        context: DeviceSyncContext,
        subject: SyncSubject,
        inner: Boolean = false,
        action: suspend () -> Unit
    ) {
        // Only auto-syncs are held back. A manual request runs even while suppression is active,
        // and a held-back auto-sync returns without an error.
        if (context.isAutoSync && isSuppressed(subject)) {
            // add returns false for a subject that is already queued, so the log line appears once
            // per subject until the set is cleared.
            synchronized(suppressedAutoSyncs) {
                if (suppressedAutoSyncs.add(subject)) {
                    FS.log_d(
                        TAG,
                        "$subject auto-sync has been postponed due to suppression @ ${context.lockId}"
                    )
                }
            }
            return
        }

        try {
            // Lock order is the subject lock first, then syncMutex.
            syncSubjectMutex.withReentrantLock(subject) {
                if (inner) {
                    action()
                } else {
                    syncMutex.withReentrantLock {
                        // Written only while holding syncMutex, so a single top-level sync owns
                        // the published state.
                        syncStateFlow.value = SyncState.Running(subject)
                        try {
                            action()
                        } finally {
                            // Runs on success, failure and cancellation, so the state never stays
                            // Running after the action leaves.
                            syncStateFlow.value = SyncState.Idle
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // CancellationException is also an Exception, so it is logged here before being
            // rethrown.
            FS.log_e(
                TAG,
                "Error during sync of subject $subject: $exception @ ${context.lockId}"
            )
            throw exception
        }
    }

    /**
     * True from the moment a request is recorded until it is evicted.
     */
    internal fun hasSyncRequest(subject: SyncSubject): Boolean {
        return getSyncRequestTimestamp(subject) != null
    }

    internal suspend fun performSync(
        connection: LockConnection,
        subject: SyncSubject,
        isAutoSync: Boolean,
        throwExceptions: Boolean = false,
    ) {
        // With no collectors, the events would reach no one, so the whole sync is skipped with
        // only a warning.
        if (syncEventFlow.subscriptionCount.value == 0) {
            FS.log_w(
                TAG,
                "No sync event handlers are registered. Skipping sync for subject $subject on lock ${lockConnection.lock.id}"
            )
            return
        }

        // Returns without throwing, even when throwExceptions is true.
        if (!connection.isConnected) {
            FS.log_e(
                TAG,
                "Lock is not connected. Cannot perform sync for subject $subject on lock ${lockConnection.lock.id}"
            )
            return
        }

        try {
            val context =
                SyncContext(
                    isAutoSync = isAutoSync,
                    throwExceptions = throwExceptions
                )

            // Fan-out path: every default subject for this lock that has an action runs as its own
            // outer handleSync, in table order.
            if (subject !in defaultSyncActions.keys) {
                defaultSyncActions
                    .filterKeys { it in SyncSubject.getDefaultsForLock() }
                    .forEach { (syncSubject, syncAction) ->
                        try {
                            handleSync(
                                context = context,
                                subject = syncSubject,
                                inner = false,
                                action = syncAction
                            )
                        } catch (e: CancellationException) {
                            // Rethrown so that cancellation, for example from stop, ends the loop
                            // instead of starting the next subject.
                            throw e
                        } catch (e: Exception) {
                            // handleSync has logged it; the remaining subjects still run.
                        }
                    }
            } else {
                // The !! holds because this branch is reached only when subject is a key of the
                // table.
                handleSync(
                    context = context,
                    subject = subject,
                    inner = false,
                    action = defaultSyncActions[subject]!!
                )
            }
        } catch (e: Exception) {
            // Failures end here and are not rethrown, so performSync returns normally;
            // throwExceptions only travels inside the context.
            FS.log_e(
                TAG,
                "Failed to perform sync for subject $subject on lock ${lockConnection.lock.id}: $e"
            )
        }
    }

    // Synchronizers

    internal suspend fun supportsUnityHostLockSync(): Boolean {
        // True only when capabilities are known and standalone is false; null capabilities or a
        // null standalone value give false.
        val capabilities: LockCapabilitiesResponse? = LockCapabilitiesUtil.getLockCapabilities(
            CapabilitiesInput(lockConnection.lock.serial, lockConnection.lock.id)
        )
        return capabilities?.standalone == false
    }

    internal suspend fun syncBatteryInfo() {
        val capabilities: LockCapabilitiesResponse? = LockCapabilitiesUtil.getLockCapabilities(
            CapabilitiesInput(lockConnection.lock.serial, lockConnection.lock.id)
        )
        // Unknown capabilities or a missing or empty module list skip the read. The event is still
        // emitted, so listeners see the subject finish.
        if (capabilities?.supportedModules.isNullOrEmpty()) {
            FS.log_d(TAG, "Skipping battery voltage because lock does not support")
            emitEvent(DeviceSyncEvent.BatteryInfoUpdated(lockConnection.lock.id!!))
            return
        }
        try {
            FS.log_d("BatteryInfoSynchronizer", "Retrieving battery voltage for lock ${lockConnection.lock.id}")
            // The reply must be a JsonObject. A failed cast, a failed send or a failed parse is
            // caught below and only logged.
            val telemetry = lockConnection.send(Command.GetTelemetry("BATTERY_VOLTAGE")).getOrThrow() as JsonObject
            val voltage = telemetry.extractIntValue()
            // A new state manager on Dispatchers.IO is built for each read.
            BatteryInfoStateManager(lockConnection.lock.id!!, Dispatchers.IO).updateBatteryVoltage(voltage)
            emitEvent(DeviceSyncEvent.BatteryInfoUpdated(lockConnection.lock.id!!))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // No event is emitted on failure, and the method returns normally, so handleSync sees
            // a success.
            FS.log_e("BatteryInfoSynchronizer", "Failed to retrieve battery voltage: ${e.message}")
        }
    }

    /**
     * Success emits an event and Failure only logs; neither outcome throws to handleSync.
     */
    internal suspend fun syncCredentialsAndSchedules() {
        val result = CredentialsSynchronizer(lockConnection).sync()
        if (result is AuResult.Success) {
            emitEvent(DeviceSyncEvent.CredentialsUpdated(lockConnection.lock.id!!))
        } else if (result is AuResult.Failure) {
            FS.log_e(TAG, "Failed to sync credentials and schedules: ${result.error}")
        }
    }

    internal suspend fun syncDateTime() {
        runCatching {
            // A zone passed to the constructor wins; otherwise the device default at call time is
            // used.
            val zone = timeZone ?: TimeZone.getDefault()
            val updater = TimeUpdater(lockConnection)
            // A drift of 0 seconds is passed as the acceptable RTC drift.
            val result = updater.syncRTC(DEFAULT_ACCEPTABLE_TIME_DRIFT_SECS)
            if (result is AuResult.Success) {
                val status = result.value
                // The time zone is pushed only after the RTC sync succeeds, and the result of that
                // push is not checked.
                updater.syncTimeZone(zone)
                AuResult.Success(status).getOrThrow()
            } else {
                result.getOrThrow()
            }
        }.onSuccess {
            emitEvent(DeviceSyncEvent.DateTimeUpdated(lockConnection.lock.id!!))
        }.onFailure {
            // Failures caught by runCatching are logged here and not rethrown, and no event is
            // emitted.
            FS.log_e(TAG, "Failed to sync date time: $it")
        }
    }

    internal suspend fun syncEventLog() {
        runCatching {
            // Reads how many stored events the lock holds; a non-Int reply fails the cast and
            // lands in onFailure.
            val numEvents = lockConnection.send(Command.GetNumLockEvents).getOrThrow() as Int
            val context = August.applicationContext!!
            if (!AugustNetworkManager(context).getActiveNetworkDetails().canAcceptOutboundTraffic) {
                FS.log_w(TAG, "Cannot reach the server, cannot upload logs")
                // runCatching is inline, so this return leaves syncEventLog itself: neither
                // onSuccess nor onFailure runs, and no event is emitted.
                return
            }
            val gson = Gson()
            // Each GetLockEvent fetches the next event, and i is used only for logging. A count of
            // 0 uploads nothing but still emits the success event. A failure midway stops the
            // rest, while earlier uploads stay posted.
            for (i in 1..numEvents) {
                FS.log_d("uploadLockEvents", "uploadLockEvents:sending:$i")
                val event = lockConnection.send(Command.GetLockEvent).getOrThrow() as JSONObject
                // The org.json payload is turned into a Gson JsonObject by a string round trip
                // before posting.
                val payload = event.getJSONObject("payload")
                remoteRepo.postLockEventData(
                    lockConnection.lock.id!!,
                    gson.fromJson(payload.toString(), JsonObject::class.java)
                )
            }
        }.onSuccess {
            emitEvent(DeviceSyncEvent.LoggingEventReceived(lockConnection.lock.id!!))
        }.onFailure {
            FS.log_e(TAG, "Failed to sync event log: $it")
        }
    }

    internal suspend fun syncFirmwareVersions() {
        val manager = LockFirmwareUpdateManager(lockConnection.lock.id!!, lockConnection)
        val result = manager.checkForFirmwareUpdates()
        if (result is AuResult.Success) {
            when (val value = result.value) {
                is CheckFWUpdateRequiredResult.FirmwareAlreadyUpdated -> {
                    FS.log_d(TAG, "Firmware is already up to date for lock ${lockConnection.lock.id}")
                    emitEvent(DeviceSyncEvent.FirmwareAlreadyUpdated(lockConnection.lock.id!!))
                }
                is CheckFWUpdateRequiredResult.FirmwareUpdateCheckError -> {
                    // A failed check only logs and emits no event.
                    FS.log_e(TAG, " Firmware update check error for lock ${lockConnection.lock.id}")
                }
                is CheckFWUpdateRequiredResult.FirmwareUpdateRequired -> {
                    emitEvent(
                        DeviceSyncEvent.FirmwareUpdateAvailable(lockConnection.lock.id!!, value.updateInfo)
                    )
                }
                else -> {
                    // Results not matched above end here with a log line and no event.
                    FS.log_d(TAG, "No firmware update required for lock ${lockConnection.lock.id}")
                }
            }
        } else if (result is AuResult.Failure) {
            FS.log_e(TAG, "Failed to sync firmware versions: ${result.error}")
        }
    }

    internal suspend fun syncOfflineKeys() {
        // The event follows only a normal return; an exception skips it and reaches handleSync,
        // which logs and rethrows it.
        OfflineKeySynchronizer(lockConnection).updateOfflineKeys()
        emitEvent(DeviceSyncEvent.OfflineKeyUpdated(lockConnection.lock.id!!))
    }

    internal suspend fun syncParameters() {
        // Each parameter is sent on its own. A failed parameter is logged and the rest continue.
        lockConnection.lock.parametersToSet.forEach { (key, value) ->
            runCatching {
                lockConnection.send(Command.SetSettingBackgroundSync(key, value.toLong())).getOrThrow()
            }.onFailure {
                FS.log_e(TAG, "Failed to sync parameter $key: $it")
            }
        }
        // Always emitted, and it carries the full parametersToSet map, including any parameters
        // whose send failed.
        emitEvent(
            DeviceSyncEvent.LockParametersUpdated(lockConnection.lock.id!!, lockConnection.lock.parametersToSet)
        )
    }

    internal suspend fun syncUnityHostLockInfo() {
        if (!supportsUnityHostLockSync()) {
            FS.log_d(
                TAG,
                "Skipping Unity HostLockInfo Sync Because the Current Lock does not require HostLockInfo Sync"
            )
            // The event is still emitted when the sync is skipped, so listeners see this subject
            // finish.
            emitEvent(DeviceSyncEvent.UnityHostLockInfoUpdated(lockConnection.lock.id!!))
            return
        }
        val result = UnityHostLockInfoSynchronizer(lockConnection).syncUnityHostLockInfo()
        if (result is AuResult.Success) {
            emitEvent(DeviceSyncEvent.UnityHostLockInfoUpdated(lockConnection.lock.id!!))
        } else if (result is AuResult.Failure) {
            FS.log_e(TAG, "Failed to sync Unity Host Lock Info: ${result.error}")
        }
    }

    /**
     * Observers get the debounced state, not the raw syncStateFlow.
     */
    override fun observeSyncState() = debouncedSyncStateFlow

    override fun onSuppressionReleased() {
        if (suppressedAutoSyncs.isNotEmpty()) {
            // The replay waits for syncMutex, so it starts after the current top-level sync. The
            // nested handleSync calls take syncMutex again through withReentrantLock while this
            // coroutine holds it.
            coroutineScope.launch {
                syncMutex.withReentrantLock {
                    // The queue is copied and cleared in one synchronized block, so subjects
                    // suppressed again during the replay are queued afresh.
                    val subjects = synchronized(suppressedAutoSyncs) {
                        suppressedAutoSyncs.toList().also { suppressedAutoSyncs.clear() }
                    }
                    subjects.forEach { subject ->
                        performSync(
                            connection = lockConnection,
                            subject = subject,
                            isAutoSync = true
                        )
                    }
                }
            }
        }
    }

    override suspend fun requestSync(subjects: Set<SyncSubject>): AuResult<Unit> {
        // Record when each subject was requested
        synchronized(pendingRequests) {
            subjects.forEach {
                pendingRequests[it] = System.currentTimeMillis()
            }
        }
        // Wait for the daemon to be started before syncing
        val result = supervisorScope.async {
            // If startedFlow does not show true within 3000 ms, the block ends with a Failure
            // result.
            startedFlow.awaitWithTimeoutOrNull(3000) { it }
                ?: return@async AuResult.Failure(
                    DeviceSyncException(
                        "Sync daemon is stopped"
                    )
                )
            subjects.forEach {
                runCatching {
                    performSync(
                        connection = lockConnection,
                        subject = it,
                        isAutoSync = false,
                        throwExceptions = true
                    )
                }.onFailure {
                    FS.log_w(TAG, "Lock $lockId sync request failed: $subjects")
                }
            }
        }.await()
        // The block yields either the Failure above or Unit from forEach; this check tells the two
        // apart.
        if (result is AuResult<*>) {
            @Suppress("UNCHECKED_CAST")
            return result as AuResult<Unit>
        }
        return AuResult.Success(result as Unit)
    }

    override suspend fun start(): Boolean {
        startStopMutex.withLock {
            // Check inside the mutex to ensure no race condition with stop
            if (!started) {
                FS.log_d(TAG, "Starting LockSyncDaemon for lock ${lockConnection.lock.id}")

                // Child of supervisorJob that parents this start's launches, so stop reaches them
                // through supervisorJob's children.
                val connectionJob = SupervisorJob(supervisorJob)

                try {
                    // A failed connect throws here and is handled by the catch below, which
                    // returns false.
                    val connection = LockUtil.connectToLock(lockConnection.lock.id!!, lockConnection).getOrThrow()
                    if (!connection.isConnected) {
                        FS.log_e(
                            TAG,
                            "Failed to connect to lock ${lockConnection.lock.id} for LockSyncDaemon: Terminating Sync Process"
                        )
                        connectionJob.cancel()
                        return false
                    }

                    // A subject already running, for example from an earlier manual request, is
                    // left out. If Credentials is Running, the other auto-sync defaults launch
                    // without it.
                    val runningState = syncStateFlow.value as? SyncState.Running
                    val currentSubject = runningState?.subject

                    // Only default subjects with autoSync set to true are launched.
                    val subjectsToPerform = SyncSubject.getDefaultsForLock()
                        .filterTo(ArraySet<SyncSubject>()) { it.autoSync == true && it != currentSubject }

                    // Cleared so that no stale entries from before the restart are replayed.
                    synchronized(suppressedAutoSyncs) {
                        suppressedAutoSyncs.clear()
                    }

                    subjectsToPerform.forEachIndexed { index, subject ->
                        // Mark the subject as requested before its sync is launched
                        synchronized(pendingRequests) {
                            // 0 marks a request made by start, unlike the wall-clock times stored
                            // by requestSync.
                            pendingRequests[subject] = 0
                        }
                        // Each subject gets its own coroutine, but they still run one at a time
                        // through syncMutex in handleSync. These launches happen before started is
                        // set.
                        coroutineScope.launch(connectionJob) {
                            performSync(
                                connection = connection,
                                subject = subject,
                                isAutoSync = true
                            )
                        }
                    }
                } catch (e: Exception) {
                    FS.log_e(
                        TAG,
                        "Failed to start LockSyncDaemon for lock ${lockConnection.lock.id}: $e"
                    )
                    // Cancelling connectionJob also cancels any syncs already launched, and
                    // started stays false.
                    connectionJob.cancel()
                    return false
                }
                // Set only on the success path and inside the mutex. requestSync calls waiting on
                // startedFlow resume here.
                started = true
            } else {
                // Calling start while already started does nothing and returns false.
                return false
            }
        }
        return true
    }

    override suspend fun stop(): Boolean = startStopMutex.withLock {
        // Check inside the mutex to ensure no race condition with start
        if (started) {
            // Cleared first, so requestSync calls made from now on wait and then fail with a
            // Failure result.
            started = false

            // Snapshot of the requestSync asyncs and connection jobs alive at this moment.
            val jobsToCancel = supervisorJob.children.toList()

            // NonCancellable lets the cancel, join and eviction finish even if the caller of stop
            // is cancelled.
            withContext(NonCancellable) {
                jobsToCancel.forEach { it.cancelAndJoin() }
                evictAllSyncRequests()
            }

            return@withLock true
        } else {
            return@withLock false
        }
    }

    /**
     * Context built for each performSync call. host always points at this daemon's lockSyncHost,
     * and lockId reads the base class value with !!.
     */
    private inner class SyncContext(
        override val isAutoSync: Boolean,
        override val throwExceptions: Boolean,
    ) : DeviceSyncContext {
        override val host: DeviceSyncHost
            get() = lockSyncHost

        override val lockId: String
            get() = this@LockSyncDaemon.lockId!!
    }

    companion object {
        /**
         * Upper bound on one emit into syncEventFlow before the current action fails.
         */
        private val EMIT_EVENT_TIMEOUT = 15.seconds
        internal const val TAG = "LockSyncDaemon"
        private const val DEFAULT_ACCEPTABLE_TIME_DRIFT_SECS = 0
    }
}
