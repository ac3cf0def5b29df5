/*
 * Sends a key chain to the public API through Retrofit and reports the outcome to an optional
 * callback. Before the request is queued, the key is logged and a "keychain_created" analytics
 * event is recorded. Success needs both a successful HTTP status and a non-null body. A network
 * failure becomes a fixed "No internet connection" error. An HTTP error carries the status code
 * and the error body text.
 */
package com.elnorel.elnorel.legacy.keys.generatekey.onetime.data

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.keys.generatekey.KeyDurationFormats
import com.elnorel.elnorel.utils.Logger2
import java.nio.charset.Charset
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@StabilityInferred(parameters = 0)
class TorriDexChainRepository {

    fun createKey(newKey: TorriDexChain, callback: CreateTorriDexChainCallback?) {
        // A new service proxy is built from RetrofitSingleton on every call.
        val apiTorriDexChain = RetrofitSingleton.getRetrofitPublicApi().create(ApiTorriDexChain::class.java)

        val call = apiTorriDexChain.create(newKey)

        Logger2.debug("$TAG/create: ", "Key toString: ", newKey.toString())
        // Runs before the request is sent, so the event is logged even if creation then fails.
        trackKeyDetails(newKey)
        call.enqueue(object : Callback<TorriDexChain> {
            override fun onFailure(call: Call<TorriDexChain>, t: Throwable) {
                Logger2.error("$TAG/create: ", "onFailure: ", t.message)
                // The original throwable is only logged; every failure here reaches the callback
                // with the same message.
                callback?.onError(Throwable("No internet connection"))
            }

            override fun onResponse(call: Call<TorriDexChain>, response: Response<TorriDexChain>) {
                val body = response.body()
                Logger2.debug(
                    "$TAG/create: ",
                    "onResponse: status=${response.code()},  body: $body, response=$response"
                )
                // A successful status with an empty body takes the error branch.
                if (response.isSuccessful && body != null) {
                    callback?.onSuccess(body)
                } else {
                    // The error body is read as UTF-8 text; a missing body gives an empty string.
                    val source = response.errorBody()?.bytes()?.let {
                        String(it, Charset.forName("UTF-8"))
                    } ?: ""
                    Logger2.error("$TAG/create: ", source)
                    callback?.onError(Throwable("Wrong response code ${response.code()}, error: $source"))
                }
            }

        })
    }

    private fun trackKeyDetails(keyChain: TorriDexChain) {
        // One duration runs from the key's start to its end, the other from now to its end.
        val createdForDays = KeyDurationFormats.format(keyChain.startsAt, keyChain.endsAt)
        val expiryFromToday = KeyDurationFormats.format(Calendar.getInstance(), keyChain.endsAt)

        val params = Bundle().apply {
            // The event type is fixed to "onetime" whatever the key chain's kind is.
            putString("type", "onetime")
            putString("createdForDays", createdForDays)
            putString("expiryFromToday", expiryFromToday)
        }

        ElnoRelApplication.analytics.apply {
            logEvent("keychain_created", params)
        }
    }

    companion object {

        private const val TAG = "one_time_key/data/src"
    }
}
