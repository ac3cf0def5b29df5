/*
 * Retrofit interface for reservations that loads a keychain with chosen related resources, adds a
 * virtual key to it, and follows paginated door activity links. Each call returns the raw
 * Response, so callers check for success and unwrap the JSON:API document themselves.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.Door
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.KeyChain
import moe.banana.jsonapi2.ArrayDocument
import moe.banana.jsonapi2.ObjectDocument
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ReservationApi {
    /**
     * include names the relationships to embed, comma-separated as JSON:API expects.
     */
    @GET("keychains/{keychain_id}")
    suspend fun getKeychain(
        @Path("keychain_id") keychainId: String,
        @Query("include") include: String
    ): Response<ObjectDocument<KeyChain>>

    @POST("keychains/{keychain_id}/virtual_keys")
    suspend fun createKeyForReservation(
        @Path("keychain_id") keychainId: String,
        @Body newKey: Key
    ): Response<ObjectDocument<Key>>

    /**
     * url is a complete next-page link used in place of a relative path.
     */
    @GET
    suspend fun getNextPageDoorActivity(
        @Url url: String
    ): Response<ArrayDocument<Door>>

}
