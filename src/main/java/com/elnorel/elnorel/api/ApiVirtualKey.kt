/*
 * Retrofit declarations for keychains and their virtual keys: listing a tenant's keychains,
 * fetching one with its keys, creating keychains of three kinds or a key within one, and deleting
 * either.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.Key
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiVirtualKey{

    @GET(" keychains")
    fun getKeyChain(@Query("filter[tenant]") tenant:String): Call<ArrayDocument<KeyChain>>

    @GET("keychains/{id}")
    fun getKeys(@Path(value = "id") id:String, @Query(value = "include") include:String = "virtual_keys") : Call<KeyChain>

    @POST("keychains/one_time")
    fun createOneTimeChain(@Body keyChain: KeyChain):Call<KeyChain>

    @POST("keychains/recurring")
    fun createRecurringChain(@Body keyChain: KeyChain):Call<KeyChain>

    @POST("keychains/custom")
    fun createCustomChain(@Body keyChain: KeyChain):Call<KeyChain>

    /**
     * The key is created under the keychain named in the path, and deleteKey needs that same
     * keychain id.
     */
    @POST("keychains/{keychain_id}/virtual_keys")
    fun createKey(@Path(value = "keychain_id")  keychainId : String, @Body key:Key):Call<Key>

    @DELETE("keychains/{id}")
    fun deleteChain(@Path(value = "id")  id : String):Call<Void>

    @DELETE("keychains/{keychain_id}/virtual_keys/{id}")
    fun deleteKey(@Path(value = "keychain_id")  keychainId : String, @Path(value = "id") id:String):Call<Void>

}
