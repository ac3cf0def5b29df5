/*
 * Declares the single Retrofit call, which sends a Gson JsonObject with PUT to the root of the
 * base URL.
 */
package com.tallevo.network

import analytics.pairs.UnitHolder
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

internal interface KibanaRESTAPI {

    @PUT("/")
    suspend fun uploadKibanaLogs(
        @Body logsJson: JsonObject
    ): Response<UnitHolder>

}
