/*
 * Encodes an RFID access card on a lock and reports progress as a flow of results. execute first
 * asks the cloud repository whether the lock is activated. It then fetches the lock from the
 * device kit and streams the kit's encoding steps, each mapped to an engage state inside a success
 * result. An access-denied error during encoding triggers one access-code sync and one retry.
 * Every other failure reaches the caller as an emitted Result.failure rather than as an exception
 * thrown from the returned flow.
 */
package com.assaabloy.partner_sdk.internal.implementation

import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.partner_sdk.external.error.UniteException
import com.assaabloy.partner_sdk.internal.model.LockActivationState
import com.assaabloy.partner_sdk.internal.network.module.CloudModule
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import u3.GeneralError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import logging.Logger2
import app.flow.ops.EncodeRfidForEuOperation as EncodeRFIDForEUUseCase
import app.flow.ops.EncodeRFIDForEUUseCaseInput
import app.flow.ops.StepResponse
import app.partner.CloudRepository
import pelvovio.EngageState
import app.jalnoto.Lock2 as Lock

internal class EncodeRFIDForEUImpl(
    private val cloudRepository: CloudRepository,
    private val uniteSmartDeviceKit: UniteSmartDeviceKit
) : EncodeRFIDForEUUseCase, CloudModule {

    override suspend fun execute(input: EncodeRFIDForEUUseCaseInput): Flow<Result<StepResponse>> =
        flow {
            val lockId = input.encoderId
            val badgeId = input.badgeId
            // A missing badge name falls back to the badge id, so the card is always written with
            // a name.
            val badgeName = input.badgeName ?: input.badgeId
            val accessIds = input.accessIds
            val email = input.email
            val siteId = input.siteId

            Logger2.info("[EncodeRFIDForEU] Starting RFID encoding for EU user: lockId=$lockId, siteId=$siteId")
            Logger2.verbose("[EncodeRFIDForEU] RFID encoding input: $input")

            try {
                // The lock is fetched and encoded only when the activation check succeeds;
                // otherwise the check's failure is emitted and the flow ends without touching the
                // device.
                isActivatedLock(lockId)
                    .onSuccess {
                        val lock = fetchLock(lockId)
                        encodeRFIDCard(lock, badgeId, badgeName, accessIds, siteId, email)
                            .catch { error ->
                                if (error is DKErrorV2 && error.code == GeneralError.AccessDeniedError) {
                                    Logger2.debug("Access denied during encoding. Attempting to sync access code and retry.")
                                    handleAccessDeniedError(
                                        lock,
                                        badgeId,
                                        badgeName,
                                        accessIds,
                                        siteId,
                                        email
                                    ).collect { emit(it) }
                                } else {
                                    Logger2.throwable(error, "Failed to encode RFID card: ${error.message}")
                                    throw error
                                }
                            }
                            .collect { emit(it) }
                    }.onFailure { error ->
                        Logger2.debug("Lock $lockId is not activated.")
                        emit(Result.failure(error))
                    }
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }.catch { error ->
            Logger2.throwable(error, "Unhandled exception in RFID encoding flow")
            emit(Result.failure(error))
        }

    /**
     * Collects the kit's encoding flow and wraps each successful step in a StepResponse. The first
     * failed result is thrown, which stops collection, so callers see either success results or an
     * exception, never a failure Result from here.
     */
    private suspend fun encodeRFIDCard(
        lock: Lock,
        badgeId: String,
        badgeName: String,
        accessIds: List<String>,
        siteId: String,
        email: String
    ): Flow<Result<StepResponse>> = flow {
        val lockId = lock.id
        Logger2.verbose(
            "Encoding RFID card with badgeId=$badgeId, badgeName=$badgeName for ${accessIds.size} access IDs"
        )

        try {
            uniteSmartDeviceKit.encodeRFIDAccessCard(lock, badgeId, accessIds, siteId, cardName = badgeName, email = email)
                .collect { result ->
                    val step = result.getOrElse { error ->
                        Logger2.throwable(error, "[EncodeRFIDForEU] RFID encoding failed: ${error.message}")
                        throw error
                    }
                    emit(Result.success(StepResponse(toEncodingState(step, lockId))))
                }
            // Logged only after the kit's flow completes without a failed step.
            Logger2.verbose("[EncodeRFIDForEU] RFID encoding process completed successfully for lock: $lockId")
        } catch (e: Exception) {
            Logger2.throwable(e, "[EncodeRFIDForEU] Error during RFID encoding for lock $lockId: ${e.message}")
            throw e
        }
    }

    /**
     * Syncs the lock's access code, then re-runs encodeRFIDCard with the same arguments and
     * forwards its results. A sync failure is emitted as a failure result. An error from the
     * retried encoding is not caught here and propagates to execute.
     */
    private fun handleAccessDeniedError(
        lock: Lock,
        badgeId: String,
        badgeName: String,
        accessIds: List<String>,
        siteId: String,
        email: String
    ): Flow<Result<StepResponse>> = flow {
        Logger2.verbose("Attempting to sync access code for lock: ${lock.id}")
        uniteSmartDeviceKit.syncAccessCode(lock.id).fold(
            onSuccess = {
                Logger2.verbose("Access code sync successful for lock: ${lock.id}")
                Logger2.verbose("Retrying RFID encoding after access code sync")
                // Retry the original operation
                encodeRFIDCard(lock, badgeId, badgeName, accessIds, siteId, email)
                    .collect { emit(it) }
            },
            onFailure = { error ->
                Logger2.throwable(error, "Failed to sync access code for lock: ${lock.id}")
                emit(Result.failure(error))
            }
        )
    }

    /**
     * getDeviceInfo returns a value that is compared against ACTIVATED.value; a match gives
     * success and any other value gives LOCK_NOT_IN_ACTIVATED_STATE. A failed lookup passes on its
     * own exception, or a generic error if it has none.
     */
    private suspend fun isActivatedLock(lockId: String): Result<Unit> {
        val state = cloudRepository.getDeviceInfo(lockId)
        return if (state.isSuccess) {
            if (state.getOrThrow() == LockActivationState.ACTIVATED.value) {
                Result.success(Unit)
            } else {
                Result.failure(UniteException(UniteError.LOCK_NOT_IN_ACTIVATED_STATE))
            }
        } else {
            Result.failure(
                state.exceptionOrNull() ?: GeneralError.FACTORY.otherError(
                    "No exception found"
                )
            )
        }
    }

    /**
     * Only TIME_TO_ENGAGE and COMPLETION get their own states; every other step, including any
     * added later, maps to InProgress.
     */
    private fun toEncodingState(step: RFIDEncodingStep, lockId: String): EngageState {
        return when (step) {
            RFIDEncodingStep.TIME_TO_ENGAGE -> {
                Logger2.info("[EncodeRFIDForEU] RFID encoding: Time to engage card for lock: $lockId")
                EngageState.TimeToEngage
            }
            RFIDEncodingStep.COMPLETION -> {
                Logger2.info("[EncodeRFIDForEU] RFID encoding: Successfully completed for lock: $lockId")
                EngageState.Completion
            }
            else -> {
                Logger2.verbose("[EncodeRFIDForEU] RFID encoding: In progress (step: $step) for lock: $lockId")
                EngageState.InProgress
            }
        }
    }

    /**
     * Logs and rethrows any failure, so execute's try converts it into an emitted failure result.
     */
    private suspend fun fetchLock(lockId: String): Lock {
        Logger2.verbose("[EncodeRFIDForEU] Retrieving lock with ID: $lockId")
        return try {
            uniteSmartDeviceKit.getLock(lockId).also { lock ->
                Logger2.verbose("[EncodeRFIDForEU] Successfully retrieved lock: ${lock.id}")
            }
        } catch (e: Exception) {
            Logger2.throwable(e, "[EncodeRFIDForEU] Failed to retrieve lock with ID: $lockId")
            throw e
        }
    }

    companion object
}
