/*
 * Encodes an RFID badge for a PM user through the smart device kit and reports progress as a flow
 * of Result<PmFobResult>. execute first asks the cloud repository whether the encoder lock is
 * activated, then fetches the lock from the kit and collects encodeRFIDCard, whose kit steps
 * logEncodingStep maps to engage states. Access denial is the only failure that encodeRFIDCard
 * rethrows. execute catches it and runs handleAccessDeniedError, which syncs the lock's access
 * code and runs encodeRFIDCard once more. Most other failures reach the collector as emitted
 * Result.failure values rather than exceptions.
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
import logging.Logger
import app.flow.ops.EncodeRFIDForPMUseCaseInput
import app.flow.ops.EncodeRfidForPmOperation as EncodeRFIDForPMUsecase
import app.flow.ops.PmFobResult
import app.partner.CloudRepository
import pelvovio.EngageState
import app.jalnoto.Lock2

/**
 * Implementation of RFID badge encoding for PM users.
 *
 * This class handles the encoding of RFID badges within PM user contexts,
 * providing error handling, access code synchronization and a single
 * retry for badge encoding operations.
 *
 * Key responsibilities:
 * - RFID badge encoding for PM users via UniteSmartDeviceKit
 * - Automatic access code synchronization on access denied errors
 * - Error handling and recovery
 * - Flow-based encoding status updates
 * - Lock activation state validation before encoding operations
 */
internal class EncodeRFIDForPMImpl(
    private val cloudRepository: CloudRepository,
    private val uniteSmartDeviceKit: UniteSmartDeviceKit
) : EncodeRFIDForPMUsecase, CloudModule {

    companion object

    /**
     * Wraps the kit's encoding flow for one lock. Each successful kit step yields one emitted
     * success, so a collector may get several successes, for example TimeToEngage then Completion,
     * before the flow ends.
     */
    private fun encodeRFIDCard(
        lock: Lock2,
        badgeId: String,
        badgeName: String,
        siteId: String,
        email: String,
        lockIds: List<String>
    ): Flow<Result<PmFobResult>> = flow {
        Logger.v("Encoding RFID card with badgeId=$badgeId for ${lockIds.size} locks")

        uniteSmartDeviceKit.encodeRFIDAccessCard(
            device = lock,
            badgeId = badgeId,
            repeatDays = emptyList(),
            siteId = siteId,
            startTime = "Now",
            cardName = badgeName,
            email = email,
            locks = lockIds
        ).collect { result ->
            result.fold(
                onSuccess = { encodingStep ->
                    val state = logEncodingStep(encodingStep, lock.id)
                    emit(Result.success(PmFobResult(state)))
                },
                onFailure = { error ->
                    Logger.d("encodeRFIDCard | RFID encoding failed: $error")
                    throw error
                }
            )
        }

        // Logged only after the kit's flow completes without failure; a failure skips this line
        // and goes straight to the catch below.
        Logger.v("encodeRFIDCard RFID encoding process completed successfully")
    }.catch { error ->
        Logger.d("encodeRFIDCard Error in encodeRFIDCard error: $error")
        // Any failure from the kit, whether thrown in onFailure or raised upstream, becomes one
        // emitted Result.failure that ends this flow, so collectors get failures as values rather
        // than exceptions. An access-denied error is rethrown so the caller can sync and retry.
        if (error is DKErrorV2 && error.code == GeneralError.AccessDeniedError) throw error
        emit(Result.failure(error))
    }

    /**
     * Handles access denied errors during RFID encoding by synchronizing access codes and retrying.
     */
    private fun handleAccessDeniedError(
        lock: Lock2,
        badgeId: String,
        badgeName: String,
        siteId: String,
        email: String,
        lockIds: List<String>
    ): Flow<Result<PmFobResult>> = flow {
        Logger.v("Attempting to sync access code for lock: ${lock.id}")

        // The sync result is folded rather than thrown, so a failed sync ends the retry with one
        // emitted failure and no encoding attempt. If the retried encodeRFIDCard is denied again,
        // it rethrows and nothing here catches it, so there is at most one retry.
        uniteSmartDeviceKit.syncAccessCode(lock.id).fold(
            onSuccess = {
                Logger.v("Access code sync successful for lock: ${lock.id}")
                Logger.v("Retrying RFID encoding after access code sync")

                encodeRFIDCard(lock, badgeId, badgeName, siteId, email, lockIds)
                    .collect { emit(it) }
            },
            onFailure = { e ->
                Logger.logThrowableWithMessage(e, "Failed to sync access code for lock: ${lock.id}")
                emit(Result.failure(e))
            }
        )
    }

    private suspend fun isActivatedLock(lockId: String): Result<Unit> {
        // Compares the status from getDeviceInfo with the ACTIVATED value, and any other status
        // becomes LOCK_NOT_IN_ACTIVATED_STATE. A null error from a failed lookup is replaced with
        // a created general error, so a failure always carries an exception.
        return cloudRepository.getDeviceInfo(lockId).fold(
            onSuccess = { status ->
                if (status != LockActivationState.ACTIVATED.value) {
                    Result.failure(UniteException(UniteError.LOCK_NOT_IN_ACTIVATED_STATE))
                } else {
                    Result.success(Unit)
                }
            },
            onFailure = { error ->
                Result.failure(error ?: GeneralError.FACTORY.create("No exception found"))
            }
        )
    }

    /**
     * Logs the RFID encoding step progression and returns the appropriate engage state.
     */
    private fun logEncodingStep(encodingStep: RFIDEncodingStep, lockId: String): EngageState {
        // TIME_TO_ENGAGE maps to TimeToEngage and COMPLETION maps to Completion. Every other step
        // maps to InProgress, so steps not named here still produce a state.
        return when (encodingStep) {
            RFIDEncodingStep.TIME_TO_ENGAGE -> {
                Logger.i("RFID encoding: Time to engage card for lock: $lockId")
                EngageState.TimeToEngage
            }
            RFIDEncodingStep.COMPLETION -> {
                Logger.i("RFID encoding: Successfully completed for lock: $lockId")
                EngageState.Completion
            }
            else -> {
                Logger.v("RFID encoding: In progress (step: $encodingStep) for lock: $lockId")
                EngageState.InProgress
            }
        }
    }

    override suspend fun execute(input: EncodeRFIDForPMUseCaseInput): Flow<Result<PmFobResult>> =
        flow {
            Logger.i("Starting RFID encoding for PM user with Input=$input")

            val lockId = input.encoderId
            val badgeId = input.badgeId
            // The badge name falls back to the badge id when the input gives none, so the kit
            // always receives a card name.
            val badgeName = input.badgeName ?: input.badgeId
            val email = input.email
            val siteId = input.siteId
            val lockIds = input.lockIds

            // The try turns exceptions from the activation check, from getLock, or from a second
            // access denial after the retry into one emitted failure.
            try {
                val activationResult = isActivatedLock(lockId)
                if (activationResult.isSuccess) {
                    Logger.v("Fetching lock information from UniteSmartDeviceKit SDK")

                    val lock = uniteSmartDeviceKit.getLock(lockId)
                    Logger.v("Successfully retrieved lock: ${lock.id}")

                    Logger.v("Starting RFID access card encoding process")

                    encodeRFIDCard(
                        lock = lock,
                        badgeId = badgeId,
                        badgeName = badgeName,
                        siteId = siteId,
                        email = email,
                        lockIds = lockIds,
                    ).catch { error ->
                        if (error is DKErrorV2 && error.code == GeneralError.AccessDeniedError) {
                            Logger.d("Access denied during encoding. Attempting to sync access code and retry.")

                            // Emits the retry's results into this same flow, so the collector sees
                            // the first attempt's progress followed by the retry's results in one
                            // stream.
                            handleAccessDeniedError(lock, badgeId, badgeName, siteId, email, lockIds)
                                .collect { emit(it) }
                        } else {
                            Logger.logThrowableWithMessage(error, "Failed to encode RFID card: ${error.message}")
                            // Rethrowing passes the error to the surrounding try, which emits it
                            // as a failure value.
                            throw error
                        }
                    }.collect { emit(it) }

                } else {
                    Logger.d("Lock $lockId is not activated.")
                    // The !! holds because this branch runs only when activationResult is a
                    // failure. The reason, either not activated or a failed lookup, goes to the
                    // collector, and the lock is never fetched.
                    emit(Result.failure(activationResult.exceptionOrNull()!!))
                }
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }.catch { error ->
            Logger.logThrowableWithMessage(error, "Unhandled exception in RFID encoding flow")
            // Handles anything that escapes the try block, such as a Throwable that is not an
            // Exception, so the flow still ends with a failure value.
            emit(Result.failure(error))
        }
}
