package com.elnorel.elnorel.data.retrofit_api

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

/** Virtual key chains (custom, one-time, recurring) and their keys, on the public API. */
interface VirtualKeyApi {
    @POST("keychains/custom")
    fun createCustomChain(@Body items: KeyChain): Call<KeyChain>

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

    /** One page of the tenant's key chains that are [status] ("active" or "expired"). */
    @GET("access_codes?include=virtual_keys.door_releases.panel,devices&page[size]=50")
    fun getKeyChains(
        @Query("filter[tenant]") tenantId: String,
        @Query("filter[status]") status: String,
        @Query("page[number]") page: Int,
    ): Call<@JvmSuppressWildcards ArrayDocument<KeyChain>>
}
