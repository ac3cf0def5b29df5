/*
 * Builds the SDK's exception objects from two kinds of failure: HTTP API responses wrapped in
 * ApiResponse, and JSON replies from a device. AugustError is the sealed RuntimeException base
 * that carries a numeric code and an optional string code, and its companion turns raw responses
 * into concrete subclasses. The nested interfaces define the shape every error-code table follows:
 * a key, possible sources, a description and a user-facing action.
 */
package com.tallevo.error

import com.tallevo.Log
import com.tallevo.network.ApiEmptyResponse
import com.tallevo.network.ApiErrorResponse
import com.tallevo.network.ApiResponse
import com.tallevo.network.ApiSuccessResponse
import org.json.JSONObject
import retrofit2.HttpException

sealed class AugustError(
    val code: Int,
    val codeStr: String?,
    msg: String,
    cause: Throwable?
) : RuntimeException(msg, cause) {

    companion object {
        private val TAG = AugustError::class.java.simpleName
        /**
         * Stands in for an HTTP status when the API returned no body; being negative, it cannot
         * match a real HTTP status code.
         */
        private const val ERROR_EMPTY_SERVER_RESPONSE_CODE = -2

        private const val JSON_PAYLOAD = "payload"
        private const val JSON_ERROR = "error"

        /**
         * Only error and empty responses are valid input; a success response throws
         * IllegalArgumentException. For an error response, the message is the error body text if
         * present, otherwise the message argument, otherwise an empty string. The Retrofit
         * response is kept as an HttpException cause.
         */
        fun fromApiResponse(response: ApiResponse<*>, message: String? = null): AugustOperationException {
            return when (response) {
                is ApiSuccessResponse -> throw IllegalArgumentException("The response is not an error response: [$response]")
                is ApiErrorResponse -> {
                    AugustOperationException(
                        response.code,
                        null,
                        msg = response.errorBody?.string() ?: message ?: "",
                        cause = HttpException(response.mOriginalResponse)
                    )
                }
                is ApiEmptyResponse -> {
                    AugustOperationException(ERROR_EMPTY_SERVER_RESPONSE_CODE, null, msg = message ?: "", cause = HttpException(response.mOriginalResponse))
                }
            }
        }

        /**
         * Parse the response received from the device to see if it was success or failure.
         */
        @JvmStatic
        fun fromDeviceResponse(json: JSONObject): AugustError? {
            // Expects {"payload":{"error":...}}, where "COMM_SUCCESS" yields null and any other
            // string is resolved to an operation error. A missing key, or any other exception, is
            // logged and returned rather than thrown, as LOCK_UNKNOWN_ERROR with code 0.
            try {
                val error = json.getJSONObject(JSON_PAYLOAD).getString(JSON_ERROR)
                if (error != "COMM_SUCCESS") {
                    val augustError = AugustOperationException.OperationErrorCode.resolveErrorString(error)
                    return AugustOperationException(augustError.internalCode, augustError.errorString, augustError.properties.description, null)
                }
                return null
            } catch (e: Exception) {
                Log.w(TAG, "Exception: ", e)
                val opsErrorCode = AugustInternalOperationException.InternalOperationErrorCode.LOCK_UNKNOWN_ERROR
                return AugustInternalOperationException(opsErrorCode, opsErrorCode.properties.userMessageAction, e)
            }
        }
    }

    interface ErrorKey
    interface ErrorSource

    interface ErrorProperties<out EK : ErrorKey, out ES : ErrorSource> {
        val errorKey: EK
        val possibleErrorSources: List<ES>
        val description: String
        val userMessageAction: String
    }

    interface ErrorCode<out EK : ErrorKey, out ES : ErrorSource, out EP : ErrorProperties<EK, ES>> {
        val internalCode: Int
        val externalCode: Int
        val errorString: String
        val properties: EP
    }
}
