/*
 * Drives FlowCollectLambda, which consumes a flow of encode results for an RFID access card, sends
 * intermediate encoding steps to a channel and resumes a continuation with the final outcome. The
 * encode helper feeds a fixed list of Answer results, collects every step sent into a produce
 * channel and returns the steps together with the outcome, so tests can check both the step stream
 * and the final partner id and UID pair.
 */
package rfid

import android.app.Application
import app.rfid.encode.FlowCollectLambda
import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import encoding.EncodeResult
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import results.CardUidResult
import results.PartnerIdResult
import results.StatusResult
import u3.DataError
import kotlin.coroutines.suspendCoroutine

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RfidEncodeCollectorTest {

    /**
     * One class that implements all four result interfaces, so a single list of answers can serve
     * whatever each encoding stage reads.
     */
    private class Answer(
        override val status: RFIDCardEncodingStatus?,
        override val cardUid: String? = null,
        override val partnerCardId: String? = null,
    ) : EncodeResult, StatusResult, CardUidResult, PartnerIdResult

    /**
     * suspendCoroutine parks the producer until FlowCollectLambda resumes the continuation; launch
     * resolves to the produce scope, which is also passed as the step channel. The channel closes
     * only after the block and its launched child finish, and toList then holds every step sent
     * before that.
     */
    private fun encode(vararg answers: Answer): Pair<List<Result<RFIDEncodingStep>>, Result<Pair<String, String>>> = runBlocking {
        var outcome: Result<Pair<String, String>>? = null
        val steps = produce<Result<RFIDEncodingStep>> {
            outcome = suspendCoroutine { continuation ->
                launch {
                    FlowCollectLambda(flowOf(*answers.map { Result.success<EncodeResult>(it) }.toTypedArray()), this@produce,
                        RFIDCardType.RFID_ACCESS_CARD, continuation).invoke()
                }
            }
        }.toList()
        // The !! holds because the produce block cannot finish before the continuation has been
        // resumed with the outcome.
        steps to outcome!!
    }

    @Test
    fun readyAsksToEngageTheCardAndSuccessGivesPartnerIdAndUid() {
        val (steps, outcome) = encode(Answer(RFIDCardEncodingStatus.READY), Answer(RFIDCardEncodingStatus.SUCCESS, "UID1", "P1"))
        // READY yields exactly one TIME_TO_ENGAGE step; SUCCESS adds no step and supplies the
        // outcome with the partner id first and the UID second.
        assertEquals(listOf(Result.success(RFIDEncodingStep.TIME_TO_ENGAGE)), steps)
        assertEquals("P1" to "UID1", outcome.getOrThrow())
        // A SUCCESS without a partner id must fail with a DKErrorV2 whose code is
        // InvalidDataError.
        val missing = encode(Answer(RFIDCardEncodingStatus.SUCCESS, "UID1")).second.exceptionOrNull()
        assertTrue((missing as DKErrorV2).code == DataError.InvalidDataError)
    }
}
