package app.rfid.cloud

import com.assaabloy.smartdevicekit.preset.mf.graphql.ConfirmBlockListMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.ConfirmRFIDEncodeMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.EncodeBlockListMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.EncodeRFIDCardMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BlockList

/**
 * The RFID cloud calls over GraphQL: a card's encoding (the access code list that the lock writes
 * on it) and its confirmation, a block list's encoding and its confirmation.
 */
interface RfidCloudApi : RfidCloudModule {
    suspend fun confirmBlockList(blockList: List<BlockList>): Result<ConfirmBlockListMutation.ConfirmBlockList>

    suspend fun confirmRfid(badgeId: String, partnerCardId: String, email: String, cardId: String):
        Result<ConfirmRFIDEncodeMutation.ConfirmRFIDEncode>

    suspend fun encodeBlockList(blockList: List<BlockList>): Result<EncodeBlockListMutation.EncodeBlockList>

    suspend fun encodeRfidCard(
        email: String,
        accessIds: List<String>,
        cardName: String,
        badgeId: String,
        accessPoints: List<String>,
        locks: List<String>,
        siteId: String,
        startTime: String,
        repeatEndTime: String,
        expireTime: String,
        repeatDays: List<String>,
        repeatStartTime: String,
    ): Result<EncodeRFIDCardMutation.EncodeRFIDCard>
}
