package com.tallevo.network

import retrofit2.Response

/**
 * Wraps a 2xx, non-204 response together with its parsed body.
 */
class ApiSuccessResponse<T>(
    /** Body of a successful response; [ApiResponse.create] only passes a non-null one. */
    val body: T,
    originalResponse: Response<T>,
) : ApiResponse<T>(originalResponse)
