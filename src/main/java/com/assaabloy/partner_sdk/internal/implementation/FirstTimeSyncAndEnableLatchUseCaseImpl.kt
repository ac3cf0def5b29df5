/*
 * Pairs a lock and enables its latch, reporting progress as a flow of results, but only once the
 * cloud reports the lock as activated. execute fetches the lock from the device kit, checks its
 * activation state through the cloud repository, then maps each handshake step from the kit's
 * pair-and-enable flow to a ProcessUpdate. Failures before the flow starts, inside a step result,
 * or thrown by the flow are all emitted as failed Results converted with toGeneralError, never
 * thrown to the caller.
 */
package com.assaabloy.partner_sdk.internal.implementation

import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.partner_sdk.external.error.UniteException
import com.assaabloy.partner_sdk.internal.model.LockActivationState
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import app.error2.toDKError as toGeneralError
import u3.GeneralError
import app.handshake.HandshakeState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import logging.Logger
import app.partner.CloudRepository
import app.flow.ops.LatchEnableOperation as FlowOperationF
import app.flow.ops.LatchEnableRequest
import app.flow.ops.ProcessState
import usecase.ProcessUpdate

internal class FirstTimeSyncAndEnableLatchUseCaseImpl(
    private val cloudRepository: CloudRepository,
    private val uniteSmartDeviceKit: UniteSmartDeviceKit,
) : FlowOperationF {

    /**
     * Succeeds only when getDeviceInfo succeeds and its value equals the ACTIVATED value; a null
     * or any other value gives LOCK_NOT_IN_ACTIVATED_STATE.
     */
    private suspend fun isActivatedLock(lockId: String): Result<Unit> {
        val result = cloudRepository.getDeviceInfo(lockId)
        return if (result.isSuccess) {
            val activationState = result.getOrNull()
            if (activationState != null &&
                activationState == LockActivationState.ACTIVATED.value
            ) {
                Result.success(Unit)
            } else {
                Result.failure(UniteException(UniteError.LOCK_NOT_IN_ACTIVATED_STATE))
            }
        } else {
            // The repository's own exception is passed through; the fallback keeps the return a
            // failure even when no exception is available.
            val exception = result.exceptionOrNull() ?: GeneralError.FACTORY.create("No exception found")
            Result.failure(exception)
        }
    }

    override suspend fun execute(request: LatchEnableRequest): Flow<Result<ProcessUpdate>> {
        return runCatching {
            Logger.verbose("Fetching lock information from UniteSmartDeviceKit SDK")
            val lock = uniteSmartDeviceKit.getLock(request.lockId)

            // getOrThrow rethrows into the surrounding runCatching, so an unactivated lock or a
            // cloud error stops here and pairing never starts.
            isActivatedLock(lock.id).getOrThrow()

            Logger.verbose("Successfully retrieved lock: ${lock.id}")
            Logger.info("Start to pair lock ${lock.id}")
            // Each emitted Result is translated in place, so a failed step reaches the collector
            // as a value instead of ending collection.
            uniteSmartDeviceKit.pairAndEnableLatch(lock, false).map { result ->
                result.map { handshakeState ->
                    Logger.info("Lock pairing: (step: $handshakeState) for lock: ${lock.id}")

                    // Translate the kit's handshake step into the partner-facing process state
                    val processState = when (handshakeState) {
                        HandshakeState.SynchronizedKey -> ProcessState.DoneSync
                        HandshakeState.StartEnableLatch -> ProcessState.StartEnableLatch
                        // Disconnecting is treated as completion; any handshake step not listed
                        // here reports InProgress.
                        HandshakeState.Disconnecting -> ProcessState.Done
                        else -> ProcessState.InProgress
                    }

                    Logger.verbose("Lock pairing step: $handshakeState mapped to: $processState")
                    ProcessUpdate(processState)
                }.fold(
                    onSuccess = { Result.success(it) },
                    onFailure = { throwable ->
                        Logger.logThrowableWithMessage(
                            throwable,
                            "Lock pairing for lock: ${lock.id} ${throwable.message}",
                        )
                        Result.failure(throwable.toGeneralError())
                    },
                )
            }.catch { throwable ->
                Logger.logThrowableWithMessage(
                    throwable,
                    "Flow exception during pairing for lock: ${lock.id} ${throwable.message}",
                )
                // Covers exceptions thrown by the upstream flow itself: one final failure is
                // emitted and then the flow completes.
                emit(Result.failure(throwable.toGeneralError()))
            }
        }.getOrElse { throwable ->
            Logger.logThrowableWithMessage(
                throwable,
                "Lock pairing for lock failed: ${throwable.message}",
            )
            // Errors from getLock or the activation check become a one-element flow, so callers
            // always receive a Flow.
            flowOf(Result.failure(throwable.toGeneralError()))
        }
    }
}
