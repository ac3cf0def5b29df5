/*
 * Retrofit interface that creates a delivery-pass keychain or patches an existing one by numeric
 * id, sending the KeyChain as the body in both cases.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.KeyChain
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface DeliveryPassApi {
    @PATCH("/v3/keychains/delivery_pass/{id}/")
    fun updateParams(@Path("id") id: Long, @Body body: KeyChain): Call<KeyChain?>?

    @POST("/v3/keychains/delivery_pass/")
    fun createNew(@Body keyChain: KeyChain): Call<KeyChain?>?
}
