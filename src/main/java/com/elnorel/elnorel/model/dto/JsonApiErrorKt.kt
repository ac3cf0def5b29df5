/*
 * Turns an HTTP error body into one JsonApiError by reading it as text and parsing it into
 * ErrorBody with the app's Moshi, returning placeholder errors instead of throwing.
 */
@file:JvmName("JsonApiErrorKt")

package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.RetrofitSingleton

import errorbody.ErrorBody

import logging.Logger2

import okhttp3.ResponseBody

fun ResponseBody.toJsonApiErrorList(): JsonApiError {
    // string() consumes the body, so it can be read once per response; any failure, including a
    // null parse result, lands in the catch.
    return try {
        val jsonString = this.string()

        val moshi = RetrofitSingleton.generateMoshi()
        val jsonAdapter = moshi.adapter(ErrorBody::class.java)
        var errorList = jsonAdapter.fromJson(jsonString)
        requireNotNull(errorList)
        errorList = jsonAdapter.fromJson(jsonString)
        requireNotNull(errorList)

        // Only the first error is kept; an empty or missing list yields an error with an empty
        // status and code.
        errorList.errors?.firstOrNull() ?: JsonApiError("", "", null, null)
    } catch (e: Throwable) {
        Logger2.error("JsonApiError", e.message)
        JsonApiError("JsonApiError", "400", "Generic Server Error", e.message.toString())
    }
}
