/*
 * Retrofit interface with four suspending POST calls, one encode call and one confirm call each
 * for single RFID cards and for block lists.
 */
package restful.modules.rfid

import restful.modules.rfid.request.ConfirmBlockListRequest
import restful.modules.rfid.request.ConfirmRFIDEncodeRequest
import restful.modules.rfid.request.EncodeBlockListRequest
import restful.modules.rfid.request.EncodeRFIDCardRequest
import restful.modules.rfid.response.EncodeBlockListResponse
import restful.modules.rfid.response.EncodeRFIDCardResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface RestfulRFIDCloudModule {
    /**
     * Returning Response means a non-2xx status still returns a Response, with isSuccessful set to
     * false, instead of throwing.
     */
    @POST("rfid/encode")
    suspend fun encodeRFIDCard(
        @Body encodeRFIDCardRequest: EncodeRFIDCardRequest
    ): Response<EncodeRFIDCardResponse>

    /**
     * With a Unit result, callers see only the status code and headers.
     */
    @POST("rfid/confirm")
    suspend fun confirmRFIDEncode(
        @Body confirmRFIDEncodeRequest: ConfirmRFIDEncodeRequest
    ): Response<Unit>

    @POST("rfid/encodeblocklist")
    suspend fun encodeBlockList(
        @Body encodeBlockListRequest: EncodeBlockListRequest
    ): Response<EncodeBlockListResponse>

    @POST("rfid/confirmblocklist")
    suspend fun confirmBlockList(
        @Body confirmBlockListRequest: ConfirmBlockListRequest
    ): Response<Unit>
}
