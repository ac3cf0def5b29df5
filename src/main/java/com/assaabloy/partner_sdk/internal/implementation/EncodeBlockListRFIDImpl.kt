/*
 * Streams the progress of writing a block list to an RFID card as StepRequest results, after
 * checking through the cloud repository that the target lock is activated. The device kit's
 * encoding steps are mapped to engage states and wrapped in StepRequest, one per step. If the kit
 * reports access denied, the access code is synced and the encoding is retried one time. Errors
 * along the way become Result.failure emissions, so a collector normally sees results rather than
 * exceptions.
 */
package com.assaabloy.partner_sdk.internal.implementation

import app.blockcard.BlockCard
import u3.GeneralError
import app.flow.ops.EncodeBlockListRFIDInput
import app.flow.ops.EncodeBlockListRfidOperation as FlowOperationC
import app.flow.ops.StepRequest
import app.partner.CloudRepository
import app.jalnoto.Lock2
import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.partner_sdk.external.error.UniteException
import com.assaabloy.partner_sdk.internal.model.LockActivationState
import com.assaabloy.partner_sdk.internal.network.module.CloudModule
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import logging.Logger
import pelvovio.EngageState

/**
 * Use case for encoding a block list to an RFID card.
 * This use case checks through the cloud that the lock is activated, then uses
 * uniteSmartDeviceKit to encode the block list to the RFID card.
 */
internal class EncodeBlockListRFIDImpl(
    private val cloudRepository: CloudRepository,
    private val uniteSmartDeviceKit: UniteSmartDeviceKit,
) : FlowOperationC, CloudModule {
    override suspend fun execute(input: EncodeBlockListRFIDInput): Flow<Result<StepRequest>> =
        flow {
            // The encoder id is used as the lock id for both the activation check and the device
            // kit calls.
            val lockId = input.encoderId
            // Each entry becomes a BlockCard with its badge id and email, in the same order; an
            // empty input list is passed on as an empty list.
            val blockList = input.blockList.map { BlockCard(it.badgeId, it.email) }
            try {
                // The activation check comes first, so an inactive lock gives one failure result
                // and the device kit is never contacted.
                isActivatedLock(lockId)
                    .onSuccess {
                        Logger.verbose("Fetching lock information from UniteSmartDeviceKit SDK")
                        // If fetching the lock throws, the exception passes the try block below
                        // and ends in the flow's final catch as a failure result.
                        val lock = uniteSmartDeviceKit.getLock(lockId)
                        Logger.verbose("Successfully retrieved lock: ${lock.id}")

                        Logger.info("Starting RFID block list encoding for lock ID: ${lock.id} with ${blockList.size} items")
                        encodeRFIDCard(lock, blockList)
                            .catch { exception ->
                                when (exception) {
                                    is DKErrorV2 -> {
                                        // Only an access-denied code starts the sync and retry;
                                        // every other device kit error is rethrown.
                                        if (exception.code == GeneralError.AccessDeniedError) {
                                            Logger.debug(
                                                "Access denied during encoding. Attempting to sync access code and retry.",
                                            )
                                            // The retry's results go to the same collector, so it
                                            // may see step results from the first attempt and then
                                            // the retry's steps. If the retry is denied again, its
                                            // error is not caught here and ends in the final catch
                                            // as a failure.
                                            handleAccessDeniedError(lock, blockList).collect { result ->
                                                emit(result)
                                            }
                                        } else {
                                            // encodeRFIDCard already turns errors other than
                                            // access denied into failure results, so this branch
                                            // and the one below only see errors that get past that
                                            // catch.
                                            Logger.logThrowableWithMessage(
                                                exception,
                                                "Failed to encode RFID card: ${exception.message}",
                                            )
                                            throw exception
                                        }
                                    }

                                    else -> {
                                        Logger.logThrowableWithMessage(
                                            exception,
                                            "Failed to encode RFID card: ${exception.message}",
                                        )
                                        throw exception
                                    }
                                }
                            }.collect { result ->
                                emit(result)
                            }
                        // This is logged once the encoding flow ends, whether it completed,
                        // emitted a failure, or went through a retry.
                        Logger.verbose("RFID encoding process flow completed for lock: $lockId")
                    }.onFailure { error ->
                        Logger.debug("Lock $lockId is not activated.")
                        // A failed device lookup and a lock that is not activated both end here
                        // with one failure result, and the flow completes normally.
                        emit(Result.failure(error))
                    }
            } catch (e: Exception) {
                Logger.debug("RFID encoding process failed: ${e.message}")
                // Errors escaping the encoding go on to the flow's catch below, which passes the
                // collector's own errors and cancellation through.
                throw e
            }
        }.catch { e ->
            Logger.logThrowableWithMessage(e, "Unhandled exception in RFID encoding flow")
            // Errors from the encoding end the flow with a failure result instead of being thrown
            // to the collector.
            emit(Result.failure(e))
        }

    /**
     * Handles encoding block lists to an RFID card using the uniteSmartDeviceKit
     */
    private fun encodeRFIDCard(
        lock: Lock2,
        blockList: List<BlockCard>,
    ): Flow<Result<StepRequest>> =
        flow {
            // The kit emits a Result for each stage of the card encoding, and each is handled in
            // order as it arrives.
            uniteSmartDeviceKit
                .encodeRFIDCentralCard(
                    device = lock,
                    blockCards = blockList,
                ).collect { result ->
                    result
                        .onSuccess { step ->
                            val useCaseStep = mapEncodingStep(step, lock.id)
                            Logger.verbose("RFID encoding step: $step mapped to use case step: $useCaseStep")
                            // Each successful step gives one StepRequest. For example, a
                            // COMPLETION step is emitted as StepRequest(step =
                            // EngageState.Completion).
                            emit(Result.success(StepRequest(step = useCaseStep)))
                        }.onFailure { exception ->
                            Logger.logThrowableWithMessage(
                                exception,
                                "RFID encoding failed for lock: ${lock.id} ${exception.message}",
                            )
                            // Rethrowing ends the collection at the first failed step, and the
                            // catch below turns it into one failure result unless access was
                            // denied.
                            throw exception
                        }
                }
            // This is reached only when the kit's flow completes without a failed result.
            Logger.verbose("RFID encoding process completed successfully")
        }.catch { e ->
            Logger.logThrowableWithMessage(e, "Error in encodeRFIDCard: ${e.message}")
            // An access-denied error is rethrown so the caller can sync the access code and retry.
            if (e is DKErrorV2 && e.code == GeneralError.AccessDeniedError) throw e
            // Any other error ends the flow with one failure result instead of an exception.
            emit(Result.failure(e))
        }

    /**
     * Handles access denied errors by attempting to sync the access code and retry encoding
     */
    private fun handleAccessDeniedError(
        lock: Lock2,
        blockList: List<BlockCard>,
    ): Flow<Result<StepRequest>> =
        flow {
            Logger.verbose("Attempting to sync access code for lock: ${lock.id}")
            // The sync returns a Result instead of throwing, and the retry happens only when that
            // Result is a success.
            val result = uniteSmartDeviceKit.syncAccessCode(lock.id)
            result
                .onSuccess {
                    Logger.verbose("Access code sync successful for lock: ${lock.id}")
                    Logger.verbose("Retrying RFID encoding after access code sync")
                    // Retry the encoding operation
                    encodeRFIDCard(lock, blockList).collect { result ->
                        emit(result)
                    }
                }.onFailure { error ->
                    Logger.logThrowableWithMessage(error, "Failed to sync access code for lock: ${lock.id}")
                    // When the sync fails, the sync error is emitted and no retry is attempted.
                    emit(Result.failure(error))
                }
        }

    /**
     * Maps uniteSmartDeviceKit RFID encoding steps to engage states
     */
    private fun mapEncodingStep(
        step: RFIDEncodingStep,
        lockId: String,
    ): EngageState =
        when (step) {
            // Only two kit steps have their own engage state. For example, TIME_TO_ENGAGE maps to
            // TimeToEngage, while any other step, whatever its value, maps to InProgress.
            RFIDEncodingStep.TIME_TO_ENGAGE -> {
                Logger.info("RFID encoding: Time to engage card for lock: $lockId")
                EngageState.TimeToEngage
            }

            RFIDEncodingStep.COMPLETION -> {
                Logger.info("RFID encoding: Successfully completed for lock: $lockId")
                EngageState.Completion
            }

            else -> {
                Logger.verbose("RFID encoding: In progress (step: $step) for lock: $lockId")
                EngageState.InProgress
            }
        }

    /**
     * Turns the cloud's device info into a plain success or failure, so execute can branch with
     * onSuccess and onFailure.
     */
    private suspend fun isActivatedLock(lockId: String): Result<Unit> {
        // The returned activation state is compared with the ACTIVATED value, and any other value
        // fails with LOCK_NOT_IN_ACTIVATED_STATE. A failed lookup passes its own error through.
        return cloudRepository.getDeviceInfo(lockId).fold(
            onSuccess = { activationState ->
                if (activationState == LockActivationState.ACTIVATED.value) {
                    Result.success(Unit)
                } else {
                    Result.failure(UniteException(UniteError.LOCK_NOT_IN_ACTIVATED_STATE))
                }
            },
            onFailure = { error ->
                Result.failure(error ?: GeneralError.FACTORY.otherError("No exception found"))
            },
        )
    }
}
