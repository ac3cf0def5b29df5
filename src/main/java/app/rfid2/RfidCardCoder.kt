package app.rfid2

import app.blockcard.BlockCard
import app.blockcard.ConfirmBlockListResponse
import app.blockcard.EncodeBlockListResponse

/**
 * Suspending card operations of the cloud: encoding an RFID card and its block list, and
 * confirming what the lock wrote.
 */
interface RfidCardCoder {
    suspend fun confirmBlocklistCard(blockList: List<BlockCard>): Result<ConfirmBlockListResponse>

    suspend fun confirmRFIDCard(badgeId: String, email: String, encodeResult: Pair<String, String>): Result<Boolean>

    suspend fun encodeBlocklist(blockCards: List<BlockCard>, centralCardBadgeId: String?): Result<EncodeBlockListResponse>

    suspend fun encodeRFIDCard(
        siteId: String,
        email: String,
        cardName: String,
        accessIds: List<String>,
        locks: List<String>,
        badgeId: String,
        startTime: String,
        repeatEndTime: String,
        expireTime: String,
        repeatDays: List<String>,
        repeatStartTime: String,
    ): Result<String>
}
