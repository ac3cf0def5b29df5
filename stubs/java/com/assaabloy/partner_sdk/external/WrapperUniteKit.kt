package com.assaabloy.partner_sdk.external

import android.content.Context
import app.flow.ops.CheckLockPairingRequest
import app.flow.ops.EncodeBlockListRFIDInput
import app.flow.ops.EncodeRFIDForEUUseCaseInput
import app.flow.ops.EncodeRFIDForPMUseCaseInput
import app.flow.ops.LatchEnableRequest
import app.flow.ops.LockIdRequest
import app.flow.ops.LockInRangeRequest
import app.flow.ops.PairLockRequest
import app.flow.ops.StepResponse
import app.partner.ApiConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import partner.ApiInitListener
import pelvovio.PelvoVioModel

/**
 * Stand-in for the partner lock SDK's wrapper (first commit: src/main/java/com/assaabloy/
 * partner_sdk/external/WrapperUniteKit.kt, left out with the SDK's core: its UniteSmartDeviceKit,
 * synchronizers, cloud client and use-case implementations do not compile, see README, part M).
 * It keeps the wrapper's contract with integration.LornenoProvider: a site is configured once, the
 * ready callback hears whether the setup worked (a site, a token and an API key are needed; a
 * missing one is reported to the site config as the SDK would), and the session hands out the
 * use cases. The locks are devices that this project does not rebuild: the session answers as a
 * phone with no lock of this SDK in range. A scan runs for the request's time and finds nothing,
 * and every operation on a lock fails with [LockNotInRangeException].
 */
class WrapperUniteKit {

    private var readyCallback: ApiInitListener? = null
    private var session: Session? = null

    fun setReadyCallback(callback: ApiInitListener) {
        readyCallback = callback
    }

    suspend fun configureWrapperUniteKit(context: Context, data: ApiConfig) {
        if (session != null) {
            readyCallback?.onSdkReady(true)
            return
        }
        when {
            data.currentSiteId.isBlank() -> data.onInvalidSiteId(data.currentSiteId)
            data.authToken.isBlank() -> data.onTokenInvalid(data.authToken)
            data.apiKey.isNotBlank() -> session = Session()
        }
        readyCallback?.onSdkReady(session != null)
    }

    /** Throws until [configureWrapperUniteKit] has succeeded. */
    fun requireSession(): Session = session!!

    class LockNotInRangeException(lockId: String) : IllegalStateException("Lock $lockId is not in range")

    /** What the encoding and latch streams report while they run. */
    class LatchProgress(
        val isInProgress: Boolean = false,
        val isStopPairing: Boolean = false,
        val isComplete: Boolean = false,
        private val failure: Throwable? = null,
    ) {
        inline fun onFailure(action: (Throwable) -> Unit) {
            exceptionOrNull()?.let(action)
        }

        fun exceptionOrNull(): Throwable? = failure
    }

    class PairingStatus(val lockModel: PelvoVioModel)

    class Session {
        val checkLockInRange = LockScan()
        val checkLockPairingStatus = PairingStatusCheck()
        val firstTimeSync = FirstTimeSync()
        val enableLatch = LatchEnable()
        val firstTimeSyncAndEnableLatch = SyncAndLatchEnable()
        val syncAccessCodeForAllLocks = AccessCodeSync()
        val encodeBlockListRfid = BlockListEncoding()
        val encodeRfidForPm = PmFobEncoding()
        val encodeRfidForEu = TenantFobEncoding()
    }

    class LockScan {
        fun execute(request: LockInRangeRequest): Flow<Result<PelvoVioModel>> = flow {
            delay(request.timeoutMs)
        }
    }

    class PairingStatusCheck {
        fun execute(request: CheckLockPairingRequest): Result<PairingStatus> =
            Result.failure(LockNotInRangeException(request.lockId))
    }

    class FirstTimeSync {
        fun execute(request: PairLockRequest): Flow<Result<Unit>> =
            flowOf(Result.failure(LockNotInRangeException(request.lockId)))
    }

    class LatchEnable {
        fun execute(request: LockIdRequest): Result<Unit> = Result.failure(LockNotInRangeException(request.lockId))
    }

    class SyncAndLatchEnable {
        fun execute(request: LatchEnableRequest): Flow<LatchProgress> =
            flowOf(LatchProgress(failure = LockNotInRangeException(request.lockId)))
    }

    /** With no lock in range there is no lock to hand new access codes to. */
    class AccessCodeSync {
        fun execute(): Result<Unit> = Result.success(Unit)
    }

    class BlockListEncoding {
        fun execute(input: EncodeBlockListRFIDInput): Flow<Result<StepResponse>> =
            flowOf(Result.failure(LockNotInRangeException(input.encoderId)))
    }

    class PmFobEncoding {
        fun execute(input: EncodeRFIDForPMUseCaseInput): Flow<Result<StepResponse>> =
            flowOf(Result.failure(LockNotInRangeException(input.encoderId)))
    }

    class TenantFobEncoding {
        fun execute(input: EncodeRFIDForEUUseCaseInput): Flow<Result<StepResponse>> =
            flowOf(Result.failure(LockNotInRangeException(input.encoderId)))
    }
}
