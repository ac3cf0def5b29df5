/*
 * Collects an encoding result flow and returns nothing itself. The step producer, the card type
 * and the waiting continuation are all handed to an RfidEncodeCollector, which handles each
 * emitted Result.
 */
package app.rfid.encode

import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ProducerScope
import rfid.RfidEncodeCollector

class FlowCollectLambda(
    private val flow: Flow<Result<EncodeResult>>,
    private val producerScope: ProducerScope<Result<RFIDEncodingStep>>,
    private val cardType: RFIDCardType,
    private val sendChannel: Continuation<Result<Pair<String, String>>>,
) {
    suspend operator fun invoke() {
        flow.collect(
            RfidEncodeCollector(
                producerScope,
                cardType,
                sendChannel,
            )
        )
    }
}
