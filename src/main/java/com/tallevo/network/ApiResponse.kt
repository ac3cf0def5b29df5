package com.tallevo.network

import java.io.IOException
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

sealed class ApiResponse<T>(internal val mOriginalResponse: Response<T>) {

    val code: Int get() = mOriginalResponse.code()

    /**
     * The message included in the response header. Should explain what happened—but only in a
     * developer-sense, and shouldn't generally be shown to users. DO NOT use this response value to
     * determine what error message to show to users!!
     */
    val message: String get() = mOriginalResponse.message()

    /** The headers of the response **/
    val headers: Headers get() = mOriginalResponse.headers()

    val rawResponse: okhttp3.Response get() = mOriginalResponse.raw()

    companion object {
        // Codes outside the three-digit HTTP range, so synthetic responses are not mistaken for
        // server ones.
        private const val ERROR_CODE_UNKNOWN = 10000
        internal const val ERROR_CODE_IO = 10001

        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                // A 204 counts as empty even when Retrofit supplies a body; a null body on success
                // is empty too.
                response.body()?.takeIf { response.code() != 204 }?.let { body ->
                    ApiSuccessResponse(body, response)
                } ?: ApiEmptyResponse(response)
            } else {
                // Non-2xx responses become errors; the raw error body stays reachable through
                // errorBody.
                ApiErrorResponse(HttpExceptionWrapper(response), response)
            }
        }

        fun <T> create(error: Throwable, response: Response<T>? = null): ApiErrorResponse<T> {
            // Any IOException, or a response already coded ERROR_CODE_IO, counts as unreachable.
            return if (error is IOException || response?.code() == ERROR_CODE_IO) {
                // Without a real response, a synthetic one is built so code and headers still
                // work.
                ApiUnreachableResponse(error, response ?: Response.error<T>(ERROR_CODE_IO, "".toResponseBody()))
            } else {
                // The error message goes into the synthetic body as plain text "err:<message>".
                ApiErrorResponse(
                    error,
                    response ?: Response.error<T>(
                        ERROR_CODE_UNKNOWN,
                        "err:${error.message}".toResponseBody("text/plain".toMediaTypeOrNull()),
                    ),
                )
            }
        }
    }
}
