/*
 * Each function takes the Lock2 that writes the card and reports RFIDEncodingStep values, wrapped
 * in Result, through a Flow.
 */
package app.rfid2

import app.blockcard.BlockCard
import app.jalnoto.Lock2
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import kotlinx.coroutines.flow.Flow

/**
 * Flow-returning forms of card and blocklist encoding, each bound to one lock.
 */
interface RfidCardFlows {
    /**
     * Unlike RfidCardCoder.encodeRFIDCard, the owner and schedule fields may be null here; only
     * the lock, badgeId and siteId are required.
     */
    fun encodeRFIDCardFlow(lock2: Lock2, badgeId: String, accessIds: List<String>?, siteId: String, cardName: String?, email: String?, locks: List<String>?, startTime: String?, repeatEndTime: String?, expireTime: String?, repeatDays: List<String>?, repeatStartTime: String?): Flow<Result<RFIDEncodingStep>>

    fun encodeBlocklistFlow(lock2: Lock2, list: List<BlockCard>, centralCardBadgeId: String?): Flow<Result<RFIDEncodingStep>>
}
