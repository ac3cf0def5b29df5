/*
 * Implements the provider by forwarding each call to RetrofitSingleton, holding no state of its
 * own.
 */
package com.elnorel.elnorel.api

import android.content.Context
import retrofit2.Retrofit

class ApiClientProviderImp : ApiClientProvider {

    override fun create(context: Context, baseUrl: String): Retrofit {
        // create and createJsonApi differ only in the isJsonApi flag passed to generateRetrofit.
        return RetrofitSingleton.generateRetrofit(context, baseUrl, isJsonApi = false)
    }

    override fun createJsonApi(context: Context, baseUrl: String): Retrofit {
        return RetrofitSingleton.generateRetrofit(context, baseUrl, isJsonApi = true)
    }

    override fun get(context: Context, baseUrl: String?): Retrofit {
        // A null baseUrl is passed through unchanged, and RetrofitSingleton decides how it is
        // resolved.
        return RetrofitSingleton.getRetrofit(context, baseUrl)
    }

    override fun getNotJsonApi(context: Context, baseUrl: String?): Retrofit {
        return RetrofitSingleton.getRetrofitNotJsonApi(context, baseUrl)
    }

    override fun getPublicApi(context: Context): Retrofit {
        return RetrofitSingleton.getRetrofitPublicApi(context)
    }

    override fun reset() {
        RetrofitSingleton.clearRetrofit()
    }


}
