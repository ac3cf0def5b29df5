/*
 * Retrofit interface for the current user's call history that returns Call objects, which callers
 * must execute or enqueue themselves.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallLog
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface CallHistoryApi {
    /**
     * The all flag is sent as a query parameter on the bulk route.
     */
    @DELETE("/v3/me/calls/bulk")
    fun deleteAllCallHistory(@Query("all") deleteAll: Boolean): Call<Void?>

    @DELETE("/v3/me/calls/{call_id}/")
    fun remove(@Path("call_id") callId: String): Call<Void?>

    /**
     * Takes a complete URL, such as a next-page link, which Retrofit uses in place of a relative
     * path.
     */
    @GET()
    fun getNext(@Url url: String): Call<ArrayDocument<CallLog?>?>

    /**
     * filter is sent as filter[status], and the panel relationship is always included.
     */
    @GET("/v3/me/calls?include=panel")
    fun getFiltered(@Query("filter[status]") filter: String): Call<ArrayDocument<CallLog?>?>
}
