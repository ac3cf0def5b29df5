/*
 * Retrofit declarations for reading a unit's messages as JSON:API arrays, page by page, and for
 * deleting one message by id.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.Message
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

interface APIMessages {
    @GET("units/{unitId}/messages?page%5Bsize%5D=20")
    fun get(@Path(value = "unitId") unitId: String): Call<ArrayDocument<Message>>

    /**
     * Takes a whole URL, such as a next-page link, instead of a path relative to the base URL.
     */
    @GET
    fun getNext(@Url url: String): Call<ArrayDocument<Message>>

    @DELETE("messages/{messageID}")
    fun delete(@Path(value = "messageID") messageID: String): Call<Void>
}
