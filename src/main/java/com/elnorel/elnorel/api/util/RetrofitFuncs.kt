/*
 * Runs a Retrofit suspend request and folds its Response into an ApiResult. A body, optionally
 * mapped by transform, becomes success data. An error body is mapped by onError, which by default
 * parses it into a JsonApiError. Each outcome is logged.
 */
package com.elnorel.elnorel.api.util

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.domain.model.JsonApiError
import com.elnorel.elnorel.model.dto.toJsonApiErrorList
import com.elnorel.elnorel.utils.Logger2
import result.ApiResult
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun <T, S, E> handleRetrofitRequest(request: suspend () -> Response<T>,
                                            transform: ((T) -> S)? = null,
                                            onError: (ResponseBody) -> E = { it.toJsonApiErrorList().let { e -> JsonApiError(e.status, e.code, e.title, e.detail) } as E } ): ApiResult<S, E> {
    Logger2.info("REQUEST MAKE: [${request.javaClass.name}]")
    // Network exceptions thrown by request are not caught and reach the caller.
    val apiResponse = request()
    val successBody = apiResponse.body()
    val errorBody = apiResponse.errorBody()
    // A successful response with no body, such as a 204, has neither a body nor an error body and
    // gives a result with neither data nor error.
    return when {
        successBody != null -> {
            Logger2.info("REQUEST SUCCESS: [${request.javaClass.name}], code: ${apiResponse.code()}")
            // Without transform the body is only cast to S, so S has to match T.
            ApiResult(successData = if (transform != null) transform(successBody) else successBody as S)
        }
        errorBody != null -> {
            Logger2.info("REQUEST FAILURE: ${request.javaClass.name}, code: ${apiResponse.code()}, message:  ${apiResponse.message()}")
            ApiResult(errorData = onError(errorBody))
        }
        else -> {
            val exceptionText = "Retrofit API request returned no success, no error.\n $request"
            Logger2.info("REQUEST SUCCESS: [${request.javaClass.name}], code: ${apiResponse.code()}, no body")
            // Records the empty outcome as an analytics event named by the text above.
            ElnoRelApplication.getAnalytics().logEvent(exceptionText, null)
            ApiResult()
        }
    }
}
