/*
 * Retrofit interface for call history: it loads the first page of initial calls with their panels
 * included, optionally narrowed by status, fetches later pages from a full URL, and deletes one
 * call by id.
 */
package com.elnorel.elnorel.recent.calls.data

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiCallHistory {
    @GET("/v3/me/calls?include=panel&filter[initial]=true")
    fun getRecent(): Call<j.a.a.b<CallLog>>

    @GET("/v3/me/calls?include=panel&filter[initial]=true")
    fun getFiltered(@Query("filter[status]") filter: String): Call<j.a.a.b<CallLog>>

    @GET
    fun getNext(@Url url: String): Call<j.a.a.b<CallLog>>

    @DELETE("/v3/me/calls/{call_id}/")
    fun remove(@Path("call_id") callId: String): Call<Void>
}
