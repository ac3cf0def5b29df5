/*
 * Drives one Bluetooth unlock at a time for a smart lock and reports progress through stateFlow.
 * Setup comes first: initTalleVo fetches an auth token and an API key and configures the SDK's
 * global August object. After that, operateLock renews the token when it is due, loads the lock
 * from the cache or the server, and builds and opens a connection. It then reads the lock
 * position, sends unlock, and, once past its busy guard, ends with reset, which syncs credentials
 * and logs, closes the connection and clears the per-operation fields. The lock, yaleLockBleStatus
 * and isOperationInProgress fields carry data between these steps, while state separately tracks
 * SDK setup. Failures are logged and emitted as ErrorResult instead of being thrown.
 */
package com.elnorel.elnorel.integration

import analytics.SmartLockOpenAnalytics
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
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.repository.YaleLockRepository
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.model.domain.analytics.ValueId.SmartLockOpenDoorDeviceType
import com.elnorel.elnorel.model.domain.analytics.ValueId.SmartLockOpenDoorMethod
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.camera.EnvironmentProvider
import analytics.events.ErrorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import app.lock5.YaleLockCache
import logging3.AppLogger
import yale.ble.BluetoothResult
import yale.ble.YaleLockBleStatus
import yale.ble.YaleRequestParams
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class YaleLockProvider(
    private val yaleLockCache: YaleLockCache,
    private val environmentProvider: EnvironmentProvider,
    private val logOpenDoorUnlockUseCase: SmartLockOpenAnalytics,
    private val yaleLockRepository: YaleLockRepository,
) {
    /**
     * The lock last loaded by operateLock. unlock, createLockConnection and
     * createYaleLockConnection read it instead of taking a parameter, so operateLock must assign
     * it before calling them. reset does not clear it.
     */
    private var lock: Lock? = null
    /**
     * Non-null only from a successful createYaleLockConnection until reset. While it is null,
     * tryCloseConnection and updateBleConnectionState only log.
     */
    private var yaleLockBleStatus: YaleLockBleStatus? = null
    /**
     * Set by operateLock after its guard and cleared only at the end of reset. A second call made
     * while one is running therefore gets an ErrorResult instead of opening a second connection.
     */
    private var isOperationInProgress = false
    /**
     * Zero makes the first refreshTokenIfExpired fetch a token, unless initTalleVo already set
     * an expiry.
     */
    private var tokenExpiryTime = 0L

    /**
     * SDK setup state, independent of the Bluetooth flow. It moves through Uninitialized,
     * Initializing, Initialized, Error and Stopped, and changes only via updateState.
     */
    private var state: AccountEvent = AccountEvent.Uninitialized

    private val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Starts at LoadingResult. As a StateFlow it keeps only the latest value and drops an emission
     * equal to the current one, so collectors see states rather than every event.
     */
    private val mutableState: MutableStateFlow<BluetoothResult> = MutableStateFlow(BluetoothResult.LoadingResult)
    val stateFlow: StateFlow<BluetoothResult> = mutableState.asStateFlow()

    companion object {
        // Subtracted from the server's expires-in so that the token is renewed one minute early.
        private val TOKEN_REFRESH_MARGIN = 60.toDuration(DurationUnit.SECONDS)
    }

    /**
     * Checked before each operation. On failure tokenExpiryTime stays unchanged, so the next
     * operation retries. The current one continues with the old token, because nothing is thrown
     * here.
     */
    private suspend fun refreshTokenIfExpired() {
        if (System.currentTimeMillis() >= tokenExpiryTime) {
            AppLogger.coreLogger.logInfo("YaleLockProvider", "Yale auth token expired, fetching a new one")
            val auth = yaleLockRepository.getYaleAuthToken()
            if (auth != null) {
                August.updateAccessToken(auth.accessToken)
                tokenExpiryTime = tokenExpiryFrom(auth.expiresIn)
            } else {
                AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Failed to refresh Yale auth token")
            }
        }
    }

    /**
     * Runs from operateLock's finally block. The synchronizers are given the open connection, so
     * they run before tryCloseConnection closes it. updateBleConnectionState(false) must run
     * before the status is nulled, since it emits nothing without one. The busy flag is cleared
     * last, which lets the next lock operate.
     */
    private suspend fun reset() {
        AppLogger.coreLogger.logInfo("YaleLockProvider", "Reset isOperationInProgress for next lock")

        yaleLockBleStatus?.let {
            synchronizeCredentialsAndLockLogs(it.connection)
        }

        tryCloseConnection()
        updateBleConnectionState(false)
        yaleLockBleStatus = null
        isOperationInProgress = false
    }

    /**
     * Switches to the IO dispatcher. Lock events are uploaded only after credential sync returns
     * Success. Every exception is caught here, so a sync problem never stops the close that
     * follows in reset.
     */
    private suspend fun synchronizeCredentialsAndLockLogs(connection: Connection) {
        withContext(Dispatchers.IO) {
            AppLogger.coreLogger.logInfo("YaleLockProvider", "synchronizeCredentialsAndLockLogs")
            try {
                val synchronizer = CredentialsSynchronizer(connection)
                val synchronizerResult = synchronizer.sync()
                if (synchronizerResult is AuResult.Success) {
                    AppLogger.coreLogger.logInfo("YaleLockProvider", "CredentialsSynchronizer Success")
                    val lockLogSynchronizer = LockLogSynchronizer(connection)
                    lockLogSynchronizer.uploadLockEvents()
                    AppLogger.coreLogger.logInfo("YaleLockProvider", "LockLogSynchronizer uploadLockEvents completed")
                } else {
                    AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Sync Failed")
                }
            } catch (e: Exception) {
                AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Error during synchronization: ${e.message}", e)
            }
        }
    }

    /**
     * Marks the shared status object as disconnected before closing it. A failed close is only
     * logged, so reset still goes on to emit the disconnected state and clear its fields.
     */
    private suspend fun tryCloseConnection() {
        val bleStatus = yaleLockBleStatus
        if (bleStatus == null) {
            AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "No yaleLockBleStatus status found")
            return
        }
        AppLogger.coreLogger.logInfo("YaleLockProvider", "Closing connection for lock ID: ${bleStatus.lockId}")
        try {
            bleStatus.isBleConnected = false
            bleStatus.connection.close()
            AppLogger.coreLogger.logInfo("YaleLockProvider", "Successfully closed connection for lock ID: ${bleStatus.lockId}")
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Error while closing connection for lock ID: ${bleStatus.lockId}: ${e.message}", e)
        }
    }

    /**
     * The result parameter is the connection-open result that reported the lock position. That
     * result, not the unlock result, is emitted in ResultReceived on success, along with the
     * analytics event. A non-success unlock goes to handleUnlockFailure, and exceptions emit
     * ErrorResult. If lock is null it returns false without emitting anything.
     */
    private suspend fun unlock(connection: Connection, request: YaleRequestParams, result: AuResult<*>): Boolean {
        try {
            val currentLock = lock ?: return false
            val operator = OperatorV1(currentLock, connection)
            val unlockResult = operator.unlock()
            if (unlockResult is AuResult.Success) {
                AppLogger.coreLogger.logInfo("YaleLockProvider", "Successfully unlocked ${request.yaleLockId}")
                logOpenDoorUnlockUseCase.logOpenDoor(SmartLockOpenDoorMethod.BLE, SmartLockOpenDoorDeviceType.YALE)
                mutableState.emit(BluetoothResult.ResultReceived(request.itemId, result))
                return true
            } else {
                handleUnlockFailure(unlockResult, request)
            }
            return false
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Error while unlocking: ${e.message}")
            mutableState.emit(BluetoothResult.ErrorResult(request))
            return false
        }
    }

    /**
     * Wraps createLockConnection on the IO dispatcher. Only when a connection is made does it
     * record yaleLockBleStatus with the caller's itemId, which later state emissions and teardown
     * rely on.
     */
    private suspend fun createYaleLockConnection(itemId: Int): Connection? {
        return withContext(Dispatchers.IO) {
            val yaleLockId = lock?.id
            if (yaleLockId == null) {
                AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "YaleLock ID is null, unable to create connection")
                return@withContext null
            }
            AppLogger.coreLogger.logInfo("YaleLockProvider", "createYaleLockConnection: $yaleLockId")
            createLockConnection()?.also { connection ->
                yaleLockBleStatus = YaleLockBleStatus(
                    itemId = itemId,
                    lockId = yaleLockId,
                    connection = connection,
                )
            }
        }
    }

    /**
     * Does the same factory call as createConnection, but a thrown exception becomes a logged
     * null.
     */
    private fun createLockConnection(): Connection? {
        val currentLock = lock
        if (currentLock == null) {
            AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Yale lock is null, cannot create connection")
            return null
        }
        AppLogger.coreLogger.logInfo("YaleLockProvider", "Establishing connection for lock: ${currentLock.name} id: ${currentLock.id}")
        return try {
            val decorators = arrayOf(ReportOperationDecorator::class.java)
            ConnectionFactory.createLockConnectionWithDecorators(currentLock, arrayOf(*decorators))
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Failed to create connection for lock: ${currentLock.name} (id: ${currentLock.id})", e)
            null
        }
    }

    // Expiry moment in millis, set a margin before the token really expires but never earlier than now.
    private fun tokenExpiryFrom(expiresInSeconds: Int?): Long {
        // A missing expires-in yields Long.MAX_VALUE, so refreshTokenIfExpired never fetches again
        // until a later token sets a finite expiry.
        if (expiresInSeconds == null) return Long.MAX_VALUE
        val now = System.currentTimeMillis()
        // Example: expiresIn 3600 gives 3600 s minus 60 s, so now plus 3,540,000 ms. An expiresIn
        // of 30 gives minus 30 s, which is coerced up to now, so the next check fetches again.
        return ((expiresInSeconds.toDuration(DurationUnit.SECONDS) - TOKEN_REFRESH_MARGIN).inWholeMilliseconds + now).coerceAtLeast(now)
    }

    private suspend fun updateBleConnectionState(isBleConnected: Boolean) {
        AppLogger.coreLogger.logInfo("YaleLockProvider", "Lock ${lock?.id}, connection state changed: isBleConnected=$isBleConnected")

        // Without a recorded connection this only logs and emits nothing.
        val bleStatus = yaleLockBleStatus ?: return

        // Emits a copy with the new flag. The stored status object itself is not changed here.
        val newBleStatus = bleStatus.copy(
            lockId = bleStatus.lockId,
            isBleConnected = isBleConnected,
        )

        mutableState.emit(BluetoothResult.BluetoothStateUpdate(newBleStatus.lockId, newBleStatus))
    }

    /**
     * Per-request failure path. Unlike the public reportError, it emits ErrorResult to stateFlow
     * and leaves the account state alone.
     */
    private suspend fun reportError(description: String, request: YaleRequestParams, throwable: Throwable?) {
        val readableError = throwable?.message ?: "No additional error details"
        AppLogger.coreLogger
            .logErrorMessage("YaleLockProvider", "$description - Lock ID: ${request.yaleLockId}, Error: $readableError")
        mutableState.emit(BluetoothResult.ErrorResult(request))
    }

    private suspend fun handleOperationResult(
        result: AuResult<*>,
        connection: Connection,
        request: YaleRequestParams,
    ) {
        when (result) {
            is AuResult.Success -> {
                // Casts the open result's value. A value that is not a LockPosition throws
                // ClassCastException, which operateLock catches and reports.
                when (result.value as LockPosition) {
                    is LockPosition.Locked -> {
                        unlock(connection, request, result)
                    }
                    is LockPosition.Unlocked -> {
                        // Unlocked still sends unlock, so an already open lock produces the same
                        // ResultReceived emission as a locked one.
                        AppLogger.coreLogger
                            .logInfo("YaleLockProvider", "Lock is already unlocked. Sending unlock command to trigger lock notification.")
                        unlock(connection, request, result)
                    }
                    else -> {
                        AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Unhandled lock position: ${result.value}")
                        reportError("Unhandled lock position.", request, null)
                    }
                }
            }
            is AuResult.Failure -> {
                AppLogger.coreLogger
                    .logWarningMessage("YaleLockProvider", "Failure during operation, error: ${result.error.message}")
                reportError("Operation error.", request, result.error)
            }
            else -> {
                AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Unexpected lock status.")
                reportError("Unexpected lock status.", request, null)
            }
        }
    }

    /**
     * Only Failure results are handled. Any other non-success result returns here with nothing
     * emitted.
     */
    private suspend fun handleUnlockFailure(
        unlockResult: AuResult<*>,
        request: YaleRequestParams,
    ) {
        if (unlockResult !is AuResult.Failure) return

        val error = unlockResult.error

        AppLogger.coreLogger
            .logWarningMessage("YaleLockProvider", "Failed to unlock ${request.yaleLockId}: ${error.message}")

        val message = error.message
        // Example: an error whose message is "unknown_error: timeout", or one with no message,
        // matches case-insensitively. It is only logged, so collectors see no ErrorResult for it.
        val shouldIgnore = error is UnknownError || message == null || message.contains("UNKNOWN_ERROR", ignoreCase = true)

        if (shouldIgnore) {
            AppLogger.coreLogger.logInfo("YaleLockProvider", "Ignored UNKNOWN_ERROR during unlock.")
        } else {
            mutableState.emit(BluetoothResult.ErrorResult(request))
        }
    }

    /**
     * The public entry point for one unlock. The state flow emits, in order, a connected state,
     * then ResultReceived or ErrorResult, then a disconnected state from reset.
     */
    suspend fun operateLock(request: YaleRequestParams) {
        AppLogger.coreLogger.logInfo("YaleLockProvider", "operateLock()")
        // This guard sits outside the try block, so a rejected call never reaches finally and
        // cannot reset the fields of the operation that is already running.
        if (isOperationInProgress) {
            AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Simultaneous lock operation not permitted.")
            reportError("Another operation is in progress.", request, null)
            return
        }
        isOperationInProgress = true
        try {
            // Runs before any SDK call so that the lock fetch and the connection use a current
            // access token.
            refreshTokenIfExpired()
            lock = getLock(request.yaleLockId)
            if (lock == null) {
                AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Lock not found for ID: ${request.yaleLockId}")
                reportError("Lock not found.", request, null)
                return
            }
            val lockId = lock?.id
            if (lockId == null) {
                AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Lock ID is null for the retrieved lock.")
                reportError("Invalid lock ID.", request, null)
                return
            }
            val connection = createYaleLockConnection(request.itemId)
            if (connection == null) {
                AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Failed to create connection for lockId: $lockId")
                reportError("Failed to create connection.", request, null)
                return
            }
            // A null result means open threw an exception. A non-null Failure is passed on and
            // reported by handleOperationResult.
            val result = openLockConnection(connection)
            if (result == null) {
                AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Failed to open a lock connection for lockId: $lockId")
                reportError("Failed to open a lock connection.", request, null)
                return
            }
            handleOperationResult(result, connection, request)
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Error in operateLock: ${e.message}")
            reportError("Operate Lock - Exception occurred.", request, e)
        } finally {
            // Runs after every return and exception inside the try block, so the connection is
            // closed and the busy flag cleared in all cases.
            reset()
        }
    }

    /** A lock that the home tab could not set up puts the provider in the error state. */
    fun reportError(error: YaleLockError) {
        AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Yale lock error: ${error.message}")
        updateState(AccountEvent.Error(error.message))
    }

    fun updateState(state: AccountEvent) {
        this.state = state
        AppLogger.coreLogger.logInfo("YaleLockProvider", "Provider state updated to: ${this.state}")
    }

    /**
     * Unlike the private sync used in reset, this stays on the caller's dispatcher, lets
     * exceptions propagate and returns the credential sync result. Lock events are uploaded only
     * when that result is Success.
     */
    suspend fun synchronizeLock(connection: Connection) : AuResult<*>? {
        val synchronizer = CredentialsSynchronizer(connection)
        val synchronizerResult = synchronizer.sync()
        if (synchronizerResult is AuResult.Success) {
            val lockLogSynchronizer = LockLogSynchronizer(connection)
            lockLogSynchronizer.uploadLockEvents()
            AppLogger.coreLogger.logInfo("YaleLockDetailsViewModel", "Sync success")
        } else {
            AppLogger.coreLogger.logInfo("YaleLockDetailsViewModel", "Sync failed")
        }
        return synchronizerResult
    }

    /**
     * A null connection is a no-op.
     */
    suspend fun closeConnection(connection: Connection?) {
        connection?.close()
    }

    /**
     * Retrieves a lock from the cache or remote repository based on the given lock ID.
     *
     * @param yaleLockId The unique identifier of the lock.
     * @return The lock object if found, or null if not found or an error occurs.
     */
    suspend fun getLock(yaleLockId: String): Lock? = withContext(Dispatchers.IO) {
        try {
            AppLogger.coreLogger.logInfo("YaleLockProvider", "getLock:$yaleLockId")
            // A cache hit returns without any network call.
            val lockCache = yaleLockCache.getLock(yaleLockId)
            if (lockCache != null) {
                return@withContext lockCache
            } else {
                // Only a Success result is cached. A failure is not stored, so the next call asks
                // the server again.
                val result = August.remoteRepo.lock(yaleLockId)
                if (result is AuResult.Success) {
                    AppLogger.coreLogger.logInfo("YaleLockProvider", "Lock [$yaleLockId] retrieved from remote repository.")
                    yaleLockCache.putLock(yaleLockId, result.value)
                    return@withContext result.value
                } else {
                    AppLogger.coreLogger.logWarningMessage("YaleLockProvider", "Unable to retrieve lock [$yaleLockId]")
                    null
                }
            }
        } catch (e: IllegalStateException) {
            AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Error retrieving lock [$yaleLockId]: ${e.message}", e)
            null
        }
    }

    /**
     * The throwing variant of createLockConnection. It neither records yaleLockBleStatus nor
     * catches factory exceptions.
     */
    fun createConnection(lock: Lock): Connection {
        AppLogger.coreLogger.logInfo("YaleLockProvider", "Creating connection for lock: ${lock.name} id: ${lock.id}")
        val decorators = arrayOf(ReportOperationDecorator::class.java)
        return ConnectionFactory.createLockConnectionWithDecorators(lock, arrayOf(*decorators))
    }

    suspend fun openLockConnection(connection: Connection): AuResult<*>? {
        AppLogger.coreLogger.logInfo("YaleLockProvider", "Open connection")
        return try {
            // Emits the connected state before open is attempted, provided a status has been
            // recorded. If open throws, the result is null and that emission is left as it was.
            updateBleConnectionState(true)
            connection.open()
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "openLockConnection ${e.message}", e)
            null
        }
    }

    suspend fun initTalleVo() {
        // Setup runs only from Uninitialized or Stopped. After an Error, calls are ignored until
        // onStop or updateState changes the state.
        if (state is AccountEvent.Uninitialized || state is AccountEvent.Stopped) {
            AppLogger.coreLogger.logInfo("YaleLockProvider", "Provider state changing to Initializing")
            updateState(AccountEvent.Initializing)
            try {
                val auth = yaleLockRepository.getYaleAuthToken()
                if (auth != null) {
                    val environment = environmentProvider.getEnvironment()
                    // The production environment reads one remote config key and every other
                    // environment reads the dev key.
                    val keyPath = if (environment == AccountType.PROD) "yale_api_key" else "yale_api_key_dev"
                    val apiKey = firebaseRemoteConfig.getString(keyPath)
                    // An empty key leaves the SDK unconfigured and puts the provider in Error.
                    if (apiKey.isNotEmpty()) {
                        var tokenError = false
                        // The trailing lambda is the SDK's token-expired callback. It sets Error
                        // and raises tokenError.
                        August.setConfiguration(
                            ElnoRelApplication.getInstance().applicationContext,
                            EnvironmentConfiguration(
                                "https://api-production.bradalia.com/",
                                apiKey,
                                "30820222300d06092a864886f70d01010105000382020f003082020a0282020100c048da8f03fe5be32cbaa8d60f6b83174a1a531f5983d4c9a98a051b47de68ee0f4a035a1e36d907f6570f4dc37f28a274f4c9ace182585f3d1eaaaacd53bca988ab3e93869b4c56981d282d7d7e86e42fd0a640e7c6118f9c5efff0130365694cb0fd6d8f1edc52952eceb593c4d3822086a8a00150c1bcf91bac65635da4801acbf511f87c75be64ffbbaf231a3e15e88bfa3433aec3c7930b21ccd87f7fa105385123c5b6b9abe199d9283e6ceb724949279a9951b6614b7c7aacefba1401181545a635a682dc92eb7bf776d9b4f138f94fb05531d243a33621eecfd8e056d1010fc0a958cd41c28245c377e6008adb17fa17cfea745ab30b3e1d3c633c9f94d54acf9e3dd513983bc7047127a09c6337b95975e1c93098aa14e61d8f5d2d74c48c4201f7898751cb9ce6bfbc870da332fe33cd44c62e1b3aa468455565d7351c89b3f44f6565bc772b09ec34cce3f42ea462ff79737779bf1d4c722c803b95aaf11cfbc58d83d40d97bd171d892be9c3ec17566c5a93371ec3b22e2dc98184605f56f60208c4193cb3b05d04e90d08053f7c4c0a1b72af91b842090c9da55f9b91b23fbdbfde757a780ab1bb1b63c2b00f1858af0e466e0a21de4c14b81d8840b3b398b5531d6c110e49d7152fea0fa2ba9390a560690ad68caf029343b96da5eda27eeb6b797cb96138215d730998c8a2d494a5cba67068f07d58cec7b10203010001",
                                auth.accessToken,
                            ),
                            true,
                        ) {
                            AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "token expired")
                            updateState(AccountEvent.Error("Token expired"))
                            tokenError = true
                        }
                        // If the callback has already run by the time setConfiguration returns,
                        // setup stops here in Error and no expiry is recorded.
                        if (tokenError) return
                        // Records the token's refresh moment so that the first operateLock does
                        // not fetch a token again.
                        tokenExpiryTime = tokenExpiryFrom(auth.expiresIn)
                        AppLogger.coreLogger.logInfo("YaleLockProvider", "Provider state changing to Initialized")
                        updateState(AccountEvent.Initialized)
                    } else {
                        AppLogger.coreLogger
                            .logErrorMessage("YaleLockProvider", "Yale API key is missing, cannot configure August SDK")
                        ErrorUtils.reportError(IllegalStateException("Yale API key is missing"), "YaleLockProvider")
                        updateState(AccountEvent.Error("Yale API key is missing"))
                    }
                } else {
                    AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Failed to fetch Yale auth token")
                    updateState(AccountEvent.Error("Failed to fetch Yale auth token"))
                }
            } catch (e: Exception) {
                // Any exception during setup becomes Error. It is both logged and passed to
                // ErrorUtils, and like any Error it blocks re-running until onStop.
                AppLogger.coreLogger.logErrorMessage("YaleLockProvider", "Initialization failed: ${e.message}", e)
                ErrorUtils.reportError(e, "YaleLockProvider")
                updateState(AccountEvent.Error("Initialization failed: ${e.message}"))
            }
        } else {
            AppLogger.coreLogger.logInfo("YaleLockProvider", "Provider is already initialized or initializing")
        }
    }

    /**
     * True only after a complete setup. Error, Initializing and Stopped all return false.
     */
    fun isInitialized() = state is AccountEvent.Initialized

    /**
     * Stopped allows initTalleVo to run again.
     */
    fun onStop() {
        AppLogger.coreLogger.logInfo("YaleLockProvider", "onStop()")
        updateState(AccountEvent.Stopped)
    }
}
