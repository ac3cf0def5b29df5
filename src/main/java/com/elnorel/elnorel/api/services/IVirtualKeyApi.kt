/*
 * Retrofit endpoints for creating and deleting keychains and their virtual keys, and for reading a
 * tenant's access codes. Unlike the suspend services, they return Call objects, so nothing is sent
 * until the caller runs execute or enqueue.
 */
package com.elnorel.elnorel.api.services

import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.KeyChain
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IVirtualKeyApi {
    /**
     * Generate a new key / access code / pass code
     */
    @POST("keychains/custom")
    fun createCustomChain(@Body items: KeyChain): Call<KeyChain>

    /**
     * The creation routes all take the same KeyChain body type; the path picks one-time, recurring
     * or custom.
     */
    @POST("keychains/one_time")
    fun createOneTimeChain(@Body items: KeyChain): Call<KeyChain>

    @POST("keychains/recurring")
    fun createRecurringChain(@Body items: KeyChain): Call<KeyChain>

    @POST("keychains/{keychain_id}/virtual_keys")
    fun createKey(@Path("keychain_id") chainId: String, @Body items: Key): Call<Key>

    @DELETE("keychains/{id}")
    fun deleteChain(@Path("id") chainId: String): Call<Void>

    @DELETE("keychains/{keychain_id}/virtual_keys/{id}")
    fun deleteKey(@Path("keychain_id") chainId: String, @Path("id") id: String): Call<Void>

    /**
     * By default the virtual keys are included in the response.
     */
    @GET("keychains/{id}")
    fun getKeys(
            @Path("id") id: String,
            @Query("include") include: String = "virtual_keys"
    ): Call<KeyChain>

    /**
     * The include list and a page size of 50 are fixed in the path. Unlike getKeyChains, this call
     * sends no status or page number.
     */
    @GET("access_codes?include=virtual_keys.door_releases.panel,devices&page[size]=50")
    fun getKeyChain(@Query("filter[tenant]") tenantId: String): Call<@JvmSuppressWildcards ArrayDocument<KeyChain>>

    /** One page of the tenant's key chains that are [status] ("active" or "expired"). */
    @GET("access_codes?include=virtual_keys.door_releases.panel,devices&page[size]=50")
    fun getKeyChains(
        @Query("filter[tenant]") tenantId: String,
        @Query("filter[status]") status: String,
        @Query("page[number]") page: Int,
    ): Call<@JvmSuppressWildcards ArrayDocument<KeyChain>>
}
