/*
 * Declares the Retrofit service for the BLE access-code endpoints, turned into a working client by
 * Retrofit.create. Each call is a suspend function returning Response, so non-2xx replies come
 * back as a Response rather than an exception and callers must check success themselves. Paths
 * have no leading slash, so they resolve relative to the configured base URL; lock-scoped routes
 * substitute lockId into the path, and POST and PATCH bodies are serialized by the JSON converter.
 * Auth, client id and version headers are not declared here; the interceptors on the shared client
 * add them.
 */
package restful.modules.addlock

import restful.modules.addlock.request.GetDigitalSignatureEncryptionRequest
import restful.modules.addlock.request.GetDigitalSignatureRequest
import restful.modules.addlock.request.SyncBleAccessCodeListRequest
import restful.modules.addlock.request.VerifyDigitalSignatureEncryptionRequest
import restful.modules.addlock.request.VerifyDigitalSignatureRequest
import restful.modules.addlock.request.VerifyLockCertificateRequest
import restful.modules.addlock.response.AddBleAccessCodeResponse
import restful.modules.addlock.response.BleAccessCodeStatus
import restful.modules.addlock.response.GetAccessCodesByAppClientIdResponse
import restful.modules.addlock.response.GetBleAccessCodeListResponse
import restful.modules.addlock.response.GetDigitalSignatureEncryptionResponse
import restful.modules.addlock.response.GetDigitalSignatureResponse
import restful.modules.addlock.response.GetPartnerCertificateResponse
import restful.modules.addlock.response.GetRandomChallengeResponse
import restful.modules.addlock.response.VerifyDigitalSignatureEncryptionResponse
import restful.modules.addlock.response.VerifyDigitalSignatureResponse
import restful.modules.addlock.response.VerifyLockCertificateResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface RestfulAddLockCloudModule {
    /**
     * POST with no body; the lock id in the path is the only input.
     */
    @POST("bleaccesscode/{lockId}")
    suspend fun addBLEAccessCode(
        @Path("lockId") lockId: String
    ): Response<AddBleAccessCodeResponse>

    @GET("bleaccesscode/{lockId}")
    suspend fun getBLEAccessCodeList(
        @Path("lockId") lockId: String
    ): Response<GetBleAccessCodeListResponse>

    @GET("bleaccesscode/{lockId}/status")
    suspend fun getBLEAccessCodeStatus(
        @Path("lockId") lockId: String
    ): Response<BleAccessCodeStatus>

    /**
     * Takes no lock id; the server can only tell which client is asking from the appclientid
     * header added to every request.
     */
    @GET("bleaccesscode/appclient")
    suspend fun getBleAccessCodeListByClientId(): Response<List<GetAccessCodesByAppClientIdResponse>>

    @POST("bleaccesscode/{lockId}/generatedigitalsignature")
    suspend fun getDigitalSignature(
        @Path("lockId") lockId: String,
        @Body body: GetDigitalSignatureRequest
    ): Response<GetDigitalSignatureResponse>

    @POST("bleaccesscode/{lockId}/generatedigitalsignatureencryption")
    suspend fun getDigitalSignatureEncryption(
        @Path("lockId") lockId: String,
        @Body body: GetDigitalSignatureEncryptionRequest
    ): Response<GetDigitalSignatureEncryptionResponse>

    @GET("bleaccesscode/{lockId}/getpartnercertificate")
    suspend fun getPartnerCertificate(
        @Path("lockId") lockId: String
    ): Response<GetPartnerCertificateResponse>

    @GET("bleaccesscode/{lockId}/generaterandomchallenge")
    suspend fun getRandomChallenge(
        @Path("lockId") lockId: String
    ): Response<GetRandomChallengeResponse>

    /**
     * PATCH on the same path as the list and add calls; Unit means any response body is ignored
     * and only the status matters.
     */
    @PATCH("bleaccesscode/{lockId}")
    suspend fun syncBleAccessCodeList(
        @Path("lockId") lockId: String,
        @Body body: SyncBleAccessCodeListRequest
    ): Response<Unit>

    /**
     * This verify endpoint and the one below each pair with a generate endpoint above and take the
     * request type of the same name.
     */
    @POST("bleaccesscode/{lockId}/verifydigitalsignature")
    suspend fun verifyDigitalSignature(
        @Path("lockId") lockId: String,
        @Body body: VerifyDigitalSignatureRequest
    ): Response<VerifyDigitalSignatureResponse>

    @POST("bleaccesscode/{lockId}/verifydigitalsignatureencryption")
    suspend fun verifyDigitalSignatureEncryption(
        @Path("lockId") lockId: String,
        @Body body: VerifyDigitalSignatureEncryptionRequest
    ): Response<VerifyDigitalSignatureEncryptionResponse>

    @POST("bleaccesscode/{lockId}/verifylockcertificate")
    suspend fun verifyLockCertificate(
        @Path("lockId") lockId: String,
        @Body body: VerifyLockCertificateRequest
    ): Response<VerifyLockCertificateResponse>
}
