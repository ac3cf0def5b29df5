/*
 * Retrofit interface that lists a unit's calls 20 per page, reads one call's status by GUID, and
 * deletes a call.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.CallState
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface CallsApi {
    /**
     * The page size is fixed in the path with percent-encoded brackets, so the server receives
     * page[size]=20.
     */
    @GET("units/{unitId}/calls?page%5Bsize%5D=20")
    fun get(@Path("unitId") unitId: String): Call<ArrayDocument<com.elnorel.elnorel.model.dto.Call>>

    @GET("/v3/me/calls/{guid}/status")
    fun getCallSate(@Path("guid") callGuid: String): Call<CallState>

    /**
     * This path has no leading slash, so it resolves relative to the base URL, while the /v3
     * routes resolve from the host root.
     */
    @DELETE("calls/{callID}")
    fun delete(@Path("callID") callID: String): Call<Void>
}
