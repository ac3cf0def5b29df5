/*
 * Wraps the Unite partner SDK for one site: it initializes the SDK with a fetched auth token,
 * finds locks in range, pairs them, unlocks them by enabling the latch, and encodes RFID fobs.
 * Each public operation first calls initialize. That call refreshes authToken under a mutex and
 * reconfigures the SDK only when the siteId changes. The operation then looks the lock up with a
 * short retry, pairs it if needed, and runs the SDK flow. Progress goes to caller callbacks as
 * LornenoLockState or LornenoFobEncodingState values, and most failures are logged and turned into
 * ERROR or false. A stale access code found in an error's cause chain triggers one access-code
 * sync and one extra attempt.
 */
package com.elnorel.elnorel.integration

import android.content.Context
import analytics.SmartLockOpenAnalytics
import com.assaabloy.partner_sdk.external.WrapperUniteKit
import com.assaabloy.smartdevicekit.preset.mf.entities.UniteDKError
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import com.elnorel.elnorel.data.repository.LornenoRepository
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.model.domain.analytics.ValueId.SmartLockOpenDoorDeviceType
import com.elnorel.elnorel.model.domain.analytics.ValueId.SmartLockOpenDoorMethod
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.elnorel.elnorel.integration.LornenoAuthRequest
import app.camera.EnvironmentProvider
import errors.ErrorCode.GeneralError
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging3.AppLogger
import app.flow.ops.BlockCardItemModel
import app.flow.ops.CheckLockPairingRequest
import app.flow.ops.EncodeBlockListRFIDInput
import app.flow.ops.EncodeRFIDForEUUseCaseInput
import app.flow.ops.EncodeRFIDForPMUseCaseInput
import app.flow.ops.LatchEnableRequest
import app.flow.ops.LockIdRequest
import app.flow.ops.LockInRangeRequest
import app.flow.ops.PairLockRequest
import pelvovio.EngageState
import pelvovio.PelvoVioModel
import usecase.isComplete
import usecase.isInProgress
import usecase.isStopPairing

/**
 * Holds the SDK wrapper, the repository that supplies auth tokens, the Android context passed to
 * SDK configuration, and the analytics logger called on successful unlocks. environmentProvider
 * selects the endpoint and partner id in createSiteConfig.
 */
class LornenoProvider(
    private val lornenoSDK: WrapperUniteKit,
    private val lornenoRepository: LornenoRepository,
    internal val environmentProvider: EnvironmentProvider,
    internal val firebaseRemoteConfig: FirebaseRemoteConfig,
    private val context: Context,
    private val logOpenDoorUnlockUseCase: SmartLockOpenAnalytics
) {
    /**
     * Serializes initialize so that concurrent callers cannot interleave token refresh and SDK
     * configuration. The lock stays held while performFullInitialization waits for the ready
     * callback, so other initialize calls wait for that too.
     */
    private val initMutex = Mutex()
    /**
     * Assigned only after the SDK reports ready with success, and always together with siteId.
     * Null means no configuration has succeeded yet, which forces the next initialize to do a full
     * setup.
     */
    private var siteConfig: LornenoAuthRequest? = null

    // Tracks the siteId used for the last successful configureWrapperUniteKit call.
    // We skip re-configuration when initialize() is called again with the same siteId.
    private var siteId: String? = null

    // Latest auth token; the site config reads it on demand.
    internal var authToken: String = ""

    companion object

    /**
     * Helper function to handle RFID encoding state updates from the encoding flows
     */
    private fun handleEncodingStep(step: EngageState, callback: (LornenoFobEncodingState) -> Unit) {
        // Maps SDK engage steps to fob states. TimeToEngage becomes TAP_LOCK, InProgress becomes
        // PROCESSING and Completion becomes SUCCESS. Any other step is also reported as
        // PROCESSING, so a step not listed here never produces a terminal state.
        when (step) {

            EngageState.TimeToEngage -> {
                AppLogger.uiLogger.logDebug("LornenoProvider", "Time to engage - user should tap lock")
                callback(LornenoFobEncodingState.TAP_LOCK)
            }

            EngageState.InProgress -> {
                AppLogger.uiLogger.logDebug("LornenoProvider", "Fob encoding in progress")
                callback(LornenoFobEncodingState.PROCESSING)
            }

            EngageState.Completion -> {
                AppLogger.uiLogger.logDebug("LornenoProvider", "Fob encoding completed successfully")
                callback(LornenoFobEncodingState.SUCCESS)
            }

            else -> {
                AppLogger.uiLogger.logDebug("LornenoProvider", "Fob encoding step: $step")
                callback(LornenoFobEncodingState.PROCESSING)
            }
        }
    }

    /** True when the Unite/Partner SDK reports a stale or missing access code for the operation. */
    private fun isUniteAccessError(error: Throwable?): Boolean {
        // Walks the cause chain so that a stale-access-code error wrapped inside another exception
        // is still detected. UniteDKError is matched by comparing its numeric code with the
        // GeneralError code, and DKErrorV2 is matched by the enum value itself. A null error, or a
        // chain with neither match, returns false.
        var current = error
        while (current != null) {
            if (current is UniteDKError && current.code.code == GeneralError.StaleAccessCodeError.code) return true
            if (current is DKErrorV2 && current.code == GeneralError.StaleAccessCodeError) return true
            current = current.cause
        }
        return false
    }

    /**
     * UniteKit setup + configureWrapperUniteKit. Suspends until SDK-ready callback (success or error).
     */
    private suspend fun performFullInitialization(siteId: String): Boolean {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Full initialization of Lorneno SDK siteId=$siteId")
        // LornenoSdkInitListener completes this deferred. It is registered before
        // configureWrapperUniteKit, so the listener is in place as soon as configuration starts.
        val initDeferred = CompletableDeferred<Boolean>()
        lornenoSDK.setReadyCallback(LornenoSdkInitListener(initDeferred))
        val authRequest = createSiteConfig(siteId)
        try {
            lornenoSDK.configureWrapperUniteKit(
                context,
                authRequest
            )
            AppLogger.uiLogger.logDebug("LornenoProvider", "Completed initialization of Lorneno SDK siteId=$siteId")
        } catch (e: Exception) {
            // A throw from configuration returns false without awaiting the deferred and leaves
            // the cached siteConfig and siteId untouched.
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Error initializing Lorneno SDK: ${e.message}")
            return false
        }
        // Suspends with no timeout until the listener completes the deferred. Because initialize
        // holds initMutex during this wait, every other initialize caller waits as well.
        val success = initDeferred.await()
        // Only a true ready signal records the config and siteId. On false the cached values stay
        // as they were, so a later call with this siteId tries full initialization again.
        if (success) {
            this.siteConfig = authRequest
            this.siteId = siteId
        }
        return success
    }

    /**
     * Encodes a block list holding [blockedFobId] through the encoder lock and reports the progress to [callback].
     */
    private suspend fun programBlockFobInternal(
        encoderLockId: String,
        email: String,
        blockedFobId: String,
        callback: (LornenoFobEncodingState) -> Unit
    ) {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Starting block fob: encoderLockId=$encoderLockId, email=$email, blockedFobId=$blockedFobId")

        try {
            // The block list holds one entry that pairs the email with the fob to block, and no
            // central card badge is given.
            val blockList = listOf(BlockCardItemModel(email, blockedFobId))
            lornenoSDK.requireSession().encodeBlockListRfid.execute(
                EncodeBlockListRFIDInput(
                    encoderId = encoderLockId,
                    blockList = blockList,
                    centralCardBadgeId = null
                )
            ).collect { result ->
                result.onSuccess { step ->
                    handleEncodingStep(step.step, callback)
                }
                // A failure emission reports ERROR but the collection continues, so the callback
                // still receives any later steps the flow emits.
                result.onFailure { error ->
                    AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Block fob encoding failed", error)
                    callback(LornenoFobEncodingState.ERROR)
                }
            }
        } catch (e: Exception) {
            // Exceptions from requireSession, execute or the collection are logged and reported as
            // ERROR instead of propagating to the caller.
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Block fob encoding exception: ${e.message}", e)
            callback(LornenoFobEncodingState.ERROR)
        }
    }

    /**
     * Encodes a fob through programmingLockId as the encoder and grants it the listed lockIds. It
     * reports steps and failures to callback in the same way as the block-list flow.
     */
    private suspend fun programFobForPm(
        programmingLockId: String,
        siteId: String,
        lockIds: List<String>,
        fobId: String,
        badgeName: String,
        email: String,
        callback: (LornenoFobEncodingState) -> Unit
    ) {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Starting fob programming for PM: fobId=$fobId, programmingLockId=$programmingLockId, lockIds=$lockIds, siteId=$siteId, email=$email")

        try {
            lornenoSDK.requireSession().encodeRfidForPm.execute(
                EncodeRFIDForPMUseCaseInput(
                    encoderId = programmingLockId,
                    lockIds = lockIds,
                    badgeName = badgeName,
                    badgeId = fobId,
                    email = email,
                    siteId = siteId,
                )
            ).collect { result ->
                result.onSuccess { pmFobResult ->
                    handleEncodingStep(pmFobResult.step, callback)
                }
                result.onFailure { error ->
                    AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Fob encoding failed", error)
                    callback(LornenoFobEncodingState.ERROR)
                }
            }
        } catch (e: Exception) {
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Fob encoding exception: ${e.message}", e)
            callback(LornenoFobEncodingState.ERROR)
        }
    }

    /**
     * Tenant variant of the PM flow: it passes accessIds instead of lockIds to the encodeRfidForEu
     * use case and reports through the same step mapping.
     */
    private suspend fun programFobForTenant(
        programmingLockId: String,
        siteId: String,
        accessIds: List<String>,
        fobId: String,
        badgeName: String,
        email: String,
        callback: (LornenoFobEncodingState) -> Unit
    ) {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Starting fob programming for tenant: fobId=$fobId, programmingLockId=$programmingLockId, accessIds:$accessIds, siteId=$siteId, email=$email")

        try {
            lornenoSDK.requireSession().encodeRfidForEu.execute(
                EncodeRFIDForEUUseCaseInput(
                    encoderId = programmingLockId,
                    accessIds = accessIds,
                    badgeName = badgeName,
                    badgeId = fobId,
                    email = email,
                    siteId = siteId
                )
            ).collect { result ->
                result.onSuccess { stepResponse ->
                    handleEncodingStep(stepResponse.step, callback)
                }
                result.onFailure { error ->
                    AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Fob encoding failed", error)
                    callback(LornenoFobEncodingState.ERROR)
                }
            }
        } catch (e: Exception) {
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Fob encoding exception: ${e.message}", e)
            callback(LornenoFobEncodingState.ERROR)
        }
    }

    /**
     * Shared setup for all Lorneno programming flows: set status to PROCESSING,
     * initialize the SDK, find the programming lock in range, and pair if needed.
     * If any step fails, sets ERROR status and returns. Otherwise invokes [programBlock].
     */
    private suspend fun programLornenoFobWithSetup(
        lockId: String,
        siteId: String,
        callback: (LornenoFobEncodingState) -> Unit,
        programBlock: suspend () -> Unit
    ) {
        // PROCESSING is sent first so the caller shows progress during the token fetch and SDK
        // setup that follow.
        callback(LornenoFobEncodingState.PROCESSING)

        if (!initialize(siteId)) {
            callback(LornenoFobEncodingState.ERROR)
            AppLogger.uiLogger.logWarningMessage("LornenoProvider", "Failed to initialize Lorneno Provider.")
            return
        }

        // Runs at most two scans for the lock, with a 500 ms pause between them. A null result
        // means neither scan found it.
        val lock = retryUntilNotNull<PelvoVioModel>(
            block = { getLockInRange(lockId) },
            retryMessage = "Lock not in range, retrying",
            maxAttempts = 2
        )
        if (lock == null) {
            callback(LornenoFobEncodingState.ERROR)
            AppLogger.uiLogger.logWarningMessage(
                "LornenoProvider",
                "Failed to program fob with siteId=$siteId, " + "and lockId=$lockId. Lock not in range after 2 attempts."
            )
            return
        }

        // START_PAIRING and STOP_PAIRING bracket the pairing attempts whatever their outcome, so
        // on failure STOP_PAIRING arrives before ERROR.
        if (!lock.isPaired) {
            callback(LornenoFobEncodingState.START_PAIRING)
            val paired = retryUntilTrue({ pairLock(lockId) }, "Pairing failed, retrying", maxAttempts = 2)
            callback(LornenoFobEncodingState.STOP_PAIRING)
            if (!paired) {
                callback(LornenoFobEncodingState.ERROR)
                AppLogger.uiLogger.logWarningMessage(
                    "LornenoProvider",
                    "Failed to operate Lorneno lock with siteId=$siteId, " + "and lockId=$lockId. Pairing failed after 2 attempts."
                )
                return
            }
        }

        // Runs only once the SDK is initialized and the lock is in range and paired. The block
        // reports its own progress, SUCCESS or ERROR through the same callback.
        programBlock()
    }

    /**
     * Returns the scanned lock model. Callers read its isPaired flag to decide whether pairing is
     * needed.
     */
    suspend fun getLockInRange(lockId: String): PelvoVioModel? {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Looking for lockId=$lockId")
        // firstOrNull stops the scan at the first batch holding the lock. Batches without it (and a
        // failed scan's empty one) are dropped, and null is returned if the scan ends without a match.
        val hasLock = lornenoSDK.requireSession().checkLockInRange.execute(LockInRangeRequest(10000))
            .mapNotNull { scanResult -> scanResult.listLockScanned.firstOrNull { it.id == lockId } }
            .firstOrNull()

        if (hasLock != null) {
            AppLogger.uiLogger.logDebug(
                "LornenoProvider",
                "Lock is in range! isActivated=${hasLock.isActivated} isPaired=${hasLock.isPaired}"
            )
            return hasLock
        }

        AppLogger.uiLogger.logDebug("LornenoProvider", "Lock is not in range!")
        return null
    }

    /**
     * Uses the same scan request as getLockInRange but emits every lock rather than searching for
     * one id.
     */
    suspend fun getLocksInRange(): Flow<PelvoVioModel?> {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Scanning for all Lorneno locks in range")
        // Each lock of each scanned batch is emitted; unlike getLockInRange, a batch with no lock (a
        // failed scan) is emitted as null, so collectors must handle null items.
        return lornenoSDK.requireSession().checkLockInRange.execute(LockInRangeRequest(10000))
            .transform { scanResult -> scanResult.listLockScanned.ifEmpty { listOf(null) }.forEach { emit(it) } }
    }

    /**
     * Fetches a token on every call, even when reconfiguration is skipped, so authToken stays
     * current for the site config that reads it. A null token returns false and leaves the
     * previous authToken in place. For example, initialize("A") twice only refreshes the token the
     * second time, while a later initialize("B") runs full initialization.
     */
    suspend fun initialize(siteId: String): Boolean = initMutex.withLock {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Begin initialization")
        AppLogger.networkLogger.logDebug("LornenoProvider", "Fetch new Auth Token")
        val token = lornenoRepository.getLornenoAuthToken()
        if (token == null) {
            AppLogger.networkLogger.logErrorMessage("LornenoProvider", "AuthToken is null")
            return false
        }
        AppLogger.networkLogger.logDebug("LornenoProvider", "Auth Token retrieved successfully")
        authToken = token

        // Both checks are needed: with no successful configuration siteConfig is null, and a
        // different siteId means the SDK is configured for another site.
        if (siteConfig != null && siteId == this.siteId) {
            AppLogger.uiLogger.logDebug("LornenoProvider", "siteId unchanged ($siteId), skipping configureWrapperUniteKit; token updated")
            return true
        }

        return performFullInitialization(siteId)
    }

    /**
     * isSuccess reflects the last emission: success then failure gives false, and failure then
     * success gives true. An empty flow returns false. If an exception is thrown after a
     * successful emission, the result stays true.
     */
    suspend fun pairLock(lockId: String): Boolean {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Pair lock.")

        var isSuccess = false
        try {
            lornenoSDK.requireSession().firstTimeSync.execute(
                PairLockRequest(lockId)
            ).collect { result ->
                result.onSuccess {
                    isSuccess = true
                }
                result.onFailure {
                    AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Failed to pair lock with error: ", it)
                    isSuccess = false
                }
            }
        } catch (e: Exception) {
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", "firstTimeSyncUseCase failed.", e)
        }

        return isSuccess
    }

    /**
     * lockId is both the lock to find and pair and the encoder used for the block list.
     */
    suspend fun programBlockFob(lockId: String, siteId: String, email: String, blockedFobId: String, callback: (LornenoFobEncodingState) -> Unit) {
        programLornenoFobWithSetup(lockId, siteId, callback) {
            programBlockFobInternal(lockId, email, blockedFobId, callback)
        }
    }

    /**
     * lockId is the programming lock that is scanned and paired, and lockIds are the locks the
     * encoded fob grants.
     */
    suspend fun programLornenoFobForPm(
        lockId: String,
        siteId: String,
        lockIds: List<String>,
        fobId: String,
        badgeName: String,
        email: String,
        callback: (LornenoFobEncodingState) -> Unit
    ) {
        programLornenoFobWithSetup(lockId, siteId, callback) {
            programFobForPm(lockId, siteId, lockIds, fobId, badgeName, email, callback)
        }
    }

    suspend fun programLornenoFobForTenant(
        lockId: String,
        siteId: String,
        accessIds: List<String>,
        fobId: String,
        badgeName: String,
        email: String,
        callback: (LornenoFobEncodingState) -> Unit,
    ) {
        programLornenoFobWithSetup(lockId, siteId, callback) {
            programFobForTenant(lockId, siteId, accessIds, fobId, badgeName, email, callback)
        }
    }

    /**
     * Follows the same setup as programLornenoFobWithSetup but reports LornenoLockState values.
     * For an unpaired lock, pairing and latch enabling run as one combined SDK flow.
     */
    suspend fun unlockLornenoLock(lockId: String, siteId: String, callback: (LornenoLockState) -> Unit) {
        callback(LornenoLockState.PROCESSING)
        if (!initialize(siteId)) {
            callback(LornenoLockState.ERROR)
            AppLogger.uiLogger.logWarningMessage("LornenoProvider", "Failed to initialize Lorneno Provider.")
            return
        }

        val lock = retryUntilNotNull<PelvoVioModel>(
            block = { getLockInRange(lockId) },
            retryMessage = "Lock not in range, retrying",
            maxAttempts = 2
        )
        if (lock == null) {
            callback(LornenoLockState.ERROR)
            AppLogger.uiLogger.logWarningMessage(
                "LornenoProvider",
                "Failed to operate Lorneno lock with siteId=$siteId, " + "and lockId=$lockId. Lock not in range after 2 attempts."
            )
            return
        }

        // Paired locks go straight to enableLornenoLatch, which sends UNLOCKED or ERROR and logs
        // the analytics event itself.
        if (lock.isPaired) {
            enableLornenoLatch(lockId, callback)
        } else {
            // START_PAIRING is sent once before up to two attempts, but each attempt sends its own
            // STOP_PAIRING, so the callback can receive STOP_PAIRING twice.
            callback(LornenoLockState.START_PAIRING)
            // Each attempt may itself sync access codes and rerun once. Across both attempts that
            // is at most four combined sync-and-latch runs and two access-code syncs.
            val success = retryUntilTrue(
                block = { firstTimeSyncAndEnableLatch(lockId, callback) },
                retryMessage = "First time sync and enable latch failed, retrying",
                maxAttempts = 2
            )
            // UNLOCKED and the analytics event are sent here because this path does not go through
            // enableLornenoLatch.
            if (success) {
                callback(LornenoLockState.UNLOCKED)
                logOpenDoorUnlockUseCase.logOpenDoor(method = SmartLockOpenDoorMethod.BLE, deviceType = SmartLockOpenDoorDeviceType.LORNENO)
            } else {
                callback(LornenoLockState.ERROR)
                AppLogger.uiLogger.logWarningMessage(
                    "LornenoProvider",
                    "Failed to operate Lorneno lock with siteId=$siteId, " +
                        "and lockId=$lockId. First time sync + enable latch failed after 2 attempts."
                )
            }
        }
    }

    /**
     * Retries an async block that returns T? until it returns non-null.
     * Returns the first non-null result, or null if all attempts failed.
     */
    private suspend fun <T> retryUntilNotNull(
        block: suspend () -> T?,
        retryMessage: String,
        maxAttempts: Int,
    ): T? {
        // With maxAttempts = 2: if attempt 0 returns null, it logs "(attempt 2/2)..." and waits
        // 500 ms; if attempt 1 also returns null, it returns null with no further delay. A
        // maxAttempts of zero or less never runs the block.
        repeat(maxAttempts) { attempt ->
            val result = block()
            if (result != null) return result
            // Skips the log and the delay after the last attempt, so a final failure returns at
            // once.
            if (attempt < maxAttempts - 1) {
                AppLogger.uiLogger.logInfo("LornenoProvider", "$retryMessage (attempt ${attempt + 2}/$maxAttempts)...")
                delay(500)
            }
        }
        return null
    }

    /**
     * Retries an async block that returns Boolean until it returns true.
     * Returns true if the block succeeded, false if all attempts failed.
     */
    private suspend fun retryUntilTrue(
        block: suspend () -> Boolean,
        retryMessage: String,
        maxAttempts: Int,
    ): Boolean {
        // Same schedule as retryUntilNotNull: true returns immediately, and false waits 500 ms
        // before the next attempt except after the last one.
        repeat(maxAttempts) { attempt ->
            if (block()) return true
            if (attempt < maxAttempts - 1) {
                AppLogger.uiLogger.logInfo("LornenoProvider", "$retryMessage (attempt ${attempt + 2}/$maxAttempts)...")
                delay(500)
            }
        }
        return false
    }

    /**
     * Runs access-code sync for all locks. Call when the SDK reports
     * an empty or stale access code for the lock being used.
     *
     * @return true if the sync operation completed successfully.
     */
    private suspend fun syncAccessCodes(): Boolean {
       // execute returns a Result here rather than a flow, and its isSuccess is the return value.
       // A throw from requireSession or execute is logged and gives false. It is called only after
       // isUniteAccessError has matched.
       try {
            AppLogger.uiLogger.logDebug("LornenoProvider", "Syncing access codes for all locks")
            val accessCodeSyncResult = lornenoSDK.requireSession().syncAccessCodeForAllLocks.execute()
            accessCodeSyncResult.onSuccess {
                AppLogger.uiLogger.logDebug("LornenoProvider", "Sync access codes completed successfully")
            }
            accessCodeSyncResult.onFailure { throwable ->
                AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Sync access codes failed: ${throwable.message}", throwable)
            }
        return accessCodeSyncResult.isSuccess
        } catch (e: Exception) {
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Sync access codes failed: ${e.message}", e)
            return false
        }
    }

    private fun createSiteConfig(siteId: String): LornenoAuthRequest {
        // The PROD account type selects the production endpoint and partner id, and every other
        // account type gets the other endpoint and partner value.
        val wrapperConfigStage = if (environmentProvider.getEnvironment() == AccountType.PROD) {
            "https://partner.kwiksetunite.com"
        } else {
            "https://partner-beta.kwiksetunite.com"
        }
        val hardcodedSkUUID = if (environmentProvider.getEnvironment() == AccountType.PROD) {
            "YOUR_SK_UUID"
        } else {
            ""
        }
        // Passed as onInvalidSiteId. It only logs the id and changes no provider state.
        val globalErrorCallback: (String) -> Unit = { invalidSiteId ->
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Invalid site ID: $invalidSiteId")
        }
        // The request reads the provider's token on demand, so a refreshed token is used without
        // reconfiguring the SDK.
        return LornenoAuthRequest(
            siteId = siteId,
            provider = this,
            endpointUrl = wrapperConfigStage,
            partnerId = hardcodedSkUUID,
            onInvalidSiteId = globalErrorCallback,
        )
    }

    /**
     * Enables the Lorneno latch for the given lockId. On success sets [LornenoLockState.UNLOCKED]
     * and emits the open door (BLE) analytics event. Retries once on failure; if both attempts fail,
     * sets [LornenoLockState.ERROR].
     */
    private suspend fun enableLornenoLatch(lockId: String, callback: (LornenoLockState) -> Unit) {
        val success = retryUntilTrue(
            block = { enableLatch(lockId) },
            retryMessage = "Enable latch failed, retrying",
            maxAttempts = 2,
        )
        if (success) {
            callback(LornenoLockState.UNLOCKED)
            // The analytics event is logged only after a successful latch, never on ERROR.
            logOpenDoorUnlockUseCase.logOpenDoor(method = SmartLockOpenDoorMethod.BLE, deviceType = SmartLockOpenDoorDeviceType.LORNENO)
        } else {
            callback(LornenoLockState.ERROR)
            AppLogger.uiLogger.logWarningMessage(
                "LornenoProvider",
                "Failed to enable Lorneno latch after 2 attempts for lockId=$lockId",
            )
        }
    }

    /** Enables the latch; on a stale access code, syncs access codes and tries once more. */
    suspend fun enableLatch(lockId: String): Boolean {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Attempt enable latch for lockId=$lockId")
        val attempt = executeEnableLatchAttempt(lockId)
        if (attempt.success) return true
        // A timeout is final for this call. Only a stale-access-code failure leads to one
        // access-code sync and a single extra attempt. Combined with the two attempts in
        // enableLornenoLatch, that is at most 4 latch attempts and 2 syncs.
        if (attempt.timedOut) return false
        val err = attempt.failure ?: return false
        // Any other failure returns false without a sync, which leaves the retry to
        // enableLornenoLatch after its 500 ms pause.
        if (!isUniteAccessError(err)) return false
        AppLogger.uiLogger.logWarningMessage(
            "LornenoProvider",
            "Enable latch: access code empty for lockId=$lockId, syncing access codes then retrying enable latch",
        )
        // If the sync fails, no second latch attempt is made.
        if (!syncAccessCodes()) return false
        return executeEnableLatchAttempt(lockId).success
    }

    /**
     * enableLatch.execute returns a Result, whose callbacks complete the deferred that is awaited
     * inside a 20_000 ms timeout. The call has three outcomes: success as (true, null, false),
     * failure with its throwable as (false, throwable, false), and timeout as (false, null, true).
     */
    private suspend fun executeEnableLatchAttempt(lockId: String): EnableLatchAttemptResult {
        // Declared outside the timeout block so that a failure recorded inside it is still
        // readable after the block returns.
        var latchFailure: Throwable? = null
        val latchResult = withTimeoutOrNull(20_000) {
            val completion = CompletableDeferred<Boolean>()
            val result = lornenoSDK.requireSession().enableLatch.execute(LockIdRequest(lockId))
                    result.onSuccess {
                AppLogger.uiLogger.logDebug("LornenoProvider", "Enable latch success!")
                        completion.complete(true)
                    }
                    result.onFailure { throwable ->
                latchFailure = throwable
                AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Enable latch failed.", throwable)
                        completion.complete(false)
                    }
            completion.await()
        }
        // withTimeoutOrNull returns null only when the timeout expires, because the block itself
        // always yields a Boolean.
        if (latchResult == null) {
            AppLogger.uiLogger.logWarningMessage("LornenoProvider", "Enable latch timed out after 20 seconds for lockId=$lockId")
            return EnableLatchAttemptResult(false, null, true)
        }
        return if (latchResult) {
            EnableLatchAttemptResult(true, null, false)
        } else {
            EnableLatchAttemptResult(false, latchFailure, false)
        }
    }

    /**
     * Applies the same stale-access recovery as enableLatch but has no timeout branch. If the run
     * ends without success and without a recorded failure, for example when the flow finishes
     * without an isComplete emission, it returns false with no sync.
     */
    private suspend fun firstTimeSyncAndEnableLatch(lockId: String, callback: (LornenoLockState) -> Unit): Boolean {
        val first = firstTimeSyncAndEnableLatchOnce(lockId, callback)
        if (first.success) return true
        val err = first.lastFailure ?: return false
        if (!isUniteAccessError(err)) return false
        AppLogger.uiLogger.logWarningMessage(
            "LornenoProvider",
            "First time sync + enable latch: access code empty for lockId=$lockId, syncing access codes then retrying once",
        )
        if (!syncAccessCodes()) return false
        return firstTimeSyncAndEnableLatchOnce(lockId, callback).success
    }

    /**
     * success is true only if an isComplete emission arrives and no later failure emission resets
     * it. In-progress emissions are ignored.
     */
    private suspend fun firstTimeSyncAndEnableLatchOnce(
        lockId: String,
        callback: (LornenoLockState) -> Unit,
    ): FirstTimeSyncLatchAttemptResult {
        var isSuccess = false
        var stopPairingSent = false
        var lastFailure: Throwable? = null

        try {
            val result =
                lornenoSDK.requireSession().firstTimeSyncAndEnableLatch.execute(LatchEnableRequest(lockId))
            result.collect { latchResult ->
                when {
                    latchResult.isInProgress -> {
                    }

                    latchResult.isStopPairing -> {
                        callback(LornenoLockState.STOP_PAIRING)
                        stopPairingSent = true
                    }

                    latchResult.isComplete -> {
                        isSuccess = true
                    }
                }
                // Runs after the when block for the same emission. A failing emission resets
                // isSuccess and records its throwable, so the last failure is the one the caller
                // checks for a stale access code.
                latchResult.onFailure { throwable ->
                    lastFailure = throwable
                    AppLogger.uiLogger.logErrorMessage("LornenoProvider", "First time sync + latch enable failed.", throwable)
                    isSuccess = false
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown instead of being stored as lastFailure, so it reaches the
            // caller and no sync or retry follows.
            if (e is CancellationException) throw e
            lastFailure = e
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", "firstTimeSyncAndEnableLatchUseCase failed.", e)
        } finally {
            // Every START_PAIRING sent by unlockLornenoLock is paired with a STOP_PAIRING, sent
            // either from the stream or here. It is skipped once the coroutine is cancelled so no
            // UI callback runs after cancellation.
            if (!stopPairingSent && coroutineContext.isActive) {
                callback(LornenoLockState.STOP_PAIRING)
                stopPairingSent = true
            }
        }
        return FirstTimeSyncLatchAttemptResult(isSuccess, lastFailure)
    }

    /**
     * timedOut tells a timeout apart from a failure that carried no throwable. Only a failure
     * whose throwable is a stale access error leads to a sync.
     */
    private data class EnableLatchAttemptResult(
        val success: Boolean,
        val failure: Throwable?,
        val timedOut: Boolean,
    )

    /**
     * lastFailure holds the last throwable from the stream or a caught non-cancellation exception,
     * and is null when the run ended without one.
     */
    private data class FirstTimeSyncLatchAttemptResult(
        val success: Boolean,
        val lastFailure: Throwable?,
    )

    /**
     * Returns the pair (isPaired, isActivated). Every failure path returns (false, false), so a
     * failed check looks the same as an unpaired, inactive lock.
     */
    suspend fun checkIsLockPaired(lockId: String): Pair<Boolean, Boolean> {
        AppLogger.uiLogger.logDebug("LornenoProvider", "Check if Lock is Paired. lockId=$lockId")
        /**
         * A throw from requireSession or execute returns (false, false) before the result is read.
         */
        val result = try {
            lornenoSDK.requireSession().checkLockPairingStatus.execute(CheckLockPairingRequest(lockId))
        } catch (e: Exception) {
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", " onFailure to check lock pairing status $e")
            return Pair(false, false)
        }

        /**
         * The returns inside onSuccess and onFailure exit checkIsLockPaired directly, because
         * those Result functions are inline.
         */
        try {
            result.onSuccess { pairingStatusResult ->
                val lockModel = pairingStatusResult.lockModel
                AppLogger.uiLogger.logDebug("LornenoProvider", "Lock isPaired=${lockModel.isPaired}, isActivated=${lockModel.isActivated}")
                return Pair(lockModel.isPaired, lockModel.isActivated)
            }
            result.onFailure { throwable ->
                AppLogger.uiLogger.logErrorMessage("LornenoProvider", " onFailure to check lock pairing status", throwable)
                return Pair(false, false)
            }
        } catch (e: Exception) {
            AppLogger.uiLogger.logErrorMessage("LornenoProvider", " onFailure to check lock pairing status $e")
            return Pair(false, false)
        }
        AppLogger.uiLogger.logErrorMessage("LornenoProvider", "Shouldn't see this...")
        return Pair(false, false)
    }
}
