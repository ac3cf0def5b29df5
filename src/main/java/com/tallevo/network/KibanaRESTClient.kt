/*
 * Wraps the log upload so that callers get an AuResult instead of an exception. ApiResponse.create
 * sorts the raw response into success, empty or error, and only a success carries the body.
 */
package com.tallevo.network

import com.tallevo.error.AugustError
import com.fullstory.FS
import com.google.gson.JsonObject
import analytics.pairs.UnitHolder
import java.util.concurrent.CancellationException

internal class KibanaRESTClient(
    val api: KibanaRESTAPI
) {

    // Public Method - Logs
    suspend fun uploadLogs(
        logsJson: JsonObject
    ): AuResult<UnitHolder> {
        return try {
            // An empty body is treated as a failure because the call must yield a UnitHolder.
            when(val response = ApiResponse.create(api.uploadKibanaLogs(logsJson))) {
                is ApiSuccessResponse -> AuResult.Success(response.body)
                is ApiEmptyResponse -> AuResult.Failure(AugustError.fromApiResponse(response, "Unexpectedly empty response"))
                is ApiErrorResponse -> AuResult.Failure(response.error)
            }
        } catch (e: CancellationException) {
            // Cancellation is caught before Exception, logged and rethrown so the coroutine still
            // stops instead of turning into a Failure.
            FS.log_e("ApiResponse", "Coroutine was cancelled", e)
            throw e
        } catch (e: Exception) {
            AuResult.Failure(e)
        }
    }

    companion object {
        /**
         * Builds a whole new client stack each time it is called.
         */
        fun createKibanaRestApi(pubKey: String): KibanaRESTAPI {
            return KibanaRESTAdapter.createClient(KibanaRESTAdapter.Builder(pubKey))
        }
    }
}
