/*
 * Builds the Retrofit client for log uploads over TLS 1.2. The Builder takes a key string and
 * makes an OkHttp client whose only trust manager is a PubKeyManager built from that key. Every
 * request gets a logging interceptor and a Basic Authorization header. The client is wrapped in
 * Retrofit with a Gson converter, and createClient turns that into a KibanaRESTAPI implementation.
 */
package com.tallevo.network

import com.fullstory.FS
import okhttp3.Credentials
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class KibanaRESTAdapter {

    class Builder(
        val pubKey: String
    ) {
        val baseUrl: String = "https://telemetry.example/"
        private fun provideRemoteOkHttpClient(pubKey: String): OkHttpClient {
            var pubKeyManager: AugustRESTAdapter.PubKeyManager? = null
            var sslContext: SSLContext? = null
            var okHttpClient: OkHttpClient? = null

            // A failure before the manager is created leaves it null; a failed init keeps it
            try {
                sslContext = SSLContext.getInstance("TLSv1.2")
                pubKeyManager = AugustRESTAdapter.PubKeyManager(pubKey)
                // The same manager object is passed to sslSocketFactory below, so the SSL context
                // and OkHttp check server certificates with one instance.
                sslContext.init(
                    null,
                    arrayOf<TrustManager>(pubKeyManager),
                    SecureRandom()
                )
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: KeyManagementException) {}

            if (pubKeyManager != null) {
                // FullStory interceptors are added first, then logging, then the header
                // interceptor; that last one rebuilds each request with newBuilder, so every call
                // carries Basic credentials for service_user, with the password held rot13-encoded
                // and decoded on each request.
                okHttpClient = OkHttpClient.Builder()
                    .apply { FS.okhttp_addInterceptors(this) }
                    .sslSocketFactory(sslContext!!.socketFactory, pubKeyManager)
                    .addInterceptor(
                        HttpLoggingInterceptor().apply { this.level = HttpLoggingInterceptor.Level.BASIC }
                    )
                    .addInterceptor(Interceptor { chain ->
                        chain.proceed(
                            chain.request().newBuilder()
                                .addHeader(
                                    "Authorization", Credentials.basic(
                                        "service_user",
                                        rot13("GBdce'wTy;9|MIZ")
                                    )
                                )
                                .build()
                        )
                    })
                    .build()
            }
            return okHttpClient!!
        }

        /**
         * validateEagerly makes create() check every KibanaRESTAPI method at once, so a bad
         * annotation fails in createClient rather than on the first upload; each call builds a new
         * OkHttpClient.
         */
        fun build(): Retrofit {
            // prepate retrofit
            return Retrofit.Builder()
                .client(provideRemoteOkHttpClient(pubKey))
                .validateEagerly(true)
                .addConverterFactory(
                    GsonConverterFactory.create()
                )
                .baseUrl(baseUrl)
                .build()
        }

        /**
         * Moves each ASCII letter 13 places within its half of the alphabet, keeping case, and
         * leaves all other characters as they are, so applying it twice returns the input; for
         * example "Hello" becomes "Uryyb": 'H' (72) is in A–M and becomes 85 'U', and 'o' (111) is
         * in n–z and becomes 98 'b'.
         */
        fun rot13(string: String): String {
            val sb = StringBuilder(string.length)
            for (i in string.indices) {
                var c = string[i].toInt()
                if (c in 'a'.toInt()..'m'.toInt() || c in 'A'.toInt()..'M'.toInt()
                )
                // add 13 to char value
                    c += 13
                else if (c in 'n'.toInt()..'z'.toInt() || c in 'N'.toInt()..'Z'.toInt()
                )
                // subtract 13 to char value
                    c -= 13
                sb.append(c.toChar())
            }
            return sb.toString()
        }
    }

    companion object {
        /**
         * Each call makes a fresh Retrofit and OkHttp stack from the given builder.
         */
        fun createClient(builder: Builder): KibanaRESTAPI {
            return builder.build().create(KibanaRESTAPI::class.java)
        }
    }

}
