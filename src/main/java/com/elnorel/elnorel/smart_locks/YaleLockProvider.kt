package com.elnorel.elnorel.smart_locks

import a6.BleStatus
import a6.LockRequest
import a6.YaleLockCache

import com.tallevo.August
import com.tallevo.EnvironmentConfiguration
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.ConnectionFactory
import com.tallevo.ble.connection.decorators.ReportOperationDecorator
import com.tallevo.ble.connection.synchronizers.CredentialsSynchronizer
import com.tallevo.ble.connection.synchronizers.LockLogSynchronizer
import com.tallevo.ble.operators.OperatorV1
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.domain.model.YaleSmartLockDetails
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import x8.Logger

/**
 * Runs one lock operation at a time. It keeps the current lock and its BLE status in fields that
 * each operateLock call replaces, and it reports outcomes through events. Because events is a
 * StateFlow, an event equal to the current value is not re-emitted, and a slow collector may see
 * only the latest event.
 */
class YaleLockProvider(
    private val yaleLockCache: YaleLockCache,
) {
    private var lock: Lock? = null
    private var bleStatus: BleStatus? = null
    private var isOperationInProgress = false
    private var state: ProviderState = ProviderState.Uninitialized

    /** Firebase remote config instance. */
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /** Mutable internal events flow. */
    private val mutableEvents = MutableStateFlow<ProviderEvent>(ProviderEvent.Idle)

    /** Observable provider events. */
    val events = mutableEvents.asStateFlow()

    private suspend fun tryCloseConnection() {
        val yaleLockBleStatus = bleStatus ?: run {
            Logger.instance.w(TAG, "No yaleLockBleStatus status found")
            return
        }

        Logger.instance.d(TAG, "Closing connection for lock ID: ${yaleLockBleStatus.lockId}")
        try {
            // isConnected is cleared before close(), so the status reads disconnected even if
            // close() throws.
            yaleLockBleStatus.isConnected = false
            yaleLockBleStatus.connection.close()
            Logger.instance.d(
                TAG,
                "Successfully closed connection for lock ID: ${yaleLockBleStatus.lockId}"
            )
        } catch (e: Exception) {
            Logger.instance.e(
                TAG,
                "Error while closing connection for lock ID: ${yaleLockBleStatus.lockId}: ${e.message}",
                e
            )
        }
    }

    private suspend fun unlock(
        connection: Connection,
        request: LockRequest,
        lockStatusResponse: AuResult
    ): Boolean {
        lock?.let { lock ->
            try {
                val operator = OperatorV1(lock, connection)
                val result = operator.unlock()
                if (result is AuResult.Success) {
                    Logger.instance.d(TAG, "Successfully unlocked ${request.lockId}")
                    // The event carries the status read when the connection opened, not the result
                    // of the unlock call.
                    mutableEvents.emit(ProviderEvent.UnlockSucceeded(request.slot, lockStatusResponse))
                    return true
                } else {
                    handleUnlockFailure(result, request)
                    return false
                }
            } catch (e: Exception) {
                Logger.instance.e(TAG, "Error while unlocking: ${e.message}")
                reportError("Unlock error.", request, e)
                return false
            }
        }
        return false
    }

    /**
     * Creates a BLE connection to the Yale lock.
     *
     * @return A `Connection` object, or `null` if a valid `lock` is unavailable or the connection could not be created.
     */
    private fun createConnection(): Connection? {
        // The field is copied to a local so the null check and the later uses see the same value.
        val currentLock = lock

        if (currentLock == null) {
            Logger.instance.w(TAG, "Yale lock is null, cannot create connection")
            return null
        }

        Logger.instance.d(
            TAG, "Establishing connection for lock: ${currentLock.name} id: ${currentLock.id}"
        )

        val connection = try {
            ConnectionFactory.createLockConnectionWithDecorators(
                currentLock,
                arrayOf(ReportOperationDecorator::class.java)
            )
        } catch (e: Exception) {
            Logger.instance.e(
                TAG, "Failed to create connection for lock: ${currentLock.name} (id: ${currentLock.id})", e
            )
            null
        }
        return connection
    }

    /**
     * Creates a connection to the current Yale lock and stores its BLE status.
     * @param slot The slot of the lock request.
     * @return The Connection object for communication with the Yale lock, or null if none could be created.
     */
    private suspend fun createYaleLockConnection(
        slot: Int
    ): Connection? =
        withContext(Dispatchers.IO) {
            val lockId = lock?.id ?: run {
                Logger.instance.w(TAG, "YaleLock ID is null, unable to create connection")
                return@withContext null
            }

            Logger.instance.d(TAG, "createYaleLockConnection: $lockId")
            val connection = createConnection()

            // bleStatus is replaced only when a connection was actually created.
            connection?.let { yaleLockConnection ->
                bleStatus = BleStatus(
                    slot = slot,
                    lockId = lockId,
                    connection = yaleLockConnection
                )
            }
            return@withContext connection
        }

    /**
     * Notifies the observer of a change in connection state.
     *
     * @param isBleConnected whether the BLE connection is open or not.
     */
    private suspend fun notifyConnectionState(isBleConnected: Boolean) {
        Logger.instance.d(TAG, "Lock ${lock?.id}, connection state changed: isBleConnected=$isBleConnected")

        // The stored bleStatus is not modified. Only the emitted copy carries the new isConnected
        // value.
        bleStatus?.let { bleStatus ->
            val newStatus = bleStatus.copy(lockId = bleStatus.lockId, isConnected = isBleConnected)
            mutableEvents.emit(ProviderEvent.ConnectionChanged(newStatus.lockId, newStatus))
        }
    }

    private suspend fun reportError(
        message: String,
        request: LockRequest,
        throwable: Throwable? = null,
    ) {
        // When no throwable is given, only the fixed description is logged. The emitted event
        // carries just the request.
        val errorDescription = throwable?.message ?: "No additional error details"
        Logger.instance.e(TAG, "$message - Lock ID: ${request.lockId}, Error: $errorDescription")
        mutableEvents.emit(ProviderEvent.LockError(request))
    }

    private suspend fun handleResult(
        result: AuResult,
        connection: Connection,
        request: LockRequest
    ) {
        // The else branch covers any AuResult that is neither Success nor Failure.
        when (result) {
            is AuResult.Success -> {
                handleSuccess(result, connection, request)
            }
            is AuResult.Failure -> {
                Logger.instance.w(TAG, "Failure during operation, error: ${result.error.message}")
                reportError("Operation error.", request, result.error)
            }
            else -> {
                Logger.instance.w(TAG, "Unexpected lock status.")
                reportError("Unexpected lock status.", request)
            }
        }

    }

    private suspend fun handleSuccess(
        result: AuResult,
        connection: Connection,
        request: LockRequest
    ) {
        if (result is AuResult.Success) {
            // If value is not a LockPosition, this cast throws ClassCastException. operateLock
            // catches it and reports it as a LockError.
            val lockStatus = result.value as LockPosition
            when (lockStatus) {
                is LockPosition.Locked -> {
                    unlock(connection, request, result)
                }
                is LockPosition.Unlocked -> {
                    // This branch still unlocks. Both known positions end in the same unlock call.
                    Logger.instance.d(TAG, "Lock is already unlocked. Sending unlock command to trigger lock notification.")
                    unlock(connection, request, result)
                }
                else -> {
                    Logger.instance.w(TAG, "Unhandled lock position: ${result.value}")
                    reportError("Unhandled lock position.", request)
                }
            }
        }
    }

    private suspend fun handleUnlockFailure(result: AuResult, request: LockRequest) {
        if (result is AuResult.Failure) {
            Logger.instance.w(TAG, "Failed to unlock ${request.lockId}: ${result.error.message}")

            // Errors without a message are treated like UNKNOWN_ERROR.
            if ((result.error is UnknownError) || (result.error.message?.contains(UNKNOWN_ERROR, ignoreCase = true) != false)) {
                // An ignored failure emits no event, so for that request observers receive neither
                // UnlockSucceeded nor LockError.
                Logger.instance.d(TAG, "Ignored UNKNOWN_ERROR during unlock.")
                return
            }

            mutableEvents.emit(ProviderEvent.LockError(request))
        }
    }

    private suspend fun reset() {
        Logger.instance.d(TAG, "Reset isOperationInProgress for next lock")

        // The synchronizers need the connection still open, so synchronization must happen before
        // tryCloseConnection.
        bleStatus?.let { yaleLockBleStatus ->
            synchronizeCredentialsAndLockLogs(connection = yaleLockBleStatus.connection)
        }

        tryCloseConnection()
        // A ConnectionChanged(false) event is emitted only when a bleStatus exists, so no event is
        // emitted when connection creation failed on the first request.
        notifyConnectionState(false)
        bleStatus = null
        isOperationInProgress = false
    }

    /**
     * Synchronizes credentials and lock logs for the given lock and logs the outcome.
     *
     * @param connection The connection object used for communication with the lock.
     */
    private suspend fun synchronizeCredentialsAndLockLogs(connection: Connection) {
        withContext(Dispatchers.IO) {
            Logger.instance.d(TAG, "synchronizeCredentialsAndLockLogs")
            try {
                val sync = CredentialsSynchronizer(connection).sync()
                if (sync is AuResult.Success) {
                    Logger.instance.d(TAG, "CredentialsSynchronizer Success")
                    // Lock events are uploaded only after credentials sync succeeds. Exceptions
                    // from either step are logged and swallowed here.
                    LockLogSynchronizer(connection).uploadLockEvents()
                    Logger.instance.d(TAG, "LockLogSynchronizer uploadLockEvents completed")
                } else {
                    Logger.instance.w(TAG, "Sync Failed")
                }
            } catch (e: Exception) {
                Logger.instance.e(TAG, "Error during synchronization: ${e.message}", e)
            }
        }
    }

    /**
     * Synchronizes the August lock by initiating credential synchronization and uploading lock events.
     *
     * @param connection The connection object used for communication with the lock.
     * @return The result of the credential synchronization.
     */
    suspend fun synchronizeLock(connection: Connection): AuResult {
        // Unlike synchronizeCredentialsAndLockLogs, this runs on the caller's dispatcher and lets
        // synchronizer exceptions propagate.
        val result = CredentialsSynchronizer(connection).sync()
        if (result is AuResult.Success) {

            LockLogSynchronizer(connection).uploadLockEvents()
            Logger.instance.d("YaleLockDetailsViewModel", "Sync success")

        } else {
            Logger.instance.d("YaleLockDetailsViewModel", "Sync failed")
        }
        return result
    }

    suspend fun openLockConnection(connection: Connection): AuResult? {
        Logger.instance.d(TAG, "Open connection")
        try {
            // Observers receive isBleConnected=true before open() returns. If open() fails, the
            // later reset emits false.
            notifyConnectionState(true)
            return connection.open()
        } catch (e : Exception) {
            Logger.instance.e(TAG, "openLockConnection ${e.message}", e)
        }
        return null
    }

    suspend fun closeConnection(connection: Connection?) {
        connection?.close()
    }

    /**
     * Retrieves the Lock object from either a local cache or remote repository.
     * This method first attempts to find the lock in the local cache.
     * If the lock is not found in the cache, it fetches it from the remote repository and caches it.
     *
     * @param lockId The unique identifier of the lock to retrieve.
     * @return The Lock object if found, null otherwise.
     */
    suspend fun getLock(lockId: String): Lock? = withContext(Dispatchers.IO) {
        return@withContext try {
            Logger.instance.d(TAG, "getLock:$lockId")

            // First attempt to retrieve from local cache
            yaleLockCache.get(lockId).takeIf {
                it != null
            } ?: run {
                // Fallback to remote repository if not in cache
                when (val result = August.remoteRepo.lock(lockId)) {
                    is AuResult.Success -> {
                        Logger.instance.d(TAG, "Lock [$lockId] retrieved from remote repository.")
                        result.value.also { yaleLock ->
                            // Cache the retrieved lock for future use
                            yaleLockCache.put(key = lockId, value = yaleLock)
                        }
                    }
                    else -> {
                        Logger.instance.w(TAG, "Unable to retrieve lock [$lockId]")
                        null
                    }
                }
            }
        } catch (e: IllegalStateException) {
            Logger.instance.e(TAG, "Error retrieving lock [$lockId]: ${e.message}", e)
            null
        }
    }

    fun createLockConnection(lock: Lock): Connection {
        Logger.instance.d(TAG, "Creating connection for lock: ${lock.name} id: ${lock.id}")
        // Unlike createConnection, this lets factory exceptions propagate to the caller.
        return ConnectionFactory.createLockConnectionWithDecorators(
            lock,
            arrayOf(ReportOperationDecorator::class.java),
        )
    }

    /**
     * Initializes the provider with Yale lock details and AuGust SDK configuration.
     * This method validates the current state and only performs initialization if the provider
     * is in an appropriate state (Uninitialized or Stopped). It sets up the August SDK configuration
     * including API key, host URL, and authentication token.
     *
     * @param lockDetails Yale lock configuration details including access token
     */
    fun initialize(lockDetails: YaleSmartLockDetails) {
        // Prevent reinitialization if already initialized or in progress
        if (state is ProviderState.Uninitialized || state is ProviderState.Stopped) {
            Logger.instance.d(TAG, "Provider state changing to Initializing")
            setState(ProviderState.Initializing)

            try {
                val yaleApiKey = remoteConfig.getString("yale_api_key")
                var isTokenExpired = false

                val configuration = EnvironmentConfiguration(
                    HOST_URL,
                    yaleApiKey,
                    PUBLIC_KEY,
                    lockDetails.accessToken
                )

                // Configure AuGust SDK with the prepared configuration
                August.setConfiguration(
                    ElnoRelApplication.i().applicationContext, configuration,
                    true
                ) {
                    // The isTokenExpired check below only sees this flag if the callback runs
                    // during setConfiguration. If it runs later, the state moves from Initialized
                    // to Error.
                    Logger.instance.e(TAG, "token expired")
                    // Set error state when authentication token has expired
                    setState(ProviderState.Error("Token expired"))
                    isTokenExpired = true
                }

                // Keep the error state if the token expired during configuration
                if (isTokenExpired) {
                    return
                }

                // Mark provider as successfully initialized
                Logger.instance.d(TAG, "Provider state changing to Initialized")
                // Reached only when the token callback did not fire during configuration and no
                // exception was thrown.
                setState(ProviderState.Initialized)

            } catch (exception: Exception) {
                Logger.instance.e(TAG, "Initialization failed: ${exception.message}", exception)
                // Set error state with meaningful error message
                setState(ProviderState.Error("Initialization failed: ${exception.message}"))
            }
        } else {
            Logger.instance.d(TAG, "Provider is already initialized or initializing")
        }
    }

    /**
     * Checks if provider is ready to use (Initialized state).
     */
    fun isInitialized(): Boolean = state is ProviderState.Initialized

    /**
     * Marks the provider as stopped.
     */
    fun onStop() {
        Logger.instance.d(TAG, "onStop()")
        setState(ProviderState.Stopped)
    }

    /**
     * Handles a lock operation request.
     *
     * @param request The lock operation request containing the lock ID and slot.
     */
    suspend fun operateLock(request: LockRequest) {
        Logger.instance.d(TAG, "operateLock()")

        // This stays empty until a lock with a non-null id is resolved, and it is only used in log
        // messages.
        var lockId = ""
        if (isOperationInProgress) {
            Logger.instance.w(TAG, "Simultaneous lock operation not permitted.")
            reportError("Another operation is in progress.", request)
            return
        }
        try {

            // The flag is set before the first suspension point (getLock). A second call that
            // arrives while this one is suspended is rejected instead of starting a parallel
            // operation.
            isOperationInProgress = true

            // The lock field is overwritten for each request. createConnection and unlock read
            // this field, not the request.
            lock = getLock(lockId = request.lockId)
            lock?.let { yaleLock ->
                if (yaleLock.id == null) {
                    Logger.instance.w(TAG, "Lock ID is null for the retrieved lock.")
                    reportError("Invalid lock ID.", request)
                    return
                }
                lockId = yaleLock.id!!

                val connection = createYaleLockConnection(request.slot)
                if (connection == null) {
                    Logger.instance.w(TAG, "Failed to create connection for lockId: $lockId")
                    reportError("Failed to create connection.", request)
                    return
                }
                // openLockConnection returns null when open() throws, so the run branch covers
                // that case. also passes the non-null result through, so a successful open never
                // reaches run.
                openLockConnection(connection)?.also { result ->
                    handleResult(result, connection, request)
                } ?: run {
                    Logger.instance.w(TAG, "Failed to open a lock connection for lockId: $lockId")
                    reportError("Failed to open a lock connection.", request)
                    return
                }
            } ?: run {
                Logger.instance.w(TAG, "Lock not found for ID: ${request.lockId}")
                reportError("Lock not found.", request)
            }
        } catch (e: Exception) {
            Logger.instance.e(TAG, "Error in operateLock: ${e.message}")
            reportError("Operate Lock - Exception occurred.", request, e)
        } finally {
            // reset runs on every exit from the try block, including the early returns and the
            // caught exception. Because of that, the in-progress flag is always cleared and the
            // connection is closed.
            reset()
        }
    }

    fun setState(state: ProviderState) {
        this.state = state
        Logger.instance.d(TAG, "Provider state updated to: $state")
    }

    companion object {
        private const val TAG = "YaleLockProvider"
        /**
         * Matched as a case-insensitive substring of the error message, so "unknown_error:
         * timeout" also matches.
         */
        private const val UNKNOWN_ERROR = "UNKNOWN_ERROR"
        private const val HOST_URL = "https://api-production.bradalia.com/"
        private const val PUBLIC_KEY =
            "30820222300d06092a864886f70d01010105000382020f003082020a0282020100c048da8f03fe5be32cbaa8d60f6b83174a1a531f5983d4c9a98a051b47de68ee0f4a035a1e36d907f6570f4dc37f28a274f4c9ace182585f3d1eaaaacd53bca988ab3e93869b4c56981d282d7d7e86e42fd0a640e7c6118f9c5efff0130365694cb0fd6d8f1edc52952eceb593c4d3822086a8a00150c1bcf91bac65635da4801acbf511f87c75be64ffbbaf231a3e15e88bfa3433aec3c7930b21ccd87f7fa105385123c5b6b9abe199d9283e6ceb724949279a9951b6614b7c7aacefba1401181545a635a682dc92eb7bf776d9b4f138f94fb05531d243a33621eecfd8e056d1010fc0a958cd41c28245c377e6008adb17fa17cfea745ab30b3e1d3c633c9f94d54acf9e3dd513983bc7047127a09c6337b95975e1c93098aa14e61d8f5d2d74c48c4201f7898751cb9ce6bfbc870da332fe33cd44c62e1b3aa468455565d7351c89b3f44f6565bc772b09ec34cce3f42ea462ff79737779bf1d4c722c803b95aaf11cfbc58d83d40d97bd171d892be9c3ec17566c5a93371ec3b22e2dc98184605f56f60208c4193cb3b05d04e90d08053f7c4c0a1b72af91b842090c9da55f9b91b23fbdbfde757a780ab1bb1b63c2b00f1858af0e466e0a21de4c14b81d8840b3b398b5531d6c110e49d7152fea0fa2ba9390a560690ad68caf029343b96da5eda27eeb6b797cb96138215d730998c8a2d494a5cba67068f07d58cec7b10203010001"
    }
}
