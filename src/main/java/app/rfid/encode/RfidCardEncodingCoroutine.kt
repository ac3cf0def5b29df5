/*
 * Runs one RFID card encoding as a channel producer, reporting progress steps and the final
 * outcome to whoever collects the channel. It encodes the card to get an access code id, unlocks
 * that code on the lock to get a credential, then confirms the card with that credential. Each
 * stage returns a Result, and a failure is carried forward so later stages are skipped. The
 * channel is closed once the outcome has been sent.
 */
package app.rfid.encode

import app.error2.ErrorMapper
import app.rfid3.RfidUnlockService
import app.jalnoto.Lock2
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import kotlinx.coroutines.channels.ProducerScope
import logging.Logger2
import u3.GeneralError

class RfidCardEncodingCoroutine(
    private val rfidService: RfidUnlockService,
    private val readerId: String,
    private val accessCodeLabel: String?,
    private val cardName: String?,
    private val cardSerial: String,
    private val accessRules: List<String>,
    private val doorIds: List<String>,
    private val startDate: String,
    private val endDate: String,
    private val timeZone: String,
    private val permissions: List<String>,
    private val facilityCode: String,
    private val cardChannel: Lock2
) {
    /**
     * As an extension on the producer scope, send, channel and close all act on the caller's
     * channel.
     */
    suspend operator fun ProducerScope<Result<RFIDEncodingStep>>.invoke() {
        runCatching {
            send(Result.success(RFIDEncodingStep.STARTING))
            val rfidAuthenticator = rfidService.rfidAuthenticator

            // A null label is sent as an empty string, and a null card name falls back to the card
            // serial.
            val accessCodeId =
                rfidAuthenticator.encodeRFIDCard(
                    readerId,
                    accessCodeLabel ?: "",
                    cardName ?: cardSerial,
                    accessRules,
                    doorIds,
                    cardSerial,
                    startDate,
                    endDate,
                    timeZone,
                    permissions,
                    facilityCode,
                )

            accessCodeId.exceptionOrNull()?.let {
                Logger2.forest.debug("Getting access code list failed, error: $it")
            }

            val credential =
                if (accessCodeId.isSuccess) {
                    val id = accessCodeId.getOrThrow()
                    Logger2.forest.debug("Get RFID accessCodeId successfully: $id")
                    // The producer scope itself is handed to the unlock call along with the lock
                    // id.
                    rfidService.unlockAccessCode(
                        cardChannel.id,
                        id,
                        RFIDCardType.RFID_ACCESS_CARD,
                        this
                    )
                } else {
                    // The encode failure is carried forward unchanged, so unlocking and confirming
                    // never run.
                    Result.failure(accessCodeId.exceptionOrNull() ?: GeneralError.create("No exception found"))
                }

            val confirmed =
                if (credential.isSuccess) {
                    val credentialPair = credential.getOrThrow()
                    // This step is reported only after the unlock has produced a credential, and
                    // before confirmation.
                    send(Result.success(RFIDEncodingStep.ADDING_CREDENTIAL))
                    rfidService.rfidAuthenticator
                        .confirmRFIDCard(cardSerial, accessCodeLabel ?: "", credentialPair)
                } else {
                    Result.failure(credential.exceptionOrNull() ?: GeneralError.create("No exception found"))
                }

            // Failures from any of the three stages end up here and are converted by ErrorMapper
            // before being sent.
            confirmed
                .onSuccess {
                    send(Result.success(RFIDEncodingStep.COMPLETION))
                    Logger2.forest.verbose("Encode RFID card successfully: ${cardChannel.id.lowercase()}")
                }.onFailure {
                    Logger2.forest.debug("Encode RFID card error: ${it.message}")
                    send(Result.failure(ErrorMapper.toDKError(it)))
                }
        }.onFailure {
            channel.send(Result.failure(it))
        }
        // Closing happens on both paths, so the collector sees the stream end after completion or
        // a failure.
        close()
    }
}
