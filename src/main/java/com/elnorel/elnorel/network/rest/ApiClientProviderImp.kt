/*
 * Implements ApiClientProvider by forwarding every call to RetrofitSingleton. It holds no fields
 * of its own, so any client state is held by RetrofitSingleton.
 */
package com.elnorel.elnorel.network.rest

import android.content.Context
import retrofit2.Retrofit

class ApiClientProviderImp : ApiClientProvider {
    override fun create(context: Context, baseUrl: String): Retrofit {
        // create and createJsonApi differ only in the useJsonApi flag passed to generateRetrofit.
        return RetrofitSingleton.generateRetrofit(context, baseUrl, useJsonApi = false)
    }

    override fun createJsonApi(context: Context, baseUrl: String): Retrofit {
        return RetrofitSingleton.generateRetrofit(context, baseUrl, useJsonApi = true)
    }

    /**
     * A null baseUrl is passed through unchanged to getRetrofit.
     */
    override fun get(context: Context, baseUrl: String?): Retrofit {
        return RetrofitSingleton.getRetrofit(context, baseUrl)
    }

    override fun getPublicApi(context: Context): Retrofit {
        return RetrofitSingleton.getRetrofitPublicApi(context)
    }

    override fun getNotJsonApi(context: Context, baseUrl: String?): Retrofit {
        return RetrofitSingleton.getRetrofitNotJsonApi(context, baseUrl)
    }

    override fun reset() {
        RetrofitSingleton.clearRetrofit()
    }
}
