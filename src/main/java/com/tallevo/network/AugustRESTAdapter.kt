/*
 * Builds the Retrofit client for this API: Builder.build assembles an OkHttp client with 90-second
 * timeouts, optional body logging, a header interceptor and a TLS 1.2 socket factory whose trust
 * manager pins one public key, and createClient turns that Retrofit into an AugustRESTApi proxy.
 * On each request the header interceptor swaps the request's headers for a fixed set. It then
 * keeps or defaults accept-version and reads the shared August.accessToken, refusing to send once
 * the token's expiry has passed. During the handshake PubKeyManager compares the server leaf
 * certificate's encoded key, as hex, with the pinned string.
 */
package com.tallevo.network

import android.annotation.SuppressLint
import android.os.Build
import com.tallevo.August
import com.tallevo.Log
import com.tallevo.Version
import com.tallevo.model.LoginResponse
import com.tallevo.model.QueryParameterConverterFactory
import com.tallevo.util.TokenExpiredError
import com.tallevo.util.gson.GsonSingleton
import com.tallevo.util.parseAccessTokenToJson
import com.fullstory.FS
import com.google.gson.Gson
import java.math.BigInteger
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPublicKey
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AugustRESTAdapter {

    companion object {
        private const val TAG = "AugustRESTAdapter"

        @Throws(Exception::class)
        fun createClient(builder: Builder): AugustRESTApi {
            // Because the Retrofit is built with validateEagerly, create() checks every
            // AugustRESTApi method here, so a malformed annotation throws from this call rather
            // than on first use.
            return builder.build().create(AugustRESTApi::class.java)
        }
    }

    /**
     * Holds no mutable state: the header set is fixed at construction, while the access token is
     * read fresh from August on each request.
     */
    private class AugustHeaderInterceptor(
        apiKey: String,
        acceptVersion: String = Version.version(),
        val tokenExpiredCallback: (() -> Unit)?) : Interceptor {

        companion object {
            private const val HEADER_AUGUST_API_KEY = "x-august-api-key"
            private const val HEADER_USER_AGENT = "User-Agent"
            private const val HEADER_CONTENT_TYPE = "content-type"
            private const val HEADER_ACCEPT_VERSION = "accept-version"
            private const val HEADER_PARTNER_VERSION = "x-august-sdk-version"
            private const val CONTENT_TYPE_DEFAULT_VALUE = "application/json"
            private const val ACCEPT_VERSION_VALUE = "0.0.1"
            /**
             * Divisor turning System.currentTimeMillis() into whole seconds so it can be compared
             * with the token's expTime, which this code treats as seconds.
             */
            private const val TIME_MILLIS_TO_SECONDS_UNIT = 1000L
            private const val HEADER_AUGUST_ACCESS_TOKEN = "x-august-access-token"
        }

        /**
         * Built once per interceptor, so the API key and User-Agent are fixed when the client is
         * built and reused for every request.
         */
        private val headers = Headers.Builder()
            .add(HEADER_AUGUST_API_KEY, apiKey)
            .add(HEADER_USER_AGENT, userAgent())
            .add(HEADER_CONTENT_TYPE, CONTENT_TYPE_DEFAULT_VALUE)
            .add(HEADER_ACCEPT_VERSION, acceptVersion)
            .add(HEADER_PARTNER_VERSION, "null")
            .build()

        private fun userAgent(): String {
            // For SDK_INT 33 and a model of X1 this yields "August/SDK-11.19.0 (Android; SDK 33;
            // X1)"; 60 is only the starting capacity and the builder grows past it.
            val sb = StringBuilder(60)
            sb.append("August/SDK-")
                .append("11.19.0")
                .append(" (")
                .append("Android; ")
                .append("SDK ").append(Build.VERSION.SDK_INT)
                .append("; ")
                .append(Build.MODEL)
                .append(")")
            return sb.toString()
        }

        override fun intercept(chain: Interceptor.Chain): Response {

            val originalRequest = chain.request()
            val requestBuilder: Request.Builder = originalRequest.newBuilder()
            // headers() replaces every header on the original request, including any that Retrofit
            // added from @Header or @Headers, which is why accept-version is read from
            // originalRequest below rather than from the builder.
            requestBuilder.headers(headers)
            val requestVersion = originalRequest.header(HEADER_ACCEPT_VERSION)
            // A per-call accept-version, such as getLockData's 2.0.0, wins; otherwise 0.0.1
            // replaces the acceptVersion value placed in headers.
            if (requestVersion == null) {
                requestBuilder.header(HEADER_ACCEPT_VERSION, ACCEPT_VERSION_VALUE)
            } else {
                requestBuilder.header(HEADER_ACCEPT_VERSION, requestVersion)
            }

            // Read on every request, so a token set or cleared on August after the client is built
            // takes effect at once; a null or blank token sends the request without
            // x-august-access-token.
            val token = August.accessToken

            if (!token.isNullOrBlank()) {
                val json = parseAccessTokenToJson(token)
                val loginResponse = Gson().fromJson(
                    json, LoginResponse::class.java
                )
                // Integer division truncates: 5,000,250 ms gives now = 5000, so an expTime of 4999
                // counts as expired while 5000 does not, because the test is strictly greater.
                val now = System.currentTimeMillis() / TIME_MILLIS_TO_SECONDS_UNIT
                if (now > loginResponse.expTime.toLong()) {
                    // The callback runs before the throw; an exception from an interceptor aborts
                    // the call, so the request never reaches the network and the exception
                    // surfaces to the caller of the API method.
                    this.tokenExpiredCallback?.invoke()
                    throw TokenExpiredError.TokenExpiredException()
                } else {
                    requestBuilder.header(HEADER_AUGUST_ACCESS_TOKEN, token)
                }
            }

            return chain.proceed(requestBuilder.build())
        }
    }

    /**
     * Build while adding customization for the API
     */
    class Builder(
        private val apiRoot: String,
        private val apiKey: String,
        pubKey: String?,
        val version: String,
        private val tokenExpiredCallback: (() -> Unit)?,
    ) {

        // Pinned server key; the pubKey constructor argument is not used.
        private var pubKey: String? = "30820222300d06092a864886f70d01010105000382020f003082020a0282020100c048da8f03fe5be32cbaa8d60f6b83174a1a531f5983d4c9a98a051b47de68ee0f4a035a1e36d907f6570f4dc37f28a274f4c9ace182585f3d1eaaaacd53bca988ab3e93869b4c56981d282d7d7e86e42fd0a640e7c6118f9c5efff0130365694cb0fd6d8f1edc52952eceb593c4d3822086a8a00150c1bcf91bac65635da4801acbf511f87c75be64ffbbaf231a3e15e88bfa3433aec3c7930b21ccd87f7fa105385123c5b6b9abe199d9283e6ceb724949279a9951b6614b7c7aacefba1401181545a635a682dc92eb7bf776d9b4f138f94fb05531d243a33621eecfd8e056d1010fc0a958cd41c28245c377e6008adb17fa17cfea745ab30b3e1d3c633c9f94d54acf9e3dd513983bc7047127a09c6337b95975e1c93098aa14e61d8f5d2d74c48c4201f7898751cb9ce6bfbc870da332fe33cd44c62e1b3aa468455565d7351c89b3f44f6565bc772b09ec34cce3f42ea462ff79737779bf1d4c722c803b95aaf11cfbc58d83d40d97bd171d892be9c3ec17566c5a93371ec3b22e2dc98184605f56f60208c4193cb3b05d04e90d08053f7c4c0a1b72af91b842090c9da55f9b91b23fbdbfde757a780ab1bb1b63c2b00f1858af0e466e0a21de4c14b81d8840b3b398b5531d6c110e49d7152fea0fa2ba9390a560690ad68caf029343b96da5eda27eeb6b797cb96138215d730998c8a2d494a5cba67068f07d58cec7b10203010001"

        @Throws(Exception::class)
        fun build(): Retrofit {
            val retrofitBuilder = OkHttpClient.Builder()
            // Interceptors run in the order added, so whatever FS registers sees each request
            // ahead of the logging and header interceptors.
            FS.okhttp_addInterceptors(retrofitBuilder)
            retrofitBuilder.connectTimeout(90L, TimeUnit.SECONDS)
                .writeTimeout(90L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)

            if (August.debugMode) {
                // Added before the header interceptor, so the logged request lacks the API key,
                // User-Agent and access token that are set later in the chain; BODY level logs
                // full request and response bodies.
                retrofitBuilder.addInterceptor(
                    HttpLoggingInterceptor().setLevel(
                        HttpLoggingInterceptor.Level.BODY
                    )
                )
            }

            retrofitBuilder.addInterceptor(
                AugustHeaderInterceptor(
                    apiKey,
                    version,
                    tokenExpiredCallback
                )
            )

            try {
                val sslContext = SSLContext.getInstance("TLSv1.2")
                
                this.pubKey?.let { pubKey ->
                    val keyManager = PubKeyManager(pubKey)
                    // Null key managers mean no client certificate is offered; the single trust
                    // manager is the pinning check, so the handshake fails for any server whose
                    // leaf key differs.
                    sslContext.init(null, arrayOf(keyManager), SecureRandom())
                    val sslSocketFactory = sslContext.socketFactory
                    if (retrofitBuilder.sslSocketFactory(sslSocketFactory, keyManager) == null) {
                        Log.e(TAG, "Public Key is null: Please Provide a valid Public Key")
                    }
                } ?: run {
                    Log.e(TAG, "Public Key is null: Please Provide a valid Public Key")
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            }


            // Retrofit requires apiRoot to end in "/". Gson is consulted first for request and
            // response bodies; since GsonConverterFactory supplies no string converters, @Query
            // and @Path values fall to later factories or Retrofit's toString default.
            return Retrofit.Builder()
                .baseUrl(apiRoot)
                .addConverterFactory(GsonConverterFactory.create(GsonSingleton.gson))
                .addConverterFactory(QueryParameterConverterFactory.create())
                .validateEagerly(true)
                .client(retrofitBuilder.build())
                .build()
        }
    }

    /**
     * Trust manager used only for the server side of the handshake: it ignores the CA chain and
     * accepts a server solely when the leaf key matches pubKey.
     */
    @Suppress("CustomX509TrustManagerChecked")
    class PubKeyManager(private val pubKey: String) : X509TrustManager {

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            // Client certificates are not checked.
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String) {
            if (chain == null) {
                throw IllegalArgumentException("checkServerTrusted: X509Certificate array is null")
            }
            if (chain.isEmpty()) {
                throw IllegalArgumentException("checkServerTrusted: X509Certificate is empty")
            }

            // Only the leaf certificate at index 0 is compared; a key that is not RSA makes this
            // cast throw ClassCastException.
            val certificateKey = chain[0].publicKey as RSAPublicKey
            val publicKeySpec = certificateKey.encoded
            // encoded holds the DER SubjectPublicKeyInfo bytes; signum 1 reads them as unsigned
            // and toString(16) gives lowercase hex with no leading zeros, e.g. bytes 0x30 0x0A
            // give "300a" while 0x0A alone gives "a".
            val publicKey = BigInteger(1, publicKeySpec).toString(16)

            // ignoreCase lets the pinned string be written in upper or lower case hex.
            val pubKeyMatch = pubKey.equals(publicKey, ignoreCase = true)
            if (!pubKeyMatch) {
                throw CertificateException(
                    "checkServerTrusted: Expected public key: $pubKey"
                        + ", got public key:" + publicKey
                )
            }
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }
}
