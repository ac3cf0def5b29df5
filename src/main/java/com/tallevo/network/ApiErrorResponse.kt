package com.tallevo.network

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Open so ApiUnreachableResponse can mark connectivity failures as a distinct error kind.
 */
open class ApiErrorResponse<T>(
    val error: Throwable,
    originalResponse: Response<T>,
) : ApiResponse<T>(originalResponse) {

    /** If the server returned one, this retrieves the error response passed to us. */
    val errorBody: ResponseBody?
        get() = mOriginalResponse.errorBody()
}
