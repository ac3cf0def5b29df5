package com.tallevo.network

import retrofit2.HttpException
import retrofit2.Response

class HttpExceptionWrapper(response: Response<*>) : HttpException(response) {
    private val errorBodyText by lazy { response()?.errorBody()?.string() }

    override fun message(): String {
        // Calling string() reads and closes the error body, so it is read once and kept.
        return "status=${code()};errorBody=$errorBodyText"
    }
}
