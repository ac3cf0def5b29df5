/*
 * Declares Retrofit calls for one device, each putting deviceId into the URL path: PATCHes change
 * its state or settings, a POST uploads a batch of events and a GET reads its latest event
 * history. Each call suspends and returns a Response, so an HTTP error status arrives as a
 * Response to check, not as an exception.
 */
package restful.modules.proxy

import restful.modules.proxy.request.SyncBulkEventHistoryRequest
import restful.modules.proxy.request.UpdateDeviceSettingsRequest
import restful.modules.proxy.request.UpdateDeviceStateRequest
import restful.modules.proxy.response.GetLastEventHistoryByLockResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface RestfulProxyCloudModule {

    @PATCH("devices/{deviceId}/state")
    suspend fun updateDeviceState(
        @Path("deviceId") deviceId: String,
        @Body body: UpdateDeviceStateRequest
    ): Response<Unit>

    @POST("devices/{deviceId}/syncbulk")
    suspend fun syncBulkEventHistory(
        @Path("deviceId") deviceId: String,
        @Body body: SyncBulkEventHistoryRequest
    ): Response<Unit>

    /**
     * Only this call yields a typed body, read through body() when the status is successful.
     */
    @GET("devices/{deviceId}/lasteventhistory")
    suspend fun getLastEventHistoryByLock(
        @Path("deviceId") deviceId: String
    ): Response<GetLastEventHistoryByLockResponse>

    @PATCH("devices/{deviceId}")
    suspend fun updateDeviceSettings(
        @Path("deviceId") deviceId: String,
        @Body body: UpdateDeviceSettingsRequest
    ): Response<Unit>

}
