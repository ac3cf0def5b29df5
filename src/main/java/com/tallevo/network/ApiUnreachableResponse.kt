package com.tallevo.network

import retrofit2.Response

/**
 * Produced by ApiResponse.create for IOExceptions or responses coded ERROR_CODE_IO.
 */
class ApiUnreachableResponse<T>(
    /** Throwable that represents an unreachable server. */
    throwable: Throwable,
    originalResponse: Response<T>,
) : ApiErrorResponse<T>(throwable, originalResponse)
