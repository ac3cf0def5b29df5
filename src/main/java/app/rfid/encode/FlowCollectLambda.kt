package app.rfid.encode

import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ProducerScope
import rfid.RfidEncodeCollector

class FlowCollectLambda(
    private val flow: Flow<Result<Any>>,
    private val producerScope: ProducerScope<Any?>,
    private val cardType: RFIDCardType,
    private val sendChannel: Continuation<Result<String>>,
) {
    suspend operator fun invoke() {
        // Suspends until the flow completes; the collector receives the continuation, through
        // which the caller waiting in EncodeCardLambda gets resumed.
        flow.collect(
            RfidEncodeCollector(
                producerScope,
                cardType,
                sendChannel,
            )
        )
    }
}
