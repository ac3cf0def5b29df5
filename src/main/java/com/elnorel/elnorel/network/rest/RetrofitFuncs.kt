package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.dto.BmxResult
import com.elnorel.elnorel.model.dto.toJsonApiErrorList
import logging.Logger
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun <T, S, E> handleRetrofitRequest(
    request: suspend () -> Response<T>,
    onSuccess: ((data: T) -> S)? = null,
    onFailure: (response: ResponseBody) -> E = {it.toJsonApiErrorList() as E}
): BmxResult<S,E> {
    Logger.info("REQUEST MAKE: [${request::class.java.name}]")

    val response = request()

    val success = response.body()
    val failure = response.errorBody()

    // Retrofit sets body only for 2xx and errorBody only otherwise; a 2xx with no body, such as
    // 204, lands in the last branch and gives a result with neither data nor error.
    return when {
        // Case 1: We got a Success Body
        success != null -> {
            Logger.info("REQUEST SUCCESS: [${request::class.java.name}], code: ${response.code()}")
            // Without onSuccess, the caller must choose S equal to T; the cast is unchecked.
            val successData = if (onSuccess != null) onSuccess(success) else success as S
            BmxResult(data = successData)
        }

        // Case 2: We got an Error Body
        failure != null -> {
            Logger.info("REQUEST FAILURE: ${request::class.java.name}, code: ${response.code()}, message:  ${response.message()}")

            BmxResult(error = onFailure(failure))
        }

        // Case 3: We have nothing
        else -> {
            Logger.info("REQUEST SUCCESS: [${request::class.java.name}], code: ${response.code()}, no body")
            BmxResult()
        }
    }
}
