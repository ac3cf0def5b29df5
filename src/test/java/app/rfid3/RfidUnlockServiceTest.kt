/*
 * Runs RfidUnlockService.encodeRFIDCardFlow with a fake cloud coder, a dynamic-proxy lock, and a
 * DeviceProvider that returns that lock. The cloud's access code is the Base64 card data, a dot,
 * and a signature part. The service must decode the data and split it into a chunk count for the
 * lock's encodeAccessCard. The ids the lock reports must then reach confirmRFIDCard in the order
 * the cloud expects.
 */
package app.rfid3

import android.app.Application
import app.blockcard.BlockCard
import app.blockcard.ConfirmBlockListResponse
import app.blockcard.EncodeBlockListResponse
import app.jalnoto.Lock2
import app.lock.device.LockShareHolder
import app.rfid2.RfidCardCoder
import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import deviceprovider.DeviceProvider
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import x0.RfidCardEncodingResult
import java.lang.reflect.Proxy
import java.util.Base64

/**
 * An RFID access card is encoded: the cloud gives the card's access code, the lock writes it (its
 * data in 220-byte chunks, then the signature) and answers with the card's ids, which go back to the
 * cloud to confirm the card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RfidUnlockServiceTest {

    /**
     * The card data is 300 bytes. At 220 bytes a chunk that gives two chunks, 220 plus 80, which
     * is the count of 2 asserted below.
     */
    private val cardData = ByteArray(300) { it.toByte() }
    private val writes = mutableListOf<List<Any?>>()
    private val confirmed = mutableListOf<Triple<String, String, Pair<String, String>>>()

    /** The lock: answers an access card's write with READY, then SUCCESS with the card's UID and partner id. */
    private val lock = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Lock2::class.java, LockShareHolder::class.java)) { _, method, args ->
        when (method.name) {
            "getId", "toString" -> "lock-1"
            "hashCode" -> 1
            "equals" -> false
            "getShare" -> LockModels.UNITE
            "encodeAccessCard" -> {
                // The first four arguments are recorded: lock id, card data, chunk count and
                // signature, in that order.
                writes += args.take(4).toList()
                // The lock reports READY, then SUCCESS with the UID "A0A1A2A3" followed by the
                // partner id "258".
                flowOf(
                    Result.success(RfidCardEncodingResult(RFIDCardEncodingStatus.READY, null, null)),
                    Result.success(RfidCardEncodingResult(RFIDCardEncodingStatus.SUCCESS, "A0A1A2A3", "258")),
                )
            }
            else -> emptyFlow<Any>()
        }
    } as Lock2

    private val cloud = object : RfidCardCoder {
        // Returns the Base64 of cardData joined by a dot to a fixed signature part.
        override suspend fun encodeRFIDCard(
            siteId: String, email: String, cardName: String, accessIds: List<String>, locks: List<String>, badgeId: String,
            startTime: String, repeatEndTime: String, expireTime: String, repeatDays: List<String>, repeatStartTime: String,
        ) = Result.success(Base64.getEncoder().encodeToString(cardData) + ".c2lnbmF0dXJl")

        // Records what the service confirms with, and always reports success.
        override suspend fun confirmRFIDCard(badgeId: String, email: String, encodeResult: Pair<String, String>): Result<Boolean> {
            confirmed += Triple(badgeId, email, encodeResult)
            return Result.success(true)
        }

        // The blocklist members answer success and are not reached in this flow.
        override suspend fun confirmBlocklistCard(blockList: List<BlockCard>) = Result.success(ConfirmBlockListResponse(true))
        override suspend fun encodeBlocklist(blockCards: List<BlockCard>, centralCardBadgeId: String?) =
            Result.success(EncodeBlockListResponse(null))
    }

    private val locks = object : DeviceProvider {
        // Every id gets the same proxy. The cast works because the proxy implements both Lock2 and
        // LockShareHolder.
        override fun getLock(id: String) = lock as LockShareHolder
        override fun getLocksFlow() = emptyFlow<List<LockShareHolder>>()
        override fun getInRangeLocksFlow() = emptyFlow<List<Pair<LockShareHolder, Boolean>>>()
    }

    @Test
    fun theLockWritesTheCloudsAccessCodeAndTheCardIsConfirmedWithItsIds() = runBlocking {
        // The null arguments leave the schedule and expiry fields unset.
        val steps = RfidUnlockService(cloud, locks).encodeRFIDCardFlow(
            lock, "badge-7", null, "site-1", "Front door", "ana@example.com", listOf("lock-1"),
            null, null, null, null, null,
        ).toList()

        assertEquals(
            listOf(RFIDEncodingStep.STARTING, RFIDEncodingStep.TIME_TO_ENGAGE, RFIDEncodingStep.ADDING_CREDENTIAL, RFIDEncodingStep.COMPLETION),
            steps.map { it.getOrThrow() },
        )
        // The card data in two chunks, then the signature, on the lock that the card is for.
        assertEquals(listOf("lock-1", 2, "c2lnbmF0dXJl"), listOf(writes.single()[0], writes.single()[2], writes.single()[3]))
        // The bytes the lock receives must equal the decoded card data, so the Base64 part was
        // decoded and the signature part stripped.
        assertEquals(cardData.toList(), (writes.single()[1] as ByteArray).toList())
        // The lock reported the UID before the partner id, but the confirmation pair puts the
        // partner id first, "258" to "A0A1A2A3".
        assertEquals(Triple("badge-7", "ana@example.com", "258" to "A0A1A2A3"), confirmed.single())
    }
}
