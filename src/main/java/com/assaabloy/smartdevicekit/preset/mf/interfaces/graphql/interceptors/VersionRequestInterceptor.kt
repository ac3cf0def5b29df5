/*
 * Stamps each outgoing request with the SDK version, the Android release and the device model as
 * headers, then passes the rebuilt request down the chain and returns its response unchanged.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

internal class VersionRequestInterceptor(
    private val sdkVersion: String = "",
) : Interceptor {
    /**
     * header() replaces any value already set under the same name, so a caller's own value for
     * these three headers is overwritten, not duplicated.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // An empty sdkVersion, also the default, falls back to "1.0.0", so
        // VersionRequestInterceptor() sends x-sdk-and-ver: 1.0.0.
        val appVersion: String = sdkVersion.ifEmpty { "1.0.0" }
        val androidVersion: String = Build.VERSION.RELEASE
        val androidModel = Build.MODEL

        // Add the headers to the request
        val newRequest =
            originalRequest.newBuilder()
                .header(HttpHeaders.APP_VERSION_NAME, appVersion)
                .header(HttpHeaders.ANDROID_VERSION_NAME, androidVersion)
                .header(HttpHeaders.ANDROID_MODEL_NAME, androidModel)
                .build()

        // Proceed with the updated request
        return chain.proceed(newRequest)
    }
}
