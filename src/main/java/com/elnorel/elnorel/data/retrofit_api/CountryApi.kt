/*
 * Retrofit interface that GETs the base URL itself and picks the returned fields through a query
 * parameter.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.CountryDto
import retrofit2.http.GET
import retrofit2.http.Query

interface CountryApi {
    @GET(".")
    suspend fun getCountry(
        @Query("fields") fields: String
    ): CountryDto
}
