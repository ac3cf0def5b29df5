/*
 * Retrofit interface that lists a unit's messages 20 per page and bulk-deletes messages by id.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.Message
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MessagesApi {
    @GET("units/{unitId}/messages?page%5Bsize%5D=20")
    operator fun get(@Path("unitId") unitId: String): Call<ArrayDocument<Message>>

    /**
     * Each id becomes its own ids query parameter, so an empty list sends none.
     */
    @DELETE("/v3/me/messages/bulk")
    fun delete(@Query("ids") messageIDs: List<String>): Call<Void>
}
