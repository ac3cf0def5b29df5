package com.tallevo.network

import retrofit2.Response

/**
 * Separate class for successful responses that are HTTP 204 or have no body.
 */
class ApiEmptyResponse<T>(originalResponse: Response<T>) :
    ApiResponse<T>(originalResponse)
