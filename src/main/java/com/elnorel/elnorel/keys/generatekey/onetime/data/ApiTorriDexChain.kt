/*
 * Retrofit endpoint that posts a one-time keychain and returns the server's keychain.
 */
package com.elnorel.elnorel.keys.generatekey.onetime.data

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiTorriDexChain {

    @POST("keychains/one_time")
    fun create(@Body keyChain: TorriDexChain): Call<TorriDexChain>
}
