/*
 * Implements the RfidCardCoder operations by building request objects and sending them through the
 * injected RestfulRFIDCloudModule, which is the only state held. Each call runs inside
 * wrappedRestResponse, and the Result it returns is then mapped. A success is reduced to the one
 * field the caller needs, or to a fixed success value. A failure passes through map unchanged.
 */
package restful.services.rfid

import app.blockcard.BlockCard
import app.blockcard.ConfirmBlockListResponse
import app.blockcard.EncodeBlockListResponse as EncodeBlockListResponse2
import app.rfid2.RfidCardCoder
import restful.common.CloudModule
import restful.modules.rfid.RestfulRFIDCloudModule
import restful.modules.rfid.request.ConfirmBlockListRequest
import restful.modules.rfid.request.ConfirmRFIDEncodeRequest
import restful.modules.rfid.request.EncodeBlockListRequest
import restful.modules.rfid.request.EncodeRFIDCardRequest
import restful.modules.rfid.toBlockList

class MFEncodeRFIDCardAuthenticator(
    private val rfidCloudModule: RestfulRFIDCloudModule,
) : RfidCardCoder, CloudModule {

    override suspend fun encodeRFIDCard(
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
    ): Result<String> = wrappedRestResponse {
        // Arguments are positional, so their order follows the EncodeRFIDCardRequest constructor,
        // not this method's parameter order; swapping two String arguments would still compile.
        rfidCloudModule.encodeRFIDCard(
            EncodeRFIDCardRequest(
                email,
                accessIds,
                cardName,
                badgeId,
                locks,
                siteId,
                startTime,
                repeatEndTime,
                expireTime,
                repeatDays,
                repeatStartTime
            )
        )
    }.map { response ->
        response.accessCodeList
    }

    override suspend fun confirmRFIDCard(
        badgeId: String,
        email: String,
        encodeResult: Pair<String, String>,
    ): Result<Boolean> = wrappedRestResponse {
        // Only the second element of encodeResult is sent; the first is ignored here.
        rfidCloudModule.confirmRFIDEncode(ConfirmRFIDEncodeRequest(encodeResult.second, badgeId, email))
    }.map {
        // Any successful response becomes true, whatever its content.
        true
    }

    override suspend fun encodeBlocklist(blockCards: List<BlockCard>, centralCardBadgeId: String?): Result<EncodeBlockListResponse2> =
        wrappedRestResponse {
            rfidCloudModule.encodeBlockList(
                EncodeBlockListRequest(blockCards.map { it.toBlockList() }, centralCardBadgeId ?: "")
            )
        }.map { response ->
            EncodeBlockListResponse2(
                cardList = response.cardList
            )
        }

    override suspend fun confirmBlocklistCard(blockList: List<BlockCard>): Result<ConfirmBlockListResponse> =
        wrappedRestResponse {
            rfidCloudModule.confirmBlockList(
                ConfirmBlockListRequest(
                    blockList.map { it.toBlockList() }
                )
            )
        }.map {
            ConfirmBlockListResponse(
                success = true // Restful Module doesn't send confirm response
            )
        }

}
