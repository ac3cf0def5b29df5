/*
 * Enables the latch on a lock, but only after the cloud repository reports the lock as activated.
 * It fetches the lock from the device kit and calls enableLatch. An access-denied failure leads to
 * one access-code sync and a single retry; other failures are passed back. Thrown errors,
 * including cancellations raised by ensureActive, are caught and converted with toSdkError. The
 * calling coroutine's Job is stored in activeJob while execute runs and is cleared when it leaves.
 */
package com.assaabloy.partner_sdk.internal.implementation

import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.partner_sdk.external.error.UniteException
import com.assaabloy.partner_sdk.internal.model.LockActivationState
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import u3.GeneralError
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import logging.Logger2
import app.error2.toDKError as toSdkError
import app.partner.CloudRepository
import app.flow.ops.LockIdOperation as EnableLatchUseCase
import app.flow.ops.LockIdRequest

internal class EnableLatchUseCaseImpl(
    private val cloudRepository: CloudRepository,
    private val uniteSmartDeviceKit: UniteSmartDeviceKit
) : EnableLatchUseCase {

    @Volatile
    private var activeJob: Job? = null

    override suspend fun execute(request: LockIdRequest): Result<Unit> {
        val lockId = request.lockId
        activeJob = currentCoroutineContext().job

        try {
            // runCatching turns anything thrown in the block into a failure for getOrElse to
            // convert. The block itself yields a Result, so a success here wraps that inner
            // Result, which is returned unchanged.
            return runCatching {
                // ensureActive throws CancellationException once the job is cancelled. runCatching
                // catches it too, so a cancellation comes back as a converted failure rather than
                // propagating.
                currentCoroutineContext().ensureActive()
                // Check if lock is activated before attempting to enable latch
                val activationCheckStart = System.currentTimeMillis()
                val activationResult = isActivatedLock(lockId)
                // Wall-clock elapsed time for the log only, e.g. start 1000 and end 1250 gives
                // 250ms.
                val activationCheckDuration = System.currentTimeMillis() - activationCheckStart
                if (activationResult.isFailure) {
                    Logger2.forest.debug("isActivatedLock FAILED in ${activationCheckDuration}ms for lock: $lockId - ${activationResult.exceptionOrNull()?.message}")
                    // Rethrown so getOrElse logs and converts it; the !! holds because isFailure
                    // guarantees an exception.
                    throw activationResult.exceptionOrNull()!!
                }
                Logger2.forest.verbose("isActivatedLock SUCCESS in ${activationCheckDuration}ms for lock: $lockId")

                currentCoroutineContext().ensureActive()
                Logger2.forest.verbose("Fetching lock information from UniteSmartDeviceKit SDK")
                val lock = uniteSmartDeviceKit.getLock(lockId)
                Logger2.forest.info("Starting latch enable operation for lock ID: $lockId")

                val enableStart = System.currentTimeMillis()
                val enableResult = lock.enableLatch()
                val duration = System.currentTimeMillis() - enableStart
                // Checked after the call returns, so a cancellation during enableLatch discards
                // its result.
                currentCoroutineContext().ensureActive()
                enableResult.fold(
                    onSuccess = {
                        Logger2.forest.verbose("enableLatch SUCCESS in ${duration}ms")
                        Result.success(Unit)
                    },
                    onFailure = { e ->
                        Logger2.forest.logThrowableWithMessage(
                            e, "enableLatch FAILED in ${duration}ms: ${e.message}"
                        )

                        // An access-denied error may mean a stale access code: sync it and retry once
                        if (e is DKErrorV2 && e.code == GeneralError.AccessDeniedError) {
                            Logger2.forest.error("enableLatch: AccessDenied — syncing access code and retrying...")
                            currentCoroutineContext().ensureActive()
                            // The sync is attempted at most once per execute, and the retry below
                            // runs only if the sync succeeds. The retry's outcome is returned
                            // as-is, with its value mapped to Unit.
                            uniteSmartDeviceKit.syncAccessCode(lock.id, true).fold(
                                onSuccess = {
                                    Logger2.forest.verbose("syncAccessCode SUCCESS for lock: ${lock.id}, retrying enableLatch...")
                                    currentCoroutineContext().ensureActive()

                                    val retryStart = System.currentTimeMillis()
                                    val retryResult = lock.enableLatch()
                                    val retryDuration = System.currentTimeMillis() - retryStart
                                    Logger2.forest.verbose(
                                        "enableLatch (retry) finished in ${retryDuration}ms, success=${retryResult.isSuccess}"
                                    )
                                    retryResult.map { }
                                },
                                onFailure = { syncEx ->
                                    Logger2.forest.logThrowableWithMessage(
                                        syncEx, "syncAccessCode FAILED for lock: ${lock.id}: ${syncEx.message}"
                                    )
                                    Result.failure(syncEx)
                                }
                            )
                        } else {
                            // Returned rather than thrown, so failures other than access-denied
                            // skip the toSdkError conversion.
                            Result.failure(e)
                        }
                    }
                )
            }.getOrElse { t ->
                Logger2.forest.logThrowableWithMessage(t, "execute failed for lock: $lockId - ${t.message}")
                // Reached only for thrown errors: the activation failure, cancellations, or
                // exceptions from getLock or the device kit calls.
                Result.failure(t.toSdkError())
            }
        } finally {
            // Runs on every exit path, including the returns inside the try.
            activeJob = null
        }
    }

    /**
     * Gets a Result from getDeviceInfo and maps it to success only when the reported state equals
     * ACTIVATED.value.
     */
    private suspend fun isActivatedLock(lockId: String): Result<Unit> {
        val activationStateResult = cloudRepository.getDeviceInfo(lockId)
        if (activationStateResult.isSuccess) {
            val activationState = activationStateResult.getOrThrow()
            // Any other state value, e.g. a lock not yet activated, becomes a
            // LOCK_NOT_IN_ACTIVATED_STATE failure.
            if (activationState != LockActivationState.ACTIVATED.value) {
                return Result.failure(UniteException(UniteError.LOCK_NOT_IN_ACTIVATED_STATE))
            }
            return Result.success(Unit)
        }
        // A failed repository call is passed on with its own exception.
        return Result.failure(
            activationStateResult.exceptionOrNull() ?: GeneralError.create("No exception found")
        )
    }
}
