/*
 * Retrofit interface that sends a multipart PATCH for one unit.
 */
package com.elnorel.elnorel.model.dto

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.PartMap
import retrofit2.http.Path

interface APIUnit {

    /**
     * Each map entry becomes a part named by its key, and JvmSuppressWildcards keeps the value
     * type exact for Retrofit.
     */
    @Multipart
    @PATCH("units/{unitID}")
    fun patch(@Path("unitID") unitID: String, @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Call<Void>
}
