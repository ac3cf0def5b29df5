package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors

import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response

class ResponseInterceptor(
    private val onSessionExpired: () -> Unit,
) : Interceptor {
    /**
     * Interceptor function that reports an expired session when the server answers with 401
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // The callback runs on every 401, and the caller still receives the unchanged 401
        // afterwards.
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            onSessionExpired()
        }
        return response
    }
}
