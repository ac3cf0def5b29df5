/*
 * Runs a Retrofit call and turns its outcome, or any exception it throws, into an ApiResponse or
 * an AuResult. Coroutine cancellation still propagates.
 */
package com.tallevo.network

import com.tallevo.error.AugustError
import com.fullstory.FS
import java.util.concurrent.CancellationException
import retrofit2.Response

inline fun <T> wrap(body: () -> Response<T>): ApiResponse<T> = try {
    body()
        .let(ApiResponse.Companion::create)
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    ApiResponse.create(e, null)
}

inline fun <T : Any> wrapResult(body: () -> Response<T>): AuResult<T> = try {
    // An empty body or a 204 counts as a failure here, because Success needs a non-null value.
    when (val response = ApiResponse.create(body())) {
        is ApiSuccessResponse -> AuResult.Success(response.body)
        is ApiEmptyResponse -> AuResult.Failure(
            AugustError.fromApiResponse(response, "Unexpectedly empty response"),
        )
        is ApiErrorResponse -> AuResult.Failure(response.error)
    }
} catch (e: CancellationException) {
    FS.log_e("ApiResponse", "Coroutine was cancelled", e)
    throw e
} catch (e: Exception) {
    AuResult.Failure(e)
}
