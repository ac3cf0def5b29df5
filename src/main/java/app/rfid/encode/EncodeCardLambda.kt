/*
 * Starts an RFID card encoding on the lock object and suspends until the resulting flow has been
 * collected. The card type picks the access-card or other-card call; both get the same id, bytes,
 * block count and signature. If that call throws, the error is logged and returned as a failure
 * without suspending.
 */
package app.rfid.encode

import app.ble.lock.CardEncoder
import app.jalnoto.Lock2
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import logging.Logger2

class EncodeCardLambda(
    private val cardType: RFIDCardType,
    private val encoder: Lock2,
    private val cardId: String,
    private val cardData: CardEncoder,
    private val channel: ProducerScope<Result<RFIDEncodingStep>>,
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<Pair<String, String>> {
        val flow = runCatching {
            if (cardType == RFIDCardType.RFID_ACCESS_CARD) {
                encoder.encodeAccessCard(
                    cardId, cardData.bytes,
                    cardData.blockCount,
                    cardData.digitalSignature,
                )
            } else {
                encoder.encodeOtherCard(
                    cardId, cardData.bytes,
                    cardData.blockCount,
                    cardData.digitalSignature,
                )
            }
        }.getOrElse {
            Logger2.e("Encode RFID failed, error: $it")
            return Result.failure(it)
        }

        // Suspends until the collector resumes with the encoding result
        return suspendCoroutine<Result<Pair<String, String>>> { sendChannel ->
            scope.launch {
                // Collection runs in a separate coroutine because the suspendCoroutine block
                // cannot suspend. The continuation must be resumed exactly once, or this call
                // never returns.
                FlowCollectLambda(flow, channel, cardType, sendChannel).invoke()
            }
        }
    }
}
