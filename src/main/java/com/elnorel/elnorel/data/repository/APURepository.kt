package com.elnorel.elnorel.data.repository

import com.elnorel.elnorel.data.retrofit_api.AccessPointUnlockApi
import com.elnorel.elnorel.feature.auth.core.data.RegionType
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.model.dto.APUErrorCause
import com.elnorel.elnorel.model.dto.APUException
import com.elnorel.elnorel.model.dto.APUResponse
import com.elnorel.elnorel.model.dto.AccessPointUnlockRequestBody
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import app.camera.EnvironmentProvider
import logging3.AppLogger
import okhttp3.ResponseBody

/**
 * Repository for Access Point Unlock (APU) operations.
 *
 * The base URL is selected at runtime based on the environment reported by
 * [EnvironmentProvider] and, in production, on the user's selected region.
 */
class APURepository(
    private val accessPointUnlockApi: AccessPointUnlockApi,
    private val environmentProvider: EnvironmentProvider,
    private val sharedPreferencesUtil: SharedPreferencesUtil
) {

    // ── Error body parser ────────────────────────────────────────────────────

    /**
     * Parses the [APUResponse.errorCause] from a failed [ResponseBody].
     *
     * Returns [APUErrorCause.UNKNOWN_ERROR] if the body is null, cannot be read,
     * or does not contain a valid `errorCause`.
     */
    private fun parseErrorBody(body: ResponseBody?): APUErrorCause {
        return try {
            // string() reads the body stream, so it can be consumed only once. A null body, or
            // JSON without an errorCause, yields UNKNOWN_ERROR.
            body?.string()?.let { raw ->
                RetrofitSingleton.generateMoshi()
                    .adapter(APUResponse::class.java)
                    .fromJson(raw)
                    ?.errorCause
            } ?: APUErrorCause.UNKNOWN_ERROR
        } catch (e: Exception) {
            // Read and parse failures are logged and mapped to UNKNOWN_ERROR, so this helper never
            // throws.
            AppLogger.coreLogger.logErrorMessage(TAG, "Failed to parse error body", e)
            APUErrorCause.UNKNOWN_ERROR
        }
    }

    // ── Request builder ──────────────────────────────────────────────────────

    /**
     * Builds the [AccessPointUnlockRequestBody] for a given access point and tenant.
     */
    private fun buildRequestBody(
        accessPointId: String,
        tenantId: String,
        source: String
    ): AccessPointUnlockRequestBody = AccessPointUnlockRequestBody(
        accessPointId = accessPointId,
        tenantId = tenantId,
        source = source
    )

    // ── Environment / URL helpers ────────────────────────────────────────────

    /**
     * Resolves the correct API base URL at runtime based on the active
     * environment and (for production) the user's selected region.
     */
    private fun getBaseUrl(): String {
        // Any environment other than TEST or SANDBOX is treated as production and resolved by
        // region.
        return when (environmentProvider.getEnvironment()) {
            AccountType.TEST -> "https://apu-development.example"
            AccountType.SANDBOX -> "https://apu-staging.example"
            else -> when (getRegion()) {
                // Only an exact match on the Europe value selects the EU host. Any other stored
                // region string falls through to the default host.
                RegionType.EUROPE.value -> "https://apu-eu.example"
                else -> "https://apu.example"
            }
        }
    }

    /**
     * Returns the user's selected region from preferences, defaulting to North America.
     */
    private fun getRegion(): String = sharedPreferencesUtil.getString(
        SharedPreferencesUtil.Key.REGION,
        RegionType.NORTH_AMERICA.value
    ) ?: RegionType.NORTH_AMERICA.value

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Unlocks an access point.
     *
     * @param accessPointId ID of the access point to unlock.
     * @param tenantId The tenant ID associated with the user.
     * @param source Source from which the unlock request originated.
     * @return [Result] wrapping [APUResponse], or a failure carrying [APUException].
     */
    suspend fun unlockAccessPoint(
        accessPointId: String,
        tenantId: String,
        source: String = APU_SOURCE_MOBILE_APP
    ): Result<APUResponse> {
        return try {
            AppLogger.coreLogger.logInfo(
                TAG,
                "Unlocking access point: $accessPointId for tenant: $tenantId"
            )
            val baseUrl = getBaseUrl()
            // The path is appended directly, so the base URLs must not end with a slash.
            val url = "$baseUrl/v1/access-point"
            val requestBody = buildRequestBody(accessPointId, tenantId, source)

            val response = accessPointUnlockApi.unlockAccessPoint(url, requestBody)
            val apuResponse = response.body()

            // Success needs a 2xx status, a non-null body and no errorCause. A 2xx response that
            // carries an errorCause is still a failure.
            if (response.isSuccessful && apuResponse != null && apuResponse.errorCause == null) {
                Result.success(apuResponse)
            } else {
                // On a 2xx, body() holds the payload, so the cause comes from it. On a non-2xx,
                // body() is null and the cause must be parsed from errorBody().
                val errorCause = if (response.isSuccessful) {
                    apuResponse?.errorCause ?: APUErrorCause.UNKNOWN_ERROR
                } else {
                    parseErrorBody(response.errorBody())
                }
                // statusCode keeps the real HTTP status. For example, it is 200 when the server
                // reports an errorCause inside a successful response.
                val exception = APUException(
                    statusCode = response.code(),
                    errorCause = errorCause
                )
                AppLogger.coreLogger.logErrorMessage(
                    TAG,
                    "Error unlocking access point: $accessPointId",
                    exception
                )
                Result.failure(exception)
            }
        } catch (e: Exception) {
            // Thrown exceptions such as network or serialization errors become code 502 with
            // UNKNOWN_ERROR. Callers cannot tell these apart from a real 502 response.
            AppLogger.coreLogger.logErrorMessage(TAG, "Error unlocking access point: $accessPointId", e)
            Result.failure(
                APUException(
                    statusCode = HTTP_BAD_GATEWAY,
                    errorCause = APUErrorCause.UNKNOWN_ERROR
                )
            )
        }
    }

    companion object {
        private const val TAG = "APURepository"
        private const val APU_SOURCE_MOBILE_APP = "mobile_app"
        private const val HTTP_BAD_GATEWAY = 502
    }
}
