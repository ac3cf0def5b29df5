/*
 * Builds a Retrofit service for a given base URL on top of a freshly built OkHttp client. Each
 * createService call makes a new client and Retrofit instance, so nothing is shared between calls.
 * The FS interceptors are added to the builder first, then NoAuthInterceptor, with 30-second
 * connect, read and write timeouts.
 */
package app.data.signup

import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.fullstory.FS
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiServiceFactory {

    fun <T> createService(baseUrl: String, serviceClass: Class<T>): T {
        val builder = OkHttpClient.Builder()
        FS.okhttp_addInterceptors(builder)
        val client = builder
            .addInterceptor(NoAuthInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            // The app's Moshi, which reads the Kotlin models (SignUpData).
            .addConverterFactory(MoshiConverterFactory.create(RetrofitSingleton.generateMoshi()))
            .build()

        return retrofit.create(serviceClass)
    }

    /**
     * Copies each request with a No-Authorization header set to true; addHeader appends, so an
     * existing header of that name stays alongside it.
     */
    class NoAuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val request = original.newBuilder()
                .addHeader("No-Authorization", "true")
                .build()
            return chain.proceed(request)
        }
    }
}
