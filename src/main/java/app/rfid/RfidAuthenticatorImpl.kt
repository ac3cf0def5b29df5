/*
 * Implements the card-coder contract by delegating each operation to the cloud API. Block-card
 * lists are reduced to badge id and email pairs, and the injected module is cast to RfidCloudApi
 * on every call. Successful responses are narrowed to the one field the caller needs, and failures
 * pass through mapFailureToExternalError.
 */
package app.rfid

import app.blockcard.BlockCard
import app.blockcard.ConfirmBlockListResponse
import app.blockcard.EncodeBlockListResponse as EncodeBlockListResponse2
import app.rfid.cloud.RfidCloudApi
import app.rfid.cloud.RfidCloudModule
import app.rfid2.RfidCardCoder
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BlockList
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToExternalError

class RfidAuthenticatorImpl(
    rfidCloudModule: RfidCloudModule
) : RfidCardCoder {

    @JvmField
    val rfidApi = rfidCloudModule

    /**
     * Each card contributes one BlockList entry, so an empty card list sends an empty block list.
     */
    override suspend fun confirmBlocklistCard(cardList: List<BlockCard>): Result<ConfirmBlockListResponse> {
        val blockList = cardList.map { blockCard ->
            BlockList(
                blockCard.badgeId,
                blockCard.email
            )
        }
        return (rfidApi as RfidCloudApi).confirmBlockList(blockList)
            .map { result -> ConfirmBlockListResponse(result.success) }
            .mapFailureToExternalError()
    }

    override suspend fun confirmRFIDCard(accessCode: String, cardType: String, issuer: Pair<String, String>): Result<Boolean> {
        // The issuer pair is read as (key type, vehicle reference), and confirmRfid receives these
        // in a different order than this method's parameters.
        val (keyType, vehicleRef) = issuer
        return (rfidApi as RfidCloudApi).confirmRfid(
            accessCode,
            keyType,
            cardType,
            vehicleRef
        ).map { status -> status.success == true }
            .mapFailureToExternalError()
    }

    override suspend fun encodeBlocklist(cardList: List<BlockCard>, cardType: String?): Result<EncodeBlockListResponse2> {
        val blockList = cardList.map { blockCard ->
            BlockList(
                blockCard.badgeId,
                blockCard.email
            )
        }
        return (rfidApi as RfidCloudApi).encodeBlockList(blockList)
            .map { result -> EncodeBlockListResponse2(result.cardList) }
            .mapFailureToExternalError()
    }

    override suspend fun encodeRFIDCard(
        accessCode: String,
        cardType: String,
        issuer: String,
        vehicleRef: List<String>,
        expiry: List<String>,
        pin: String,
        cardHolderId: String,
        cardHolderStatus: String,
        fleetNumber: String,
        division: List<String>,
        driverId: String
    ) : Result<String> {
        // Arguments are reordered to match the API's parameter order, and an empty list is passed
        // in the fifth position. The result keeps only accessCodeList.
        return (rfidApi as RfidCloudApi).encodeRfidCard(
            cardType,
            vehicleRef,
            issuer,
            pin,
            emptyList(),
            expiry,
            accessCode,
            cardHolderId,
            cardHolderStatus,
            fleetNumber,
            division,
            driverId
        ).map { result ->
            result.accessCodeList
        }.mapFailureToExternalError()
    }
}
