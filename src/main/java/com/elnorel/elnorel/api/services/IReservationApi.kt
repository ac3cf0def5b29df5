/*
 * Retrofit suspend endpoints for reading a keychain, following door activity page links and
 * posting a virtual key to a keychain. Each returns the raw Response holding a JSON:API document,
 * so the caller checks the status and body itself.
 */
package com.elnorel.elnorel.api.services

import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.api.KeyChain
import moe.banana.jsonapi2.ArrayDocument
import moe.banana.jsonapi2.ObjectDocument
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Keychain, virtual key and door activity requests used by reservations.
 */
interface IReservationApi {
    /**
     * Retrofit still sends the empty include default, as an include parameter with no value.
     */
    @GET("keychains/{keychain_id}")
    suspend fun getKeychain(
            @Path("keychain_id") id: String,
            @Query("include") include: String = ""
    ): Response<ObjectDocument<@JvmSuppressWildcards KeyChain>>

    /**
     * Takes a whole next-page link, which replaces the relative path.
     */
    @GET
    suspend fun getNextPageDoorActivity(
            @Url nextPageUrl: String
    ): Response<ArrayDocument<@JvmSuppressWildcards Door>>

    companion object {
        const val PANELS = "panel"
        const val VIRTUAL_KEYS = "virtual_keys"
    }

    @POST("keychains/{keychain_id}/virtual_keys")
    suspend fun createKeyForReservation(
        @Path("keychain_id") keychainId: String,
        @Body key: Key
    ): Response<ObjectDocument<@JvmSuppressWildcards Key>>
}
