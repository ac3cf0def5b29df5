/*
 * Runs a suspending Retrofit call and folds its outcome into a Result: the body on success, a
 * DKErrorV2 for a 401 or an I/O failure, and the raw exception otherwise. All failures, including
 * ones raised inside the try, go through one catch that picks between those last two outcomes.
 */
package com.assaabloy.partner_sdk.internal.network.module

import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import u3.ConnectivityError
import logging.Logger2
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal interface CloudModule {

    /**
     * Any IOException counts, which already includes the three named subclasses; retrofit's
     * HttpException is not an IOException, so HTTP status errors are not treated as network loss.
     */
    fun isNetworkException(e: Exception) =
        e is UnknownHostException
                || e is ConnectException
                || e is SocketTimeoutException
                || e is IOException

    /**
     * [wrappedResponse] with the body's type. The retries are the client's: `cloud.CloudApiClient`
     * retries a failed call (its RetryInterceptor) before the response gets here.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> executeWithRetry(function: suspend () -> Response<T>): Result<T> =
        wrappedResponse(function) as Result<T>

    suspend fun <T> wrappedResponse(function: suspend () -> Response<T>): Result<Any?> {
        return try {
            val response = function.invoke()
            // A successful status with no body throws inside the try, so the caller gets
            // Result.failure with that "Null Response" exception rather than a null success.
            if (response.isSuccessful) return Result.success(
                response.body()
                    ?: throw Exception("Null Response")
            )
            Logger2.forest.debug("wrappedResponse error: $response")

            val errorCode = response.code()
            Logger2.forest.debug("wrappedResponse errorCode: $errorCode")
            when (errorCode) {
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    Logger2.forest.debug("wrappedResponse UniteDKErrorCode.Unauthenticated")
                    val errorBodyJson = response.errorBody()?.string()
                    val errorJson = try {
                        // A missing error body is parsed as an empty string, which JSONObject
                        // rejects; the catch turns that into null, so errorInfo ends up null too.
                        JSONObject(errorBodyJson ?: "").optJSONObject("error")
                    } catch (e: Exception) {
                        null
                    }
                    // For an error body of {"error":{"code":"X"}} this yields code X and details
                    // as an empty string, because optString returns empty for an absent key.
                    val errorInfo = errorJson?.let {
                        mapOf(
                            "code" to errorJson.optString("code"),
                            "details" to errorJson.optString("details")
                        )
                    }
                    Result.failure(DKErrorV2(ConnectivityError.ConnectionLostError, errorInfo))
                }
                else -> throw HttpException(response)
            }
        } catch (e: Exception) {
            Logger2.forest.debug("wrappedResponse Exception: $e")
            // A 500 arrives here as the HttpException thrown above and is returned unchanged,
            // while an IOException from reading the 401 error body becomes
            // ConnectionDisabledError.
            if (isNetworkException(e)) {
                Result.failure(
                    DKErrorV2(
                        ConnectivityError.ConnectionDisabledError,
                        null,
                        ConnectivityError.ConnectionDisabledError.description
                    )
                )
            } else {
                Result.failure(e)
            }
        }
    }
}
