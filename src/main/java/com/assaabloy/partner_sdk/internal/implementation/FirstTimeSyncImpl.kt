/*
 * Pairs a lock as a stream of sync-state updates. First it fetches the lock from the device kit
 * and checks with the cloud repository that the lock is activated. Only then does it start pairing
 * and map each handshake step to an in-progress or done state. Failures at every stage come back
 * as failed results, mapped through the shared error mapper, rather than as thrown exceptions.
 */
package com.assaabloy.partner_sdk.internal.implementation

import app.partner.CloudRepository
import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.partner_sdk.external.error.UniteException
import com.assaabloy.partner_sdk.internal.model.LockActivationState
import com.assaabloy.partner_sdk.internal.network.module.CloudModule
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import u3.GeneralError
import app.handshake.HandshakeState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import logging.Logger2
import app.error2.ErrorMapper.toDKError as mapToUniteException
import app.flow.ops.PairLockOperation as FlowOperationG
import app.flow.ops.PairLockRequest
import ops.SyncStateUpdate
import pelvovio.SyncState

internal class FirstTimeSyncImpl(
    private val cloudRepository: CloudRepository,
    private val uniteSmartDeviceKit: UniteSmartDeviceKit,
) : FlowOperationG, CloudModule {
    /**
     * Succeeds only when the cloud call succeeds and its body equals the activated state's value.
     * A null or any other body gives LOCK_NOT_IN_ACTIVATED_STATE. A failed call passes its own
     * exception through, or a general error if it has none.
     */
    private suspend fun isActivatedLock(lockId: String): Result<Unit> {
        val result = cloudRepository.getDeviceInfo(lockId)
        return if (result.isSuccess) {
            val body = result.getOrNull()
            if (body != null && body == LockActivationState.ACTIVATED.value) {
                Result.success(Unit)
            } else {
                Result.failure(UniteException(UniteError.LOCK_NOT_IN_ACTIVATED_STATE))
            }
        } else {
            val exception = result.exceptionOrNull()
            Result.failure(exception ?: GeneralError.FACTORY.otherError("No exception found"))
        }
    }

    /**
     * The lock lookup and activation check run eagerly when execute is called, before any flow
     * exists. If either throws, the outer catch returns a one-element flow holding a single mapped
     * failure.
     */
    override suspend fun execute(request: PairLockRequest): Flow<Result<SyncStateUpdate>> =
        try {
            // Step 1: get lock instance
            Logger2.forest.verbose("Fetching lock information from UniteSmartDeviceKit SDK")
            val lock = uniteSmartDeviceKit.getLock(request.lockId)
            // Checks with the kit's lock id rather than the request id. getOrThrow sends a
            // not-activated or cloud failure into the outer catch, so pairing never starts.
            isActivatedLock(lock.id).getOrThrow()
            Logger2.forest.verbose("Successfully retrieved lock: ${lock.id}")

            // Step 2: pair lock
            Logger2.forest.info("Start to pair lock ${lock.id}")
            val pairFlow = uniteSmartDeviceKit.pair(lock, false)
            // Each emitted step becomes one update. Disconnecting is treated as the final step and
            // gives Done; every other handshake state gives InProgress.
            pairFlow
                .map { result ->
                    result.fold(
                        onSuccess = { step ->
                            val state =
                                if (step == HandshakeState.Disconnecting) {
                                    Logger2.forest.info("Lock pairing: Done for ${lock.id}")
                                    SyncState.Done
                                } else {
                                    Logger2.forest.verbose("Lock pairing: (step: $step) for lock: ${lock.id}")
                                    SyncState.InProgress
                                }
                            Logger2.forest.verbose("Lock pairing step: $step mapped to: $state")
                            Result.success(SyncStateUpdate(state))
                        },
                        onFailure = { error ->
                            Logger2.forest.logThrowableWithMessage(
                                error,
                                "Lock pairing for lock: ${lock.id} ${error.message}",
                            )
                            Result.failure(
                                mapToUniteException(error),
                            )
                        },
                    )
                }.catch { e ->
                    Logger2.forest.logThrowableWithMessage(
                        e,
                        "Flow exception during pairing for lock: ${lock.id} ${e.message}",
                    )
                    // This catch only sees exceptions thrown by the pairing flow or the map above
                    // it, not failed Result items. It emits one mapped failure, after which the
                    // flow completes.
                    emit(Result.failure(mapToUniteException(e)))
                }
        } catch (e: Throwable) {
            Logger2.forest.logThrowableWithMessage(e, "Lock pairing for lock failed: ${e.message}")
            flowOf(Result.failure(mapToUniteException(e)))
        }
}
