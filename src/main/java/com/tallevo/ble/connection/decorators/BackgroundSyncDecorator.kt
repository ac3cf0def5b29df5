/*
 * Wraps another Connection so that pending server synchronizations run before each command sent
 * through it, and lock events are uploaded after the command succeeds. Both open and send go
 * through sendInternal. Under one mutex, it turns ReSync operations into flags in mState, runs the
 * flagged state syncs, then forwards the command to the wrapped connection and uploads events
 * after a success. Each gated sync step runs only while its flag is set, and no step runs when the
 * network check fails. close takes the same mutex, cancels the background job and closes the
 * wrapped connection, while sendArray bypasses all of this.
 */
package com.tallevo.ble.connection.decorators

import android.content.Context
import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.TimeUpdater
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble.connection.supporting.Command.ReSync
import com.tallevo.ble.connection.synchronizers.BatteryInfoSynchronizer
import com.tallevo.ble.connection.synchronizers.CredentialsSynchronizer
import com.tallevo.ble.connection.synchronizers.LockFirmwareVersion
import com.tallevo.ble.connection.synchronizers.LockLogSynchronizer
import com.tallevo.ble.connection.synchronizers.OfflineKeySynchronizer
import com.tallevo.ble.connection.synchronizers.UnityHostLockInfoSynchronizer
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult
import com.tallevo.provisioning.firmwareUpdates.CheckFWUpdateRequiredResult
import com.tallevo.util.log
import com.tallevo.util.network.AugustNetworkManager
import com.tallevo.util.state.FlagSet
import com.tallevo.util.state.flags.Flag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A decorator that synchronizes certain states with the server if possible upon connection
 * and around sent commands.
 * Currently supported states include:
 * - offline keys
 * - offline events
 * - credentials
 * - time
 * - unity host lock info
 */
class BackgroundSyncDecorator(
    private val mConnection: Connection,
    private val mContext: Context = August.applicationContext!!
) : Connection {

    /**
     * Parent job for all sync work. close cancels it and nothing recreates it, so after close
     * every withContext in sendInternal throws on entry and the catch there returns a Failure.
     */
    private val mJob = Job()
    /**
     * sendInternal runs its whole body in this context, so the work uses Dispatchers.IO and is a
     * child of mJob.
     */
    private val mBackgroundSyncScope: CoroutineScope = CoroutineScope(Dispatchers.IO + mJob)

    /**
     * Every synchronizer is built on mConnection, the wrapped connection, so their lock traffic
     * never re-enters this decorator's sendInternal or its mutex.
     */
    private val mOfflineKeySynchronizer: OfflineKeySynchronizer
    private val mLockLogSynchronizer: LockLogSynchronizer
    private val mCredentialsSynchronizer: CredentialsSynchronizer
    private val mTimeUpdater: TimeUpdater
    private val mLockFirmwareVersion: LockFirmwareVersion
    private val mUnityHostLockInfoSynchronizer: UnityHostLockInfoSynchronizer

    /**
     * Starts with all five flags set, so the first sync after construction runs every flag-gated
     * step, including the event upload.
     */
    private val mState = FlagSet.create(
        FLAG_SYNC_OFFLINE_KEYS + FLAG_SYNC_CREDENTIALS + FLAG_SYNC_TIME + FLAG_SYNC_OFFLINE_EVENTS +
                FLAG_SYNC_UNITY_HOST_LOCK_INFO
    )

    /**
     * Serializes sendInternal and close. A kotlinx Mutex is not reentrant, so code that holds it
     * must not call send or open on this decorator.
     */
    private val mMutex: Mutex

    private val mNetworkUtil: AugustNetworkManager

    override val lock: Lock
        get() = mConnection.lock

    override val isConnected: Boolean
        get() = mConnection.isConnected

    init {
        mOfflineKeySynchronizer = OfflineKeySynchronizer(mConnection)
        mLockLogSynchronizer = LockLogSynchronizer(mConnection)
        mCredentialsSynchronizer = CredentialsSynchronizer(mConnection)
        mTimeUpdater = TimeUpdater(mConnection)
        mLockFirmwareVersion = LockFirmwareVersion(mConnection)
        mUnityHostLockInfoSynchronizer = UnityHostLockInfoSynchronizer(mConnection)

        mMutex = Mutex()

        mNetworkUtil = AugustNetworkManager(mContext)
    }

    /**
     * On a successful open, a ReSync runs through sendInternal and its result is ignored. open
     * always returns the wrapped connection's result, and that ReSync is also forwarded to the
     * wrapped connection as a normal command.
     */
    override suspend fun open(): AuResult<out LockPosition> {
        val connectionResult = mConnection.open()
        when (connectionResult) {
            is AuResult.Success -> {
                Log.i(TAG, "Connected successfully")
                sendInternal(Command.ReSync())
            }
            is AuResult.Failure -> {
                Log.e(TAG, "Failed to connect", connectionResult.error)
            }
        }

        return connectionResult
    }

    /**
     * Taking the mutex first makes close wait until any running sync or command finishes before
     * the job is cancelled and the wrapped connection closed.
     */
    override suspend fun close() {
        mMutex.withLock {
            mJob.cancelAndJoin()
            return mConnection.close()
        }
    }

    override suspend fun send(command: Command): AuResult<*> {
        return sendInternal(command)
    }

    /**
     * Goes straight to the wrapped connection, with no mutex, no flag changes and no sync steps.
     */
    override suspend fun sendArray(commands: Array<Command>): AuResult<out Map<Command, AuResult<*>>> {
        return mConnection.sendArray(commands)
    }

    /**
     * Runs the pending lock state sync operations. Returns false if the server is not reachable
     * or any of the operations failed.
     */
    private suspend fun performLockStateSync() : Boolean {

        // If any of the sync operations failed
        // return this value as false
        var lastResult = true

        // Each step below follows the same pattern. It runs only if its flag is in mState and
        // calls minus on that flag after success. On failure it leaves the flag alone and sets
        // lastResult to false.
        Log.v(TAG, "Performing Lock State Sync")

        // Check if we can connect to server
        if (!canConnectWithServer()) {
            // Without a usable network none of the steps run, mState is untouched, and the caller
            // gets false.
            Log.w(TAG, "Server not reachable (lock-state)")
            return false
        } else {
            Log.d(TAG, "Server is reachable (lock-state)")
        }

        // Actual Offline Key Sync Operation
        Log.v(TAG, "Operation: Offline Keys Sync")
        if (mState.contains(FLAG_SYNC_OFFLINE_KEYS)) {
            Log.v(TAG, "running...")

            // Returning Unit discards the synchronizer's return value, so only whether it threw
            // decides success.
            val result = log(runCatching {
                mOfflineKeySynchronizer.updateOfflineKeys()
                Unit
            }, TAG, "Offline Keys Sync")
            if (result.isSuccess) {
                Log.v(TAG, "completed")
                mState.minus(FLAG_SYNC_OFFLINE_KEYS)
            } else {
                Log.v(TAG, "failed", result.exceptionOrNull())
                lastResult = false
            }
        } else {
            Log.i(TAG, "skipped")
        }

        // Credential Sync Operation
        Log.v(TAG, "Operation: Credentials Sync")
        if (mState.contains(FLAG_SYNC_CREDENTIALS)) {
            // Success here means only that no exception was thrown; any value sync returns is not
            // inspected.
            val result = log(runCatching { mCredentialsSynchronizer.sync() }, TAG, "Credentials Sync")

            if (result.isSuccess) {
                Log.v(TAG, "completed")
                mState.minus(FLAG_SYNC_CREDENTIALS)
            } else {
                Log.v(TAG, "failed", result.exceptionOrNull())
                lastResult = false
            }
        } else {
            Log.i(TAG, "skipped")
        }

        // Time Sync Operation
        Log.v(TAG, "Operation: Time Sync")
        if (mState.contains(FLAG_SYNC_TIME)) {
            val result = log(runCatching { mTimeUpdater.sync() }, TAG, "Time Sync")

            if (result.isSuccess) {
                Log.v(TAG, "completed")
                mState.minus(FLAG_SYNC_TIME)
            } else {
                Log.v(TAG, "failed", result.exceptionOrNull())
                lastResult = false
            }
        } else {
            Log.i(TAG, "skipped")
        }

        // Unity Host Lock Info Sync operation
        Log.v(TAG, "Unity Host Lock Info Sync")
        if (mState.contains(FLAG_SYNC_UNITY_HOST_LOCK_INFO)) {
            Log.v(TAG, "running...")

            val result = log(runCatching { mUnityHostLockInfoSynchronizer.syncUnityHostLockInfo() }, TAG, "UnityHostLockInfo Sync")
            if (result.isSuccess) {
                Log.v(TAG, "completed")
                mState.minus(FLAG_SYNC_UNITY_HOST_LOCK_INFO)
            } else {
                Log.v(TAG, "failed", result.exceptionOrNull())
                lastResult = false
            }
        } else {
            Log.i(TAG, "skipped")
        }

        // FW Sync Operation
        var fwResult = runCatching {
            // The firmware check is not flag-gated and runs on every lock-state sync. Its outcome
            // is only logged and never changes lastResult.
            mLockFirmwareVersion.syncFwUpdates()
        }

        if (fwResult.isSuccess) {
            Log.v(TAG, "Firmware check completed")

                // A returned AuResult.Failure counts as a completed check at the runCatching level
                // and is logged as failed below. The null branch matches only when syncFwUpdates
                // itself returns null.
                when (fwResult.getOrNull()) {
                    is AuResult.Success -> {
                        when ((fwResult.getOrNull() as AuResult.Success<CheckFWUpdateRequiredResult>).value) {
                            is CheckFWUpdateRequiredResult.FirmwareUpdateRequired -> {
                                Log.v(TAG, "Firmware check completed : Firmware Update Required")
                            }

                            is CheckFWUpdateRequiredResult.FirmwareAlreadyUpdated -> {
                                Log.v(TAG, "Firmware check completed: Firmware Already Updated")
                            }

                            else -> {
                                Log.v(TAG, "Firmware check Failed: Illegal Fw Check State")
                            }
                        }
                    }

                    is AuResult.Failure -> {
                        val error = (fwResult.getOrNull() as AuResult.Failure).error
                        Log.v(TAG, "Firmware check failed", error)
                    }
                    null -> {}
                }

        } else {
            Log.v(TAG, "Firmware check failed", fwResult.exceptionOrNull())
        }

        // Battery Sync Operation
        BatteryInfoSynchronizer(mConnection).syncBatteryInfo()

        // Lock Event Sync Operation
        performLockEventSync()

        // The battery sync is not wrapped in runCatching, so an exception there leaves this
        // method; sendInternal's catch then returns Failure before the main command is sent. The
        // event sync result is dropped, so lastResult reflects only the four flagged steps.
        return lastResult
    }

    /**
     * Uploads stored lock events when FLAG_SYNC_OFFLINE_EVENTS is set. Returns false when the
     * network check fails or the upload throws, and true otherwise, including when the step is
     * skipped.
     */
    private suspend fun performLockEventSync() : Boolean {

        // Check if we can connect to server
        if (!canConnectWithServer()) {
            Log.w(TAG, "Server not reachable (events)")
            return false
        } else {
            Log.d(TAG, "Server is reachable (events)")
        }

        var lastResult = true

        Log.v(TAG, "Operation: Lock Log Sync")
        // Besides the initial state, only sendInternal adds this flag: after a null command or a
        // successful main command. The ReSync OFFLINE_EVENTS operation does not add it.
        if (mState.contains(FLAG_SYNC_OFFLINE_EVENTS)) {
            val result = log(runCatching { mLockLogSynchronizer.uploadLockEvents() }, TAG, "Lock Log Sync")

            if (result.isSuccess) {
                Log.v(TAG, "completed")
                mState.minus(FLAG_SYNC_OFFLINE_EVENTS)
            } else {
                Log.v(TAG, "failed")
                lastResult = false
            }
        } else {
            lastResult = true
            Log.i(TAG, "skipped")
        }

        return lastResult
    }

    /**
     * Example trace for send(ReSync with TIME). The time flag is added and the pending state syncs
     * run. The ReSync itself is then sent to the wrapped connection, and on Success the events
     * flag is added and events are uploaded. The wrapped connection's result is returned.
     */
    private suspend fun sendInternal(command: Command?): AuResult<*> = try {
        withContext(mBackgroundSyncScope.coroutineContext) {
            mMutex.withLock {
                // ReSync operations only add flags and never clear them. Work already pending from
                // earlier failures runs alongside the newly requested steps.
                if (command is Command.ReSync) {
                    for (operation in command.operations) {
                        when (operation) {
                            ReSync.ReSyncOperation.OFFLINE_KEYS -> {
                                mState.plus(FLAG_SYNC_OFFLINE_KEYS)
                            }
                            ReSync.ReSyncOperation.CREDENTIALS -> {
                                mState.plus(FLAG_SYNC_CREDENTIALS)
                            }
                            ReSync.ReSyncOperation.TIME -> {
                                mState.plus(FLAG_SYNC_TIME)
                            }
                            ReSync.ReSyncOperation.UNITY_HOST_LOCK_INFO -> {
                                mState.plus(FLAG_SYNC_UNITY_HOST_LOCK_INFO)
                            }

                            ReSync.ReSyncOperation.OFFLINE_EVENTS -> {
                                // No flag is marked for this operation
                            }
                        }
                    }
                }

                //
                // Run Lock specific sync calls
                //
                performLockStateSync()

                // The state sync's boolean result is ignored here, so a failed or skipped sync
                // never stops the command from being sent.
                when(command) {
                    // With no command, only the syncs run. The result is Success(Unit) whatever
                    // the individual sync steps returned.
                    null -> {
                        Log.d(TAG, "No command given. skipping to Log Sync")
                        mState.plus(FLAG_SYNC_OFFLINE_EVENTS)
                        performLockEventSync()
                        AuResult.Success(Unit)
                    }
                    else -> {
                        // Perform main command and proceed to uploading the lock logs
                        Log.i(TAG, "$command send...")

                        // Execute the command
                        val mainCommandResult = mConnection.send(command)
                        // Events are uploaded only after a successful command. On Failure the
                        // events flag is not added, and the failure is returned as it came from
                        // the wrapped connection.
                        when(mainCommandResult) {
                            is AuResult.Success -> {
                                Log.i(TAG, "$command success")
                                mState.plus(FLAG_SYNC_OFFLINE_EVENTS)
                                performLockEventSync()
                            }
                            is AuResult.Failure -> {
                                Log.e(TAG, "$command failed", mainCommandResult.error)
                            }
                        }
                        mainCommandResult
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Any exception escaping the block lands here, including cancellation after close. minus
        // is called on the events flag, and the exception becomes the cause of a
        // LOCK_OPERATION_COMMAND_FAILURE error.
        mState.minus(FLAG_SYNC_OFFLINE_EVENTS)

        val errorMsg = "Something happened while performing the send command operation (command=$command)"
        Log.e(TAG, errorMsg, e)
        AuResult.Failure(
            AugustInternalOperationException(
                AugustInternalOperationException.InternalOperationErrorCode.LOCK_OPERATION_COMMAND_FAILURE,
                errorMsg, e
            )
        )
    }

    /**
     * Reads only the device's network state, so it makes no request to the server. A true result
     * does not mean the server answers, and sync steps may still throw.
     */
    private fun canConnectWithServer(): Boolean = mNetworkUtil.getActiveNetworkDetails().let {
        it.isAvailable && it.canAcceptOutboundTraffic
    }

    companion object {
        private val TAG = BackgroundSyncDecorator::class.java.simpleName
        /**
         * Flag identities used as keys in mState, each created from a distinct value.
         */
        private val FLAG_SYNC_OFFLINE_KEYS: Flag = Flag.create(1)
        private val FLAG_SYNC_OFFLINE_EVENTS: Flag = Flag.create(2)
        private val FLAG_SYNC_CREDENTIALS: Flag = Flag.create(3)
        private val FLAG_SYNC_TIME: Flag = Flag.create(4)
        private val FLAG_SYNC_UNITY_HOST_LOCK_INFO: Flag = Flag.create(5)
    }
}
