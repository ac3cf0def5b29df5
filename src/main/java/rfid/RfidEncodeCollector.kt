/*
 * Receives encode results from a flow and maps each status to either a progress step or the final
 * outcome of an RFID card encoding. Progress steps go out through the producer channel. The final
 * result resumes the caller's continuation, which is suspended waiting for the encoded card's
 * partner ID and UID. A READY status only sends TIME_TO_ENGAGE and leaves the continuation
 * pending, so collection has to go on until a terminal status or a failure arrives.
 */
package rfid

import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep

import encoding.EncodeResult

import u3.ConnectivityError
import u3.DataError
import u3.GeneralError

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

import logging.Logger2

import results.CardUidResult
import results.PartnerIdResult
import results.StatusResult

class RfidEncodeCollector(
    @JvmField val channel: ProducerScope<Result<RFIDEncodingStep>>,
    @JvmField val cardType: RFIDCardType,
    @JvmField val continuation: Continuation<Result<Pair<String, String>>>,
) : FlowCollector<Result<EncodeResult>> {

    override suspend fun emit(value: Result<EncodeResult>) {
        Logger2.verbose("Encode result: $value")

        // Only results carrying a status can drive the encoding; anything else counts as a BLE failure
        val statusResult: Result<Pair<RFIDCardEncodingStatus, EncodeResult>> = if (value.isSuccess) {
            val encodeResult = value.getOrThrow()
            val status = (encodeResult as? StatusResult)?.status
            if (status != null) {
                Result.success(status to encodeResult)
            } else {
                Result.failure(ConnectivityError.deviceUnreachable(DeviceConnectivity.BLE))
            }
        } else {
            Result.failure(value.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }

        statusResult.onSuccess { (status, result) ->
            Logger2.verbose("Encode result onSuccess: $status")
            when (status) {
                RFIDCardEncodingStatus.READY -> {
                    channel.send(Result.success(RFIDEncodingStep.TIME_TO_ENGAGE))
                }

                RFIDCardEncodingStatus.SUCCESS -> {
                    Logger2.verbose("Encode ${cardType.rawValue} successfully")
                    // The result must implement both CardUidResult and PartnerIdResult. If either
                    // cast fails or either value is null, the caller gets an invalid-field error
                    // instead.
                    val cardUid = (result as? CardUidResult)?.cardUid
                    val partnerId = (result as? PartnerIdResult)?.partnerCardId
                    Logger2.debug("Encode cardUID: $cardUid, partnerCardId: $partnerId")
                    if (cardUid != null && partnerId != null) {
                        // The pair puts the partner ID first and the card UID second, so a partner
                        // ID of P1 and a UID of U1 resume as (P1, U1).
                        continuation.resume(Result.success(partnerId to cardUid))
                    } else {
                        continuation.resume(
                            Result.failure(DataError.invalidField("cardUID,partnerCardId"))
                        )
                    }
                }

                RFIDCardEncodingStatus.TIMEOUT_ERROR -> {
                    continuation.resume(
                        Result.failure(DataError.encodeTimeout())
                    )
                }

                else -> {
                    // Every status not matched above ends the encoding as a BLE device-unreachable
                    // failure.
                    Logger2.debug("Encode ${cardType.rawValue} timeoutError")
                    continuation.resume(
                        Result.failure(ConnectivityError.deviceUnreachable(DeviceConnectivity.BLE))
                    )
                }
            }
        }.onFailure {
            Logger2.debug("Encode RFID flow, error: $it")
            // Failures from the flow and results that carry no status both reach the caller here.
            continuation.resume(Result.failure(it))
        }
    }
}
