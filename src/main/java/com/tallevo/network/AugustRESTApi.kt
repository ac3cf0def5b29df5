/*
 * Declares the service's HTTP endpoints as a Retrofit interface; AugustRESTAdapter.createClient
 * turns it into a proxy whose suspend methods send requests through the configured OkHttp client,
 * so every call gets the header interceptor's headers and token expiry check. Most methods return
 * Response<T>, leaving status handling to the caller, while the two secure-connection methods
 * return the body directly. Relative paths are appended to the base URL's path, whereas paths
 * beginning with "/" replace it, so under a base URL ending in /v1/, users/me becomes /v1/users/me
 * but /houses stays /houses.
 */
package com.tallevo.network

import com.tallevo.ble.connection.TimeZoneOffsets
import com.tallevo.ble.connection.decorators.models.BatteryInfoRequest
import com.tallevo.ble.connection.decorators.models.BatteryInfoResponse
import com.tallevo.ble.connection.decorators.models.SetupResourcesResponse
import com.tallevo.ble.connection.synchronizers.FirmwareUpdateInfoResponse
import com.tallevo.ble.supporting.OfflineKey
import com.tallevo.model.CreateHouseResponse
import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.AccessTokenResponse
import com.tallevo.model.data.AddLockToHouseParams
import com.tallevo.model.data.HouseData
import com.tallevo.model.data.HouseUserData
import com.tallevo.model.data.LockInfoResponse
import com.tallevo.model.data.RemoveUserResponse
import com.tallevo.model.data.UserData
import com.tallevo.model.data.capabilities.DeviceCapabilitiesResponse
import com.tallevo.model.data.credentials.CreateUnverifiedUserPinTypeCredentialRequestBody
import com.tallevo.model.data.credentials.CredentialData
import com.tallevo.model.data.credentials.UpdateCredentialRequestBody
import com.tallevo.model.data.lock.DeviceCalibrationImageUrl
import com.tallevo.model.data.manageduser.ManagedUserData
import com.tallevo.network.model.AccessTokenParams
import com.tallevo.network.model.BeginSecureConnectionResponse
import com.tallevo.network.model.CreateHouseParams
import com.tallevo.network.model.FactoryResetResponse
import com.tallevo.network.model.FinalizeSecureConnectionResponse
import com.tallevo.network.model.bridge.GetBridgeResponseBody
import com.tallevo.network.model.credential.GetOrGenerateCredentialAndSlotForUserResponse
import com.tallevo.network.model.keypad.GetKeypadResponseBody
import com.tallevo.network.model.lock.GetLockResponseBody
import com.tallevo.network.model.provisoning.AdvertisingLockIdsMatchParams
import com.tallevo.network.model.provisoning.AdvertisingLockIdsMatchResponse
import com.tallevo.wifiProvisioning.models.CreateBridgeResponse
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

interface AugustRESTApi {

    // Users
    @GET("users/me")
    suspend fun getCurrentUser(): Response<UserData>

    @GET("users/{userID}")
    suspend fun getUserData(@Path("userID") userID: String): Response<UserData>

    /**
     * Path values bind by name, not parameter order, so userID fills {otherUserID}; passing null
     * for any of these nullable path arguments makes Retrofit throw IllegalArgumentException when
     * the call is made.
     */
    @PUT("locks/adduser/{lockID}/{otherUserID}/{type}")
    suspend fun addUserToLock(
        @Path("otherUserID") userID: String?,
        @Path("lockID") lockID: String?,
        @Path("type") type: String?,
        @Body body: Map<String, String>
    ): Response<JsonObject>

    /**
     * The JsonObject body is serialized by the Gson converter as is, so its fields must already
     * match what the endpoint expects.
     */
    @PUT("locks/{lockID}/{otherUserId}/{type}")
    suspend fun changeUserAccessTypeForLock(
        @Path("lockID") lockID: String,
        @Path("otherUserId") userID: String,
        @Path("type") type: String,
        @Body jsonObject: JsonObject
    ): Response<JsonObject>

    /** [HTTPMethod.DELETE] */
    @DELETE("locks/{lockID}/{userID}")
    suspend fun removeUserFromLock(
        @Path("userID") userID: String?,
        @Path("lockID") lockID: String?
    ): Response<JsonObject>

    /** [HTTPMethod.DELETE] */
    @DELETE("houses/{houseID}/{userID}")
    suspend fun removeUserFromHouse(
        @Path("userID") userID: String,
        @Path("houseID") houseID: String
    ): Response<RemoveUserResponse>

    // Houses
    @POST("/houses")
    suspend fun createHouse(@Body body: CreateHouseParams): Response<CreateHouseResponse>

    @GET("users/houses/mine")
    suspend fun getHousesData(): Response<List<HouseData>>

    @GET("houses/{houseID}")
    suspend fun getHouseData(@Path("houseID") houseID: String): Response<HouseData>

    /**
     * The fixed mergeDuplicates=true query stays in the URL and each map entry is appended after
     * it; an empty map adds nothing, and Retrofit rejects null keys or values.
     */
    @GET("/houses/{houseID}/guestlist?mergeDuplicates=true")
    suspend fun getHouseGuestListMap(
        @Path("houseID") houseID: String,
        @QueryMap additionalIconTypes: Map<String, String>
    ): Response<Map<String, List<HouseUserData>>>

    /**
     * This per-call header reaches the server because the header interceptor copies accept-version
     * from the original request after replacing the other headers.
     */
    @GET("houses/{houseID}/activities")
    suspend fun getHouseActivities(
        @Header("accept-version") version: String,
        @Path("houseID") houseID: String,
        @Query("end") end: String
    ): Response<JsonObject>

    @GET("devices/{deviceIdentifier}/setup-resources")
    suspend fun getSetupResources(
        @Path("deviceIdentifier") deviceIdentifier: String
    ): Response<SetupResourcesResponse>

    /**
     * A null type omits the query parameter entirely, returning credentials of every type grouped
     * by state.
     */
    @GET("/locks/{lockID}/credentials")
    suspend fun getCredentials(
        @Path("lockID") lockId: String,
        @Query("type") type: Credential.Type?,
    ): Response<Map<Credential.State, List<CredentialData>>>

    @PUT("/locks/{lockID}/users/{otherUserID}/credentials")
    suspend fun updateCredential(
        @Path("lockID") lockId: String,
        @Path("otherUserID") otherUserId: String,
        @Body update: UpdateCredentialRequestBody,
    ): Response<Map<Credential.State, List<CredentialData>>>

    @GET("/locks/{lockID}/users/{otherUserID}/credential")
    suspend fun getOrGenerateCredentialForUser(
        @Path("lockID") lockId: String,
        @Path("otherUserID") otherUserId: String,
        @Query("type") type: Credential.Type?,
    ): Response<GetOrGenerateCredentialAndSlotForUserResponse>

    @POST("unverifiedusers")
    suspend fun createUnverifiedPinTypeCredential(
        @Body body: CreateUnverifiedUserPinTypeCredentialRequestBody
    ): Response<CredentialData>

    @POST("rules/rulewithuser/{lockID}/{userID}")
    suspend fun createRuleForLockUser(
        @Path("lockID") lockID: String,
        @Path("userID") userID: String,
        @Body body: JsonObject
    ): Response<JsonObject>

    /**
     * Response<Any> lets Gson deserialize whatever JSON comes back into generic maps, lists,
     * strings, numbers or booleans.
     */
    @DELETE("rules/{ruleID}/{userID}")
    suspend fun removeUserFromRule(
        @Path("ruleID") ruleID: String,
        @Path("userID") userID: String
    ): Response<Any>

    // Locks
    @GET("users/locks/mine")
    suspend fun getLocksData(): Response<JsonObject>

    /**
     * The fixed 2.0.0 survives the interceptor, which keeps a request's own accept-version;
     * without this annotation the request would carry 0.0.1.
     */
    @GET("locks/{lockID}")
    @Headers("accept-version:2.0.0")
    suspend fun getLockData(@Path("lockID") lockID: String): Response<GetLockResponseBody>

    /**
     * The header name's case differs from getLockData, but OkHttp header lookup ignores case, so
     * the interceptor still keeps 2.0.0.
     */
    @Headers("Accept-Version:2.0.0")
    @POST("/locks")
    suspend fun addLockToHouse(@Body body: AddLockToHouseParams): Response<LockInfoResponse>

    @PUT("locks/{lockID}")
    suspend fun updateLockData(@Path("lockID") lockID: String, @Body body: JsonObject): Response<GetLockResponseBody>

    @PUT("locks/{lockID}/timezone")
    suspend fun updateLockTimeZone(@Path("lockID") lockID: String, @Body body: JsonObject): Response<TimeZoneOffsets>

    /**
     * Each null argument drops its query parameter, so calling with only lockId sends no query
     * string.
     */
    @GET("locks/{lockID}/battery")
    suspend fun getLockBatteryInfo(
        @Path("lockID") lockId: String,
        @Query("uiComponentBatteryOverride") overrideBatteryState: String? = null,
        @Query("percent") percent: Int? = null,
        @Query("daysLeft") daysLeft: Int? = null,
        @Query("operationsLeft") operationsLeft: Int? = null,
    ): Response<BatteryInfoResponse>

    @POST("locks/advertising-lockids-match")
    suspend fun advertisingLockIdsMatch(
        @Body body: AdvertisingLockIdsMatchParams
    ): Response<AdvertisingLockIdsMatchResponse>

    @GET("locks/{lockID}/resources/calibration")
    suspend fun getLockCalibrationAssets(
        @Path("lockID") lockID: String
    ): Response<DeviceCalibrationImageUrl>

    /**
     * The trailing slash is kept in the request path; each chipsetAndVersion entry becomes a query
     * parameter.
     */
    @GET("locks/{lockID}/firmware/")
    suspend fun getFirmwareUpdateInfo(
        @Path("lockID") lockID: String,
        @QueryMap chipsetAndVersion: Map<String, String>
    ): Response<FirmwareUpdateInfoResponse>

    /**
     * Response<Unit> discards any body, so callers judge the result by status alone.
     */
    @POST("locks/{lockID}/battery")
    suspend fun postLockBatteryInfo(
        @Path("lockID") lockId: String,
        @Body info: BatteryInfoRequest,
    ): Response<Unit>

    @Streaming
    @GET("locks/{lockID}/firmware/{chip}/{version}")
    suspend fun getLockFirmwareBinary(
        @Path("lockID") lockId: String,
        @Path("chip") chipset: String,
        @Path("version") updateVersion: String
    ): Response<ResponseBody>

    /**
     * The literal soft=1 query is part of the relative URL and is all that separates this request
     * from hardFactoryReset on the same path.
     */
    @DELETE("locks/{lockID}?soft=1")
    suspend fun softFactoryReset(
        @Path("lockID") lockID: String,
    ): Response<FactoryResetResponse>

    @DELETE("locks/{lockID}")
    suspend fun hardFactoryReset(
        @Path("lockID") lockID: String,
    ): Response<FactoryResetResponse>

    @POST("bridges")
    suspend fun createBridge(
        @Body body: MutableMap<String, String>
    ): Response<CreateBridgeResponse>

    @DELETE("bridges/{bridgeId}")
    suspend fun disconnectBridge(
        @Path("bridgeId") bridgeId: String
    ): Response<Unit>

    /**
     * [HTTPMethod.PUT]
     */
    @PUT("locks/initiatecomm/{lockID}")
    suspend fun beginSecureConnectionAndWait(
        @Path("lockID") lockID: String, @Query("intent") intent: String?, @Body body: MutableMap<String, String>
    ): BeginSecureConnectionResponse

    /**
     * Returning the body type instead of Response means a non-2xx status throws
     * retrofit2.HttpException from the suspend call, as with beginSecureConnectionAndWait, so
     * callers catch it rather than check a status; there a null intent leaves the query out.
     */
    @PUT("locks/getlockrands/{lockID}")
    suspend fun finalizeSecureConnectionAndWait(
        @Path("lockID") lockID: String,
        @Body body: MutableMap<String, String>
    ): FinalizeSecureConnectionResponse

    /**
     * Response<Void> likewise discards the body; only the status reports whether the log was
     * accepted.
     */
    @POST("locks/log/{lockID}/lockdata")
    suspend fun postLockEventDataAndWait(
        @Path("lockID") lockID: String, @Body json: JsonObject
    ): Response<Void>

    /**
     * Retrofit URL-encodes the action value, so characters such as "/" cannot add path segments.
     */
    @PUT("locks/{lockID}/offlinekeys/{action}")
    suspend fun putDidUpdateOfflineKeyAndWait(
        @Path("lockID") lockID: String,
        @Path("action") action: String,
        @Body key: OfflineKey
    ): Response<JsonObject>

    @PUT("locks/usage/{lockID}")
    suspend fun logLockOperation(
        @Path("lockID") lockID: String, @Body body: MutableMap<String, String>
    ): Response<JsonObject>

    @GET("/keypads/{keypadId}")
    suspend fun getKeypadInfo(
        @Path("keypadId") keypadId: String
    ): Response<GetKeypadResponseBody>

    @GET("bridges/{bridgeId}")
    suspend fun getBridgeInfo(
        @Path("bridgeId") bridgeId: String
    ): Response<GetBridgeResponseBody>

    /**
     * Goes through the same interceptor, so an unexpired token already in August is attached, and
     * an expired one makes this call throw before it is sent.
     */
    @POST("homins/token")
    suspend fun exchangeAccessToken(@Body body: AccessTokenParams): Response<AccessTokenResponse>

    /**
     * deviceType is added first, then each deviceIdentifierQuery entry, with the same null rules
     * as other query maps.
     */
    @GET("devices/capabilities")
    suspend fun getDeviceCapabilities(
        @Query("deviceType") deviceType: String,
        @QueryMap deviceIdentifierQuery: Map<String, String>
    ): Response<DeviceCapabilitiesResponse>

    @GET("houses/{houseId}/manageduser/{userId}")
    suspend fun getUserAccessibleDevices(
        @Path("houseId") houseId: String,
        @Path("userId") userId: String,
    ): Response<ManagedUserData>
}
