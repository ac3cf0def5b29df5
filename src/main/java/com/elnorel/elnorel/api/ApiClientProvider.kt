/*
 * Contract for obtaining Retrofit clients: plain or JSON:API for an explicit base URL, by an
 * optional base URL, or for the public API, plus a reset.
 */
package com.elnorel.elnorel.api

import android.content.Context
import retrofit2.Retrofit

interface ApiClientProvider {

    fun create(context: Context, baseUrl: String): Retrofit

    fun createJsonApi(context: Context, baseUrl: String): Retrofit

    fun get(context: Context, baseUrl: String? = null): Retrofit

    fun getNotJsonApi(context: Context, baseUrl: String? = null): Retrofit

    fun getPublicApi(context: Context): Retrofit

    fun reset()

}
