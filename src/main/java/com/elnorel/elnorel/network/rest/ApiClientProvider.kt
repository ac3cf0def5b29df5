/*
 * Declares the Retrofit entry points callers use for a Context: the create variants require a base
 * URL, while get and getNotJsonApi accept null.
 */
package com.elnorel.elnorel.network.rest

import android.content.Context
import retrofit2.Retrofit

interface ApiClientProvider {
    fun create(context: Context, baseUrl: String): Retrofit
    fun createJsonApi(context: Context, baseUrl: String): Retrofit

    fun get(
        context: Context,
        baseUrl: String? = null,
    ): Retrofit

    fun getPublicApi(context: Context): Retrofit
    fun getNotJsonApi(context: Context, baseUrl: String? = null): Retrofit

    fun reset()
}
