package com.tallevo.network

import retrofit2.HttpException
import retrofit2.Response

class HttpExceptionWrapper(response: Response<*>) : HttpException(response) {
    override fun message(): String {
        // Calling string() reads and closes the error body, so a second read gets nothing.
        return "status=${code()};errorBody=${response()?.errorBody()?.string()}"
    }
}
