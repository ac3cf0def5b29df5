/*
 * Forwards four RFID operations, confirming and encoding block lists and RFID cards, to one
 * ApolloClient as independent mutations that share no state and need no call order. Each returns a
 * Result whose success value is the mutation's payload object itself, as the private payload
 * helper reads it.
 */
package rfid

import app.rfid.cloud.RfidCloudApi
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.assaabloy.smartdevicekit.preset.mf.graphql.ConfirmBlockListMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.ConfirmRFIDEncodeMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.EncodeBlockListMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.EncodeRFIDCardMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BlockList
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.wrapResponseToResultMutationData
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.CloudError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToCloudError

/**
 * The RFID cloud calls sent as the kit's GraphQL mutations; failures are mapped to cloud errors,
 * and a response without its payload fails with [CloudError.Other] naming the operation.
 */
class RfidCloudClient(private val apolloClient: ApolloClient) : RfidCloudApi {

    /**
     * The return type is inferred from the payload lambda, so it is a Result of the generated
     * payload type and must match what RfidCloudApi declares.
     */
    override suspend fun confirmBlockList(blockList: List<BlockList>) =
        apolloClient.mutation(ConfirmBlockListMutation(Optional.present(blockList)))
            .wrapResponseToResultMutationData().payload("ConfirmBlockList") { it.confirmBlockList }

    /**
     * The mutation takes its arguments by position as badgeId, cardId, email, partnerCardId, not
     * in this method's order. All four are String, so a misordered call still compiles and sends
     * the wrong fields.
     */
    override suspend fun confirmRfid(badgeId: String, partnerCardId: String, email: String, cardId: String) =
        apolloClient.mutation(ConfirmRFIDEncodeMutation(badgeId, cardId, email, Optional.present(partnerCardId)))
            .wrapResponseToResultMutationData().payload("ConfirmRFIDEncode") { it.confirmRFIDEncode }

    override suspend fun encodeBlockList(blockList: List<BlockList>) =
        apolloClient.mutation(EncodeBlockListMutation(Optional.present(blockList)))
            .wrapResponseToResultMutationData().payload("EncodeBlockList") { it.encodeBlockList }

    /**
     * Only cardName, email and siteId go in bare. Every other argument is wrapped with
     * Optional.present, so it is always sent, even as an empty string or list.
     */
    override suspend fun encodeRfidCard(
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
    ) = apolloClient.mutation(
        EncodeRFIDCardMutation(
            accessIds = Optional.present(accessIds),
            accessPoints = Optional.present(accessPoints),
            badgeId = Optional.present(badgeId),
            cardName = cardName,
            email = email,
            expireTime = Optional.present(expireTime),
            locks = Optional.present(locks),
            repeatDays = Optional.present(repeatDays),
            repeatEndTime = Optional.present(repeatEndTime),
            repeatStartTime = Optional.present(repeatStartTime),
            siteId = siteId,
            startTime = Optional.present(startTime),
        )
    ).wrapResponseToResultMutationData().payload("EncodeRFIDCard") { it.encodeRFIDCard }

    /**
     * Maps a failure to a cloud error, then reads the payload. A null read throws, for example,
     * CloudError.Other("UnableEncodeRFIDCard"), which mapCatching returns as a failed Result.
     */
    private inline fun <D, P> Result<D>.payload(operation: String, read: (D) -> P?): Result<P> =
        mapFailureToCloudError().mapCatching { data -> read(data) ?: throw CloudError.Other("Unable$operation") }
}
